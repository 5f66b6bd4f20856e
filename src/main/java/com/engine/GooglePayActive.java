/*
 * Adds Google Play Billing, Play Games sign-in, leaderboards, achievements, optional cloud saves
 * and Firebase Analytics to the engine activity. InitGooglePlay stores the settings and builds
 * each client once. The billing client connects through mConnectHandler, and on success product
 * details for sku_list and subscribe_sku_list are gathered into listOfProductDetails and
 * googleiap_is_ok is set, which BuyItem requires before launching a purchase flow. Purchases
 * arriving through purchasesUpdatedListener or RestorePurchase pass through OnPurchase, which
 * checks the signature, consumes in-app items or acknowledges subscriptions, then reports
 * OnBuyItem through CallJni. Game-service requests are posted to m_Handler and are dropped, or
 * start sign-in, when no PlayersClient is held.
 */
package com.engine;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//google play billing
public abstract class GooglePayActive extends EngineActive {
	/**
	 * Built once by InitGooglePlay when a non-empty pay key is given and set back to null in
	 * onDestroy; the connect handler and the product retry runnable check it for null, while
	 * RestorePurchase and BuyItem need InitGooglePlay to have built it first.
	 */
	BillingClient mBillingClient = null;

	//google cloud save
	GoogleCloud mCloud = null;
	//friebase
	public FirebaseAnalytics mFirebaseAnalytics = null;

	/**
	 * Log tag for every log call in this class except ShowCloudSaveUI, which uses its own.
	 */
	final String TAG = "studio1_googleplayiap";

	//google pay key
	public String mIabPublicKey;
	//是否需要google login
	public boolean bNeedGameServer = false;
	//google cloud存档容量
	public int mmaxSnapshot = 0;
	//是否需要firebase
	public boolean bNeedfirebase = false;
	/**
	 * Set true by the first successful product-details response of either product type and never
	 * reset in this class; BuyItem starts no purchase flow until it is true.
	 */
	boolean googleiap_is_ok = false;
	/**
	 * In-app product ids; OnPurchase consumes any purchase whose first product id is listed here.
	 * The list is read when billing setup succeeds, so ids must be in place before the connection
	 * completes.
	 */
	protected ArrayList<String> sku_list = new ArrayList<>();
	/**
	 * Subscription product ids; a matching purchase is acknowledged rather than consumed.
	 * OnPurchase checks sku_list first, so an id present in both lists is consumed.
	 */
	protected ArrayList<String> subscribe_sku_list = new ArrayList<>();
	/**
	 * Replaced by an empty list on each successful billing setup, then appended to by each
	 * successful details response. BuyItem and GetLocalPrice scan it by product id and use the
	 * first match.
	 */
	private List<ProductDetails> listOfProductDetails = new ArrayList<>();
	private AchievementsClient mAchievementsClient;
	private GamesSignInClient mGamesSignInClient;
	private LeaderboardsClient mLeaderboardsClient;
	private PlayersClient mPlayersClient;
	/**
	 * These three stay empty until a getCurrentPlayer call in onConnected succeeds; onDisconnected
	 * does not clear them, so the getters keep the last player's values.
	 */
	private String mPlayerId = "";
	private String mDisplayName = "";
	private String mImageURL = "";
	/**
	 * Request code for the leaderboard and achievement screens; onActivityResult forwards every
	 * request code to mCloud without checking this one.
	 */
	private static final int RC_UNUSED = 5001;//google play服务页面id
	/**
	 * Gates only the verbose product logging in setup and RequestSKU; other log calls always
	 * print.
	 */
	public boolean bShowLog = false;

	//事件打印
	public GameEventTrace mGameEvent = null;

	/**
	 * Forwards a four-field event to mGameEvent and does nothing while it is null, so the many
	 * trace calls below need no null checks.
	 */
	public void SendGameEventTrace(String name, String action, String speed, String counter) {
		if (mGameEvent != null) {
			mGameEvent.SendGameEvent(name, action, speed, counter);
		}
	}

	/**
	 * Both counters cap tracing at three reports. The setup counter counts every setup result,
	 * success included, and resets to 0 on success, so a trace such as "try:2" on an OK result
	 * shows the second attempt connected.
	 */
	private int nonBillingSetupFinished = 0;
	/**
	 * Shared by the in-app and subscription queries: failures of either count toward the same
	 * limit, and a success of either resets it to 0.
	 */
	private int nonProductDetailsResponse = 0;

	/**
	 * Handles message 1, the connect request. Handler(Callback) binds to the Looper of the thread
	 * constructing the activity, so startConnection and every retry run on that thread.
	 */
	private Handler mConnectHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			Log.d(TAG, "mConnectHandler handleMessage: " + message.what);
			// A message arriving after onDestroy (client null) or while already connected ends the
			// retry chain without another attempt.
			if (message.what == 1) {
				if (mBillingClient == null) {
					Log.e(TAG, "mBillingClient is null");
					return false;
				}
				if (mBillingClient.isReady()) {
					Log.e(TAG, "mBillingClient is ready");
					return true;
				}
				Log.d(TAG, "mBillingClient.startConnection ");
				// Each failure path below posts message 1 again after 5000 ms, so attempts
				// continue until setup succeeds or the client is dropped.
				mBillingClient.startConnection(new BillingClientStateListener() {
					@Override
					public void onBillingSetupFinished(BillingResult billingResult) {
						if (nonBillingSetupFinished < 3) {
							nonBillingSetupFinished++;
							SendGameEventTrace("googlepay",
									"onBillingSetupFinished",
									"billingResult.getResponseCode:" + billingResult.getResponseCode(),
									billingResult.toString() + " try:" + nonBillingSetupFinished);
						}
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							//代表启动成了,获取商品信息列表
							listOfProductDetails = new ArrayList<>();
							if (bShowLog) {
								Log.d(TAG, "chek sku_list size :" + sku_list.size());
							}
							// One query per product type; both responses append to the same list
							// and can arrive in either order, and either success sets
							// googleiap_is_ok.
							RequestSKU(sku_list, BillingClient.ProductType.INAPP);
							Log.d(TAG, "chek subscribe_sku_list size" + subscribe_sku_list.size());
							RequestSKU(subscribe_sku_list, BillingClient.ProductType.SUBS);
							nonBillingSetupFinished = 0;
						} else {
							Log.d(TAG, "onBillingSetupFinished :" + billingResult.toString());
							// Setup failure: the handler retries startConnection on the same
							// client after 5 s.
							mConnectHandler.sendEmptyMessageDelayed(1, 5000);
						}
					}

					@Override
					public void onBillingServiceDisconnected() {
						Log.d(TAG, "onBillingServiceDisconnected: retry sendEmptyMessage");
						//调用重连机制
						mConnectHandler.sendEmptyMessageDelayed(1, 5000);
						SendGameEventTrace("googlepay",
								"onBillingServiceDisconnected", "mConnectHandler.sendEmptyMessage ", "");
					}
				});
			}
			return true;
		}
	});

	/**
	 * Receives results of flows launched by BuyItem. Only an OK result with a non-null list goes
	 * on to OnPurchase; canceled or failed flows are only logged and traced, and nothing is
	 * reported to the engine.
	 */
	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
		@Override
		public void onPurchasesUpdated(BillingResult billingResult,
									   List<Purchase> list) {
			Log.d(TAG, "onPurchasesUpdated " + billingResult.toString());
			SendGameEventTrace("googlepay", "onPurchasesUpdated:",
					billingResult.toString(),
					"");
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
				for (Purchase purchase : list) {
					OnPurchase(purchase);
				}
			}
		}
	};

	// 请求sku 的报价信息
	private void RequestSKU(ArrayList<String> sku, String type) {
		// An empty id list sends no query and schedules no retry, so googleiap_is_ok then depends
		// only on the other product type's query.
		if (sku.size() <= 0) {
			return;
		}
		// One Product entry per id, all of the given type; e.g. sku_list [a, b] with INAPP gives a
		// two-product query.
		List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
		for (String productId : sku) {
			if (bShowLog) {
				Log.d(TAG, "RequestSKU:" + productId.toString());
			}
			productList.add(
					QueryProductDetailsParams.Product.newBuilder()
							.setProductId(productId)
							.setProductType(type)
							.build()
			);
		}
		if (bShowLog) {
			Log.d(TAG, "productList:" + productList.size());
		}
		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
				.setProductList(productList)
				.build();

		// On failure the same query is re-posted after 1000 ms, with no retry limit while the
		// client lives; a retry that finds it dropped by onDestroy stops. Only the first three
		// failures are traced. Details from in-app and subscription queries are
		// appended to the same list.
		ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult,
												 List<ProductDetails> queryProductDetailsList) {
				// 检查billingResult
				// process returned productDetailsList
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && queryProductDetailsList != null) {
					// Set on any OK response with a list, even an empty one; a later BuyItem for
					// an id absent from the list then finds no match and launches nothing.
					googleiap_is_ok = true;
					nonProductDetailsResponse = 0;
					SendGameEventTrace("googlepay",
							"onProductDetailsResponse:",
							"getResponseCode:" + billingResult.getResponseCode(),
							"set googleiap_is_ok to true");
					for (ProductDetails productDetails : queryProductDetailsList) {
						if (bShowLog) {
							Log.d(TAG, "查询商品信息:" + productDetails.toString());
						}
						listOfProductDetails.add(productDetails);
					}
				} else {
					Log.e(TAG, "查询商品信息失败:" + billingResult.getResponseCode());
					if (nonProductDetailsResponse < 3) {
						SendGameEventTrace("googlepay",
								"onProductDetailsResponse:",
								"getResponseCode:" + billingResult.getResponseCode(),
								"try:" + nonProductDetailsResponse);
						nonProductDetailsResponse++;
					}
					// The retry captures the same list object, so ids added to it before the retry
					// runs are part of the re-sent query.
					mConnectHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mBillingClient != null) {
								RequestSKU(sku, type);
							}
						}
					}, 1000);

				}
			}
		};
		Log.d(TAG, "queryProductDetailsParams:" + queryProductDetailsParams.toString());
		mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
	}

	/**
	 * Repeat calls overwrite the stored settings but skip any sign-in, Firebase or billing client
	 * that already exists. Cloud saves need both bNeedGameServer and a positive maxSnapshot, and
	 * are created only alongside the first sign-in client.
	 */
	protected void InitGooglePlay(String PayKey, boolean bNeedGameServer, int maxSnapshot, boolean needfirebase) {
		this.mIabPublicKey = PayKey;
		this.bNeedGameServer = bNeedGameServer;
		this.mmaxSnapshot = maxSnapshot;
		this.bNeedfirebase = needfirebase;
		if (bNeedGameServer && mGamesSignInClient == null) {
			mGamesSignInClient = PlayGames.getGamesSignInClient(this);
			// Checks for an existing sign-in without prompting. A failed task also reaches this
			// complete listener as not successful, so it leads to onDisconnected as well as the
			// failure trace below.
			mGamesSignInClient.isAuthenticated().addOnCompleteListener(task -> {
				boolean isAuthenticated =
						(task.isSuccessful() && task.getResult().isAuthenticated());
				if (isAuthenticated) {
					Log.d(TAG, "InitGooglePlay onConnected:");
					onConnected(PlayGames.getPlayersClient(this));
				} else {
					onDisconnected();
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					Log.e(TAG, e.toString());
					SendGameEventTrace("googleclient", "onFailure", "", "");
				}
			});
			if (maxSnapshot > 0) {
				Log.d(TAG, "init GoogleCloud");
				mCloud = new GoogleCloud(this, maxSnapshot);
			}
		}
		try {
			// Any Firebase setup exception is only printed; the else log also runs when
			// needfirebase is false.
			if (needfirebase && mFirebaseAnalytics == null) {
				Log.d(TAG, "init mFirebaseAnalytics");
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			} else {
				Log.d(TAG, "InitGooglePlay: mFirebaseAnalytics had Instance not do it again.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null or empty key skips billing entirely: no client and no product query, so
		// googleiap_is_ok stays false and BuyItem only traces its refusal.
		if (PayKey != null && !PayKey.isEmpty()) {
			Log.d(TAG, "Creating IAB helper.");

			try {
				if (mBillingClient == null) {
					// enablePendingPurchases lets the library return PENDING purchases; OnPurchase
					// skips them until a later update reports PURCHASED.
					mBillingClient = BillingClient.newBuilder(this)
							.setListener(purchasesUpdatedListener)
							.enablePendingPurchases() //切记
							.build();
					Log.d(TAG, "初始化支付: sendEmptyMessage");
					// Starts the first connection attempt at once; later attempts come only from
					// the 5 s retries.
					mConnectHandler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				Log.d(TAG, "mHelper.startSetup Error: " + e.getMessage());
				SendGameEventTrace("googlepay", "BillingClient init fail", e.getMessage(), "");
			}
		}
		Log.d(TAG, "Starting setup.");
	}


	// checks the purchase signature against the google pay key
	private boolean verifyPurchase(Purchase purchase) {
		try {
			byte[] keyBytes = Base64.decode(mIabPublicKey, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "verifyPurchase error: " + e.toString());
			return false;
		}
	}

	// purchase was successfully processed, possibly run some code here to provide the purchased content to the user
	private void OnPurchase(Purchase purchase) {
		Log.d(TAG, "Purchase successful: " + purchase.toString());
		SendGameEventTrace("googlepay", "OnPurchase:",
				purchase.toString(),
				"");
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			Log.d(TAG, "Purchase not completed: " + purchase.getPurchaseState());
			return;
		}
		if (!verifyPurchase(purchase)) {
			Log.e(TAG, "Purchase signature check failed: " + purchase.getOrderId());
			SendGameEventTrace("googlepay", "OnPurchase:",
					"signature check failed",
					purchase.getOrderId());
			return;
		}
		for (int i = 0; i < sku_list.size(); i++) {
			if (purchase.getProducts().get(0).equals(sku_list.get(i))) {
				try {
					// Consume tool responding to a successful purchase
					ConsumeParams consumeParams =
							ConsumeParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();
					ConsumeResponseListener listener = new ConsumeResponseListener() {
						@Override
						public void onConsumeResponse(BillingResult billingResult, String outToken) {
							Log.d(TAG, "onConsumeResponse : " + billingResult.toString() + " product:" + purchase.toString());
							SendGameEventTrace("googlepay", "onConsumeResponse:",
									"getResponseCode:" + billingResult.getResponseCode(),
									"");
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								// 处理token使用，发货之类的。。。。
								SendGameEventTrace("googlepay", "onConsumeResponse:",
										"CallJni OnBuyItem",
										purchase.getOrderId());
								// Delivery is reported only after consumption succeeds, as
								// "productId;orderId;token" with the token returned by consume,
								// e.g. "coins;order1;tokenA". A failed consume reports nothing,
								// and the still-owned item can be returned again by
								// RestorePurchase.
								CallJni("OnBuyItem", String.format("%s;%s;%s", purchase.getProducts().get(0), purchase.getOrderId(), outToken), null);
							}
						}
					};
					mBillingClient.consumeAsync(consumeParams, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}
		for (int i = 0; i < subscribe_sku_list.size(); i++) {
			if (purchase.getProducts().get(0).equals(subscribe_sku_list.get(i))) {
				AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						Log.d(TAG, "onConsumeResponse : " + billingResult.toString() + " product:" + purchase.toString());
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							// 处理token使用，发货之类的。。。。
							Log.d(TAG, "OnBuyItem : " + purchase.getProducts().get(0));
							// Same three fields as the in-app case, with the purchase's own token
							// as the third.
							CallJni("OnBuyItem", String.format("%s;%s;%s", purchase.getProducts().get(0), purchase.getOrderId(), purchase.getPurchaseToken()), null);
						}
					}
				};
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					// Already-acknowledged subscriptions are skipped, so restoring an active
					// subscription does not report OnBuyItem a second time.
					if (!purchase.isAcknowledged()) {
						AcknowledgePurchaseParams acknowledgePurchaseParams =
								AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(purchase.getPurchaseToken())
										.build();
						mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
					}
				}
				return;
			}
		}
	}

	/**
	 * Sends two independent owned-purchase queries, in-app then subscriptions, and feeds each OK
	 * result through OnPurchase, so unconsumed items are consumed and reported and unacknowledged
	 * subscriptions acknowledged. Needs mBillingClient to have been built by InitGooglePlay.
	 */
	public void RestorePurchase() {
		Log.e(TAG, "RestorePurchase");

		QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build();
		mBillingClient.queryPurchasesAsync(
				queryPurchasesParams,
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						Log.d(TAG, "onQueryPurchasesResponse ProductType.INAPP : " + billingResult.toString());
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							for (Purchase purchase : purchases) {
								OnPurchase(purchase);
							}
						}
					}

				}
		);

		queryPurchasesParams = QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.SUBS)
				.build();
		mBillingClient.queryPurchasesAsync(
				queryPurchasesParams,
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						Log.d(TAG, "onQueryPurchasesResponse ProductType.SUBS : " + billingResult.toString());
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							for (Purchase purchase : purchases) {
								OnPurchase(purchase);
							}
						}
					}

				}
		);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Cloud save screens return here; every result is passed on when cloud saves were set up.
		if (mCloud != null) {
			mCloud.onActivityResult(requestCode, resultCode, data);
		}
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	public void onDestroy() {
		Log.d(TAG, "Destroying helper.");

		// Nulling the client stops the reconnect and product-retry chains, since both check it for
		// null before running again.
		try {
			if (mBillingClient != null)
				mBillingClient.endConnection();
			mBillingClient = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
	}

	// 购买商品接口
	public void BuyItem(String strItemSN) {
		if (googleiap_is_ok) {
			m_Handler.post(() -> {
						boolean bCreateLoop = false;
						if (Looper.myLooper() == null) {
							Looper.prepare();
							bCreateLoop = true;
						}
						try {
							Log.d(TAG, "Buy:" + strItemSN);
							Log.d(TAG, "listOfProductDetails size:" + listOfProductDetails.size());
							for (ProductDetails productDetails : listOfProductDetails) {
								// Exact product-id match; an id missing from listOfProductDetails
								// launches nothing and sends no trace.
								if (productDetails.getProductId().equals(strItemSN)) {
									// The flow carries one product: a SUBS product must supply the
									// offer token of its first subscription offer, while an in-app
									// product takes none.
									ArrayList<BillingFlowParams.ProductDetailsParams> listOfProductDetailsParamsList = new ArrayList<>();
									//订阅
									if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType()) &&
											productDetails.getSubscriptionOfferDetails() != null) {
										// 设置你所需要订阅的商品的信息
										listOfProductDetailsParamsList.add(
												BillingFlowParams.ProductDetailsParams.newBuilder()
														// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
														.setProductDetails(productDetails)
														// 要订阅商品, 只会有一个 offer
														// 一次性购买不需要 offer token
														.setOfferToken(
																productDetails.getSubscriptionOfferDetails().get(
																		0).getOfferToken())
														.build()
										);
									} else {
										//非订阅
										listOfProductDetailsParamsList.add(
												BillingFlowParams.ProductDetailsParams.newBuilder()
														// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
														.setProductDetails(productDetails)
														// 一次性购买不需要 offer token
														.build()
										);
									}
									BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
											.setProductDetailsParamsList(listOfProductDetailsParamsList)
											.build();
									Log.d(TAG, "Buy2:" + strItemSN);
									BillingResult mbillingResult = null;
									// 启动支付
									mbillingResult = mBillingClient.launchBillingFlow(this, billingFlowParams);
									// The traced code only says whether the sheet launched; OK
									// does not mean the user paid.
									SendGameEventTrace("googlepay", "BuyItem:",
											strItemSN,
											"getResponseCode:" + mbillingResult.getResponseCode());
									if (mbillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
										Log.e(TAG, "支付调用失败:" + mbillingResult.getResponseCode());
									}
									return;
								}
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
							SendGameEventTrace("googlepay", "BuyItem:",
									strItemSN,
									"Exception:" + e.toString());
						}
						if (bCreateLoop) {
							Looper.loop();
						}
					}
			);
		} else {
			Log.d(TAG, "googleiap_is_ok is false");
			SendGameEventTrace("googlepay", "BuyItem:",
					strItemSN, "googleiap_is_ok is false will CheckGooglePay ");
		}
	}

	/**
	 * Signed in means onConnected has stored a PlayersClient; onDisconnected clears it.
	 */
	public boolean IsLoginGoogle() {
		return mPlayersClient != null;
	}


	/**
	 * Stores the save name before opening the cloud UI; without cloud saves created in
	 * InitGooglePlay this does nothing.
	 */
	public void ShowCloudSaveUI(String backupName) {
		Log.e("studio1", "ShowCloudSaveUI");
		if (mCloud != null) {
			mCloud.strSaveName = backupName;
			mCloud.ShowSaveUI();
		}
	}

	/**
	 * Stores the game clients and requests the current player twice, once for id, name and icon
	 * and once for name and icon with logging. Both listeners write the same fields, so the one
	 * that completes last sets them; cloud saves receive the same PlayersClient.
	 */
	private void onConnected(PlayersClient playersClient) {
		SendGameEventTrace("googleclient", "onConnected", "", "");
		Log.d(TAG, "onConnected(): connected to Google APIs");
		try {
			playersClient.getCurrentPlayer().addOnCompleteListener(task -> {
						if (task.isSuccessful()) {
							mPlayerId = task.getResult().getPlayerId();
							mDisplayName = task.getResult().getDisplayName();
							mImageURL = task.getResult().getIconImageUrl();
						}
					}
			);


			// Set before either player request finishes, so IsLoginGoogle turns true at once while
			// name, id and icon may still be empty.
			mPlayersClient = playersClient;
			mAchievementsClient = PlayGames.getAchievementsClient(this);
			mLeaderboardsClient = PlayGames.getLeaderboardsClient(this);

			Task<Player> task = mPlayersClient.getCurrentPlayer();
			task.addOnCompleteListener(new OnCompleteListener<Player>() {
				@Override
				public void onComplete(Task<Player> task) {
					if (task.isSuccessful()) {
						String displayName;
						String iconImageUrl="";
						if (task.isSuccessful()) {
							displayName = task.isSuccessful() ?
									task.getResult().getDisplayName() : "???";
							iconImageUrl = task.isSuccessful() ?
									task.getResult().getIconImageUrl() : "";
							Log.d(TAG, "getCurrentPlayer: " + String.valueOf(task.getResult()));
						} else {
							Log.d(TAG, task.getException().toString());
							displayName =  "???";
						}
						mDisplayName = displayName;
						mImageURL = iconImageUrl;
					}
				}
			});
			if (mCloud!=null){
				mCloud.onConnected(playersClient);
			}
		}catch (Exception e){
			Log.e(TAG,"onConnected exception:"+e.toString());
		}
	}

	/**
	 * Drops the game clients so IsLoginGoogle is false and score, achievement and rank requests
	 * return early; player name, id and icon are kept.
	 */
	private void onDisconnected() {
		SendGameEventTrace("googleclient", "onDisconnected", "", "");
		Log.d(TAG, "onDisconnected()");
		mAchievementsClient = null;
		mLeaderboardsClient = null;
		mPlayersClient = null;
		if(mCloud!=null) {
			mCloud.onDisconnected();
		}
	}



	/**
	 * Returns at once when already signed in. ShowTips runs even when no sign-in client exists
	 * (bNeedGameServer false), and then nothing else happens; a failed or canceled sign-in changes
	 * no state.
	 */
	public void LoginGoogle() {
		if (IsLoginGoogle()) {
			return;
		}
		Log.d(TAG, "LoginGoogle()");
		ShowTips("Signing in to Google...", Toast.LENGTH_LONG);
		if (mGamesSignInClient != null) {
			mGamesSignInClient.signIn().addOnCompleteListener(task -> {
				if (task.isSuccessful() && task.getResult().isAuthenticated()) {
					onConnected(PlayGames.getPlayersClient(this));
				}
			});
		}
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * Signed out, this starts sign-in instead of showing the board, so the caller must ask again
	 * once signed in.
	 */
	public void ShowLeaderboard(String LeaderboardID) {
		Log.d(TAG, "ShowLeaderboard " + LeaderboardID);
		m_Handler.post(() -> {
					boolean bCreateLoop = false;
					if (Looper.myLooper() == null) {
						Looper.prepare();
						bCreateLoop = true;
					}
					try {
						if (!IsLoginGoogle()) {
							LoginGoogle();
							return;
						}
						mLeaderboardsClient.getLeaderboardIntent(LeaderboardID).addOnSuccessListener(new OnSuccessListener<Intent>() {
							@Override
							public void onSuccess(Intent intent) {
								startActivityForResult(intent, RC_UNUSED);
							}
						}).addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
								Log.e(TAG, e.toString());
							}
						});
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					if (bCreateLoop)
						Looper.loop();
				}
		);

	}

	/**
	 * Signed-in player's all-time public rank per leaderboard id, written by LoadLeaderboard
	 * callbacks and read by GetLeaderboard; both synchronize on the map.
	 */
	HashMap<String, Long> mLeaderboardRank = new HashMap<String, Long>();

	/**
	 * The rank is fetched asynchronously and read later with GetLeaderboard, not returned. When
	 * signed out, on failure or on a null score, any earlier cached rank stays as it was.
	 */
	public void LoadLeaderboard(String LeaderboardID) {
		Log.d(TAG, "LoadLeaderboard " + LeaderboardID);
		m_Handler.post(() -> {
					if (!IsLoginGoogle())
						return;
					boolean bCreateLoop = false;
					if (Looper.myLooper() == null) {
						Looper.prepare();
						bCreateLoop = true;
					}
					try {
						mLeaderboardsClient.loadCurrentPlayerLeaderboardScore(LeaderboardID, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC).addOnSuccessListener(new OnSuccessListener<AnnotatedData<LeaderboardScore>>() {

							@Override
							public void onSuccess(AnnotatedData<LeaderboardScore> leaderboardScoreAnnotatedData) {
								if (leaderboardScoreAnnotatedData == null || leaderboardScoreAnnotatedData.get() == null) {
									Log.e(TAG, "LoadLeaderboard null:" + LeaderboardID);
									return;
								}
								synchronized (mLeaderboardRank) {
									if (mLeaderboardRank.containsKey(LeaderboardID)) {
										mLeaderboardRank.remove(LeaderboardID);
									}
									mLeaderboardRank.put(LeaderboardID, leaderboardScoreAnnotatedData.get().getRank());
									Log.d(TAG, "LoadLeaderboard Value:" + leaderboardScoreAnnotatedData.get().getRank());
									return;
								}
							}
						}).addOnFailureListener(new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
								Log.e(TAG, "LoadLeaderboard err:" + LeaderboardID);
								Log.e(TAG, e.toString());
							}
						});
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					if (bCreateLoop)
						Looper.loop();
				}
		);
	}

	/**
	 * An id never loaded yields 0, so 0 means unknown rather than a rank; e.g. GetLeaderboard("x")
	 * is 0 until LoadLeaderboard("x") has succeeded.
	 */
	public long GetLeaderboard(String LeaderboardID) {
		long id = 0;
		try {
			synchronized (mLeaderboardRank) {
				if (mLeaderboardRank.containsKey(LeaderboardID)) {
					id = mLeaderboardRank.get(LeaderboardID);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return id;
	}

	/**
	 * Signed out, this does nothing, unlike ShowLeaderboard, which starts sign-in.
	 */
	public void ShowAchievement() {
		m_Handler.post(() -> {
					boolean bCreateLoop = false;
					if (Looper.myLooper() == null) {
						Looper.prepare();
						bCreateLoop = true;
					}
					try {
						if (IsLoginGoogle()) {
							mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
								@Override
								public void onSuccess(Intent intent) {
									startActivityForResult(intent, RC_UNUSED);
								}
							}).addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(Exception e) {
									Log.e(TAG, e.toString());
								}
							});
						}
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					if (bCreateLoop)
						Looper.loop();
				}
		);

	}

	/**
	 * Fire-and-forget submit with no result observed; calls made while signed out are dropped, not
	 * kept for later.
	 */
	public void ReportScore(String LeaderboardID, int score) {
		m_Handler.post(() -> {
					if (!IsLoginGoogle())
						return;
					boolean bCreateLoop = false;
					if (Looper.myLooper() == null) {
						Looper.prepare();
						bCreateLoop = true;
					}
					try {
						mLeaderboardsClient.submitScore(LeaderboardID, score);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					if (bCreateLoop)
						Looper.loop();

				}
		);
	}

	/**
	 * The rule on signed-out requests applies here too.
	 */
	public void UnLockAchievement(String AchievementID) {
		// The unlock result is not observed, so a failed unlock is not reported to the caller.
		m_Handler.post(() -> {
					if (!IsLoginGoogle())
						return;
					boolean bCreateLoop = false;
					if (Looper.myLooper() == null) {
						Looper.prepare();
						bCreateLoop = true;
					}
					try {
						mAchievementsClient.unlock(AchievementID);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					if (bCreateLoop)
						Looper.loop();

				}
		);
	}

	/**
	 * Adds step to an incremental achievement; the result is not observed and calls made while
	 * signed out are dropped.
	 */
	public void IncrementAchievement(String AchievementID, int step) {
		m_Handler.post(() -> {
					if (!IsLoginGoogle())
						return;
					boolean bCreateLoop = false;
					if (Looper.myLooper() == null) {
						Looper.prepare();
						bCreateLoop = true;
					}
					try {
						mAchievementsClient.increment(AchievementID, step);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
					if (bCreateLoop)
						Looper.loop();

				}
		);
	}


	public String GetCurrentUserName() {
		return mDisplayName;
	}

	public String GetCurrentUserImageURL() {
		return mImageURL;
	}

	/**
	 * Filled only by the first getCurrentPlayer listener in onConnected; the second listener sets
	 * name and icon only.
	 */
	public String GetCurrentUserID() {
		return mPlayerId;
	}

	/**
	 * Returns the store-formatted price of a fetched product; subscriptions use the first pricing
	 * phase of their first offer, other products their one-time offer price.
	 */
	public String GetLocalPrice(String product, String price) {
		Log.i(TAG, " GetLacalPrice:" + product);
		for (ProductDetails productDetails : listOfProductDetails) {
			if (productDetails.getProductId().equals(product)) {
				if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType()) &&
						productDetails.getSubscriptionOfferDetails() != null) {
					Log.i(TAG, product + "sub" + " GetLacalPrice:" + productDetails.getSubscriptionOfferDetails().get(
							0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
					return productDetails.getSubscriptionOfferDetails().get(
							0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
				} else {
					Log.i(TAG, product + " GetLacalPrice:" +
							productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
					return productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
				}
			}
		}
		// Fallback for ids not yet fetched or unknown, e.g. GetLocalPrice("coins", "$0.99")
		// returns "$0.99" before the details query succeeds.
		return price;
	}

}
