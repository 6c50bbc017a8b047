package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for Google Play Billing's client; the store is not rebuilt. Connecting succeeds, every
 * SKU asked for has details, and a purchase is answered unpaid (USER_CANCELED) unless a test's own
 * call to setNextPurchaseState makes it paid or pending: then it is held as owned until consumed.
 * Answers come on the main thread, as the real client's do.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    private static int nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests: the store answers the next purchase as paid (PURCHASED) or PENDING. */
    public static void setNextPurchaseState(int state) {
        nextPurchaseState = state;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the library's builder throws on build unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always answers OK and never calls onBillingServiceDisconnected, where the library's
     * connection can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<SkuDetails>();
        // Gives details for every SKU asked for, where the library leaves out those the store does
        // not sell.
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        mainHandler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final int state = nextPurchaseState;
        nextPurchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
        if (state == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null));
        } else {
            try {
                JSONObject json = new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("productId", params.skuDetails.getSku())
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", state);
                // The signature is a SHA-256 digest of the JSON, not one made with the store's
                // key.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.toString().getBytes("UTF-8"));
                final Purchase purchase = new Purchase(json.toString(), Base64.encodeToString(digest, Base64.NO_WRAP));
                owned.add(purchase);
                mainHandler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> purchases = new ArrayList<Purchase>(owned);
        mainHandler.post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    /**
     * Answers OK even for a token that is not owned, where the library gives ITEM_NOT_OWNED.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        mainHandler.post(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken));
    }
}
