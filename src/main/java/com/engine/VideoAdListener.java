package com.engine;

/**
 * Hears whether a video ad was watched to the end.
 */
public interface VideoAdListener {
	/**
	 * WDKernel hands this to the engine as "1" or "0".
	 */
	void onVideoAdCompleted(boolean completion);
}
