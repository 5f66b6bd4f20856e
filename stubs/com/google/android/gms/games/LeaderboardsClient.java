// Stand-in for Play Games Services (not served by Maven Central): see PlayGames.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
	// Each board's best score of each player.
	private final Map<String, Map<String, Long>> boards = new HashMap<>();

	LeaderboardsClient() {
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return Task.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
				.putExtra("leaderboardId", leaderboardId));
	}

	public synchronized void submitScore(String leaderboardId, long score) {
		Player player = PlayGames.signedIn;
		if (player != null) {
			boards.computeIfAbsent(leaderboardId, k -> new HashMap<>()).merge(player.getPlayerId(), score, Math::max);
		}
	}

	// The rank is 1 plus the number of players with a better score; no score gives null data.
	public synchronized Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(
			String leaderboardId, int timeSpan, int collection) {
		// timeSpan and collection are ignored; every score counts toward one all-time board.
		Map<String, Long> board = boards.getOrDefault(leaderboardId, new HashMap<>());
		Player player = PlayGames.signedIn;
		Long mine = player == null ? null : board.get(player.getPlayerId());
		if (mine == null) {
			return Task.forResult(new AnnotatedData<>(null));
		}
		long rank = 1 + board.values().stream().filter(s -> s > mine).count();
		return Task.forResult(new AnnotatedData<>(new LeaderboardScore(rank)));
	}
}
