// Stand-in for Play Games Services (not served by Maven Central): see PlayGames. Saved games are
// kept in memory by name; an opened snapshot is a copy until commitAndClose stores it, and two
// opens never conflict.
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

public class SnapshotsClient {
	public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
	public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

	private final Map<String, Snapshot> saved = new HashMap<>();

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

	public synchronized Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
		Snapshot stored = saved.get(name);
		if (stored == null && !createIfNotFound) {
			return Task.forException(new FileNotFoundException(name));
		}
		SnapshotMetadata metadata = stored != null ? stored.getMetadata() : new SnapshotMetadata(name, "", 0);
		byte[] data = stored != null ? stored.getSnapshotContents().readFully() : new byte[0];
		return Task.forResult(new DataOrConflict<>(new Snapshot(metadata, new SnapshotContents(data))));
	}

	public synchronized Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
		String name = snapshot.getMetadata().getUniqueName();
		SnapshotMetadata metadata = new SnapshotMetadata(name, change.getDescription(), System.currentTimeMillis());
		saved.put(name, new Snapshot(metadata, new SnapshotContents(snapshot.getSnapshotContents().readFully())));
		return Task.forResult(metadata);
	}

	public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
		return Task.forResult(new DataOrConflict<>(snapshot));
	}

	public static class DataOrConflict<T> {
		private final T data;

		DataOrConflict(T data) {
			this.data = data;
		}

		public boolean isConflict() {
			return false;
		}

		public T getData() {
			return data;
		}

		public SnapshotConflict getConflict() {
			return null;
		}
	}

	public static class SnapshotConflict {
		private SnapshotConflict() {
		}

		public Snapshot getSnapshot() {
			return null;
		}
	}
}
