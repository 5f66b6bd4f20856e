// Stand-in for the game's native engine: reads back the log of CallJni calls that
// stubs/native/engine.c keeps (EngineActive loads the library).
package com.standin.engine;

public final class NativeEngine {
	private NativeEngine() {
	}

	/** Every CallJni call so far, one line each: "CallJni func(param) data:N bytes". */
	public static native String Calls();
}
