// Stand-in for Google Play services tasks (not served by Maven Central): see Task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
	void onFailure(Exception e);
}
