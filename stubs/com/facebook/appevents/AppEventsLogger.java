package com.facebook.appevents;
import android.content.Context;
import java.math.BigDecimal;
import java.util.Currency;
public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) { throw new UnsupportedOperationException("skeleton"); }
    public void logPurchase(BigDecimal amount, Currency currency) { throw new UnsupportedOperationException("skeleton"); }
}
