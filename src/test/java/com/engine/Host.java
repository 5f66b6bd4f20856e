package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvivik.Wedo1Page;
import com.garvivik.Wedo1SDK;
import com.standin.engine.NativeEngine;
import com.standin.server.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** Starts the stand-in game server once, launches WDKernel and waits on background work. */
public final class Host {
	private static boolean serverUp = false;

	private Host() {
	}

	public static synchronized void startServer() throws Exception {
		// Started once per JVM; later calls return at once.
		if (serverUp) {
			return;
		}
		GameServer.start(Paths.get("stubs/www").toAbsolutePath(), GameServer.PORT);
		serverUp = true;
	}

	/**
	 * Starts WDKernel as Android would and waits until the Wedo1 config has arrived and its own
	 * full ad has loaded, so that no load of this launch is left running into the test.
	 */
	public static WDKernel launch() throws Exception {
		return launchController().get();
	}

	/** The same launch, handing back the controller that drives the activity's lifecycle. */
	public static ActivityController<WDKernel> launchController() throws Exception {
		startServer();
		// Cleared so the wait below sees this launch's fetch, not an earlier one.
		Wedo1SDK.Share().strCfg = "";
		Wedo1Page.Share().EnableNavitePic(false, false);
		// Counted before the launch, so only this launch's load satisfies the wait.
		long loads = ownAdLoads();
		ActivityController<WDKernel> controller = Robolectric.buildActivity(WDKernel.class).setup();
		waitFor(() -> !Wedo1SDK.Share().strCfg.isEmpty());
		// Both must hold: the load was logged and AdMgr sees the own ad ready.
		waitFor(() -> ownAdLoads() > loads && controller.get().mAdMgr.IsSelfAdReady());
		return controller;
	}

	/** How many loads of the own full ad have succeeded in this test. */
	public static long ownAdLoads() {
		return ShadowLog.getLogsForTag("WEDO1").stream().filter(l -> l.msg.startsWith("Wedo1Full loaded: true")).count();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs main-looper work posted by background threads; the sleep below gives those
			// threads time.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** How many CallJni calls the native engine has had that start with the given text. */
	public static int calls(String start) {
		int n = 0;
		for (String line : NativeEngine.Calls().split("\n")) {
			// A prefix match, so "OnVideoAdCompleted(1)" counts only completed videos.
			if (line.startsWith("CallJni " + start)) {
				n++;
			}
		}
		return n;
	}
}
