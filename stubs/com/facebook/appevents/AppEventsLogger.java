/*
 * Stand-in for Facebook's app-events analytics (not rebuilt here): each call is written to the
 * log under the tag "AppEventsLogger", with the values the real SDK would send.
 */
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private final String app;

    private AppEventsLogger(String app) {
        this.app = app;
    }

    public static AppEventsLogger newLogger(Context context) {
        String app = context == null ? null : context.getPackageName();
        Log.i(TAG, "newLogger " + app);
        return new AppEventsLogger(app);
    }

    /** Logs the fb_mobile_purchase event: the amount as a double and the currency's code. */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        if (purchaseAmount == null || currency == null) {
            Log.w(TAG, "logPurchase: purchaseAmount and currency cannot be null");
            return;
        }
        Log.i(TAG, "logPurchase " + purchaseAmount.doubleValue() + " " + currency.getCurrencyCode() + " (" + app + ")");
    }
}
