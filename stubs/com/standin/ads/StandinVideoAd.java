// Stand-in for an outside ad network's rewarded video: no network is reached. It is always loaded
// and, once shown, reports at once that it was watched to the end.
package com.standin.ads;

import com.engine.AdMgr;
import com.engine.VideoAdObj;

public class StandinVideoAd extends VideoAdObj {
	private final AdMgr mgr;

	public StandinVideoAd(AdMgr mgr, int index, int weight) {
		super(index, weight);
		this.mgr = mgr;
	}

	@Override
	public boolean IsVideoReady() {
		return true;
	}

	@Override
	public void ShowVideo() {
		mgr.OnVideoAdCompleted(this, true);
	}
}
