package com.android.billingclient.api;

import org.json.JSONObject;

/** Test code only: a purchase the buyer paid for, which the stand-in store never makes itself. */
public final class PaidPurchases {
    private PaidPurchases() {}

    /** A paid purchase of this SKU, now owned by the store's account until it is consumed. */
    public static Purchase own(String sku, String token) throws Exception {
        Purchase purchase = new Purchase(new JSONObject().put("productId", sku).put("purchaseToken", token)
                .put("purchaseState", 0).toString(), "test-signature");
        synchronized (PlayStore.class) {
            PlayStore.OWNED.add(purchase);
        }
        return purchase;
    }

    public static int owned() {
        synchronized (PlayStore.class) {
            return PlayStore.OWNED.size();
        }
    }

    public static void clear() {
        synchronized (PlayStore.class) {
            PlayStore.OWNED.clear();
        }
    }
}
