// Stand-in for Google Play Billing's client, which Maven Central does not serve; no store is
// reached. It connects at once. Product details come only for the ids that a test's own call put in
// the catalog (putInCatalog), and none while a test's own call has taken the store offline
// (setOffline): the query then fails SERVICE_UNAVAILABLE. A launched purchase flow ends unpaid
// (USER_CANCELED). No purchase is owned, and only a test's own call (handPurchase) hands a bought
// purchase to the listener.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int SERVICE_UNAVAILABLE = 2;
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	private static final List<ProductDetails> catalog = new ArrayList<>();
	private static boolean offline = false;
	private final PurchasesUpdatedListener listener;
	private final Set<String> consumedTokens = new HashSet<>();
	private boolean ready = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/**
	 * The context is ignored here.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static void putInCatalog(ProductDetails productDetails) {
		catalog.add(productDetails);
	}

	public static void setOffline(boolean value) {
		offline = value;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * The answer comes before startConnection returns, on the caller's thread; Play Billing
	 * answers later.
	 */
	public void startConnection(BillingClientStateListener stateListener) {
		ready = true;
		stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
	}

	public void endConnection() {
		ready = false;
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
		if (offline) {
			l.onProductDetailsResponse(result(BillingResponseCode.SERVICE_UNAVAILABLE), new ArrayList<>());
			return;
		}
		List<ProductDetails> found = new ArrayList<>();
		for (QueryProductDetailsParams.Product product : params.productList) {
			for (ProductDetails details : catalog) {
				if (details.getProductId().equals(product.productId)
						&& details.getProductType().equals(product.productType)) {
					found.add(details);
				}
			}
		}
		l.onProductDetailsResponse(result(BillingResponseCode.OK), found);
	}

	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!ready) {
			return result(BillingResponseCode.SERVICE_DISCONNECTED);
		}
		new Handler(Looper.getMainLooper()).post(() ->
				listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
		return result(BillingResponseCode.OK);
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
		l.onQueryPurchasesResponse(result(BillingResponseCode.OK), new ArrayList<>());
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
		consumedTokens.add(params.purchaseToken);
		l.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
		l.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
	}

	public boolean isConsumed(String purchaseToken) {
		return consumedTokens.contains(purchaseToken);
	}

	public void handPurchase(Purchase purchase) {
		listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
	}

	private static BillingResult result(int code) {
		return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in billing");
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * A missing listener passes here; Play Billing's build throws.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}
}
