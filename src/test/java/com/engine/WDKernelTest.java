/*
 * Launches the kernel through Host and checks that start-up wired the GL view, the config, a ready
 * billing client with its SKU list, the sign-in state, the cloud object and the analytics
 * instance. It then waits until the local GameServer has recorded the billing and sign-in events.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garvivik.Wedo1SDK;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.standin.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WDKernelTest {
	/**
	 * GameServer.events is static and grows across tests, so only the entries from index from
	 * onward count. Each key and value is matched with an & on both sides, so the whole name must
	 * match: "onProductDetailsResponse:" has to include its colon.
	 */
	private static boolean posted(int from, String eventType, String eventName) {
		return GameServer.events.subList(from, GameServer.events.size()).stream().anyMatch(
				e -> e.contains("&eventype=" + eventType + "&") && e.contains("&eventname=" + eventName + "&"));
	}

	@Test
	public void startJoinsConfigBillingSignInAndEvents() throws Exception {
		// The size is taken before launching, so events posted during start-up land at or after
		// this index.
		int from = GameServer.events.size();
		WDKernel kernel = Host.launch();

		assertNotNull(kernel.findViewById(com.garvivik.DeathMoto.R.id.wdkernel_glview));
		assertEquals("0", Wedo1SDK.Share().GetCfg("fullmodel"));
		assertTrue(kernel.mBillingClient.isReady());
		assertEquals(Arrays.asList("coins_small", "remove_ads"), kernel.sku_list);
		assertTrue(kernel.googleiap_is_ok);
		assertFalse(kernel.IsLoginGoogle());
		assertNotNull(kernel.mCloud);
		assertSame(kernel.mFirebaseAnalytics, FirebaseAnalytics.getInstance(kernel));

		Host.waitFor(() -> posted(from, "googlepay", "onBillingSetupFinished")
				&& posted(from, "googlepay", "onProductDetailsResponse:")
				&& posted(from, "googleclient", "onDisconnected"));
	}
}
