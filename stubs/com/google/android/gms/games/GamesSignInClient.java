// Stand-in for Play Games Services (not served by Maven Central): see PlayGames.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class GamesSignInClient {
	GamesSignInClient() {
	}

	public Task<AuthenticationResult> isAuthenticated() {
		return Task.forResult(new AuthenticationResult(PlayGames.signedIn != null));
	}

	// No sign-in screen: the answer is whether a player has been signed in.
	public Task<AuthenticationResult> signIn() {
		return isAuthenticated();
	}
}
