/*
 * Stand-in for Google Play Billing's product details (com.android.billingclient): see BillingClient.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    final String sku, type, price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
