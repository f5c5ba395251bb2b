// Stand-in for Google Play Billing's Purchase: one product, its state and token (see
// BillingClient).
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
  public static final class PurchaseState {
    /**
     * The library also names 0 UNSPECIFIED_STATE; it is missing here.
     */
    public static final int PURCHASED = 1;
    public static final int PENDING = 2;
  }

  private final String productId;
  private final int purchaseState;
  private final String purchaseToken;

  Purchase(String productId, int purchaseState, String purchaseToken) {
    this.productId = productId;
    this.purchaseState = purchaseState;
    this.purchaseToken = purchaseToken;
  }

  public List<String> getProducts() {
    return List.of(productId);
  }

  public int getPurchaseState() {
    return purchaseState;
  }

  public String getPurchaseToken() {
    return purchaseToken;
  }
}
