package com.android.billingclient.api;

/** Stand-in for Google Play Billing's product details. */
public class SkuDetails {
    private final String sku;

    /**
     * This constructor takes the SKU itself, not the product JSON that the library's constructor
     * parses.
     */
    public SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
