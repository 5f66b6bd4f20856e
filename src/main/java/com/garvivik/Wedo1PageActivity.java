/*
 * Shows the picture loaded by the shared Wedo1Page full screen, counts down three seconds before
 * revealing a close button, and relays show, click and dismiss events to the page's listener.
 * onCreate reads everything from Wedo1Page.Share(), so it depends on Load having finished; any
 * failure there reports OnShowed(false) and closes the activity.
 */
package com.garvivik;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class Wedo1PageActivity extends Activity
{
    Wedo1SDK sdk = null;
    Wedo1Page mPage = null;
    /**
     * Seconds left before the close button appears, decreased once a second by countdown.
     */
    int nCount = 3;
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        sdk = Wedo1SDK.Share();
        mPage = Wedo1Page.Share();

        try
        {
            setContentView(R.layout.wd1page);

            BitmapDrawable drawable = mPage.GetDrawable();

            //加载图片
            ImageButton img = findViewById(R.id.wd1full_ad);
            img.setBackgroundDrawable(drawable);
            // The view is scaled on one axis so the stretched background keeps the picture's
            // ratio: a 1080x1920 picture (0.5625) on a 1080x2340 screen (about 0.46) is the wider,
            // so X stays 1 and Y shrinks to about 0.82. A null drawable throws here and lands in
            // the catch.
            float picRatio = ((float)drawable.getBitmap().getWidth()) / drawable.getBitmap().getHeight();
            float screenRatio = (float)getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().heightPixels;
            if (picRatio > screenRatio)
            {
                img.setScaleX(1);
                img.setScaleY(screenRatio / picRatio);
            }
            else
            {
                img.setScaleX(picRatio / screenRatio);
                img.setScaleY(1);
            }
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickAd();
                }
            });

            //关闭按钮
            ImageButton btn = findViewById(R.id.wd1full_close);
            // Hidden until the countdown reaches 0, so the ad cannot be closed during its first
            // three seconds.
            btn.setVisibility(ImageButton.INVISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickClose();
                }
            });

            //倒计时
            nCount = 3;
            TextView tv = findViewById(R.id.wd1full_cdtxt);
            tv.setText(String.format("%d", nCount));
            tv.setVisibility(TextView.VISIBLE);
            handler.postDelayed(countdown, 1000);

            if (mPage._Listener != null) {
                mPage._Listener.OnShowed(true);
            }
        }
        catch (Exception ex)
        {
            if (sdk.mLogFlag) {
                Log.e("WEDO1",ex.toString());
            }

            if (mPage._Listener != null) {
                mPage._Listener.OnShowed(false);
            }

            finish();
        }
    }



    /**
     * Shows 2, 1 and 0 and reposts itself while the count is not negative; at 0 it swaps the
     * number for the close button, and the next run (count -1) stops reposting.
     */
    Runnable countdown = new Runnable()
    {
        public void run() {
            nCount--;
            if (nCount >= 0)
            {
                TextView tv = findViewById(R.id.wd1full_cdtxt);
                tv.setText(String.format("%d", nCount));
                handler.postDelayed(countdown,1000);
            }
            if (nCount == 0)
            {
                TextView tv = findViewById(R.id.wd1full_cdtxt);
                tv.setVisibility(TextView.INVISIBLE);
                ImageButton btn = findViewById(R.id.wd1full_close);
                btn.setVisibility(ImageButton.VISIBLE);
            }
        }
    };

    private void OnClickAd()
    {
        if (mPage._Listener != null) {
            mPage._Listener.OnClicked();
        }

        mPage.OpenAdUrl("FULL");
    }

    private void OnClickClose()
    {
        // finish is called before OnDismissed, so the listener hears of the close after the
        // activity has been asked to end.
        finish();

        if (mPage._Listener != null) {
            mPage._Listener.OnDismissed();
        }
        if (sdk.mLogFlag) {
            Log.i("WEDO1","关闭全屏广告");
        }
    }
}
