/*
 * Builds the game activity. On create it loads the layout, starts the own ad SDK's config fetch,
 * registers full, splash, banner and video ads with a new AdMgr, then sets up event tracing and
 * InitGooglePlay from resources. Each later lifecycle callback is handed on to AdMgr. AdMgr's
 * video, show and close reports go to the native engine through CallJni.
 */
package com.engine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garvivik.DeathMoto.R;
import com.garvivik.Wedo1Full;
import com.garvivik.Wedo1SDK;
import com.standin.ads.StandinBannerAd;
import com.standin.ads.StandinFullAd;
import com.standin.ads.StandinVideoAd;

import java.util.Arrays;

/**
 * The start: makes the engine's parts, joins them and forwards its lifecycle to the ads.
 */
public class WDKernel extends GooglePayActive implements VideoAdListener, AdMgr.AdShowListener {
	public AdMgr mAdMgr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdkernel);
		ViewGroup layout = findViewById(R.id.wdkernel_layout);
		View glView = findViewById(R.id.wdkernel_glview);

		// Init only starts the fetch; Wedo1Full, added below, waits on its own thread until the
		// config text is there.
		Wedo1SDK.Share().Init(getString(R.string.wedo1_cfg_url));
		mAdMgr = new AdMgr();
		mAdMgr.Init(this, layout, glView, this);
		mAdMgr.adShowListener = this;
		// Indexes 1 and 2 give the own ad and the network ad their places in AdMgr's rotation;
		// every ad here carries weight 10.
		mAdMgr.AddFullAd(new Wedo1Full(this, mAdMgr, 1, 10));
		// The network's full ad serves as its splash ad too, so back reaches it in either role.
		StandinFullAd networkFullAd = new StandinFullAd(mAdMgr, 2, 10);
		mAdMgr.AddFullAd(networkFullAd);
		mAdMgr.AddSplashAd(networkFullAd);
		mAdMgr.AddBannerAd(new StandinBannerAd(mAdMgr, 10));
		mAdMgr.AddVideoAd(new StandinVideoAd(mAdMgr, 1, 10));

		mGameEvent = new GameEventTrace(this, getString(R.string.event_url));
		sku_list.addAll(Arrays.asList(getResources().getStringArray(R.array.sku_list)));
		subscribe_sku_list.addAll(Arrays.asList(getResources().getStringArray(R.array.subscribe_sku_list)));
		InitGooglePlay(getString(R.string.billing_key), true, getResources().getInteger(R.integer.cloud_save_slots), true);
		Log.d(TAG, "WDKernel started");
	}

	@Override
	protected void onStart() {
		super.onStart();
		mAdMgr.OnStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mAdMgr.OnPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdMgr.OnResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mAdMgr.OnStop();
	}

	@Override
	public void onDestroy() {
		// AdMgr releases its ads before the activity itself is torn down.
		mAdMgr.OnDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mAdMgr.OnActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mAdMgr.OnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back never closes the activity here; AdMgr alone decides what
		// back does.
		mAdMgr.OnBack();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		mAdMgr.OnHome();
	}

	@Override
	public void onVideoAdCompleted(boolean completion) {
		// The engine gets "1" for a watched video and "0" otherwise.
		CallJni("OnVideoAdCompleted", completion ? "1" : "0", null);
	}

	@Override
	public void onShowed() {
		CallJni("OnAdShowed", "", null);
	}

	@Override
	public void onClosed() {
		CallJni("OnAdClosed", "", null);
	}
}
