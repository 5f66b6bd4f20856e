// Stand-in for Play Games Services v2, which Maven Central does not serve; no Google server is
// reached. Its tasks complete at once. The player is signed out until a test's own call
// (signInPlayer) signs one in. Scores, achievements and saved games are kept in memory for the
// process; the show and select calls answer an Intent for the caller to start.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public final class PlayGames {
	static Player signedIn = null;
	private static final LeaderboardsClient leaderboards = new LeaderboardsClient();
	private static final AchievementsClient achievements = new AchievementsClient();
	private static final SnapshotsClient snapshots = new SnapshotsClient();

	private PlayGames() {
	}

	public static void signInPlayer(Player player) {
		signedIn = player;
	}

	public static GamesSignInClient getGamesSignInClient(Activity activity) {
		return new GamesSignInClient();
	}

	// The signed-in player, or a failed task when signed out.
	public static PlayersClient getPlayersClient(Activity activity) {
		return () -> signedIn != null ? Task.forResult(signedIn)
				: Task.forException(new IllegalStateException("signed out"));
	}

	public static AchievementsClient getAchievementsClient(Activity activity) {
		return achievements;
	}

	public static LeaderboardsClient getLeaderboardsClient(Activity activity) {
		return leaderboards;
	}

	public static SnapshotsClient getSnapshotsClient(Activity activity) {
		return snapshots;
	}
}
