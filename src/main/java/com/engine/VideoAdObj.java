package com.engine;

import android.content.Intent;

/**
 * A rewarded video ad that AdMgr shows; it reports its end through AdMgr.OnVideoAdCompleted. The
 * lifecycle hooks do nothing unless an ad overrides them.
 */
public abstract class VideoAdObj {
	private final int nIndex;
	private final int nWeight;

	/**
	 * Neither value is checked here.
	 */
	protected VideoAdObj(int index, int weight) {
		nIndex = index;
		nWeight = weight;
	}

	public int GetIndex() {
		return nIndex;
	}

	public int GetWeight() {
		return nWeight;
	}

	/**
	 * Unlike FullAdObj there is no IsShow; a video reports only its end.
	 */
	public abstract boolean IsVideoReady();

	public abstract void ShowVideo();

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
}
