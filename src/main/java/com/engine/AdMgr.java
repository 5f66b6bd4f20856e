/*
 * Coordinates an app's splash, full-screen, banner and video ad objects. Callers register the
 * objects, forward activity lifecycle events through this class, and ask it to show one ad of a
 * given kind. Init stores the activity, layout, view and video listener and creates the Handler.
 * ShowFullAd, ShowVideoAd, ShowSplashAd, ShowBannerAd, HideBannerAd and TopAd all post their work
 * to that Handler, so Init must run before any of them. Which ready ad is shown depends on a mode
 * read from configuration for each kind: a stepped index search, a weighted pick, or a uniform
 * pick based on the current time. Ad objects report back through OnVideoAdCompleted, OnAdShowed
 * and OnAdClosed, which forward to the listeners.
 */
package com.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garvivik.Wedo1SDK;

import java.util.ArrayList;

public class AdMgr {
	public Activity context;
	public ViewGroup layout;
	public View mGLView;
	/**
	 * Records the last requested banner visibility; ShowBannerAd sets it and HideBannerAd clears
	 * it before their posted work runs.
	 */
	private boolean showBannAd = false;
	private ArrayList<FullAdObj> lSplashAd = new ArrayList<FullAdObj>();// 开屏广告对象
	private ArrayList<FullAdObj> lFullAd = new ArrayList<FullAdObj>();// 全部全屏广告对象
	private ArrayList<BannerAdObj> lBannerAd = new ArrayList<BannerAdObj>();// 横幅广告
	private ArrayList<VideoAdObj> lVideoAd = new ArrayList<VideoAdObj>();// 视频广告对象
	/**
	 * Holds the last registered full-screen object whose class name ends in "Wedo1Full";
	 * IsSelfAdReady and ShowSelfAd look only at this object.
	 */
	private FullAdObj wedo1FullAd = null;// 自有全屏广告对象
	/**
	 * Last index used by each kind's selection; in mode 1 it steps from 1 to 50 and then wraps to
	 * 0, while the weighted and random modes set it to the index of the ad shown.
	 */
	public int splashAdShowIndex = 0;
	public int fullAdShowIndex = 0;
	public int videoAdShowIndex = 0;

	/**
	 * Both ID counters start at 25 and are handed out by post-increment.
	 */
	private int fullAdIdCounter = 25;
	private int videoAdIdCounter = 25;

	private VideoAdListener videoAdLisenter = null;
	public AdShowListener adShowListener = null;

	/**
	 * Returns the current value and then advances it, so the first call yields 25 and the next
	 * yields 26.
	 */
	public int GetFullAdIdCounter() {
		return fullAdIdCounter++;
	}

	public int GetVideoAdIdCounter() {
		return videoAdIdCounter++;
	}

	/**
	 * Called by OnAdShowed and OnAdClosed; it is assigned directly through the public
	 * adShowListener field.
	 */
	public interface AdShowListener {
		void onShowed();

		void onClosed();
	}

	private String TAG = "Wedo1AdMgr";
	private Handler handler = null;

	/**
	 * new Handler() binds to the calling thread's Looper, so Init must run on a thread that has
	 * one, and every posted runnable later runs on that same thread.
	 */
	public void Init(Activity context, ViewGroup _layout, View _mGLView,
			VideoAdListener _lisenter) {
		this.context = context;
		this.layout = _layout;
		this.mGLView = _mGLView;
		this.videoAdLisenter = _lisenter;
		handler = new Handler();
	}

	public void OnStart() {
		// Before Init the context is null, so no ad is started; the other lifecycle forwarders
		// have no such check.
		if (null == context) {
			return;
		}
		for (int i = 0; i < lFullAd.size(); i++) {
			lFullAd.get(i).OnStart();
		}

		for (int i = 0; i < lVideoAd.size(); i++) {
			lVideoAd.get(i).OnStart();
		}
	}

	/**
	 * Banner objects receive only pause and resume. Stop, destroy, activity results, permission
	 * results and back go to full-screen and video objects, and home goes only to full-screen
	 * objects.
	 */
	public void OnPause() {
		for (int i = 0; i < lBannerAd.size(); i++) {
			lBannerAd.get(i).OnPause();
		}
		for (int i = 0; i < lFullAd.size(); i++) {
			lFullAd.get(i).OnPause();
		}
		for (int i = 0; i < lVideoAd.size(); i++) {
			lVideoAd.get(i).OnPause();
		}
	}

	public void OnResume() {
		for (int i = 0; i < lBannerAd.size(); i++) {
			lBannerAd.get(i).OnResume();
		}
		for (int i = 0; i < lFullAd.size(); i++) {
			lFullAd.get(i).OnResume();
		}
		for (int i = 0; i < lVideoAd.size(); i++) {
			lVideoAd.get(i).OnResume();
		}
	}

	public void OnStop() {
		for (int i = 0; i < lFullAd.size(); i++) {
			lFullAd.get(i).OnStop();
		}
		for (int i = 0; i < lVideoAd.size(); i++) {
			lVideoAd.get(i).OnStop();
		}
	}

	public void OnDestroy() {
		for (int i = 0; i < lFullAd.size(); i++) {
			lFullAd.get(i).OnDestroy();
		}
		for (int i = 0; i < lVideoAd.size(); i++) {
			lVideoAd.get(i).OnDestroy();
		}
	}

	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		for (int i = 0; i < lFullAd.size(); i++) {
			lFullAd.get(i).OnActivityResult(requestCode, resultCode, data);
		}
		for (int i = 0; i < lVideoAd.size(); i++) {
			lVideoAd.get(i).OnActivityResult(requestCode, resultCode, data);
		}
	}

	public void OnRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		for (int i = 0; i < lFullAd.size(); i++) {
			lFullAd.get(i).OnRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
		for (int i = 0; i < lVideoAd.size(); i++) {
			lVideoAd.get(i).OnRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	public void OnBack() {
		for (int i = 0; i < lFullAd.size(); i++) {
			lFullAd.get(i).OnBackPress();
		}
		for (int i = 0; i < lVideoAd.size(); i++) {
			lVideoAd.get(i).OnBackPress();
		}
	}

	public void OnHome() {
		for (int i = 0; i < lFullAd.size(); i++) {
			lFullAd.get(i).OnHome();
		}
	}

	
	public void AddSplashAd(FullAdObj obj) {
		lSplashAd.add(obj);
	}
	/**
	 * getClass().toString() gives "class " plus the fully qualified name, so the suffix test
	 * matches a class named Wedo1Full; a later match replaces an earlier one.
	 */
	public void AddFullAd(FullAdObj wedo1FullAd) {
		lFullAd.add(wedo1FullAd);
		if (wedo1FullAd.getClass().toString().endsWith("Wedo1Full")) {
			this.wedo1FullAd = wedo1FullAd;
		}
	}

	public void AddBannerAd(BannerAdObj obj) {
		Log.i(TAG, "begain lBannerAd add:" + obj.getClass());
		lBannerAd.add(obj);
		Log.i(TAG, "end lBannerAd add:" + obj.getClass());
	}

	public void AddVideoAd(VideoAdObj p) {
		lVideoAd.add(p);
	}

	/**
	 * Returns true as soon as any full-screen object reports it is showing; an exception from an
	 * object is printed and treated as not showing.
	 */
	public boolean IsFullAdShowing() {
		try {
			for (int i = 0; i < lFullAd.size(); i++) {
				if (lFullAd.get(i).IsShow()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean IsFullAdReady() {
		try {
			for (int i = 0; i < lFullAd.size(); i++) {
				if (lFullAd.get(i).IsReady()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void ShowFullAd() {
		// The work runs later on the Handler's thread, so this returns before any ad is chosen and
		// reports no result.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (lFullAd.size() == 0) {
					Log.i(TAG, "no fullad to show");
					return;
				}
				Log.i(TAG, "cur fullad size is  " + lFullAd.size());
				try {
					// While a full-screen ad is already on screen, no second one is stacked on top
					// of it.
					if (IsFullAdShowing()) {
						return;
					}
					int nIndex = 0;
					int full_sel_model = 0;

					// A missing, empty or non-numeric "fullmodel" value leaves the mode at 0,
					// which falls through to the uniform random branch.
					try {
						String tmp = GetCfgString("fullmodel");
						if(tmp!=null&&tmp.length()!=0){
							full_sel_model = Integer.parseInt(tmp);
						}
					} catch(Exception e){
						Log.e(TAG,e.toString());
					}
					Log.e(TAG, "fullmodel："+full_sel_model);

					// Mode 1 advances fullAdShowIndex up to 50 times. At each step only the first
					// object whose GetIndex equals the index is considered; if that object is not
					// ready, the inner loop breaks and the next index is tried. Example: the index
					// is 4 and objects have indices 2 and 5 (the second is ready). The first step
					// reaches 5 and shows it, leaving the index at 5, so the next call starts at
					// 6.
					if (1 == full_sel_model) {// 顺序自增
						for (int i = 1; i <= 50; i++) {
							fullAdShowIndex++;
							if (fullAdShowIndex > 50)
								fullAdShowIndex = 0;
							for (nIndex = 0; nIndex < lFullAd.size(); nIndex++) {
								FullAdObj adObj = lFullAd.get(nIndex);
								if (null == adObj) {
									continue;
								}
								if (adObj.GetIndex() != fullAdShowIndex) {
									continue;
								}
								if (adObj.IsReady()) {
									adObj.Show(true);
									// HideBannerAd posts its own runnable, so banners are hidden
									// only after this runnable returns.
									HideBannerAd();
									return;
								}
								break;
							}
						}
					}else if (3 == full_sel_model) {// 顺序自增
						// Mode 3 searches like mode 1 but resets fullAdShowIndex to 0 after
						// showing. Each call therefore starts again at index 1 and shows the
						// lowest index whose first matching object is ready.
						for (int i = 1; i <= 50; i++) {
							fullAdShowIndex++;
							if (fullAdShowIndex > 50)
								fullAdShowIndex = 0;
							for (nIndex = 0; nIndex < lFullAd.size(); nIndex++) {
								FullAdObj adObj = lFullAd.get(nIndex);
								if (null == adObj) {
									continue;
								}
								if (adObj.GetIndex() != fullAdShowIndex) {
									continue;
								}
								if (adObj.IsReady()) {
									Log.e(TAG,"fullAdShowIndex："+fullAdShowIndex);
									Log.e(TAG,"ad name："+adObj.getClass().toString());
									
									fullAdShowIndex = 0;
									adObj.Show(true);
									HideBannerAd();
									return;
								}
								break;
							}
						}
					} else if (2 == full_sel_model) {// 根据权重
						ArrayList<FullAdObj> _lAd = new ArrayList<FullAdObj>();
						long totalWeight = 0;
						for (int i = 0; i < lFullAd.size(); i++) {
							FullAdObj adObj = lFullAd.get(i);
							if (null == adObj) {
								continue;
							}
							if (!adObj.IsReady()) {// 优先级：准备好
								continue;
							}
							totalWeight += adObj.GetWeight();
							_lAd.add(adObj);
						}

						// If no object is ready, or the ready weights sum to zero, nothing is
						// shown.
						if (totalWeight > 0) {
							// The current time modulo the total weight picks a point in [0,
							// totalWeight); subtracting each weight in turn finds the bucket that
							// point falls in. Example: weights 3, 5 and 2 with a remainder of 6.
							// Since 6 is not below 3 it becomes 3, which is below 5, so the second
							// ad shows; its chance is 5 in 10.
							long randomSeed = System.currentTimeMillis() % totalWeight;
							for (int i = 0; i < _lAd.size(); i++) {
								FullAdObj adObj = _lAd.get(i);
								if (randomSeed < adObj.GetWeight()) {
									fullAdShowIndex = adObj.GetIndex();
									adObj.Show(true);
									HideBannerAd();
									break;
								}
								randomSeed -= adObj.GetWeight();
							}
						}
					} else {// 默认随机方式
						Log.e(TAG, "full_sel_model is,"+full_sel_model+"rand to show fullad");
						ArrayList<FullAdObj> _lAd = new ArrayList<FullAdObj>();
						for (int i = 0; i < lFullAd.size(); i++) {
							FullAdObj adObj = lFullAd.get(i);
							if (adObj != null && adObj.IsReady()) {
								_lAd.add(adObj);
							}
						}
						Log.e(TAG, "IsReady full ad arr.size is "+_lAd.size());
						if (_lAd.size() > 0) {
							// Uniform pick among the ready objects: with 3 ready and a remainder
							// of 2, the third is shown. fullAdShowIndex then records its index, so
							// a later mode-1 search continues from there.
							int nIndex2 = (int) (System.currentTimeMillis() % _lAd
									.size());
							Log.e(TAG, "get nIndex is  "+nIndex2);
							FullAdObj adObj = _lAd.get(nIndex2);
							adObj.Show(true);
							HideBannerAd();
							fullAdShowIndex = adObj.GetIndex();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only the object remembered by AddFullAd counts; returns false when no registered class
	 * matched.
	 */
	public boolean IsSelfAdReady() {
		if (this.wedo1FullAd != null) {
			return this.wedo1FullAd.IsReady();
		}
		return false;
	}

	/**
	 * Runs directly on the caller's thread, unlike ShowFullAd, and skips both the already-showing
	 * check and banner hiding.
	 */
	public void ShowSelfAd() {
		try {
			if (null != this.wedo1FullAd && this.wedo1FullAd.IsReady()) {
				this.wedo1FullAd.Show(true);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Each Show method reads its mode through this on every call, so a changed configuration value
	 * takes effect on the next show.
	 */
	public String GetCfgString(String key) {
		return Wedo1SDK.Share().GetCfg(key);
	}

	public boolean IsBannerReady() {
		try {
			for (int i = 0; i < lBannerAd.size(); i++) {
				if (lBannerAd.get(i).IsReady())
					return true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return false;
	}

	/**
	 * True if any banner reports it is showing; an exception is logged and the method yields
	 * false.
	 */
	public boolean IsBannerShowed() {
		try {
			for (int i = 0; i < lBannerAd.size(); i++) {
				if (lBannerAd.get(i).IsBannerShowed()) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return false;
	}

	public void ShowBannerAd() {
		// Set before posting, so it stays true even when no banner ends up being shown.
		showBannAd = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "ShowBannerAd");
				try {
					Log.i(TAG, "lBannerAd.size:" + lBannerAd.size());
					if (lBannerAd.size() <= 0)
						return;
					ArrayList<BannerAdObj> _tmp_lbanCanShowAd = new ArrayList<BannerAdObj>();
					int totalWeight = 0;
					for (int i = 0; i < lBannerAd.size(); i++) {
						BannerAdObj adObj = lBannerAd.get(i);
						if (adObj.IsReady()) {
							totalWeight += adObj.GetWeight();
							_tmp_lbanCanShowAd.add(adObj);
						} else {
							Log.i(TAG, "ad:" + adObj.getClass() + " not ready");
						}
					}
					Log.i(TAG, "ShowBannerAd randomBarSeed=" + totalWeight);
					// When no banner is ready or the ready weights sum to zero, any visible banner
					// is hidden instead.
					if (totalWeight == 0) {
						HideBannerAd();
						return;
					}
					// This is the same weighted bucket walk as for full-screen ads, but with int
					// weights. Exactly one banner is shown, and banners already showing are not
					// hidden here.
					int randomBarSeed = (int) (System.currentTimeMillis() % totalWeight);
					for (int j = 0; j < _tmp_lbanCanShowAd.size(); j++) {
						BannerAdObj adObj = _tmp_lbanCanShowAd.get(j);
						if (adObj.GetWeight() > randomBarSeed) {
							adObj.Show(true);
							showBannAd = true;
							break;
						} else {
							randomBarSeed -= adObj.GetWeight();
						}
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		});
	}

	/**
	 * The flag clears at once; the posted work then hides every banner that reports it is showing.
	 */
	public void HideBannerAd() {
		showBannAd = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "HideBannerAd");
				for (int i = 0; i < lBannerAd.size(); i++) {
					BannerAdObj adObj = lBannerAd.get(i);
					if (adObj.IsBannerShowed()) {
						adObj.Show(false);
					}
				}
			}
		});
	}

	public boolean IsVideoAdReady() {
		for (int i = 0; i < lVideoAd.size(); i++) {
			VideoAdObj adObj = lVideoAd.get(i);
			// Only objects with a positive GetIndex count here, while ShowVideoAd's weighted and
			// random modes accept any index. This method can therefore return false even when
			// ShowVideoAd would still show a video.
			if (adObj.IsVideoReady() && adObj.GetIndex() > 0) {
				Log.e(TAG, "video ready " + adObj.getClass());
				return true;
			}
		}
		Log.e(TAG, "no video ready");
		return false;
	}

	public void ShowVideoAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (lVideoAd.size() == 0) {
					Log.i(TAG, "no videoad to show");
					return;
				}
				Log.i(TAG, "cur videoad size is  " + lVideoAd.size());
				int nIndex = 0;
				try {
					int video_sel_model = 0;
					try {
						// Video uses the key "video_sel_model" with the same fallback to 0. There
						// is no mode 3, so a value of 3 also takes the random branch.
						String tmp = GetCfgString("video_sel_model");
						if(tmp!=null&&tmp.length()!=0){
							video_sel_model = Integer.parseInt(tmp);
						}
					} catch(Exception e){
						Log.e(TAG,e.toString());
					}
					Log.i(TAG,"video_sel_model:  "+video_sel_model);

					// Same stepped index search as the full-screen mode 1, using videoAdShowIndex
					// and IsVideoReady.
					if (1 == video_sel_model) {// 顺序自增
						for (int i = 1; i <= 50; i++) {
							videoAdShowIndex++;
							if (videoAdShowIndex > 50)
								videoAdShowIndex = 0;
							for (nIndex = 0; nIndex < lVideoAd.size(); nIndex++) {
								VideoAdObj adObj = lVideoAd.get(nIndex);
								if (null == adObj) {
									continue;
								}
								if (adObj.GetIndex() != videoAdShowIndex) {
									continue;
								}
								if (adObj.IsVideoReady()) {
									adObj.ShowVideo();
									HideBannerAd();
									return;
								}
								break;
							}
						}
					} else if (2 == video_sel_model) {// 根据权重
						ArrayList<VideoAdObj> _lAd = new ArrayList<VideoAdObj>();
						long totalWeight = 0;
						for (int i = 0; i < lVideoAd.size(); i++) {
							VideoAdObj adObj = lVideoAd.get(i);
							if (null == adObj) {
								continue;
							}
							if (!adObj.IsVideoReady()) {// 优先级：准备好
								continue;
							}
							totalWeight += adObj.GetWeight();
							_lAd.add(adObj);
						}

						if (totalWeight > 0) {
							long randomSeed = System.currentTimeMillis() % totalWeight;
							for (int i = 0; i < _lAd.size(); i++) {
								VideoAdObj adObj = _lAd.get(i);
								if (randomSeed < adObj.GetWeight()) {
									videoAdShowIndex = adObj.GetIndex();
									adObj.ShowVideo();
									HideBannerAd();
									break;
								}
								randomSeed -= adObj.GetWeight();
							}
						}
					} else {// 默认随机方式
						ArrayList<VideoAdObj> _lAd = new ArrayList<VideoAdObj>();
						for (int i = 0; i < lVideoAd.size(); i++) {
							VideoAdObj adObj = lVideoAd.get(i);
							if (adObj != null && adObj.IsVideoReady()) {
								_lAd.add(adObj);
							}
						}
						if (_lAd.size() > 0) {
							int nIndex2 = (int) (System.currentTimeMillis() % _lAd
									.size());
							VideoAdObj adObj = _lAd.get(nIndex2);
							adObj.ShowVideo();
							HideBannerAd();
							videoAdShowIndex = adObj.GetIndex();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public boolean IsSplashAdReady() {
		for (int i = 0; i < lSplashAd.size(); i++) {
			FullAdObj adObj = lSplashAd.get(i);
			// As with video, only splash objects with a positive GetIndex are counted as ready.
			if (adObj.IsReady() && adObj.GetIndex() > 0) {
				Log.e(TAG, "splash ready " + adObj.getClass());
				return true;
			}
		}
		Log.e(TAG, "no splash ready");
		return false;
	}

	public void ShowSplashAd() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (lSplashAd.size() == 0) {
					Log.i(TAG, "no splashad to show");
					return;
				}
				Log.i(TAG, "cur splashad size is  " + lSplashAd.size());
				int nIndex = 0;
				try {
					int splash_sel_model = 0;
					try {
						// Splash uses the key "splash_sel_model"; its three branches mirror the
						// video ones.
						String tmp = GetCfgString("splash_sel_model");
						if(tmp!=null&&tmp.length()!=0){
							splash_sel_model = Integer.parseInt(tmp);
						}
					} catch(Exception e){
						Log.e(TAG,e.toString());
					}
					if (1 == splash_sel_model) {// 顺序自增
						for (int i = 1; i <= 50; i++) {
							splashAdShowIndex++;
							if (splashAdShowIndex > 50)
								splashAdShowIndex = 0;
							for (nIndex = 0; nIndex < lSplashAd.size(); nIndex++) {
								FullAdObj adObj = lSplashAd.get(nIndex);
								if (null == adObj) {
									continue;
								}
								if (adObj.GetIndex() != splashAdShowIndex) {
									continue;
								}
								if (adObj.IsReady()) {
									// Unlike full-screen and video ads, showing a splash never
									// queues HideBannerAd.
									adObj.Show(true);
									return;
								}
								break;
							}
						}
					} else if (2 == splash_sel_model) {// 根据权重
						ArrayList<FullAdObj> _lAd = new ArrayList<FullAdObj>();
						long totalWeight = 0;
						for (int i = 0; i < lSplashAd.size(); i++) {
							FullAdObj adObj = lSplashAd.get(i);
							if (null == adObj) {
								continue;
							}
							if (!adObj.IsReady()) {// 优先级：准备好
								continue;
							}
							totalWeight += adObj.GetWeight();
							_lAd.add(adObj);
						}

						if (totalWeight > 0) {
							long randomSeed = System.currentTimeMillis() % totalWeight;
							for (int i = 0; i < _lAd.size(); i++) {
								FullAdObj adObj = _lAd.get(i);
								if (randomSeed < adObj.GetWeight()) {
									splashAdShowIndex = adObj.GetIndex();
									adObj.Show(true);
									break;
								}
								randomSeed -= adObj.GetWeight();
							}
						}
					} else {// 默认随机方式
						ArrayList<FullAdObj> _lAd = new ArrayList<FullAdObj>();
						for (int i = 0; i < lSplashAd.size(); i++) {
							FullAdObj adObj = lSplashAd.get(i);
							if (adObj != null && adObj.IsReady()) {
								_lAd.add(adObj);
							}
						}
						if (_lAd.size() > 0) {
							int nIndex2 = (int) (System.currentTimeMillis() % _lAd
									.size());
							FullAdObj adObj = _lAd.get(nIndex2);
							adObj.Show(true);
							splashAdShowIndex = adObj.GetIndex();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Forwards the position flag and width to every banner object on the Handler thread.
	 */
	public void TopAd(final boolean _top, final int _width) {
		handler.post(new Runnable() {
			public void run() {
				for (int i = 0; i < lBannerAd.size(); i++) {
					BannerAdObj adObj = lBannerAd.get(i);
					adObj.TopAd(_top, _width);
				}
			}
		});
	}

	/**
	 * Passes only the completion flag on; nothing happens when Init received a null listener.
	 */
	public void OnVideoAdCompleted(final VideoAdObj p, boolean completion) {
		if (videoAdLisenter != null) {
			Log.i(TAG, "onVideoAdCompleted:" + completion);
			videoAdLisenter.onVideoAdCompleted(completion);
		}
	}
	/**
	 * Forwards to adShowListener when one is set; otherwise the event is dropped.
	 */
	public void OnAdShowed() {
		if(null != adShowListener){
			adShowListener.onShowed();
		}
	}
	public void OnAdClosed() {
		if(null != adShowListener){
			adShowListener.onClosed();
		}
	}
}
