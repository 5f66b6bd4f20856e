// Stand-in for Play Games Services (not served by Maven Central): see PlayGames.
package com.google.android.gms.games;

public class AuthenticationResult {
	private final boolean authenticated;

	AuthenticationResult(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}
}
