/*
 * Stand-in for Google Play Billing's purchase (com.android.billingclient): see BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String sku, packageName, purchaseToken;

    /**
     * Fields are passed in; the library's Purchase parses them from JSON plus a signature.
     */
    Purchase(String sku, String packageName, String purchaseToken) {
        this.sku = sku;
        this.packageName = packageName;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
