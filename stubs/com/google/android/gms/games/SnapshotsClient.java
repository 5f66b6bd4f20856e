// Stand-in for Play Games Services (not served by Maven Central): see PlayGames. Saved games are
// kept in memory by name; an opened snapshot is a copy until commitAndClose stores it. An open
// conflicts only after a test's own call (commitFromAnotherDevice) has put another device's version
// of that save on the server, until resolveConflict, given the conflict's id, stores the chosen one.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SnapshotsClient {
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

	private final Map<String, Snapshot> saved = new HashMap<>();
	private final Map<String, Snapshot> conflicts = new HashMap<>();

	SnapshotsClient() {
	}

	public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete,
			int maxSnapshots) {
		return Task.forResult(new Intent("com.google.android.gms.games.SELECT_SNAPSHOT")
				.putExtra("title", title)
				.putExtra("allowAdd", allowAddButton)
				.putExtra("allowDelete", allowDelete)
				.putExtra("maxSnapshots", maxSnapshots));
	}

	/**
	 * When there is no such save and createIfNotFound is false, this stub fails with
	 * FileNotFoundException; Play Games fails with an ApiException.
	 */
	public synchronized Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
		Snapshot stored = saved.get(name);
		if (stored == null && !createIfNotFound) {
			return Task.forException(new FileNotFoundException(name));
		}
		SnapshotMetadata metadata = stored != null ? stored.getMetadata() : new SnapshotMetadata(name, "", 0);
		byte[] data = stored != null ? stored.getSnapshotContents().readFully() : new byte[0];
		Snapshot opened = new Snapshot(metadata, new SnapshotContents(data));
		for (Map.Entry<String, Snapshot> conflict : conflicts.entrySet()) {
			Snapshot server = conflict.getValue();
			if (server.getMetadata().getUniqueName().equals(name)) {
				return Task.forResult(new DataOrConflict<>(null, new SnapshotConflict(conflict.getKey(), copy(server), opened)));
			}
		}
		return Task.forResult(new DataOrConflict<>(opened, null));
	}

	/**
	 * This is a test hook that Play Games does not have. It files another device's version under a
	 * random conflict id, which open then reports for that save's name.
	 */
	public synchronized void commitFromAnotherDevice(Snapshot snapshot) {
		conflicts.put(UUID.randomUUID().toString(), copy(snapshot));
	}

	private static Snapshot copy(Snapshot snapshot) {
		return new Snapshot(snapshot.getMetadata(), new SnapshotContents(snapshot.getSnapshotContents().readFully()));
	}

	/**
	 * This stub keeps only the change's description. Play Games also applies the cover image,
	 * played time and progress value that a change can carry.
	 */
	public synchronized Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
		String name = snapshot.getMetadata().getUniqueName();
		SnapshotMetadata metadata = new SnapshotMetadata(name, change.getDescription(), System.currentTimeMillis());
		saved.put(name, new Snapshot(metadata, new SnapshotContents(snapshot.getSnapshotContents().readFully())));
		return Task.forResult(metadata);
	}

	public synchronized Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
		if (conflicts.remove(conflictId) == null) {
			return Task.forException(new IllegalArgumentException("no conflict " + conflictId));
		}
		saved.put(snapshot.getMetadata().getUniqueName(), copy(snapshot));
		return Task.forResult(new DataOrConflict<>(copy(snapshot), null));
	}

	public static class DataOrConflict<T> {
		private final T data;
		private final SnapshotConflict conflict;

		DataOrConflict(T data, SnapshotConflict conflict) {
			this.data = data;
			this.conflict = conflict;
		}

		public boolean isConflict() {
			return conflict != null;
		}

		public T getData() {
			return data;
		}

		public SnapshotConflict getConflict() {
			return conflict;
		}
	}

	// The server's version (getSnapshot) against the one this device holds (getConflictingSnapshot).
	public static class SnapshotConflict {
		private final String conflictId;
		private final Snapshot snapshot;
		private final Snapshot conflictingSnapshot;

		SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
			this.conflictId = conflictId;
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
		}

		public String getConflictId() {
			return conflictId;
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return conflictingSnapshot;
		}
	}
}
