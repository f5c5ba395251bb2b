// Stand-in for Google Play Billing's QueryPurchasesParams; the store sells one-time products only
// (see BillingClient).
package com.android.billingclient.api;

public final class QueryPurchasesParams {
  public static final class Builder {
    /**
     * Ignored; queryPurchasesAsync returns every owned purchase.
     */
    public Builder setProductType(String productType) {
      return this;
    }

    public QueryPurchasesParams build() {
      return new QueryPurchasesParams();
    }
  }

  public static Builder newBuilder() {
    return new Builder();
  }
}
