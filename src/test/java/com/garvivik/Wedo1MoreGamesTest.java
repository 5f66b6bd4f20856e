/*
 * Tests the more-games activity: which page its WebView loads, chosen by whether the Play Store
 * package is installed and by the default locale, and how its WebViewClient handles links. A close
 * link starts nothing, a market link opens at once, and an http link opens only later, so the test
 * waits for it.
 */
package com.garvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.engine.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Wedo1MoreGamesTest {
	/**
	 * Asserting that the intent resolves makes a missing manifest declaration fail here, instead
	 * of failing later inside the activity build.
	 */
	private static Wedo1MoreGames start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Wedo1MoreGames.class);
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		return Robolectric.buildActivity(Wedo1MoreGames.class, intent).setup().get();
	}

	private static WebView webView(Wedo1MoreGames page) {
		ViewGroup content = page.findViewById(android.R.id.content);
		// This expects the WebView to be the first child of the content view's first child, so
		// changing the layout nesting breaks the cast.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void loadsThePageForLocaleAndPlayStoreAndRoutesLinks() throws Exception {
		// No store package is installed yet and the default locale is in use, so selmarketUrl is
		// loaded.
		assertEquals(Wedo1MoreGames.selmarketUrl, shadowOf(webView(start())).getLastLoadedUrl());

		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
		Locale before = Locale.getDefault();
		// The Play Store package is installed and the locale changed together, so the cnhomeUrl
		// check below covers only this combination.
		Locale.setDefault(Locale.CHINA);
		Wedo1MoreGames page;
		try {
			page = start();
		} finally {
			// Restoring the locale in finally keeps CHINA from leaking into later tests, even if
			// start throws.
			Locale.setDefault(before);
		}
		WebView web = webView(page);
		assertEquals(Wedo1MoreGames.cnhomeUrl, shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "close:");
		assertNull(shadowOf(page).getNextStartedActivity());
		client.shouldOverrideUrlLoading(web, "market://details?id=com.example.game");
		assertEquals("market://details?id=com.example.game", shadowOf(page).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(web, "http://moregames.example/game.html");
		// The http link starts its activity only after some delay, so peek waits without taking it
		// from the queue, and the get below then reads it.
		Host.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		assertEquals("http://moregames.example/game.html", shadowOf(page).getNextStartedActivity().getDataString());
	}
}
