package com.engine;

/**
 * A banner ad that AdMgr shows by weight in its layout. The lifecycle hooks do nothing unless an
 * ad overrides them.
 */
public abstract class BannerAdObj {
	/**
	 * Stored as given; no range is checked here.
	 */
	private final int nWeight;

	protected BannerAdObj(int weight) {
		nWeight = weight;
	}

	public int GetWeight() {
		return nWeight;
	}

	public abstract boolean IsReady();

	public abstract boolean IsBannerShowed();

	public abstract void Show(boolean show);

	/** Places the banner at the top (or bottom) of the layout, width pixels wide. */
	public abstract void TopAd(boolean top, int width);

	/**
	 * Empty by default, so a banner that needs no lifecycle work overrides nothing.
	 */
	public void OnPause() {
	}

	public void OnResume() {
	}
}
