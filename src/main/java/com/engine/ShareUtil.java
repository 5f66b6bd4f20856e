/*
 * Starts Android share intents for text with an optional image. share forwards to shareInternal,
 * which fills a template through format with the app label, store link and description.
 * shareDirect sends the given text and image as they are. fixtoolshare aims at one package, with a
 * separate branch for one messaging package that first inserts the image into the media store. The
 * share methods print and swallow errors, so callers get no failure signal.
 */
package com.engine;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class ShareUtil
{
	/**
	 * 分享
	 * @param templatePattern 模板字符串
	 * @param description 描述
	 * @param image 图片
	 */
	public static void share(Activity activity, String templatePattern, String description, String image)
	{
		// All work happens in shareInternal.
		shareInternal(activity, templatePattern, description, image);
	}
	
	/**
	 * 分享
	 */
	public static void shareInternal(Activity activity, String templatePattern, String description, String image)
	{
		try
		{

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			// format returns "" if the lookup fails, and sharing still goes ahead with empty text.
			String extraText = format(activity, templatePattern, description);

			if(image != null)
			{
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + image));
				// "sms_body" carries the text for messaging apps that read this extra instead of
				// EXTRA_TEXT.
				shareIntent.putExtra("sms_body", extraText);
			}
			else
			{
				shareIntent.setType("text/plain");
			}
			


			shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);
			// No chooser is used; if no app handles the intent, the exception is caught and
			// printed.
			activity.startActivity(shareIntent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 分享
	 * @param activity 父Activity
	 * @param image 图片
	 * @param text 文本
	 */
	public static void shareDirect(Activity activity, String image, String text)
	{
		try
		{
			if(image!=null&&image.length()>0)
			{
				// Makes the file readable to other apps, and waitFor blocks until chmod ends,
				// before the intent is built.
				String command = "chmod 644 " + image;
				Process process = Runtime.getRuntime().exec(command);
				process.waitFor(); // 线程进入等待状态
			}
			
			Intent shareIntent = new Intent(Intent.ACTION_SEND);

			if(image != null&&image.length()>0)
			{
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + image));
				shareIntent.putExtra("sms_body", text);
			}
			else
			{
				shareIntent.setType("text/plain");
			}

			// Empty or null text adds no EXTRA_TEXT, unlike shareInternal, which always adds it.
			if(text!=null &&text.length()>0)
			{
				shareIntent.putExtra(Intent.EXTRA_TEXT, text);
			}


			activity.startActivity(shareIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Any exception, not only a missing package, makes this return false.
	 */
	public static boolean hasApp(Activity activity, String pkg)
	{
		PackageManager packageManager = activity.getPackageManager();
		PackageInfo pInfo = null;

		try
		{
			pInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
		}
		catch (Exception e)
		{
		}
		return pInfo != null;
	}

	/**
	 * Returns whether the package is installed.
	 */
	private static boolean isAppInstalled(Context context, String packageName)
	{
		PackageManager pm = context.getPackageManager();
		PackageInfo info = null;

		try
		{
			info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (info != null)
			{
				return true;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	private static String insertImageToSystem(Context ct, String fileName)
	{
		 String url = "";
		 try
		 {
          // Copies the file into the media store and returns its content URI as text; a missing
          // file leaves "".
          url = MediaStore.Images.Media.insertImage(ct.getContentResolver(), fileName, "screencapture", "screencapture");
		 }
	 	 catch (FileNotFoundException e)
	 	 {
	 		e.printStackTrace();
	 	 }
	 
	 	return url;
	}
	public static void fixtoolshare(String packageName, Activity a,String content, String attachment)
	{
		try
		{
			// This branch runs only when the requested package is the one compared here and is
			// installed. Otherwise the generic branch targets the package with setPackage.
			if(packageName.contentEquals("com.tencent.mm")&&isAppInstalled(a,"com.tencent.mm"))
			{
				Intent intent = new Intent();
				ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
				intent.setComponent(comp);
				intent.setAction("android.intent.action.SEND");
				// This target reads its text from "Kdescription" rather than only EXTRA_TEXT.
				intent.putExtra("Kdescription", content);
				if(attachment!=null && new File(attachment).exists())
				{
					String url = insertImageToSystem(a, attachment);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
				}	
				else
				{
					intent.setType("text/plain");
				}
				a.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage(packageName);
				// The package compared here always gets text only, even when the attachment
				// exists.
				if(packageName.contentEquals("com.facebook.katana")||attachment==null||!(new File(attachment).exists()))
				{
					intent.setType("text/plain");
				}
				else
				{
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + attachment));
					intent.putExtra("sms_body", content);
				}
				// EXTRA_TEXT is set in both cases, so image shares carry the text too.
				intent.putExtra(Intent.EXTRA_TEXT, content);
				a.startActivity(intent);
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 格式化文本内容
	 */
	public static String format(Context context, String templatePattern, String description)
	{
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo ai;
		
		try
		{
			ai = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			String name = "#" + packageManager.getApplicationLabel(ai) + "#";
			String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
			
			// Arguments are positional: 1 the label wrapped in '#', 2 the store link, 3 the
			// description, 4 null. Template "%1$s %3$s %2$s" with label "Game" and description
			// "hi" gives "#Game# hi " followed by the link.
			return String.format(templatePattern, name, url, description, null);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// Reached only when the app's own package info cannot be found.
		return "";
	}
	
	
}
