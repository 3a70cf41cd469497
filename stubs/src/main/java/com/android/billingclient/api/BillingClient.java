/*
 * Stand-in for Google Play Billing (com.android.billingclient, not served by Maven Central): the
 * members app/buy and app/profile call. It connects at once, lists its own few subscriptions, and
 * answers every purchase flow as cancelled, unpaid: only a test's own setPaid(sku, true) makes a flow
 * answer a purchase (then, once owned, ITEM_ALREADY_OWNED).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    /** The products this store offers: sku, type, price. */
    private static final SkuDetails[] PRODUCTS = {
            new SkuDetails("sub_films_month", SkuType.SUBS, "199,00 ₽"),
            new SkuDetails("sub_plus_month", SkuType.SUBS, "299,00 ₽"),
    };
    /**
     * Ownership lives in these static collections, shared by every client in the process and lost
     * when the process ends, whereas Play keeps purchases with the user's account.
     */
    private static final Set<String> paid = new HashSet<>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: whether a purchase flow for this sku gets paid; false also drops its purchase. */
    public static synchronized void setPaid(String sku, boolean isPaid) {
        if (isPaid) paid.add(sku); else { paid.remove(sku); owned.remove(sku); }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // The setup callback runs at once, on the calling thread, before startConnection returns,
        // whereas the library connects asynchronously and calls back later.
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED), null);
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        for (SkuDetails d : PRODUCTS) {
            if (d.type.equals(params.type) && params.skus.contains(d.getSku())) list.add(d);
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase p : owned.values()) if (type(p.getSku()).equals(skuType)) list.add(p);
        }
        return new Purchase.PurchasesResult(list);
    }

    /** The store's answer reaches the listener later on the main thread, as the user leaves its screen. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED);
        String sku = params.skuDetails.getSku();
        BillingResult result;
        List<Purchase> purchases = null;
        synchronized (BillingClient.class) {
            if (owned.containsKey(sku)) {
                result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            } else if (paid.contains(sku)) {
                Purchase purchase = new Purchase(sku, packageName, UUID.randomUUID().toString());
                owned.put(sku, purchase);
                purchases = new ArrayList<>(List.of(purchase));
                result = new BillingResult(BillingResponseCode.OK);
            } else {
                result = new BillingResult(BillingResponseCode.USER_CANCELED);
            }
        }
        List<Purchase> update = purchases;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(result, update));
        return new BillingResult(BillingResponseCode.OK);
    }

    private static String type(String sku) {
        for (SkuDetails d : PRODUCTS) if (d.getSku().equals(sku)) return d.type;
        return SkuType.INAPP;
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * A no-op here, so build() succeeds without it, whereas the library's build() throws
         * IllegalArgumentException when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(context, listener);
        }
    }
}
