// Stand-in for Google Play Billing's ProductDetails of a one-time product (see BillingClient).
package com.android.billingclient.api;

public final class ProductDetails {
  public static final class OneTimePurchaseOfferDetails {
    private final String formattedPrice;

    OneTimePurchaseOfferDetails(String formattedPrice) {
      this.formattedPrice = formattedPrice;
    }

    public String getFormattedPrice() {
      return formattedPrice;
    }
  }

  /**
   * The library exposes this through getProductId; here it is package-visible only.
   */
  final String productId;
  private final OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails;

  ProductDetails(String productId, String formattedPrice) {
    this.productId = productId;
    this.oneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice);
  }

  public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
    return oneTimePurchaseOfferDetails;
  }
}
