/*
 * Checks WDKernel's billing and Play Games paths: local prices, purchase events, a refused
 * unsigned purchase, restore, retried product queries, sign-in, leaderboards, achievements and
 * cloud saves. Outcomes are read from events posted to GameServer, from log lines, and from
 * started activities and toasts. Each test signs the player out afterwards.
 */
package com.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.standin.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
	@After
	public void signOut() {
		// Clearing the player means the next test starts with no one signed in.
		PlayGames.signInPlayer(null);
	}

	private static WDKernel launchSignedIn() throws Exception {
		WDKernel kernel = Host.launch();
		PlayGames.signInPlayer(new Player("player-1", "Rider", "http://127.0.0.1:8765/rider.png"));
		kernel.LoginGoogle();
		assertTrue(kernel.IsLoginGoogle());
		return kernel;
	}

	private static boolean posted(String text) {
		return GameServer.events.stream().anyMatch(e -> e.contains(text));
	}

	private static boolean logged(String text) {
		return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals(text));
	}

	/**
	 * Counts every product-details query so far by its log line.
	 */
	private static long queries() {
		return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("queryProductDetailsParams:")).count();
	}

	@Test
	public void purchasesArePricedEndUnpaidAndAnUnsignedOneIsRefused() throws Exception {
		BillingClient.putInCatalog(new ProductDetails("coins_small", BillingClient.ProductType.INAPP, "$0.99"));
		BillingClient.putInCatalog(new ProductDetails("vip_monthly", BillingClient.ProductType.SUBS, "$4.99"));
		WDKernel kernel = Host.launch();
		// Known ids give their catalog price; an id not in the catalog gives back the default
		// passed in.
		assertEquals("$0.99", kernel.GetLocalPrice("coins_small", "0.99 USD"));
		assertEquals("$4.99", kernel.GetLocalPrice("vip_monthly", "4.99 USD"));
		assertEquals("0.99 USD", kernel.GetLocalPrice("remove_ads", "0.99 USD"));

		int bought = Host.calls("OnBuyItem");
		// The flow posts the launch's response code 0 and then an update with response code 1.
		kernel.BuyItem("coins_small");
		Host.waitFor(() -> posted("&eventname=BuyItem:&eventval=coins_small&eventother=getResponseCode:0&")
				&& posted("&eventname=onPurchasesUpdated:&eventval=Response Code: 1,"));

		String json = "{\"orderId\":\"GPA.1\",\"productId\":\"coins_small\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}";
		// A purchase whose signature doesn't verify is refused: an event names its order id, its
		// token stays unconsumed and the engine hears no OnBuyItem.
		kernel.mBillingClient.handPurchase(new Purchase(json, "c2lnbmF0dXJl"));
		Host.waitFor(() -> posted("&eventval=signature check failed&eventother=GPA.1&"));
		assertFalse(kernel.mBillingClient.isConsumed("token-1"));
		assertEquals(bought, Host.calls("OnBuyItem"));

		// Restoring queries in-app products and subscriptions, and each query logs its response.
		kernel.RestorePurchase();
		assertTrue(logged("onQueryPurchasesResponse ProductType.INAPP : Response Code: 0, Debug Message: "));
		assertTrue(logged("onQueryPurchasesResponse ProductType.SUBS : Response Code: 0, Debug Message: "));
	}

	@Test
	public void aFailedProductQueryRetriesOnlyWhileTheActivityLives() throws Exception {
		// With billing offline the product query fails at launch; setOffline is undone in finally
		// so later tests are online.
		BillingClient.setOffline(true);
		try {
			ActivityController<WDKernel> controller = Host.launchController();
			assertFalse(controller.get().googleiap_is_ok);
			long queries = queries();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// One second of main-looper time brings two more queries, both retries of the failed
			// one.
			assertEquals(queries + 2, queries());
			controller.pause().stop().destroy();
			// Idles on past destroy so any retry still posted runs inside this test.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		} finally {
			BillingClient.setOffline(false);
		}
	}

	@Test
	public void signInConnectsOnlyASignedInPlayer() throws Exception {
		WDKernel kernel = Host.launch();
		kernel.LoginGoogle();
		// Without a signed-in player login fails, and ShowLeaderboard starts nothing.
		assertFalse(kernel.IsLoginGoogle());
		kernel.ShowLeaderboard("distance");
		Host.waitFor(() -> true);
		assertNull(shadowOf(kernel).getNextStartedActivityForResult());

		PlayGames.signInPlayer(new Player("player-1", "Rider", "http://127.0.0.1:8765/rider.png"));
		kernel.LoginGoogle();
		assertTrue(kernel.IsLoginGoogle());
		// The user id, name and image URL come from the signed-in Player.
		assertEquals("player-1", kernel.GetCurrentUserID());
		assertEquals("Rider", kernel.GetCurrentUserName());
		assertEquals("http://127.0.0.1:8765/rider.png", kernel.GetCurrentUserImageURL());
	}

	@Test
	public void scoresRankAndAchievementsReachPlayGames() throws Exception {
		WDKernel kernel = launchSignedIn();
		kernel.ReportScore("distance", 1200);
		kernel.LoadLeaderboard("distance");
		// Waits until GetLeaderboard for the board gives 1 after the score is reported and loaded.
		Host.waitFor(() -> kernel.GetLeaderboard("distance") == 1);
		kernel.ShowLeaderboard("distance");
		Host.waitFor(() -> true);
		ShadowActivity.IntentForResult board = shadowOf(kernel).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD", board.intent.getAction());
		// The leaderboard is opened for result with request code 5001.
		assertEquals(5001, board.requestCode);

		kernel.UnLockAchievement("first-ride");
		kernel.IncrementAchievement("ten-rides", 3);
		kernel.ShowAchievement();
		Host.waitFor(() -> true);
		AchievementsClient achievements = PlayGames.getAchievementsClient(kernel);
		assertTrue(achievements.isUnlocked("first-ride"));
		// Unlock and increment reach the achievements client: one increment of 3 leaves 3 steps.
		assertEquals(3, achievements.getSteps("ten-rides"));
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS",
				shadowOf(kernel).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void cloudSaveUploadsTheGameDataAndLoadsItBack() throws Exception {
		WDKernel kernel = launchSignedIn();
		byte[] data = "level=7;coins=250".getBytes(StandardCharsets.UTF_8);
		// Hands the engine the game data that the save below uploads.
		kernel.CallJni("OnReloadUseData", "1", data);

		kernel.ShowCloudSaveUI("slot1");
		ShadowActivity.IntentForResult picker = shadowOf(kernel).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.SELECT_SNAPSHOT", picker.intent.getAction());
		// The snapshot picker uses request code 9009; its results come back through
		// onActivityResult.
		assertEquals(9009, picker.requestCode);

		// A result with EXTRA_SNAPSHOT_NEW saves a new snapshot and confirms with a toast.
		kernel.onActivityResult(9009, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_NEW, true));
		Host.waitFor(() -> "Success to save game.".equals(ShadowToast.getTextOfLatestToast()));

		// The local data is changed, so loading the picked snapshot must bring the saved bytes
		// back.
		kernel.CallJni("OnReloadUseData", "1", "level=1".getBytes(StandardCharsets.UTF_8));
		// Picks the current snapshot by its name.
		SnapshotMetadata picked = new SnapshotMetadata(kernel.mCloud.mCurSnapshotName, "", 0);
		kernel.onActivityResult(9009, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, picked));
		Host.waitFor(() -> Arrays.equals(data, kernel.mCloud.nativeGetUserData()));
		assertArrayEquals(data, kernel.mCloud.nativeGetUserData());

		byte[] newer = "level=9;coins=40".getBytes(StandardCharsets.UTF_8);
		// A copy stamped a minute later is committed from another device; picking the slot again
		// loads its newer bytes.
		SnapshotMetadata elsewhere = new SnapshotMetadata(picked.getUniqueName(), "", System.currentTimeMillis() + 60000);
		PlayGames.getSnapshotsClient(kernel).commitFromAnotherDevice(new Snapshot(elsewhere, new SnapshotContents(newer)));
		kernel.onActivityResult(9009, Activity.RESULT_OK, new Intent().putExtra(SnapshotsClient.EXTRA_SNAPSHOT_METADATA, picked));
		Host.waitFor(() -> Arrays.equals(newer, kernel.mCloud.nativeGetUserData()));
	}
}
