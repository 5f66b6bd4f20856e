// Stand-in for Play Games Services (not served by Maven Central): see PlayGames.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SnapshotMetadata is a class with a public constructor in this stub; in Play Games it is an
 * interface with many more getters.
 */
public class SnapshotMetadata implements Parcelable {
	private final String uniqueName;
	private final String description;
	private final long lastModifiedTimestamp;

	public SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp) {
		this.uniqueName = uniqueName;
		this.description = description;
		this.lastModifiedTimestamp = lastModifiedTimestamp;
	}

	public String getUniqueName() {
		return uniqueName;
	}

	public long getLastModifiedTimestamp() {
		return lastModifiedTimestamp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uniqueName);
		dest.writeString(description);
		dest.writeLong(lastModifiedTimestamp);
	}

	public static final Creator<SnapshotMetadata> CREATOR = new Creator<SnapshotMetadata>() {
		@Override
		public SnapshotMetadata createFromParcel(Parcel in) {
			return new SnapshotMetadata(in.readString(), in.readString(), in.readLong());
		}

		@Override
		public SnapshotMetadata[] newArray(int size) {
			return new SnapshotMetadata[size];
		}
	};
}
