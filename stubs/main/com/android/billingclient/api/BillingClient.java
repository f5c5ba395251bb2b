// Stand-in for Google Play Billing's BillingClient (the real library needs the Play Store's
// service). It answers unpaid: setup succeeds, products are known only when a test's own call
// adds them, nothing is owned, and the purchase flow ends USER_CANCELED unless a test's own call
// sets another answer. Listeners are called at once on the calling thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
  public static final class ProductType {
    public static final String INAPP = "inapp";
  }

  public static final class BillingResponseCode {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;
    public static final int NETWORK_ERROR = 12;
  }

  public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
  }

  public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
  }

  public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
  }

  public static final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> productDetailsList) {
      this.productDetailsList = productDetailsList;
    }

    public List<ProductDetails> getProductDetailsList() {
      return productDetailsList;
    }
  }

  public static final class Builder {
    private PurchasesUpdatedListener listener;

    public Builder setListener(PurchasesUpdatedListener listener) {
      this.listener = listener;
      return this;
    }

    /**
     * The params are ignored; pending purchases come through whether or not this is called.
     */
    public Builder enablePendingPurchases(PendingPurchasesParams params) {
      return this;
    }

    public Builder enableAutoServiceReconnection() {
      return this;
    }

    /**
     * The library's build throws IllegalArgumentException without a listener or pending-purchase
     * support; this stub builds regardless.
     */
    public BillingClient build() {
      return new BillingClient(listener);
    }
  }

  private static final Map<String, String> prices = new HashMap<>();
  private static final List<Purchase> owned = new ArrayList<>();
  private static int purchaseResponseCode = BillingResponseCode.USER_CANCELED;
  private static int purchaseState;

  /** For tests only: the store offers this product at this formatted price. */
  public static synchronized void addProduct(String productId, String formattedPrice) {
    prices.put(productId, formattedPrice);
  }

  /**
   * For tests only: how the next purchase flows end. With OK the product is bought in the given
   * Purchase.PurchaseState and owned from then on.
   */
  public static synchronized void setPurchaseAnswer(int responseCode, int state) {
    purchaseResponseCode = responseCode;
    purchaseState = state;
  }

  private final PurchasesUpdatedListener purchasesUpdatedListener;
  private boolean ready;

  private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
    this.purchasesUpdatedListener = purchasesUpdatedListener;
  }

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public boolean isReady() {
    return ready;
  }

  public void startConnection(BillingClientStateListener listener) {
    // Setup always succeeds at once, and the disconnected callback is never called here.
    ready = true;
    listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
  }

  public void endConnection() {
    ready = false;
  }

  public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
    List<ProductDetails> found = new ArrayList<>();
    synchronized (BillingClient.class) {
      for (QueryProductDetailsParams.Product product : params.productList) {
        String price = prices.get(product.productId);
        if (price != null && ProductType.INAPP.equals(product.productType)) {
          found.add(new ProductDetails(product.productId, price));
        }
      }
    }
    listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new QueryProductDetailsResult(found));
  }

  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    String productId = params.productDetailsParamsList.get(0).productDetails.productId;
    int responseCode;
    List<Purchase> purchases = null;
    synchronized (BillingClient.class) {
      responseCode = purchaseResponseCode;
      if (responseCode == BillingResponseCode.OK) {
        // Tokens are token0, token1 and so on by count of earlier purchases, unlike the library's
        // opaque tokens.
        Purchase purchase = new Purchase(productId, purchaseState, "token" + owned.size());
        owned.add(purchase);
        purchases = List.of(purchase);
      }
    }
    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(responseCode), purchases);
    return new BillingResult(BillingResponseCode.OK);
  }

  public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
    int responseCode = BillingResponseCode.ITEM_NOT_OWNED;
    synchronized (BillingClient.class) {
      // Nothing is marked acknowledged; this stub's Purchase has no isAcknowledged, which the
      // library's Purchase reports.
      for (Purchase purchase : owned) {
        if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
          responseCode = BillingResponseCode.OK;
        }
      }
    }
    listener.onAcknowledgePurchaseResponse(new BillingResult(responseCode));
  }

  public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
    List<Purchase> purchases;
    synchronized (BillingClient.class) {
      // The product type is ignored, and all purchases made so far are returned, pending ones
      // included.
      purchases = new ArrayList<>(owned);
    }
    listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
  }
}
