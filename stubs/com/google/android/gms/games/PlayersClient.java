// Stand-in for Play Games Services (not served by Maven Central): see PlayGames.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface PlayersClient {
	Task<Player> getCurrentPlayer();
}
