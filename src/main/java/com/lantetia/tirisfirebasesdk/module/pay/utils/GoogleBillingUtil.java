package com.lantetia.tirisfirebasesdk.module.pay.utils;
import android.app.Activity;
import android.content.Context;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import java.util.List;
public class GoogleBillingUtil {
    public static GoogleBillingUtil getInstance() { throw new UnsupportedOperationException("skeleton"); }
    public GoogleBillingUtil setOnPurchaseFinishedListener(OnPurchaseFinishedListener l) { throw new UnsupportedOperationException("skeleton"); }
    public GoogleBillingUtil setOnQueryFinishedListener(OnQueryFinishedListener l) { throw new UnsupportedOperationException("skeleton"); }
    public GoogleBillingUtil setOnStartSetupFinishedListener(OnStartSetupFinishedListener l) { throw new UnsupportedOperationException("skeleton"); }
    public GoogleBillingUtil setOnConsumeResponseListener(OnConsumeResponseListener l) { throw new UnsupportedOperationException("skeleton"); }
    public GoogleBillingUtil build(Context context) { throw new UnsupportedOperationException("skeleton"); }
    public List<Purchase> queryPurchasesInApp(boolean fromCache) { throw new UnsupportedOperationException("skeleton"); }
    public void queryInventoryInApp(RequestPayData data) { throw new UnsupportedOperationException("skeleton"); }
    public void purchaseInApp(Activity activity, String orderSer, SkuDetails skuDetails) { throw new UnsupportedOperationException("skeleton"); }
    public void purchaseSubs(Activity activity, String orderSer, SkuDetails skuDetails) { throw new UnsupportedOperationException("skeleton"); }
    public void consumeAsync(String purchaseToken) { throw new UnsupportedOperationException("skeleton"); }
    public static void cleanListener() { throw new UnsupportedOperationException("skeleton"); }
    public static void endConnection() { throw new UnsupportedOperationException("skeleton"); }
    public interface OnPurchaseFinishedListener { void onPurchaseSuccess(List<Purchase> purchases); void onPurchaseFail(int responseCode); void onPurchaseError(); }
    public interface OnQueryFinishedListener { void onQuerySuccess(String skuType, List<SkuDetails> skuList); void onQueryFail(int responseCode); void onQueryError(); }
    public interface OnStartSetupFinishedListener { void onSetupSuccess(); void onSetupFail(int responseCode); void onSetupError(); }
    public interface OnConsumeResponseListener { void onConsumeSuccess(String purchaseToken); void onConsumeFail(int responseCode); }
}
