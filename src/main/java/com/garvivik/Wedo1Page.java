/*
 * Loads and shows a full-screen picture ad chosen from the SDK's shared configuration string, and
 * hands its picture and link to other code. Share() returns one shared object, and Init must
 * succeed first to store the context, the listener and a Handler. Load then picks one of the
 * entries full1 to full50 on a background thread and downloads its picture into a local file named
 * by the URL's MD5. Listener callbacks and the activity launch are posted through the Handler, so
 * they run on the thread that called Init. Once IsReady is true, Show opens Wedo1PageActivity,
 * which reads the picture back through GetDrawable and opens the link through OpenAdUrl.
 */
package com.garvivik;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

// 全屏广告实现
public class Wedo1Page
{
    /**
     * Lazily created single instance, used by Share() and by Wedo1PageActivity, which reads the
     * picture and listener from it.
     */
    static Wedo1Page instance = null;
    public static Wedo1Page Share()
    {
        if (instance != null) {
            return instance;
        }
        instance = new Wedo1Page();
        return instance;
    }
    /**
     * Protected, so code outside the package and its subclasses must get the object through
     * Share().
     */
    protected Wedo1Page()
    {
    }


    // 属性
    Wedo1SDK sdk;
    /**
     * Used to find the cache directory, read the screen orientation, start the activity and open
     * links; while it is null, Load refuses to run.
     */
    Context context;
    /**
     * Receives OnLoaded from Load and DownloadPic, and OnShowed, OnClicked and OnDismissed from
     * the activity; it may be null, and every call site checks it.
     */
    Wedo1PageListener _Listener;
    Handler handler;

    /**
     * Returns false without storing anything when the shared SDK has not finished its own
     * initialisation; only a true result makes Load, Show and the callbacks usable.
     */
    public boolean Init(Context ctx, Wedo1PageListener listener)
    {
        sdk = Wedo1SDK.Share();
        if (!sdk.isInit) {
            if (sdk.mLogFlag) {
                Log.i("WEDO1","SDK未初始化成功，插屏广告初始化失败");
            }
            return false;
        }
        if (sdk.mLogFlag) {
            Log.i("WEDO1","插屏广告开始初始化");
        }

        // 属性
        this.context = ctx;
        this._Listener = listener;
        // The no-argument Handler binds to the current thread's Looper, so Init must be called
        // from a thread that has one; callbacks from Load's worker thread run on that thread.
        this.handler = new Handler();

        // 初始化成功
        return true;
    }
    // 是否需要原生图
    boolean bOrientationH = false;
    /**
     * When set, Load also downloads the picture for the other orientation so both native getters
     * have a file; it must be set before Load to take effect.
     */
    boolean bOrientationV = false;
    public void EnableNavitePic(boolean orientationh,boolean orientationv)
    {
        bOrientationH = orientationh;
        bOrientationV = orientationv;
    }
    // 显示
    public void Show()
    {
        // Does nothing until Load has stored a local picture path; NEW_TASK is needed because the
        // stored context may not be an Activity.
        if (strPicPath != null && !strPicPath.isEmpty())
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        Intent intent = new Intent(context, Wedo1PageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    catch (Exception ex) {
                        if (Wedo1SDK.Share().mLogFlag) {
                            Log.e("WEDO1",ex.toString());
                        }
                    };
                }
            });
        }
    }

    // 加载完成
    public boolean IsReady()
    {
        // Load clears both fields before its thread starts, and strPicPath is set only after the
        // download returns, so this stays false while loading and after a failed download, which
        // yields an empty path.
        if (strCurAdCfg.isEmpty() || strPicPath.isEmpty()) return false;
        return true;
    }
    // 加载
    public void Load()
    {
        // Without a stored context or SDK config, Load only logs and returns; no listener callback
        // is made.
        if (!sdk.isInit || sdk.strCfg.isEmpty() || this.context == null) {
            Log.e("WEDO1","SDK未初始化");
            return ;
        }
        // Results of the previous load are cleared up front, so IsReady and Show see nothing stale
        // while the thread runs.
        strCurAdCfg = "";
        strPicPath = "";
        strNavitePicH = "";
        strNavitePicV = "";
        strDrawableFormat = "";
        new Thread()
        {
            public void run() {
                try {
                    //////////////////////////////////////////////////
                    // 获取当前配置
                    //////////////////////////////////////////////////
                    int nPlanModel = 0;
                    // fullmodel chooses how one key of full1..full50 is picked: 1 round-robin, 2
                    // by weight, anything else (including missing) uniformly at random; a
                    // non-numeric value throws and ends the load in the outer catch.
                    String ret = EngineUtil.GetCfgValue(sdk.strCfg,"fullmodel");
                    if (ret != null && !ret.isEmpty()) nPlanModel = Integer.parseInt(ret);
                    if (nPlanModel == 1)
                    {
                        // Round-robin starts after the previous nCurIndex and wraps 50 back to 1,
                        // checking each key at most once: from nCurIndex 0 with full1 set it takes
                        // full1, and the next load starts at full2. If no key is set, strCurAdCfg
                        // stays empty and no OnLoaded is posted.
                        for (int i=0; i<50; i++)
                        {
                            nCurIndex++;
                            if (nCurIndex > 50) nCurIndex = 1;
                            ret = EngineUtil.GetCfgValue(sdk.strCfg,"full" + nCurIndex);
                            if (ret != null && !ret.isEmpty())
                            {
                                strCurAdCfg = ret;
                                if (sdk.mLogFlag) {
                                    Log.i("WEDO1","插屏根据索引获取配置:" + ret);
                                }

                                break;
                            }
                        }
                    }
                    else if (nPlanModel == 2)
                    {
                        // The first pass sums the weight field of every configured entry; a
                        // missing or non-numeric weight is logged and left out of the total.
                        long nWeightTotal = 0;
                        for (int i=1; i<=50; i++)
                        {
                            ret = EngineUtil.GetCfgValue(sdk.strCfg, "full"+i);
                            if (ret != null && !ret.isEmpty())
                            {
                                String s = EngineUtil.GetStrValue(ret,"weight");
                                if (s != null && !s.isEmpty())
                                {
                                    try {
                                        nWeightTotal += Integer.parseInt(s);
                                    }
                                    catch (Exception ex)
                                    {
                                        if (sdk.mLogFlag) {
                                            Log.e("WEDO1","插屏权重数值出错:" + ret);
                                        }
                                    }
                                }
                                else
                                {
                                    if (sdk.mLogFlag) {
                                        Log.e("WEDO1","插屏权重数值出错:" + ret);
                                    }
                                }
                            }
                        }
                        if (nWeightTotal > 0)
                        {
                            // A clock-based point in [0, total) is walked down by each weight:
                            // with weights 3, 5, 2 and nRnd 7, full1 fails (7 >= 3, nRnd becomes
                            // 4) and full2 wins because 4 < 5. An entry with weight 0 is never
                            // picked, and one whose weight fails to parse is skipped without
                            // subtracting.
                            long nRnd = System.currentTimeMillis() % nWeightTotal;
                            for (int i = 1; i <= 50; i++) {
                                ret = EngineUtil.GetCfgValue(sdk.strCfg, "full" + i);
                                if (ret != null && !ret.isEmpty())
                                {
                                    try
                                    {
                                        String s = EngineUtil.GetStrValue(ret, "weight");
                                        long nWeight = Integer.parseInt(s);
                                        if (nRnd < nWeight)
                                        {
                                            nCurIndex = i;
                                            strCurAdCfg = ret;
                                            if (sdk.mLogFlag) {
                                                Log.i("WEDO1","根据权重获取配置:" + ret);
                                            }

                                            break;
                                        }
                                        nRnd -= nWeight;
                                    } catch (Exception ex) {
                                        if (sdk.mLogFlag) {
                                            Log.i("WEDO1",ex.toString());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        // Collects every configured index and picks one by the clock modulo the
                        // count; with none configured it reports failure to the listener and
                        // stops.
                        ArrayList<Integer> arrRnd = new ArrayList<Integer>();
                        for (int i=1; i<=50; i++)
                        {
                            ret = EngineUtil.GetCfgValue(sdk.strCfg, "full"+i);
                            if (ret != null && !ret.isEmpty()) {
                                arrRnd.add(i);
                            }
                        }
                        if (arrRnd.size() == 0)
                        {
                            if (sdk.mLogFlag) {
                                Log.e("WEDO1","插屏广告未配置");
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try
                                    {
                                        if (_Listener != null) {
                                            _Listener.OnLoaded(false, "插屏广告未配置");
                                        }
                                    }
                                    catch (Exception ex) {
                                        if (sdk.mLogFlag) {
                                            Log.e("WEDO1",ex.toString());
                                        }
                                    }
                                }
                            });
                            return ;
                        }
                        nCurIndex = arrRnd.get((int)(System.currentTimeMillis() % arrRnd.size()));
                        strCurAdCfg = EngineUtil.GetCfgValue(sdk.strCfg,"full" + nCurIndex);
                        if (sdk.mLogFlag) {
                            Log.i("WEDO1","插屏随机获取配置:" + strCurAdCfg);
                        }
                    }
                    /////////////////////////////////////////////////////////////////////////////
                    // 下载图片
                    /////////////////////////////////////////////////////////////////////////////
                    if (strCurAdCfg != null && !strCurAdCfg.isEmpty())
                    {
                        // The vertical picture pic_v is the default, and pic_h is used only when
                        // the context reports landscape; orientation is reduced to 1 (landscape)
                        // or 2 (anything else), and stays 2 if reading the configuration throws.
                        String finalPic = EngineUtil.GetStrValue(strCurAdCfg,"pic_v");
                        // 判断横屏还是竖屏：1 横屏，2 竖屏
                        int orientation = 2;
                        try {
                            orientation = context.getResources().getConfiguration().orientation;
                            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                            {
                                orientation = 1;
                                finalPic = EngineUtil.GetStrValue(strCurAdCfg,"pic_h");
                            }
                            else
                            {
                                orientation = 2;
                            }
                        }
                        catch (Exception ex) {
                            Log.e("WEDO1",ex.toString());
                        }
                        // 下载文件
                        strPicPath = DownloadPic(finalPic, _Listener);
                        if (strPicPath.length() > 0)
                        {
                            // The downloaded picture also becomes the native picture for the
                            // current orientation; the other orientation is fetched only when
                            // EnableNavitePic asked for it, and otherwise stays empty.
                            if (orientation == 2)
                            {
                                strNavitePicV = strPicPath;
                                strDrawableFormatV = strDrawableFormat;
                                if (bOrientationH == true)
                                {
                                    finalPic = EngineUtil.GetStrValue(strCurAdCfg,"pic_h");
                                    strNavitePicH = DownloadPic(finalPic, null);
                                    strDrawableFormatH = strDrawableFormat;
                                }
                            }
                            else if (orientation == 1)
                            {
                                strNavitePicH = strPicPath;
                                strDrawableFormatH = strDrawableFormat;
                                if (bOrientationV == true)
                                {
                                    finalPic = EngineUtil.GetStrValue(strCurAdCfg,"pic_v");
                                    strNavitePicV = DownloadPic(finalPic, null);
                                    strDrawableFormatV = strDrawableFormat;
                                }
                            }
                        }
                    }
                }
                catch (Exception ex) {
                    Log.e("WEDO1",ex.toString());
                }
            }
        }.start();
    }
    /**
     * Index (1..50) of the chosen entry, kept across loads so round-robin mode continues from it.
     */
    int nCurIndex = 0;
    /**
     * Text of the chosen full<n> entry, from which pic_v, pic_h, weight and url are read with
     * EngineUtil.GetStrValue.
     */
    String strCurAdCfg = "";
    /**
     * Local file of the picture for the orientation at load time, used by Show, IsReady and
     * GetDrawable.
     */
    String strPicPath = "";
    /**
     * Set by every DownloadPic call, so after a two-picture load it reflects the second URL; all
     * the picture getters decide by this one flag.
     */
    boolean bPicIsZip = false;
    /**
     * Lower-case extension of the last non-zip URL downloaded; GetNavitePicH and GetNavitePicV
     * also overwrite it, and GetNavitePicFormat returns it.
     */
    String strDrawableFormat = "";
    /**
     * Local paths and extensions of the horizontal and vertical native pictures, empty when that
     * orientation was not downloaded.
     */
    String strNavitePicH = "";
    String strNavitePicV = "";
    String strDrawableFormatH = "";
    String strDrawableFormatV = "";

    // 下载图片
    private String DownloadPic(final String finalPic,final Wedo1PageListener listener)
    {
        if (finalPic == null || finalPic.isEmpty()) return "";
        String tmp = finalPic.toLowerCase();
        // No extension is recorded for a zip; the getters later take ad.jpg or ad.png from inside
        // the archive.
        bPicIsZip = tmp.endsWith("zip");
        if (bPicIsZip == false) {
            int posE = tmp.lastIndexOf('.');
            // Takes the text after the last dot, so a URL ending banner.PNG gives png; a URL
            // without a dot leaves the previous value in place.
            if (posE >= 0) strDrawableFormat = tmp.substring(posE+1);
        }
        // The cache name is the MD5 of the whole URL, so the same URL maps to the same file across
        // loads and a changed URL gets a new file.
        String localPath = EngineUtil.GetMD5(finalPic);
        localPath = (EngineUtil.GetFilePath(this.context) + File.separator + localPath);
        File f = new File(localPath);
        // An existing file is reused without downloading and still reported to the listener as
        // success.
        if (f.exists())
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        if (listener != null) {
                            listener.OnLoaded(true, "");
                        }
                    }
                    catch (Exception ex) {
                        if (sdk.mLogFlag) {
                            Log.e("WEDO1",ex.toString());
                        }
                    }
                }
            });
            if (sdk.mLogFlag) {
                Log.i("WEDO1","插屏广告文件已存在:" + finalPic);
            }
        }
        else
        {
            // On failure the listener gets the message with the URL, and the empty return tells
            // Load there is no picture.
            if (!EngineUtil.downloadFile(finalPic, localPath)) {
                if (sdk.mLogFlag) {
                    Log.e("WEDO1","插屏下载广告文件出错:" + finalPic);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (listener != null) {
                                listener.OnLoaded(false, "插屏下载广告文件出错:" + finalPic);
                            }
                        }
                        catch (Exception ex) {
                            if (sdk.mLogFlag) {
                                Log.e("WEDO1",ex.toString());
                            }
                        }
                    }
                });
                return "";
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        if (listener != null) {
                            listener.OnLoaded(true, "");
                        }
                    }
                    catch (Exception ex) {
                        if (sdk.mLogFlag) {
                            Log.e("WEDO1",ex.toString());
                        }
                    }
                }
            });
            if (sdk.mLogFlag) {
                Log.i("WEDO1","插屏下载广告文件成功:" + finalPic);
            }
        }
        return localPath;
    }

    //
    // 给插渠道接管的接口
    //
    // 获取横屏图drawable
    public BitmapDrawable GetDrawableH()
    {
        // For a zip, the archive is searched for ad.jpg and then ad.png, and the result is null if
        // neither is found; otherwise the file path is decoded directly.
        BitmapDrawable ret = null;
        if (bPicIsZip) {
            ret = EngineUtil.FindZipPic(strNavitePicH,"ad.jpg");
            if (ret == null) {
                ret = EngineUtil.FindZipPic(strNavitePicH,"ad.png");
            }
        }
        else {
            ret = new BitmapDrawable(strNavitePicH);
        }
        return ret;
    }
    // 获取横屏图原始字节
    public byte[] GetNavitePicH()
    {
        // As a side effect this sets strDrawableFormat to match the returned bytes, so
        // GetNavitePicFormat must be called after it; any exception, such as an empty path,
        // returns null.
        byte[] ret = null;
        try
        {
            if (bPicIsZip) {
                ret = EngineUtil.FindZipData(strNavitePicH,"ad.jpg");
                if (ret == null) {
                    ret = EngineUtil.FindZipData(strNavitePicH,"ad.png");
                    strDrawableFormat = "png";
                }
                else {
                    strDrawableFormat = "jpg";
                }
            }
            else {
                strDrawableFormat = strDrawableFormatH;
                File file = new File(strNavitePicH);
                InputStream in = new FileInputStream(file);
                // The buffer size comes from available() on the file stream, and a single read
                // fills it.
                ret = new byte[in.available()];
                in.read(ret);
                in.close();
            }
        }
        catch (Exception ex) {
            if (Wedo1SDK.Share().mLogFlag) {
                Log.e("WEDO1",ex.toString());
            }
            return null;
        }
        return ret;
    }
    // 获取竖屏图字节
    public byte[] GetNavitePicV()
    {
        // Same as GetNavitePicH for the vertical file, and it also overwrites strDrawableFormat.
        byte[] ret = null;
        try
        {
            if (bPicIsZip) {
                ret = EngineUtil.FindZipData(strNavitePicV,"ad.jpg");
                if (ret == null) {
                    ret = EngineUtil.FindZipData(strNavitePicV,"ad.png");
                    strDrawableFormat = "png";
                }
                else {
                    strDrawableFormat = "jpg";
                }
            }
            else {
                strDrawableFormat = strDrawableFormatV;
                File file = new File(strNavitePicV);
                InputStream in = new FileInputStream(file);
                ret = new byte[in.available()];
                in.read(ret);
                in.close();
            }
        }
        catch (Exception ex) {
            if (Wedo1SDK.Share().mLogFlag) {
                Log.e("WEDO1",ex.toString());
            }
            return null;
        }
        return ret;
    }
    // 获取当前广告链接
    public String GetUrl() {
        // Reads the url field of the entry chosen by the last load.
        return EngineUtil.GetStrValue(strCurAdCfg,"url");
    }
    // 获取当前图片格式
    public String GetNavitePicFormat() {
        // Reflects whichever of DownloadPic, GetNavitePicH or GetNavitePicV last set it.
        return strDrawableFormat;
    }
    // 获取当前屏幕方向的drawable
    public BitmapDrawable GetDrawable()
    {
        // Used by Wedo1PageActivity; the same lookup as GetDrawableH but on strPicPath, and a null
        // result makes the activity report failure and finish.
        BitmapDrawable ret = null;
        if (bPicIsZip) {
            ret = EngineUtil.FindZipPic(strPicPath,"ad.jpg");
            if (ret == null) {
                ret = EngineUtil.FindZipPic(strPicPath,"ad.png");
            }
        }
        else {
            ret = new BitmapDrawable(strPicPath);
        }
        return ret;
    }

    // 打开广告
    public void OpenAdUrl(String adType)
    {
        // adType is passed through to EngineUtil.OpenAppUrl, and the activity sends FULL; nothing
        // opens when the entry has no url.
        String url = EngineUtil.GetStrValue(strCurAdCfg,"url");
        if (Wedo1SDK.Share().mLogFlag) {
            Log.i("WEDO1","打开链接" + url);
        }

        if (url != null && !url.isEmpty())
        {
            EngineUtil.OpenAppUrl(context, url, adType);
            if (sdk.mLogFlag) {
                Log.i("WEDO1","点击全屏广告:" + url);
            }
        }
        else
        {
            if (sdk.mLogFlag) {
                Log.e("WEDO1","点击无链接全屏广告");
            }
        }
    }
}
