/*
 * Launches the kernel before each test and drives its self-run ads and config helpers. The tests
 * cover the full-screen ad page and its countdown and close, icon slots loaded from config, both
 * orientations of a page picture, and EngineUtil's JSON, MD5, download and zip lookups. Call
 * counters from Host are read before and after an action, so only calls made by that action are
 * counted.
 */
package com.garvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.engine.AdMgr;
import com.engine.Host;
import com.engine.WDKernel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Wedo1Test {
	private WDKernel kernel;

	@Before
	public void launch() throws Exception {
		kernel = Host.launch();
	}

	@Test
	public void ownFullAdOpensThePageCountsDownClosesAndReloads() throws Exception {
		AdMgr mgr = kernel.mAdMgr;
		// Both counters are cumulative, so the test keeps their values from before the show and
		// checks for exactly one more of each.
		int showed = Host.calls("OnAdShowed");
		int closed = Host.calls("OnAdClosed");
		mgr.ShowSelfAd();
		Host.waitFor(() -> true);
		Intent intent = shadowOf(kernel).getNextStartedActivity();
		assertEquals(Wedo1PageActivity.class.getName(), intent.getComponent().getClassName());

		Wedo1PageActivity page = Robolectric.buildActivity(Wedo1PageActivity.class, intent).setup().get();
		ImageButton ad = page.findViewById(R.id.wd1full_ad);
		TextView countdown = page.findViewById(R.id.wd1full_cdtxt);
		ImageButton close = page.findViewById(R.id.wd1full_close);
		// The ad page shows the loaded picture, which is 160 px tall.
		assertEquals(160, ((BitmapDrawable) ad.getBackground()).getBitmap().getHeight());
		assertEquals("3", countdown.getText().toString());
		assertEquals(View.INVISIBLE, close.getVisibility());
		assertTrue(mgr.IsFullAdShowing());
		assertEquals(showed + 1, Host.calls("OnAdShowed"));

		ad.performClick();
		Intent opened = shadowOf(kernel).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Wedo1Page.Share().GetUrl(), opened.getDataString());
		assertEquals("FULL", opened.getStringExtra("extraLaunchInfo"));

		// The countdown starts at "3" and drops by one each second: after 2 s it reads "1", and
		// after 1 s more it is hidden and the close button appears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("1", countdown.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, countdown.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());

		// The reload count is taken just before closing, so closing must start exactly one more
		// own-ad load and leave a self ad ready again.
		long loaded = Host.ownAdLoads();
		close.performClick();
		assertTrue(page.isFinishing());
		assertFalse(mgr.IsFullAdShowing());
		assertEquals(closed + 1, Host.calls("OnAdClosed"));
		Host.waitFor(() -> Host.ownAdLoads() == loaded + 1 && mgr.IsSelfAdReady());
	}

	@Test
	public void iconAdsFillTheirSlotsFromPngAndZip() throws Exception {
		Wedo1Icon icons = Wedo1Icon.Share();
		// Asking for 2 icons fills slots 0 and 1 only, so slot 2 is never ready.
		icons.Load(kernel, 2);
		Host.waitFor(() -> icons.IsReady(0) && icons.IsReady(1));
		assertFalse(icons.IsReady(2));

		// The URLs are compared as a set because the test does not fix which slot gets which icon.
		Set<String> urls = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			assertEquals(48, icons.GetDrawable(i).getBitmap().getWidth());
			assertNotNull(icons.GetDrawableRaw(i));
			assertEquals("png", icons.GetDrawableFormat(i));
			urls.add(icons.GetUrl(i));
		}
		assertEquals(Set.of("market://details?id=com.example.iconone", "market://details?id=com.example.icontwo"), urls);

		icons.OpenAdUrl(1, "ICON");
		Intent opened = shadowOf(kernel).getNextStartedActivity();
		assertEquals(icons.GetUrl(1), opened.getDataString());
		assertEquals("ICON", opened.getStringExtra("extraLaunchInfo"));

		// This rewrites the shared config's JSON with "iconmodel" set to "one" and loads again,
		// and both slots must still fill.
		Wedo1SDK.Share().strCfg = new JSONObject(Wedo1SDK.Share().strCfg).put("iconmodel", "one").toString();
		icons.Load(kernel, 2);
		Host.waitFor(() -> icons.IsReady(0) && icons.IsReady(1));
	}

	@Test
	public void pageGivesPicturesOfBothOrientationsToOtherChannels() throws Exception {
		Wedo1Page page = Wedo1Page.Share();
		// Both pictures are enabled before Load, so the wait can require the horizontal and the
		// vertical picture alike.
		page.EnableNavitePic(true, true);
		page.Load();
		Host.waitFor(() -> page.IsReady() && page.GetNavitePicH() != null && page.GetNavitePicV() != null);
		assertEquals("png", page.GetNavitePicFormat());
		assertNotNull(page.GetDrawableH().getBitmap());
		assertEquals(160, page.GetDrawable().getBitmap().getHeight());
		assertTrue(page.GetUrl().startsWith("market://details?id=com.example.full"));
	}

	@Test
	public void configAndZipRules() throws Exception {
		String cfg = Wedo1SDK.Share().strCfg;
		// GetCfgValue returns a nested entry that GetStrValue reads again. A missing key and text
		// that is not JSON both give "".
		String entry = EngineUtil.GetCfgValue(cfg, "full1");
		assertEquals("5", EngineUtil.GetStrValue(entry, "weight"));
		assertEquals("", EngineUtil.GetCfgValue(cfg, "full3"));
		assertEquals("", EngineUtil.GetStrValue("not json", "weight"));
		// MD5 comes out as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EngineUtil.GetMD5("abc"));
		// A failed download returns false and leaves no file at the target path.
		assertFalse(EngineUtil.downloadFile("http://127.0.0.1:8765/wedo1/missing.png",
				EngineUtil.GetFilePath(kernel) + "/missing"));
		assertFalse(new File(EngineUtil.GetFilePath(kernel) + "/missing").exists());

		File zip = new File(EngineUtil.GetFilePath(kernel), "t.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("ad.png"));
			out.write(new byte[] {1, 2, 3});
		}
		// FindZipData returns the entry's bytes, 3 here. It returns null for a name that is not in
		// the archive, and FindZipPic returns null for an archive file that does not exist.
		assertEquals(3, EngineUtil.FindZipData(zip.getPath(), "ad.png").length);
		assertNull(EngineUtil.FindZipData(zip.getPath(), "ad.jpg"));
		assertNull(EngineUtil.FindZipPic(zip.getPath() + ".none", "ad.png"));
	}
}
