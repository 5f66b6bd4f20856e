/*
 * Drives AdMgr inside a launched WDKernel under Robolectric and checks what reaches the native
 * engine, counted by Host.calls before and after each step. showFullAd tells the own ad from the
 * network ad by whether Wedo1PageActivity was started. It closes a network ad with back, so each
 * show begins with nothing on screen.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvivik.Wedo1PageActivity;
import com.garvivik.Wedo1SDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdMgrTest {
	private WDKernel kernel;
	private AdMgr mgr;

	@Before
	public void launch() throws Exception {
		kernel = Host.launch();
		mgr = kernel.mAdMgr;
	}

	/**
	 * Must run after Host.launch, which guarantees strCfg holds a JSON object; the key is
	 * overwritten or added with a string value.
	 */
	private static void useModel(String key, String model) throws Exception {
		JSONObject cfg = new JSONObject(Wedo1SDK.Share().strCfg);
		cfg.put(key, model);
		Wedo1SDK.Share().strCfg = cfg.toString();
	}

	private boolean ownPageStarted() {
		// getNextStartedActivity takes the intent off the queue, so each check sees only
		// activities started since the last one.
		Intent started = shadowOf(kernel).getNextStartedActivity();
		return started != null && Wedo1PageActivity.class.getName().equals(started.getComponent().getClassName());
	}

	/** Shows a full ad and tells which one came: "own" page, "network" ad, or "none". */
	private String showFullAd() throws Exception {
		int showed = Host.calls("OnAdShowed");
		mgr.ShowFullAd();
		// An always-true condition just idles the main looper once, running whatever the show
		// posted.
		Host.waitFor(() -> true);
		if (ownPageStarted()) {
			return "own";
		}
		// A network ad counts only if it is showing and exactly one new OnAdShowed came; back then
		// closes it so the next show starts clean.
		if (mgr.IsFullAdShowing() && Host.calls("OnAdShowed") == showed + 1) {
			kernel.onBackPressed();
			assertFalse(mgr.IsFullAdShowing());
			return "network";
		}
		return "none";
	}

	@Test
	public void fullAdShowsAReadyAdAndHidesTheBanner() throws Exception {
		mgr.ShowBannerAd();
		Host.waitFor(mgr::IsBannerShowed);
		assertTrue(mgr.IsFullAdReady());
		assertFalse(showFullAd().equals("none"));
		// Showing a full ad takes the banner down.
		assertFalse(mgr.IsBannerShowed());
	}

	@Test
	public void rotationModeTakesTheAdsInIndexOrder() throws Exception {
		// Model "1" takes the ads by index: own (1), network (2), then back to own.
		useModel("fullmodel", "1");
		assertEquals("own", showFullAd());
		int closed = Host.calls("OnAdClosed");
		assertEquals("network", showFullAd());
		assertEquals(closed + 1, Host.calls("OnAdClosed"));
		assertEquals("own", showFullAd());
	}

	@Test
	public void weightModesTakeTheReadyAds() throws Exception {
		useModel("fullmodel", "2");
		// With all three models at "2", each of six rounds of full, video and splash must find an
		// ad.
		useModel("video_sel_model", "2");
		useModel("splash_sel_model", "2");
		for (int i = 0; i < 6; i++) {
			assertFalse(showFullAd().equals("none"));
			int completed = Host.calls("OnVideoAdCompleted(1)");
			mgr.ShowVideoAd();
			Host.waitFor(() -> Host.calls("OnVideoAdCompleted(1)") == completed + 1);
			mgr.ShowSplashAd();
			Host.waitFor(mgr::IsFullAdShowing);
			kernel.onBackPressed();
			Thread.sleep(7);
		}
	}

	@Test
	public void videoCompletionReachesTheGame() throws Exception {
		assertTrue(mgr.IsVideoAdReady());
		int completed = Host.calls("OnVideoAdCompleted(1)");
		mgr.ShowVideoAd();
		Host.waitFor(() -> Host.calls("OnVideoAdCompleted(1)") == completed + 1);
	}

	@Test
	public void splashAdShowsAndBackClosesIt() throws Exception {
		assertTrue(mgr.IsSplashAdReady());
		int closed = Host.calls("OnAdClosed");
		mgr.ShowSplashAd();
		Host.waitFor(mgr::IsFullAdShowing);
		kernel.onBackPressed();
		assertFalse(mgr.IsFullAdShowing());
		assertEquals(closed + 1, Host.calls("OnAdClosed"));
	}

	@Test
	public void bannerShowsInTheLayoutMovesAndHides() throws Exception {
		int children = mgr.layout.getChildCount();
		mgr.ShowBannerAd();
		Host.waitFor(mgr::IsBannerShowed);
		// The banner is appended after the layout's existing children, here a TextView reading
		// "AD".
		TextView banner = (TextView) mgr.layout.getChildAt(children);
		assertEquals("AD", banner.getText().toString());
		mgr.TopAd(true, 320);
		Host.waitFor(() -> true);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(320, lp.width);
		// TopAd(true, 320) makes the banner 320 pixels wide and aligns it to the parent's top.
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		mgr.HideBannerAd();
		Host.waitFor(() -> !mgr.IsBannerShowed());
		// Hiding removes the banner view from the layout.
		assertEquals(children, mgr.layout.getChildCount());
	}

	/** A full ad that writes down the lifecycle events that reach it. */
	static class RecordingAd extends FullAdObj {
		final List<String> events = new ArrayList<>();

		RecordingAd() {
			// IsReady is always false, so this ad serves only to record what is forwarded to it.
			super(9, 0);
		}

		public boolean IsReady() {
			return false;
		}

		public boolean IsShow() {
			return false;
		}

		public void Show(boolean show) {
		}

		public void OnStart() {
			events.add("start");
		}

		public void OnPause() {
			events.add("pause");
		}

		public void OnResume() {
			events.add("resume");
		}

		public void OnStop() {
			events.add("stop");
		}

		public void OnDestroy() {
			events.add("destroy");
		}

		public void OnActivityResult(int requestCode, int resultCode, Intent data) {
			events.add("result");
		}

		public void OnBackPress() {
			events.add("back");
		}

		public void OnHome() {
			events.add("home");
		}
	}

	@Test
	public void activityEventsReachTheAdsAndIdsCountUp() throws Exception {
		long loads = Host.ownAdLoads();
		// A second activity, only created, so the ad is added before start reaches AdMgr.
		ActivityController<WDKernel> controller = Robolectric.buildActivity(WDKernel.class).create();
		RecordingAd ad = new RecordingAd();
		controller.get().mAdMgr.AddFullAd(ad);
		// userLeaving fires onUserLeaveHint, which WDKernel hands on as OnHome.
		controller.start().resume().pause().userLeaving();
		controller.get().onBackPressed();
		controller.get().onActivityResult(1, 0, null);
		controller.stop().destroy();
		assertEquals(List.of("start", "resume", "pause", "home", "back", "result", "stop", "destroy"), ad.events);

		// Each IdCounter call returns the count and then moves it up by one; full and video ads
		// keep separate counters on the launched mgr.
		assertEquals(25, mgr.GetFullAdIdCounter());
		assertEquals(26, mgr.GetFullAdIdCounter());
		assertEquals(25, mgr.GetVideoAdIdCounter());
		// Waits for one more own-ad load, so the load started by the second activity ends inside
		// this test.
		Host.waitFor(() -> Host.ownAdLoads() > loads);
	}
}
