package com.garvivik;

import android.app.Activity;
import android.util.Log;

import com.engine.AdMgr;
import com.engine.FullAdObj;

/**
 * The own full-screen ad in AdMgr's rotation: Wedo1Page loads it once the config is there and again
 * after each close, and Wedo1PageActivity shows it.
 */
public class Wedo1Full extends FullAdObj implements Wedo1PageListener
{
    AdMgr mgr;
    Wedo1Page page = Wedo1Page.Share();
    boolean bShow = false;

    public Wedo1Full(Activity ctx, AdMgr mgr, int index, int weight)
    {
        super(index, weight);
        this.mgr = mgr;
        // If the page can't be set up, no loader starts here and the ad does not become ready.
        if (!page.Init(ctx, this)) {
            return;
        }
        final Wedo1SDK sdk = Wedo1SDK.Share();
        new Thread() {
            public void run() {
                // Waits for the config as Wedo1Icon does, then loads the first ad.
                while (sdk.strCfg.isEmpty()) {
                    try {
                        // Polls every 200 ms; an interrupt ends the wait without loading.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                page.Load();
            }
        }.start();
    }

    @Override
    public boolean IsReady()
    {
        return page.IsReady();
    }

    @Override
    public boolean IsShow()
    {
        return bShow;
    }

    @Override
    public void Show(boolean show)
    {
        // Show(false) does nothing here; the close arrives through OnDismissed.
        if (show) {
            page.Show();
        }
    }

    @Override
    public void OnLoaded(boolean success, String msg)
    {
        Log.i("WEDO1", "Wedo1Full loaded: " + success + " " + msg);
    }

    @Override
    public void OnShowed(boolean success)
    {
        // Only a show that succeeded counts as on screen and reaches AdMgr.
        bShow = success;
        if (success) {
            mgr.OnAdShowed();
        }
    }

    @Override
    public void OnClicked()
    {
        Log.i("WEDO1", "Wedo1Full clicked");
    }

    @Override
    public void OnDismissed()
    {
        bShow = false;
        mgr.OnAdClosed();
        // Loads the next ad right away, so it is ready for the following show.
        page.Load();
    }
}
