package com.garvivik;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EngineUtil
{
    // The config is a JSON object; an ad entry's value is itself an object, handed back as text.
    public static String GetCfgValue(String cfg, String key)
    {
        return GetStrValue(cfg, key);
    }

    // A missing key, or text that is no JSON object, gives "".
    public static String GetStrValue(String json, String key)
    {
        try {
            // optString gives non-string values as text, so a nested object comes back as its
            // JSON.
            return new JSONObject(json).optString(key, "");
        } catch (Exception ex) {
            return "";
        }
    }

    public static String GetMD5(String str)
    {
        try {
            // A null str throws inside the try and so gives "".
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 keeps each byte two hex digits: -1 becomes 255, "ff". The
                // result is 32 lowercase characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    // Where downloaded ad pictures are kept.
    public static String GetFilePath(Context context)
    {
        // App-private storage, removed with the app.
        return context.getFilesDir().getAbsolutePath();
    }

    // Downloads to a temporary file of its own first, so a broken download leaves no file behind
    // and two downloads of one URL don't write into each other.
    public static boolean downloadFile(String url, String localPath)
    {
        File tmp = null;
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            // A non-200 answer returns before any temporary file exists.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Made in the target's directory so renameTo moves within one file system.
            tmp = File.createTempFile("download", ".tmp", new File(localPath).getParentFile());
            try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                in.transferTo(out);
            }
            return tmp.renameTo(new File(localPath));
        } catch (Exception ex) {
            Log.e("WEDO1", ex.toString());
            if (tmp != null) {
                tmp.delete();
            }
            return false;
        }
    }

    public static BitmapDrawable FindZipPic(String zipPath, String name)
    {
        byte[] data = FindZipData(zipPath, name);
        if (data == null) {
            return null;
        }
        return new BitmapDrawable(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    // The bytes of one entry of a zip file, or null when the file or the entry is missing.
    public static byte[] FindZipData(String zipPath, String name)
    {
        // try-with-resources closes the zip on every return, the null ones included.
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry entry = zip.getEntry(name);
            if (entry == null) {
                return null;
            }
            try (InputStream in = zip.getInputStream(entry)) {
                // The whole entry is read into memory.
                return in.readAllBytes();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    // Opens an ad's link; extraLaunchInfo goes along as an extra.
    public static void OpenAppUrl(Context context, String url, String extraLaunchInfo)
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because context may not be an Activity; starting from another context without
            // it fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extraLaunchInfo", extraLaunchInfo);
            context.startActivity(intent);
        } catch (Exception ex) {
            // A URL that no app can open, like any other failure, is only logged.
            Log.e("WEDO1", ex.toString());
        }
    }
}
