package com.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * The activity that the game's native engine lives in: it loads the engine library and hears the
 * engine's calls back through CallJni.
 */
public class EngineActive extends Activity {
	public static String TAG = "EngineActive";
	/** The device id, kept by GameEventTrace and sent with each event. */
	public static String mUUID = "";

	static {
		// Loaded when the class loads, before any CallJni call can run.
		System.loadLibrary("engine");
	}

	/**
	 * Bound to the main looper, so work posted here runs on the UI thread whoever posts it.
	 */
	public Handler m_Handler = new Handler(Looper.getMainLooper());

	/** Shows a toast on the UI thread; length is Toast.LENGTH_SHORT or Toast.LENGTH_LONG. */
	public void ShowTips(final String tip, final int length) {
		// Callable from the engine's thread; the toast itself is made on the UI thread.
		runOnUiThread(() -> Toast.makeText(this, tip, length).show());
	}

	/** Hands an event to the native engine. */
	public native void CallJni(String func, String param, byte[] data);
}
