/*
 * Records game events and posts each one as a form-encoded POST body to a server URL. The
 * constructor loads a per-install id from private preferences and assigns the static handler. If
 * no id is stored, or the lookup fails, it uses a fresh random UUID. SendGameEvent relies on that
 * handler, so an instance must be built first. Each event gets an increasing id, travels through
 * the handler to GameEventStart, and is sent by its own GameEventThread. That thread adds package,
 * version, device and locale fields and does not read the response.
 */
package com.engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

public class GameEventTrace extends EngineActive
{
    /**
     * Assigned on every construction, so it refers to the most recently built instance.
     */
    public static GameEventTrace self;
    /**
     * The only message code handleMessage acts on; other codes are ignored.
     */
    static final int HANDLER_SENTGAMEEVENT = 1;
    String tag = "wedo1_gameevent";
    Activity context;
    /**
     * Read when each sender thread runs, so changing it also affects events still queued.
     */
    public String strServerUrl;

    public GameEventTrace(Activity cur_context,String url){
        strServerUrl = url;
        self = this;
        context = cur_context;

        try
        {
            // The id lives in a private preferences file, so it survives restarts but not a
            // clearing of app data.
            SharedPreferences preferences = context.getSharedPreferences("system_device_id", Context.MODE_PRIVATE);
            mUUID = preferences.getString("dervice_id", "");
            if(mUUID != "")
                Log.e(tag, "已记录的UUID = "+mUUID);
            else
            {
                mUUID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("dervice_id", mUUID);
                // apply() writes asynchronously; the id is already in mUUID for this session
                // whether or not the write has finished.
                editor.apply();
                Log.e(tag, "第一次进入生成的UUID = "+mUUID);
            }

        }catch(Exception e)
        {
            e.printStackTrace();
            // This fallback id is not stored, so the next start may report a different id.
            mUUID = UUID.randomUUID().toString();
            Log.e(tag, "异常重新生成的UUID = "+mUUID);
        }

        // Hands queued events over to a sender thread
        handler = new Handler() {
            // The no-argument Handler binds to the constructing thread's Looper; this only passes
            // each event on to a new thread, keeping network work off that Looper.
            public void handleMessage(Message msg)
            {
                switch (msg.what) {
                    case GameEventTrace.HANDLER_SENTGAMEEVENT:
                        EventTrace et = (EventTrace) msg.obj;
                        GameEventStart(et);
                        break;
                }
            }
        };
    }

    private GameEventThread SendThread = null;

    @SuppressLint("HandlerLeak")
    private static Handler handler;
    /**
     * Incremented before use, so the first event gets id 1, the second 2, and so on.
     */
    public int nCurMsgID = 0;
    public void SendGameEvent(String strEventType,String strEventName,String strEventval,String strEventother)
    {
        Log.d(tag, "SendGameEvent: " + strEventType+" EventName:"+strEventName+" Eventval:"+strEventval+ " Other:"+strEventother);
        nCurMsgID++;
        EventTrace et = new EventTrace(strEventType,strEventName,strEventval,strEventother);
        et.nEventID = nCurMsgID;

        Message msg = new Message();
        msg.what = HANDLER_SENTGAMEEVENT;
        // The handler casts obj back to EventTrace, so only EventTrace objects may be sent with
        // this code.
        msg.obj = et;
        handler.sendMessage(msg);
    }

    /**
     * The event's fields are copied in the constructor, so the thread no longer reads the
     * EventTrace afterwards.
     */
    class GameEventThread extends Thread
    {
        public String strEventType="";
        public String strEventName="";
        public String strEventval="";
        public String strEventOther="";
        public int    nMsgID = 0;
        GameEventThread(EventTrace et){
            strEventType = et.strEventType;
            strEventName = et.strEventName;
            strEventval = et.strEventval;
            strEventOther = et.strOther;
            nMsgID		 = et.nEventID;
        }

        @Override
        public void run()
        {
            Log.d(tag, "GameEventThread run: ");
            String packageName = context.getApplicationInfo().packageName;


            PackageManager manager = context.getPackageManager();
            PackageInfo info;
            String vername = null;
            // If the package lookup fails, these defaults reach the body as the text "null" and
            // "0".
            int vercode = 0;
            try {
                info = manager.getPackageInfo(context.getPackageName(), 0);
                vername = info.versionName;
                vercode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }



            // WDKernel.mUUID is the static EngineActive field that this constructor sets. An empty
            // id is only logged, and the event is still sent.
            String strUUID = WDKernel.mUUID;
            if(strUUID.length() == 0)
            {
                Log.e(TAG, "mUUID is Null");
            }
            String strModel = Build.MODEL;
            try {

                // Pairs are joined with & and no escaping. With type "level" and name "start", the
                // body continues "&eventype=level&eventname=start&...&msgid=3". A value containing
                // & or = therefore shifts the pairs.
                String str = "uuid="+strUUID+"&action=gameevent"+"&pk="+packageName+"&model="+strModel+"&lang="+Locale.getDefault().getLanguage()+"&count="+Locale.getDefault().getCountry()+"&vername="+vername+"&vercode="+vercode+"&infover="+"4.0";
                str = str+"&eventype="+strEventType+"&eventname="+strEventName+"&eventval="+strEventval+"&eventother="+strEventOther;
                str = str+"&msgid="+nMsgID;
                Log.d(tag, str);
                URL url = new URL(strServerUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setInstanceFollowRedirects(true);
                DataOutputStream output = new DataOutputStream(con.getOutputStream());
                // writeBytes keeps only the low byte of each char, so characters beyond Latin-1
                // are not sent as written.
                output.writeBytes(str);
                output.flush();
                output.close();
                // The body is written before connect(); getOutputStream already opens the
                // connection, so this call has no further effect. The response is not read; its
                // stream is closed so that the connection is released.
                con.connect();
                con.getInputStream().close();
             }
            catch (Exception e) {
                // Any network or HTTP error is printed and the event is dropped; it is never
                // retried.
                e.printStackTrace();
                }
            }
    }

    /**
     * Runs on the handler's thread; every call starts a new thread, with no pooling or limit.
     */
    void GameEventStart(EventTrace et)
    {
        GameEventThread gt = new GameEventThread(et);
        gt.start();
    }


}
