/*
 * Activity that shows a full-width WebView of a more-games page. One of four start pages is chosen
 * by whether the locale's country contains "CN" and whether the Play Store package is installed.
 * Links tapped in the page are sorted by geUrlType and handed to other apps through ACTION_VIEW
 * intents instead of loading in the WebView. A market link that no app can open falls back to the
 * Play Store web address.
 */
package com.garvivik;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Locale;

public class Wedo1MoreGames extends Activity {
	/**
	 * Link kinds returned by geUrlType and switched on in the WebView client.
	 */
	public static final int Web_Normal = 0;
	public static final int Web_Http = 1;
	public static final  int Web_Market = 2;
	public static final int Web_Close = 3;

	/**
	 * Start pages: the cn pair is used when the locale's country contains "CN", and the selmarket
	 * pages when the Play Store package is not installed.
	 */
	public static String cnhomeUrl="https://moregames.example/android/moregames/zh/index.html";
	public static String cnselmarketUrl="https://moregames.example/android/moregames/zh/market/index.html";
	public static String homeUrl="https://moregames.example/android/moregames/en/index.html";
	public static String selmarketUrl="https://moregames.example/android/moregames/en/market/index.html";   
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout Layout = new RelativeLayout(Wedo1MoreGames.this);
        setContentView(Layout);
        WebView webView = new WebView(Wedo1MoreGames.this);
        Layout.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        WebSettings webSettings = webView.getSettings();
        //设置WebView属性，能够执行Javascript脚本
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(true);
        //设置滚动条风格
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        //设置焦点
        webView.requestFocus();

        //测试是否已经安装了Google市场
        boolean noPlayStore = true;

        // Scans every installed package for the Play Store package name; when it is found, the
        // regular home page is loaded instead of the market-selection page.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packages.size();i++)
        {
            PackageInfo packageInfo = packages.get(i);
            if(packageInfo.packageName.equals("com.android.vending"))
            {
                noPlayStore = false;
                break;
            }
        }
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Country comes from the default locale, e.g. "CN" for zh_CN; an empty country counts as
        // not CN.
        boolean isCN =country.contains("CN");
        if(isCN)
        {
            if(noPlayStore)
            {
                //如果测试到未安装有限的Google市场的URL地址
                webView.loadUrl(cnselmarketUrl);
            }else
            {
                //安装了
                webView.loadUrl(cnhomeUrl);
            }
        }else
        {
            if(noPlayStore)
            {
                //如果测试到未安装有限的Google市场的URL地址
                webView.loadUrl(selmarketUrl);
            }else
            {
                //安装了
                webView.loadUrl(homeUrl);
            }
        }

        //设置Web视图
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every link stops the WebView from navigating on its own;
                // close links are taken with no action.
                int type = geUrlType(url);
                switch (type)
                {
                    case Wedo1MoreGames.Web_Close:
                        break;
                    case Wedo1MoreGames.Web_Http:
                    case Wedo1MoreGames.Web_Normal:
                        loadurl(view,url);
                        break;
                    case Wedo1MoreGames.Web_Market:
                        loadmarket(view,url);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    public static int geUrlType(String url)
    {
        if(url.contains("http://"))
        {
            return Web_Http;
        }else if(url.contains("market:"))
        {
            return Web_Market;
        }else if(url.contains("close:"))
        {
            return Web_Close;
        }
        return Web_Normal;
    }

    /**
     * Starts the VIEW intent with NEW_TASK from a new thread; any failure, such as no app handling
     * the URI, is only printed.
     */
    public void loadurl(final WebView view, final String url){
        new Thread(){
            public void run() {
                try{
                    Uri uri=Uri.parse(url);
                    Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }
    public void loadmarket(WebView view, String url){
        try{
            Uri uri=Uri.parse(url);
            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }catch(Exception e){
            loadurl(view,url.replaceFirst("market://","https://play.google.com/store/apps/"));
        }
    }

}
