// Stand-in for Google Play Billing (not served by Maven Central): see BillingClient. A product is a
// one-time product with one price, or a subscription with one offer of one pricing phase.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Each product here has fixed offers: one subscription offer with one pricing phase and an offer
 * token made from its product id, unlike Google Play Billing, where offers come from the store.
 */
public class ProductDetails {
	private final String productId;
	private final String productType;
	private final String formattedPrice;

	public ProductDetails(String productId, String productType, String formattedPrice) {
		this.productId = productId;
		this.productType = productType;
		this.formattedPrice = formattedPrice;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductType() {
		return productType;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return BillingClient.ProductType.SUBS.equals(productType)
				? Collections.singletonList(new SubscriptionOfferDetails()) : null;
	}

	@Override
	public String toString() {
		return "ProductDetails{" + productId + ", " + productType + ", " + formattedPrice + "}";
	}

	public class OneTimePurchaseOfferDetails {
		public String getFormattedPrice() {
			return formattedPrice;
		}
	}

	public class SubscriptionOfferDetails {
		public String getOfferToken() {
			return productId + ":offer";
		}

		public PricingPhases getPricingPhases() {
			return new PricingPhases();
		}
	}

	public class PricingPhases {
		public List<PricingPhase> getPricingPhaseList() {
			return Collections.singletonList(new PricingPhase());
		}
	}

	public class PricingPhase {
		public String getFormattedPrice() {
			return formattedPrice;
		}
	}
}
