package com.lantetia.tirisfirebasesdk.module.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

/**
 * Google Play Billing for the SDK: one BillingClient for the application, whose answers go to the
 * four listeners PayUtil sets. A request made while the client is not connected connects it first
 * and fails with the connection's code when that fails. Answers come on the main thread.
 */
public class GoogleBillingUtil implements BillingClient.PurchasesUpdatedListener {
    private static final GoogleBillingUtil INSTANCE = new GoogleBillingUtil();
    private static BillingClient billingClient;
    private static Context clientContext;

    private static OnPurchaseFinishedListener purchaseListener;
    private static OnQueryFinishedListener queryListener;
    private static OnStartSetupFinishedListener setupListener;
    private static OnConsumeResponseListener consumeListener;

    private GoogleBillingUtil() {
    }

    public static GoogleBillingUtil getInstance() {
        return INSTANCE;
    }

    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener l) {
        purchaseListener = l;
        return this;
    }

    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener l) {
        queryListener = l;
        return this;
    }

    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener l) {
        setupListener = l;
        return this;
    }

    public GoogleBillingUtil setOnConsumeResponseListener(OnConsumeResponseListener l) {
        consumeListener = l;
        return this;
    }

    /** Makes the client for this context's application (once) and connects it. */
    public GoogleBillingUtil build(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (GoogleBillingUtil.class) {
            if (billingClient != null && clientContext != app) {
                endConnection();
            }
            if (billingClient == null) {
                clientContext = app;
                billingClient = new BillingClient(app, this);
            }
        }
        execute(client -> { }, code -> { });
        return this;
    }

    /**
     * The owned purchases not yet consumed (PURCHASED ones); empty while not connected. Play answers
     * them from the Play Store's cache either way: fromCache stays for the callers.
     */
    public List<Purchase> queryPurchasesInApp(boolean fromCache) {
        BillingClient client = billingClient;
        List<Purchase> owned = client == null ? null : client.queryPurchases(BillingClient.SkuType.INAPP);
        if (owned == null) {
            if (client != null) {
                execute(c -> { }, code -> { });
            }
            return new ArrayList<>();
        }
        return purchased(owned);
    }

    /** Asks the store for this payment's product: onQuerySuccess gets an empty list for an unknown one. */
    public void queryInventoryInApp(RequestPayData data) {
        if (data == null || TextUtils.isEmpty(data.productID)) {
            if (queryListener != null) {
                queryListener.onQueryError();
            }
            return;
        }
        IntConsumer fail = code -> {
            if (queryListener != null) {
                queryListener.onQueryFail(code);
            }
        };
        execute(client -> client.querySkuDetailsAsync(BillingClient.SkuType.INAPP,
                Collections.singletonList(data.productID), (code, list) -> {
                    if (code != BillingResponseCode.OK) {
                        fail.accept(code);
                    } else if (queryListener != null) {
                        // The type passed is the constant itself: PayUtil compares it by reference.
                        queryListener.onQuerySuccess(BillingClient.SkuType.INAPP, list);
                    }
                }), fail);
    }

    public void purchaseInApp(Activity activity, String orderSer, SkuDetails skuDetails) {
        purchase(activity, orderSer, skuDetails, BillingClient.SkuType.INAPP);
    }

    public void purchaseSubs(Activity activity, String orderSer, SkuDetails skuDetails) {
        purchase(activity, orderSer, skuDetails, BillingClient.SkuType.SUBS);
    }

    /** Launches the store's purchase sheet; the order number goes with it as the account id. */
    private void purchase(Activity activity, String orderSer, SkuDetails skuDetails, String type) {
        if (skuDetails == null || !type.equals(skuDetails.getType())) {
            purchaseFailed(BillingResponseCode.DEVELOPER_ERROR);
            return;
        }
        execute(client -> {
            int code = client.launchBillingFlow(activity, skuDetails, orderSer);
            if (code != BillingResponseCode.OK) {
                purchaseFailed(code);
            }
        }, this::purchaseFailed);
    }

    /** The launched purchase's outcome, from the store. */
    @Override
    public void onPurchasesUpdated(int code, List<Purchase> purchases) {
        GCLogger.debug("onPurchasesUpdated " + code);
        if (purchaseListener == null) {
            return;
        }
        List<Purchase> paid = purchases == null ? new ArrayList<>() : purchased(purchases);
        if (code != BillingResponseCode.OK) {
            purchaseListener.onPurchaseFail(code);
        } else if (paid.isEmpty()) {
            // Nothing paid yet (a pending purchase): once paid it comes back through queryPurchasesInApp.
            purchaseListener.onPurchaseError();
        } else {
            purchaseListener.onPurchaseSuccess(paid);
        }
    }

    public void consumeAsync(String purchaseToken) {
        IntConsumer fail = code -> {
            if (consumeListener != null) {
                consumeListener.onConsumeFail(code);
            }
        };
        execute(client -> client.consumeAsync(purchaseToken, (code, token) -> {
            if (code != BillingResponseCode.OK) {
                fail.accept(code);
            } else if (consumeListener != null) {
                consumeListener.onConsumeSuccess(token);
            }
        }), fail);
    }

    public static void cleanListener() {
        purchaseListener = null;
        queryListener = null;
        setupListener = null;
        consumeListener = null;
    }

    /** Closes the client; the next build makes a new one. */
    public static synchronized void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
        clientContext = null;
    }

    private static List<Purchase> purchased(List<Purchase> purchases) {
        List<Purchase> paid = new ArrayList<>();
        for (Purchase p : purchases) {
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                paid.add(p);
            }
        }
        return paid;
    }

    private void purchaseFailed(int code) {
        if (purchaseListener != null) {
            purchaseListener.onPurchaseFail(code);
        }
    }

    /** Runs the request now when connected, else once connected; onFail gets the code when connecting fails. */
    private void execute(Consumer<BillingClient> request, IntConsumer onFail) {
        BillingClient client = billingClient;
        if (client == null) {
            onFail.accept(BillingResponseCode.SERVICE_DISCONNECTED);
        } else if (client.isReady()) {
            request.accept(client);
        } else {
            client.startConnection(code -> {
                GCLogger.debug("billing setup " + code);
                if (client != billingClient) {
                    return;
                }
                if (setupListener != null) {
                    if (code == BillingResponseCode.OK) {
                        setupListener.onSetupSuccess();
                    } else {
                        setupListener.onSetupFail(code);
                    }
                }
                if (code == BillingResponseCode.OK) {
                    request.accept(client);
                } else {
                    onFail.accept(code);
                }
            });
        }
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseSuccess(List<Purchase> purchases);

        void onPurchaseFail(int responseCode);

        void onPurchaseError();
    }

    public interface OnQueryFinishedListener {
        void onQuerySuccess(String skuType, List<SkuDetails> skuList);

        void onQueryFail(int responseCode);

        void onQueryError();
    }

    public interface OnStartSetupFinishedListener {
        void onSetupSuccess();

        void onSetupFail(int responseCode);

        void onSetupError();
    }

    public interface OnConsumeResponseListener {
        void onConsumeSuccess(String purchaseToken);

        void onConsumeFail(int responseCode);
    }
}
