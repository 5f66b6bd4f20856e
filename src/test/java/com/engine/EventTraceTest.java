/*
 * Checks that the device id made on the first launch is stored and read back on a second launch,
 * and that a game event posted to the event server carries it.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.standin.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTraceTest {
	@Test
	public void twoLaunchesPostEventsWithOneDeviceId() throws Exception {
		WDKernel first = Host.launch();
		String uuid = EngineActive.mUUID;
		assertFalse(uuid.isEmpty());
		// The id is kept in the "system_device_id" preferences under the key as spelled here.
		assertEquals(uuid, first.getSharedPreferences("system_device_id", Context.MODE_PRIVATE).getString("dervice_id", ""));

		EngineActive.mUUID = "";
		// The id was cleared first, so this launch can only get it from storage.
		WDKernel second = Host.launch();
		assertEquals(uuid, EngineActive.mUUID);

		second.SendGameEventTrace("level", "finish", "3", "ok");
		Host.waitFor(() -> GameServer.events.stream().anyMatch(e -> e.startsWith("uuid=" + uuid + "&action=gameevent&pk=com.garvivik.DeathMoto&")
				&& e.contains("&eventype=level&eventname=finish&eventval=3&eventother=ok&")));
	}
}
