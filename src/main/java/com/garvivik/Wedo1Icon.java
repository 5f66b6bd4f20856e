/*
 * Keeps one shared set of icon ad slots. Load sizes the per-slot arrays and starts a background
 * thread that waits until the SDK has a config string. The thread then picks an "iconN" entry for
 * each slot, sequentially, by weight or at random as "iconmodel" says, and downloads its "pic"
 * into the app's file directory. Callers poll IsReady for a slot before reading its image, its
 * format or its click URL.
 */
package com.garvivik;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class Wedo1Icon {
	/**
	 * Single shared instance, created on the first call to Share.
	 */
	static Wedo1Icon instance;
	Context context;
	/**
	 * Per-slot state, all four arrays sized to nAdCount by Load: the chosen config string, the
	 * local image path, whether the image is a zip, and the file extension such as "png".
	 */
	String[] strCurAdCfg;
	String[] strPicPath;
	boolean[] bPicIsZip;
	String[] strDrawableFormat;
	Wedo1SDK sdk;
	protected Wedo1Icon()
	{
		
	}
	/**
	 * Returns the shared instance, creating it on the first call.
	 */
	public static Wedo1Icon Share()
	{
		if(instance != null)
		{
			return instance;
		}
		instance = new Wedo1Icon();
		return instance;		
	}
    public boolean IsReady(int nIndex)
    {
    	// A slot is ready only when the arrays exist, the index is below their length, and both
    	// its config and its downloaded path are non-empty; before Load, or after Load with
    	// nAdCount <= 0, this returns false.
    	if(strCurAdCfg != null && strPicPath != null && strCurAdCfg.length > nIndex)
    	{
    		if(strCurAdCfg[nIndex] != null && strPicPath[nIndex] != null && !strCurAdCfg[nIndex].isEmpty() && !strPicPath[nIndex].isEmpty())
    		{
    			return true;
    		}
    	}
    	return false;
    }
	/**
	 * Last config number picked; in sequential mode it carries over from slot to slot, so each
	 * slot continues after the previous slot's index.
	 */
	int nCurIndex = 0;
	public void Load(Context c,int nAdCount)
	{  
		sdk = Wedo1SDK.Share();
		context = c;
		// With no slots the arrays stay unset and no loader thread starts.
		if(nAdCount <= 0)
		{
			return;
		}
		strCurAdCfg = new String[nAdCount];
		strPicPath = new String[nAdCount];
		bPicIsZip = new boolean[nAdCount];
		strDrawableFormat = new String[nAdCount];
		
    	    	
    	new Thread(){  
            public void run() {
            	// Polls once a second until the SDK reports init and has a non-empty config; an
            	// interrupt is only logged and polling goes on.
            	while(!sdk.isInit || sdk.strCfg.isEmpty())
            	{
					try {
						if(sdk.mLogFlag)
						{
							Log.i("WEDO1","Icon Load Waiting...");
						}
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						if(sdk.mLogFlag)
						{
							Log.e("WEDO1",e.toString());
						}
					}            		
            	}
            	// 1 means sequential and 2 means weighted; 0 or any other value takes the random
            	// branch.
            	int nModel = 0;
            	String strModel = EngineUtil.GetCfgValue(sdk.strCfg, "iconmodel");
            	if(strModel != null && !strModel.isEmpty())
            	{
            		// A non-numeric iconmodel is logged and, like a missing one, leaves the random
            		// pick.
            		try {
            			nModel = Integer.parseInt(strModel);
            		}catch(Exception e)
            		{
            			if(sdk.mLogFlag)
            			{
            				Log.e("WEDO1","ICON模式数值出错:"+strModel);
            			}
            		}
            	}
				// Config numbers already given to a slot in this run, so the weighted and random
				// modes never hand two slots the same entry.
				ArrayList<Integer> used = new ArrayList<Integer>();            	
            	for(int i=0;i<strCurAdCfg.length;i++)
            	{
	        		if(nModel == 1)
	            	{
						// Sequential mode advances nCurIndex to the next non-empty iconN and gives
						// up past 50; e.g. with icon2 and icon5 set and three slots, the slots get
						// icon2 and icon5, and the third stays null.
						for (int k = 0; k < 50; k++) {
							nCurIndex++;
							if(nCurIndex > 50)
							{
								break;
							}
							String strNewAd = EngineUtil.GetCfgValue(sdk.strCfg,"icon"+nCurIndex);
							if(strNewAd != null && !strNewAd.isEmpty())
							{
								strCurAdCfg[i] = strNewAd;
								if(sdk.mLogFlag)
								{
									Log.i("WEDO1","ICON根据索引获取配置:"+strNewAd);
								}
								break;
							}
						}	            	
	            	}else
	            	{
		            	if(nModel == 2)
		            	{
		            		// First pass sums the weights of unused entries; an entry with a
		            		// missing or non-numeric weight adds nothing.
		            		long nTotal = 0;
		            		for(int k =1;k<=50;k++)
		            		{
		            			boolean isUsed = false;
		            			for(int n=0;n<used.size();n++)
		            			{
		            				if(used.get(n) == k)
		            				{
		            					isUsed = true;
		            					break;
		            				}
		            			}
		            			if(!isUsed)
		            			{
				            		String strNewAd = EngineUtil.GetCfgValue(sdk.strCfg,"icon"+k);
				            		if(strNewAd == null || strNewAd.isEmpty())
				            		{
				            			continue;
				            		}
				            		String strWeight = EngineUtil.GetStrValue(strNewAd, "weight");
									if(strWeight != null && !strWeight.isEmpty())
									{
										try {
											int nWeight = Integer.parseInt(strWeight);
											nTotal += nWeight;
										}catch(Exception e)
										{
											if(sdk.mLogFlag)
											{
												Log.e("WEDO1","ICON权重数值出错:"+strNewAd);
											}
										}						
									}else
									{
										if(sdk.mLogFlag)
										{
											Log.e("WEDO1","ICON权重数值出错:"+strNewAd);
										}										
									}		            				
		            			}

								
		            		}
		            		if(nTotal > 0)
		            		{
								// Second pass subtracts weights from a time-based value in [0,
								// nTotal) until one exceeds it; e.g. weights 30 and 70 with seed1
								// = 45 skip the first (45 >= 30, seed1 becomes 15) and pick the
								// second (15 < 70). An entry whose weight fails to parse throws
								// inside the try and is skipped.
								long seed1 = System.currentTimeMillis() % nTotal;		            			
			            		for(int k =1;k<=50;k++)
			            		{
			            			String strNewAd = EngineUtil.GetCfgValue(sdk.strCfg,"icon"+k);
			            			if(strNewAd == null || strNewAd.isEmpty())
			            			{
			            				continue;
			            			}
			            			try {
										boolean isUsed = false;
				            			for(int n=0;n<used.size();n++)
				            			{
				            				if(used.get(n) == k)
				            				{
				            					isUsed = true;
				            					break;
				            				}
				            			}
				            			if(!isUsed)
				            			{
					            			String strWeight = EngineUtil.GetStrValue(strNewAd, "weight");
					            			long nNewAdWeight = Integer.parseInt(strWeight);
					            			if(seed1 < nNewAdWeight)
					            			{
												nCurIndex = k;
												strCurAdCfg[i] = strNewAd;
												used.add(nCurIndex);
												if(sdk.mLogFlag)
												{
													Log.i("WEDO1","根据ICON权重获取配置:"+strNewAd);
												}												
					            				break;
					            			}else
					            			{
					            				seed1 -= nNewAdWeight;
					            			}
				            			}
			            				
			            			}catch(Exception e)
			            			{
			            				if(sdk.mLogFlag)
			            				{
			            					Log.i("WEDO1",e.toString());
			            				}
			            			}
			            		}
		            		}
		            	}else
		            	{
		            		//按随机来处理		            		
		    				ArrayList<Integer> candidates = new ArrayList<Integer>();
		    				// Random mode gathers the unused non-empty entry numbers, then the
		    				// current millisecond time modulo their count picks one.
		    				for (int k = 1; k <= 50; k++) {
		    					String strNewAd = EngineUtil.GetCfgValue(sdk.strCfg, "icon"+k);
								if(strNewAd == null || strNewAd.isEmpty())
								{
									continue;
								}
								boolean isUsed = false;
								for (int n = 0; n < used.size(); n++) {
									if (used.get(n) == k) {
										isUsed = true;
										break;
									}
								}
								if(!isUsed)
								{
									candidates.add(k);
								}		    						    					
							}
							if (candidates.size() != 0)
							{
								long seed = System.currentTimeMillis() % candidates.size();
								nCurIndex = candidates.get((int) seed);
								strCurAdCfg[i] = EngineUtil.GetCfgValue(sdk.strCfg, "icon"+nCurIndex);							
								used.add(nCurIndex);	
								if(sdk.mLogFlag)
								{
									Log.i("WEDO1","icon随机获取配置:" + strCurAdCfg[i]);
								}
							}
		            	}		            			            		
	            	}

					// A slot left without a config is skipped here and never becomes ready.
					if(strCurAdCfg[i] != null && !strCurAdCfg[i].isEmpty())
					{
						String strUrl = EngineUtil.GetStrValue(strCurAdCfg[i], "pic");
						if(strUrl != null && !strUrl.isEmpty())
						{
							String strFile = strUrl.toLowerCase();
							// The extension test uses the lowercased URL; for ".../Icon.PNG" the
							// format becomes "png", and a URL without a dot leaves it null.
							bPicIsZip[i] = strFile.endsWith("zip");
							if(!bPicIsZip[i])
							{
								//这里需要记录图片的格式
								int nPos = strFile.lastIndexOf('.');
								if(nPos >= 0)
								{
									strDrawableFormat[i] = strFile.substring(nPos+1);
								}
							}
							
							// The local file is named by the MD5 of the URL, so a file already
							// present for the same URL is reused instead of being downloaded
							// again.
							strFile = EngineUtil.GetMD5(strUrl);
							strFile = EngineUtil.GetFilePath(context)+File.separator+strFile;
							File file = new File(strFile);
							if(file.exists())
							{
								strPicPath[i] = strFile;
								if(sdk.mLogFlag)
								{
									Log.i("WEDO1","ICON广告文件已存在:"+strUrl);
									Log.i("WEDO1","临时文件:"+strFile);
								}
							}
							else if(EngineUtil.downloadFile(strUrl, strFile))
							{
								strPicPath[i] = strFile;
								if(sdk.mLogFlag)
								{
									Log.i("WEDO1","ICON下载广告文件成功:" + strUrl );
									Log.i("WEDO1","临时文件:"+strFile);
								}
							}else
							{
								// After a failed download strPicPath stays null, so IsReady stays
								// false for this slot.
								if(sdk.mLogFlag)
								{
									Log.e("WEDO1","ICON下载广告文件出错:" + strUrl );
									Log.i("WEDO1","临时文件:"+strFile);
								}								
							}
							
						}
					}            		
            	}
            	
            }
    	}.start();
	}
	
	public BitmapDrawable GetDrawable(int nIndex)
	{
		// Only the upper bound is checked here; a slot not yet loaded has a null path, and IsReady
		// is the check for that.
		if(bPicIsZip.length <= nIndex)
		{
			return null;
		}
		BitmapDrawable result;
		if(bPicIsZip[nIndex])
		{
			// Zip packages are searched for an entry "icon.jpg" first, then "icon.png".
			result = EngineUtil.FindZipPic(strPicPath[nIndex], "icon.jpg");
			if(result == null)
			{
				result = EngineUtil.FindZipPic(strPicPath[nIndex], "icon.png");
			}
		}else
		{
			result = new BitmapDrawable(strPicPath[nIndex]);			
		}
		return result;
	}
	
	public byte[] GetDrawableRaw(int nIndex)
	{
		if(bPicIsZip.length <= nIndex)
		{
			return null;
		}
		try {
			if(bPicIsZip[nIndex])
			{
				// For zips the format is set to "jpg" when icon.jpg is found and to "png"
				// otherwise.
				byte[] result = EngineUtil.FindZipData(strPicPath[nIndex], "icon.jpg");			
				if(result == null)
				{
					result = EngineUtil.FindZipData(strPicPath[nIndex], "icon.png");
					strDrawableFormat[nIndex] = "png";
				}else
				{
					strDrawableFormat[nIndex] = "jpg";
				}
				return result;
			}else
			{
		        File file = new File(strPicPath[nIndex]);
		        InputStream fis =new FileInputStream(file);
		        // Plain files are read into a buffer sized by available(); any exception is logged
		        // and the method returns null.
		        byte[] result = new byte[fis.available()];
		        fis.read(result);
		        fis.close();
				return result;
			}
		} catch (Exception e) {
			if(Wedo1SDK.Share().mLogFlag)
			{
				Log.e("WEDO1",e.toString());
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the extension recorded by Load or GetDrawableRaw, or "" for an index past the end;
	 * it is null if no extension was recorded.
	 */
	public String GetDrawableFormat(int nIndex)
	{
		if(bPicIsZip.length <= nIndex)
		{
			return "";
		}
		return strDrawableFormat[nIndex];
	}
	
	/**
	 * Returns the config's "url" value, or "" when the slot is out of range, has no config, or has
	 * no url.
	 */
	public String GetUrl(int nIndex)
	{
		if(strCurAdCfg.length > nIndex)
		{
			if(strCurAdCfg[nIndex] != null)
			{
				String strUrl = EngineUtil.GetStrValue(strCurAdCfg[nIndex], "url");
				if(strUrl != null && !strUrl.isEmpty())
				{
					return strUrl;
				}				
			}			
		}
		return "";
	}
	
	/**
	 * Opens the slot's "url" through EngineUtil.OpenAppUrl with the extra launch info and the
	 * context given to Load; with no url it only logs an error.
	 */
	public void OpenAdUrl(int nIndex,String extraLaunchInfo)
	{		
		if(strCurAdCfg.length > nIndex)
		{
			if(strCurAdCfg[nIndex] != null)
			{
				String strUrl = EngineUtil.GetStrValue(strCurAdCfg[nIndex], "url");
				if(Wedo1SDK.Share().mLogFlag)
				{
					Log.i("WEDO1","打开链接"+strUrl);
				}
				if(strUrl != null && !strUrl.isEmpty())
				{
					EngineUtil.OpenAppUrl(context, strUrl,extraLaunchInfo);
					if(sdk.mLogFlag)
					{
						Log.i("WEDO1","点击ICON广告:"+strUrl);
					}					
				}else
				{
					if(sdk.mLogFlag)
					{
						Log.e("WEDO1","点击无链接ICON广告");
					}					
				}							
			}	
		}		
	}

}
