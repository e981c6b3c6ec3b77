/*
 * Stand-in for Google Play Billing's client (no Play services here). It talks to PlayStore, the
 * Play Store of an account without a payment method: SKU queries are answered from the app's
 * catalog, the account owns no purchases, and a launched purchase ends USER_CANCELED, as when
 * such a buyer closes the purchase sheet. Nothing here makes a purchase paid. Answers come on the
 * main thread; each call is logged under the tag "BillingClient".
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public interface StateListener {
        void onBillingSetupFinished(int responseCode);
    }

    /** A launched purchase's outcome; purchases is null unless the code is OK. */
    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetails);
    }

    public interface ConsumeResponseListener {
        void onConsumeResponse(int responseCode, String purchaseToken);
    }

    private static final String TAG = "BillingClient";
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;
    private volatile boolean closed;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(StateListener stateListener) {
        post(() -> {
            ready = !closed;
            Log.i(TAG, (ready ? "connected for " : "closed client for ") + context.getPackageName());
            stateListener.onBillingSetupFinished(ready ? BillingResponseCode.OK : BillingResponseCode.DEVELOPER_ERROR);
        });
    }

    public void endConnection() {
        closed = true;
        ready = false;
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener l) {
        List<SkuDetails> found = ready ? PlayStore.skuDetails(skuType, skus) : null;
        Log.i(TAG, "querySkuDetails " + skuType + " " + skus + ": " + (found == null ? "disconnected" : found.size() + " found"));
        post(() -> l.onSkuDetailsResponse(found == null ? BillingResponseCode.SERVICE_DISCONNECTED : BillingResponseCode.OK, found));
    }

    /** Shows the purchase sheet and returns at once; the outcome reaches the PurchasesUpdatedListener. */
    public int launchBillingFlow(Activity activity, SkuDetails sku, String obfuscatedAccountId) {
        if (!ready) {
            return BillingResponseCode.SERVICE_DISCONNECTED;
        }
        if (activity == null || PlayStore.skuDetails(sku.getType(), Collections.singletonList(sku.getSku())).isEmpty()) {
            return BillingResponseCode.DEVELOPER_ERROR;
        }
        boolean owned = PlayStore.owns(sku.getSku());
        Log.i(TAG, "launchBillingFlow " + sku.getSku() + " (" + sku.getTitle() + ", " + sku.getPrice() + ", account id " + obfuscatedAccountId
                + "): " + (owned ? "already owned" : "no payment method on this account, the buyer closed the purchase sheet"));
        post(() -> listener.onPurchasesUpdated(owned ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.USER_CANCELED, null));
        return BillingResponseCode.OK;
    }

    /** The owned, unconsumed purchases, from the Play Store's cache; null when not connected. */
    public List<Purchase> queryPurchases(String skuType) {
        List<Purchase> owned = ready ? PlayStore.owned(skuType) : null;
        Log.i(TAG, "queryPurchases " + skuType + ": " + (owned == null ? "disconnected" : owned.size() + " owned"));
        return owned;
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener l) {
        int code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                : PlayStore.consume(purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        Log.i(TAG, "consume " + purchaseToken + ": " + code);
        post(() -> l.onConsumeResponse(code, purchaseToken));
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
