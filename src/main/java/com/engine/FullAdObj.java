package com.engine;

import android.content.Intent;

/**
 * A full-screen (or splash) ad that AdMgr shows. The index places it in AdMgr's rotation and the
 * weight in its weighted pick. The lifecycle hooks do nothing unless an ad overrides them.
 */
public abstract class FullAdObj {
	private final int nIndex;
	private final int nWeight;

	/**
	 * Neither value is checked; AdMgrTest adds an ad with weight 0 that is never ready.
	 */
	protected FullAdObj(int index, int weight) {
		nIndex = index;
		nWeight = weight;
	}

	public int GetIndex() {
		return nIndex;
	}

	public int GetWeight() {
		return nWeight;
	}

	public abstract boolean IsReady();

	public abstract boolean IsShow();

	/**
	 * Wedo1Full acts only on true.
	 */
	public abstract void Show(boolean show);

	public void OnStart() {
	}

	public void OnPause() {
	}

	public void OnResume() {
	}

	public void OnStop() {
	}

	public void OnDestroy() {
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void OnBackPress() {
	}

	/**
	 * Reached from the activity's onUserLeaveHint.
	 */
	public void OnHome() {
	}
}
