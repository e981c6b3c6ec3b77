/*
 * Stand-in for Google Play Billing (no Play services here): a purchase as the store reports it,
 * from its JSON and signature. Plain fields, so Gson writes it whole: the SDK server reads "sku".
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;

    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        sku = o.getString("productId");
        // The store's JSON says 0 for purchased and 4 for pending.
        int state = o.optInt("purchaseState", 0);
        purchaseState = state == 0 ? PurchaseState.PURCHASED : state == 4 ? PurchaseState.PENDING : PurchaseState.UNSPECIFIED_STATE;
        purchaseToken = o.getString("purchaseToken");
        originalJson = json;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
