// Stand-in for Play Games Services (not served by Maven Central): see PlayGames.
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
	private byte[] data;

	public SnapshotContents(byte[] data) {
		this.data = data.clone();
	}

	/**
	 * Declares no IOException, unlike Play Games, whose readFully does.
	 */
	public synchronized byte[] readFully() {
		return data.clone();
	}

	public synchronized boolean writeBytes(byte[] content) {
		data = content.clone();
		return true;
	}
}
