// Stand-in for Play Games Services (not served by Maven Central): see PlayGames.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
	private final long rank;

	public LeaderboardScore(long rank) {
		this.rank = rank;
	}

	public long getRank() {
		return rank;
	}
}
