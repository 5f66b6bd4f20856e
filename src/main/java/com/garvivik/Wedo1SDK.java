package com.garvivik;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The own ad SDK's shared state: its config, a JSON object fetched once from the config URL. The
 * ads wait until strCfg holds it.
 */
public class Wedo1SDK
{
    static Wedo1SDK instance = null;
    public static Wedo1SDK Share()
    {
        if (instance == null) {
            instance = new Wedo1SDK();
        }
        return instance;
    }

    public boolean isInit = false;
    /**
     * volatile because the fetch thread writes it while other threads poll it.
     */
    public volatile String strCfg = "";
    public boolean mLogFlag = true;

    // Marks the SDK initialized and fetches the config text in the background.
    public void Init(final String cfgUrl)
    {
        // Set before the fetch ends, so it tells only that Init was called.
        isInit = true;
        new Thread() {
            public void run() {
                // On any failure strCfg stays "", and ads waiting for it keep waiting.
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(cfgUrl).openConnection();
                    try (InputStream in = con.getInputStream()) {
                        strCfg = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    if (mLogFlag) {
                        Log.i("WEDO1", "config fetched: " + strCfg);
                    }
                } catch (Exception ex) {
                    Log.e("WEDO1", "config fetch failed: " + ex);
                }
            }
        }.start();
    }

    public String GetCfg(String key)
    {
        // Gives "" until the config has arrived.
        return EngineUtil.GetCfgValue(strCfg, key);
    }
}
