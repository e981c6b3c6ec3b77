/*
 * Runs in-app payment for the SDK. It checks a request, then either opens a web page where the
 * player picks a method or goes straight to store billing. It then creates a server order, buys
 * through GoogleBillingUtil, has the server verify the receipt and consumes the purchase. One
 * shared instance holds the current request, activity, result callback and dialogs, and the
 * billing listener callbacks read them as results arrive. Each created order is saved as JSON in
 * SharedPreferences under its product ID, so a purchase whose request was lost, or that stayed
 * unconsumed, can be matched to its order and verified later. Completed payments are also reported
 * to AdjustConfigUtil, UGameUtil and the Facebook app events logger.
 */
package com.lantetia.tirisfirebasesdk.module.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.adjust.AdjustConfigUtil;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.dialog.CommonBaseDialog;
import com.lantetia.tirisfirebasesdk.module.login.utils.LoadDialogUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.ToastUtil;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.RequestPayCall;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.pay.bean.OrderBean;
import com.lantetia.tirisfirebasesdk.module.pay.bean.PriceBean;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderPricePresenter;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderSubmitPresenter;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderVerifyPresenter;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements all four GoogleBillingUtil listener interfaces, so init can register this one
 * instance for purchase, query, setup and consume results.
 */
public class PayUtil implements GoogleBillingUtil.OnPurchaseFinishedListener, GoogleBillingUtil.OnQueryFinishedListener, GoogleBillingUtil.OnStartSetupFinishedListener, GoogleBillingUtil.OnConsumeResponseListener {
    /**
     * The shared instance handed out by getInstance; the private constructor leaves no other way
     * to create one.
     */
    static PayUtil mPayUtil;
    /**
     * The request now in flight, which selectPay replaces. Setup errors, purchase errors and
     * consume failures set it to null, and after that onPurchaseSuccess rebuilds it from the
     * stored order.
     */
    private RequestPayData mRequestPayData = new RequestPayData();
    /**
     * Activity of the latest requestPayment, used to launch billing, open deep links and show
     * progress.
     */
    private Activity mActivity;
    private GoogleBillingUtil mGoogleBillingUtil;
    /**
     * Caller's result callback: code 0 with "success" means paid, and other codes are passed on
     * from billing or the server.
     */
    private RequestPayCall mRequestPayCall;
    /**
     * A new LoadDialogUtil is created on each requestPayment, so this is null until the first
     * request, which is why several callbacks check it.
     */
    private LoadDialogUtil progressDialogUtil;

    /**
     * Payment-choice web dialog, created only when the pay type is not 1; the JavaScript bridge
     * and the WebViewClient dismiss it.
     */
    private CommonBaseDialog commonBaseDialog;

    private PayUtil() {

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static PayUtil getInstance() {
        if (mPayUtil == null) {
            synchronized (PayUtil.class) {
                if (mPayUtil == null) {
                    mPayUtil = new PayUtil();
                }
            }
        }

        return mPayUtil;
    }

    /**
     * Builds the billing helper once and registers this instance as every listener. Later calls do
     * nothing until cleanListener or endConnection set the field back to null. Each billing path
     * in this class calls it first.
     */
    public void init(Context context) {
        if (mGoogleBillingUtil == null) {
            mGoogleBillingUtil = GoogleBillingUtil.getInstance()
                    .setOnPurchaseFinishedListener(this)
                    .setOnQueryFinishedListener(this)
                    .setOnStartSetupFinishedListener(this)
                    .setOnConsumeResponseListener(this)
                    .build(context);
        }
    }

    /**
     * Only the first purchase in the list is used. If the current request was cleared, its order
     * is looked up in SharedPreferences by the purchase SKU; with no stored order the purchase is
     * left untouched.
     */
    @Override
    public void onPurchaseSuccess(List<Purchase> purchases) {
        GCLogger.debug(" onPurchaseSuccess" + new Gson().toJson(purchases));
        if (purchases.isEmpty() || purchases.size() <= 0) {
            return;
        }
        if (mRequestPayData == null) {
            mRequestPayData = getListOrderBean(purchases.get(0).getSku());
            if (mRequestPayData == null) {
                return;
            }
            mRequestPayData.purchase = purchases.get(0);
        } else {
            mRequestPayData.purchase = purchases.get(0);
        }
        // Verification is asynchronous, so the analytics report below runs before the server
        // answers. With upayTheWay 1, faceBookPurchase divides productPrice by 100, so 499 becomes
        // 4.99.
        orderVerify(mRequestPayData, true);
        if (mRequestPayData != null) {
            faceBookPurchase(mRequestPayData.productPrice,mRequestPayData.upayTheWay );
        }
    }

    @Override
    public void onPurchaseFail(int responseCode) {

        // An owned item means an earlier purchase was never consumed. isPurchases sends it to
        // verification, and the verification callback hides the progress dialog.
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            isPurchases(mRequestPayData.productID);
            ToastUtil.toast("Failure to purchase since item is already owned");
        } else {
            if (progressDialogUtil != null) {
                progressDialogUtil.hideProgressDialog();
            }
        }
        GCLogger.debug("onPurchaseFail responseCode =" + responseCode);
    }

    /**
     * Returns true when an owned purchase of productId has a stored order and was sent to
     * orderVerify; createOrde uses this to avoid a second order. With no owned purchases at all,
     * the stored order for productId is blanked, so a fresh order gets made.
     */
    private boolean isPurchases(String productId) {
        init(mActivity);
        List<Purchase> purchases = mGoogleBillingUtil.queryPurchasesInApp(true);
        if (purchases.isEmpty() || purchases.size() <= 0) {
            SharedPreferencesUtil.putString(productId, "");
            return false;
        }

        RequestPayData listOrderBean = getListOrderBean(productId);
        if (listOrderBean == null) {
            return false;
        }
        boolean isTrue = false;

        for (Purchase purchase : purchases) {
            // Binds under a lock on the shared instance. Every matching purchase is verified, each
            // one against the same stored order.
            synchronized (getInstance()) {
                if (purchase.getSku().equals(productId)) {
                    listOrderBean.purchase = purchase;
                    orderVerify(listOrderBean, false);
                    isTrue = true;
                }
            }
        }
        return isTrue;
    }

    @Override
    public void onPurchaseError() {
        GCLogger.debug("onPurchaseError ");
        // After this, the next purchase success has to find its order through SharedPreferences.
        mRequestPayData = null;
    }

    @Override
    public void onQuerySuccess(String skuType, List<SkuDetails> skuList) {

        // Only the first SKU returned is bought, and the server order serial is passed along with
        // it to the purchase call.
        if (skuType == "inapp" && !skuList.isEmpty() && skuList.size() > 0) {
            if (mRequestPayData != null) {
                mRequestPayData.skuDetails = skuList.get(0);
                mGoogleBillingUtil.purchaseInApp(mActivity, mRequestPayData.orderSer, mRequestPayData.skuDetails);
            }
        } else if (skuList.isEmpty()) {
            progressDialogUtil.hideProgressDialog();
            GCLogger.debug("onQuerySuccess  The product is empty = " + new Gson().toJson(skuList));
        }

    }

    @Override
    public void onQueryFail(int responseCode) {
        GCLogger.debug("onQueryFail responseCode = " + responseCode);
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
    }

    @Override
    public void onQueryError() {
        GCLogger.debug("onQueryError ");
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
    }

    @Override
    public void onSetupSuccess() {
        GCLogger.debug("onSetupSuccess ");
    }

    @Override
    public void onSetupFail(int responseCode) {
        GCLogger.debug("onSetupFail responseCode=" + responseCode);
        // Clears the request, so any later purchase result must be matched through the stored
        // order.
        mRequestPayData = null;
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
        if (mRequestPayCall != null) {
            mRequestPayCall.call(responseCode, "onSetupFail");
        }
    }

    @Override
    public void onSetupError() {
        GCLogger.debug("onSetupError ");
        mRequestPayData = null;
        if (mRequestPayCall != null) {
            // Reports -4 to the caller.
            mRequestPayCall.call(-4, "onSetupError");
        }
    }

    /**
     * Sends the purchase JSON as the receipt, together with the server order serial. On success,
     * and on server codes 20404 or 20401, the purchase is consumed and its stored order blanked.
     * On any other error both are kept, so queryPurchasesInApp or isPurchases can verify it again
     * later.
     */
    public void orderVerify(RequestPayData requestPayData, boolean isAdd) {

        OrderVerifyPresenter presenter = new OrderVerifyPresenter();
        // Starts from the common parameter map supplied by CommonParameter and adds the payment
        // fields to it.
        Map<String, Object> map = CommonParameter.getInstance().getMap();
        map.put("pay_from", 0);
        map.put("order_id", requestPayData.orderSer);
        map.put("receipt_data", new Gson().toJson(requestPayData.purchase));
        presenter.orderVerify(map, new ResponseCall<BaseBean<Object>>() {
            @Override
            public void call(BaseBean<Object> baseBean) {
                if (progressDialogUtil != null) {
                    progressDialogUtil.hideProgressDialog();
                }
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(0, "success");
                }
                // Consuming lets the same product be bought again; the result arrives in
                // onConsumeSuccess or onConsumeFail.
                mGoogleBillingUtil.consumeAsync(requestPayData.purchase.getPurchaseToken());
                SharedPreferencesUtil.putString(requestPayData.productID, "");
            }

            @Override
            public void error(int code, String massage) {
                if (progressDialogUtil != null) {
                    progressDialogUtil.hideProgressDialog();
                }
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(code, massage);
                }
                if (code == 20404 || code == 20401) {
                    mGoogleBillingUtil.consumeAsync(requestPayData.purchase.getPurchaseToken());
                    SharedPreferencesUtil.putString(requestPayData.productID, "");
                }
                GCLogger.debug("massage = " + massage);
            }
        });
    }

    /**
     * Returns the order that createOrde stored as JSON under the product ID. It returns null when
     * the entry is missing or blank, and orderVerify and isPurchases blank an entry once it is
     * done.
     */
    private RequestPayData getListOrderBean(String productId) {
        RequestPayData listOrderBean = null;
        String value = SharedPreferencesUtil.getString(productId, "");
        if (!TextUtils.isEmpty(value)) {
            listOrderBean = new Gson().fromJson(value, RequestPayData.class);
        } else {
            GCLogger.debug("getListOrderBean null ");
        }
        return listOrderBean;
    }

    @Override
    public void onConsumeSuccess(String purchaseToken) {
        // Only logs; the caller was already told of success in orderVerify.
        GCLogger.debug("onConsumeSuccess purchaseToken = " + purchaseToken);
        if (mRequestPayData == null) {
            return;
        }
    }

    @Override
    public void onConsumeFail(int responseCode) {
        GCLogger.debug("onConsumeFail responseCode = " + responseCode);
        mRequestPayData = null;
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
        if (mRequestPayCall != null) {
            mRequestPayCall.call(responseCode, "onConsumeFail");
        }
    }

    /**
     * 充值
     */
    public void requestPayment(Activity mActivity, RequestPayData mRequestPayData, RequestPayCall mRequestPayCall) {
        if (mRequestPayData == null) {
            ToastUtil.toast(mActivity.getString(R.string.request_data));
            return;
        }
        if (mRequestPayData.gameOrderId == null) {
            ToastUtil.toast(mActivity.getString(R.string.request_data_gameOrderId));
            return;
        }
        if (mRequestPayData.productID == null) {
            ToastUtil.toast(mActivity.getString(R.string.request_data_productID));
            return;
        }
        if (mRequestPayData.productName == null) {
            ToastUtil.toast(mActivity.getString(R.string.request_data_productName));
            return;
        }
        if (mRequestPayData.payNumber == null) {
            ToastUtil.toast(mActivity.getString(R.string.request_data_payNumber));
            return;
        }

        if (mRequestPayData.userArea == null) {
            ToastUtil.toast(mActivity.getString(R.string.request_data_userArea));
            return;
        }

        if (mRequestPayData.userName == null) {
            ToastUtil.toast(mActivity.getString(R.string.request_data_userName));
            return;
        }

        String sess = CommonParameter.getInstance().getSession();
        // An empty session stops the request the same way.
        if (TextUtils.isEmpty(sess)) {
            ToastUtil.toast(mActivity.getString(R.string.request_data_session));
            return;
        }

        init(mActivity);

        this.mActivity = mActivity;
        this.mRequestPayCall = mRequestPayCall;

        progressDialogUtil = new LoadDialogUtil();

        showSelectPaymentDialog(mActivity, mRequestPayData);
    }

    /**
     * 查询未消耗的购买并补单验证
     */
    public void queryPurchasesInApp(Context context) {
        String session = SharedPreferencesUtil.getString("session", "");
        if (TextUtils.isEmpty(session)) {
            return;
        }

        init(context);
        List<Purchase> purchases = mGoogleBillingUtil.queryPurchasesInApp(true);
        if (purchases.isEmpty() || purchases.size() <= 0) {
            return;
        }

        RequestPayData listOrderBean;
        for (Purchase purchase : purchases) {
            listOrderBean = getListOrderBean(purchase.getSku());
            if (listOrderBean == null) {
                mGoogleBillingUtil.consumeAsync(purchase.getPurchaseToken());
            } else {
                listOrderBean.purchase = purchase;
                orderVerify(listOrderBean, false);
                return;
            }
        }
    }

    private void showSelectPaymentDialog(Activity mActivity, RequestPayData mRequestPayData) {
        // Pay type 1 goes straight to store billing. Any other value opens a full-screen page
        // where the player chooses, and that page calls back through the "android" JavaScript
        // object.
        final int payType = CommonParameter.getInstance().getPayType();
        if (payType == 1) {
            progressDialogUtil.showProgressDialog(this.mActivity);
            mRequestPayData.payTheWay = 1;
            createOrde(mActivity, mRequestPayData);
            return;
        }
        commonBaseDialog = CommonBaseDialog.showDialog(mActivity, R.layout.dialog_webview)
                .setOnTouchOutside(false)
                .setDialogLocation(Gravity.CENTER, 0, 0, 0, 0)
                .setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


        WebView webView = (WebView) commonBaseDialog.getView(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBlockNetworkImage(false);
        webView.setWebViewClient(getWebViewClient());
        webView.addJavascriptInterface(new PayJavascriptInterface(mActivity, mRequestPayData), "android");
        Map<String,Object> map = new HashMap<>();
        map.put("productID", mRequestPayData.productID);
        map.put("orderId", mRequestPayData.gameOrderId);
        map.put("userName", mRequestPayData.userName);
        map.put("userArea", mRequestPayData.userArea);
        map.put("payType", CommonParameter.getInstance().getPayType());
        map.put("userId", CommonParameter.getInstance().getUserID());
        map.put("appId", XCKConfigure.getIntance().getAppId());
        map.put("session",  CommonParameter.getInstance().getSession());
        map.put("countryCode", CommonParameter.getInstance().getCountry());
        map.put("platform", "Android");
        String url = CommonParameter.getInstance().getPayView();
        GCLogger.debug(url);
        // The request fields are sent as Base64 of their JSON in the data parameter, and r is the
        // current time in milliseconds, so every load has a distinct URL.
        webView.loadUrl(url+"?data=" + Base64.encodeToString(new Gson().toJson(map).getBytes(), Base64.DEFAULT)+ "&r="+System.currentTimeMillis());
        commonBaseDialog.show();

    }

    /**
     * If an unconsumed purchase of this product already has an order, isPurchases verifies it and
     * no new order is made. Otherwise the server creates an order; on failure the progress dialog
     * is hidden and the code is passed to the caller.
     */
    private void createOrde(Activity mActivity, RequestPayData mRequestPayData) {
        if (isPurchases(mRequestPayData.productID)) {
            return;
        }

        OrderSubmitPresenter presenter = new OrderSubmitPresenter();
        Map<String, Object> map = CommonParameter.getInstance().getMap();
        map.put("game_app_id", XCKConfigure.getIntance().getAppId());
        map.put("product_name", mRequestPayData.productName);
        map.put("product_id", mRequestPayData.productID);
        map.put("product_attr", mRequestPayData.productAttr);
        map.put("product_price", mRequestPayData.productPrice);
        map.put("game_order_id", mRequestPayData.gameOrderId);
        map.put("pay_style", mRequestPayData.payTheWay);
        map.put("pay_number", mRequestPayData.payNumber);
        map.put("user_name", mRequestPayData.userName);
        map.put("user_area", mRequestPayData.userArea);
        map.put("stay_field1", mRequestPayData.stay_field1);
        map.put("stay_field2", mRequestPayData.stay_field2);
        presenter.init(map, new ResponseCall<BaseBean<OrderBean>>() {
            @Override
            public void call(BaseBean<OrderBean> orderBeanBaseBean) {
                mRequestPayData.orderSer = orderBeanBaseBean.getData().order_ser;
                // Saved before billing starts, so onPurchaseSuccess and the recovery pass can find
                // orderSer by product ID even after the in-memory request is lost.
                SharedPreferencesUtil.putString(mRequestPayData.productID, new Gson().toJson(mRequestPayData));
                selectPay(mActivity, mRequestPayData);
            }

            @Override
            public void error(int code, String massage) {
                if (progressDialogUtil != null) {
                    progressDialogUtil.hideProgressDialog();
                }
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(code, massage);
                }
            }
        });
    }

    /**
     * Makes this request the current one for the billing callbacks. payTheWay 0 and 1 both set
     * upayTheWay 1 and skuType "inapp", so the in-app inventory query runs and its result arrives
     * in onQuerySuccess. Any other payTheWay does nothing.
     */
    private void selectPay(Activity mActivity, RequestPayData mRequestPayData) {
        this.mRequestPayData = mRequestPayData;
        switch (mRequestPayData.payTheWay) {
            case 0:
            case 1:
                this.mRequestPayData.upayTheWay = 1;
                this.mRequestPayData.skuType = "inapp";
                if (mRequestPayData.skuType == "inapp") {
                    mGoogleBillingUtil.queryInventoryInApp(mRequestPayData);
                } else if (mRequestPayData.skuType == "subs") {
                    mGoogleBillingUtil.purchaseSubs(mActivity, mRequestPayData.orderSer, mRequestPayData.skuDetails);
                }
                break;
        }

    }

    /**
     * Unregisters the listeners and drops the helper, so the next init builds and registers a new
     * one.
     */
    public void cleanListener() {
        if (mGoogleBillingUtil != null) {
            GoogleBillingUtil.cleanListener();
        }
        mGoogleBillingUtil = null;
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
    }

    /**
     * Ends the billing connection and drops the helper in the same way, so the next init
     * reconnects.
     */
    public void endConnection() {
        if (mGoogleBillingUtil != null) {
            GoogleBillingUtil.endConnection();
        }
        mGoogleBillingUtil = null;
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
    }

    class PayJavascriptInterface {
        RequestPayData requestPayData;
        Activity context;

        public PayJavascriptInterface(Activity context, RequestPayData requestPayData) {
            this.requestPayData = requestPayData;
            this.context = context;
        }

        @JavascriptInterface
        public void ClosePayView() {
            progressDialogUtil.hideProgressDialog();
            commonBaseDialog.dismiss();
        }

        @JavascriptInterface
        public void CallOriginalPay() {
            commonBaseDialog.dismiss();
            if (progressDialogUtil != null) {
                progressDialogUtil.showProgressDialog(context);
            }
            requestPayData.payTheWay = 1;
            createOrde(context, requestPayData);
        }

        @JavascriptInterface
        public void GetOrderParameter(String payType) {
        }
    }

    public WebViewClient getWebViewClient() {
        // A URL starting with the configured return URL ends the web flow: the dialog is dismissed
        // and navigation is stopped.
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                GCLogger.debug("url = " + url);
                if (url.startsWith(CommonParameter.getInstance().getReturnUrl())) {
                    if (url.contains("amount")) {
                        progressDialogUtil.hideProgressDialog();
                        // Example: a URL ending in "amount=9.99" gives the value "amount=9.99", 11
                        // characters against 7 for "amount=", so 9.99 is parsed and logged with
                        // type 21, unscaled. Everything after "amount=" is parsed as the number,
                        // so it must be the last parameter.
                        String value = url.substring(url.indexOf("amount="), url.length());
                        if (value.length() > "amount=".length()) {
                            double amount = Double.parseDouble(value.substring(value.indexOf("=") + 1, value.length()));
                            faceBookPurchase(amount, 21);
                            if (mRequestPayCall != null) {
                                mRequestPayCall.call(0, "success");
                            }
                        }
                    } else if (url.contains("OrderId")) {
                        // The order ID is everything after "OrderId="; its price is fetched from
                        // the server before success is reported.
                        String value = url.substring(url.indexOf("OrderId="), url.length());
                        GCLogger.debug(value);
                        if (value.length() > "OrderId=".length()) {
                            String orderId = value.substring(value.indexOf("=") + 1, value.length());
                            GCLogger.debug(orderId);
                            getCodaPayOrderPrice(orderId);
                        }
                    }
                    commonBaseDialog.dismiss();
                    return true;
                }

                try {
                    // This deep-link scheme is handed to an external app through ACTION_VIEW. If
                    // startActivity throws, for example because no app handles it, the error is
                    // logged and the page does not navigate.
                    if (url.startsWith("gojek://gopay/merchanttransfer")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mActivity.startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    GCLogger.debug("" + e.getMessage());
                    return true;
                }
                // Any other URL is loaded in the same WebView.
                view.loadUrl(url);

                return super.shouldOverrideUrlLoading(view, url);
            }
        };
    }


    /**
     * payType 21 and 22 mark amounts from the web return URL and from getCodaPayOrderPrice; these
     * are used as is and labelled "other". Any other type is labelled "google" and divided by 100,
     * so 499 becomes 4.99. The amount goes to AdjustConfigUtil, UGameUtil and the Facebook logger,
     * the last in USD.
     */
    private void faceBookPurchase(double productPrice , int payType){
        String dollar;

        if (payType == 21 ||payType == 22) {
            dollar = "other";
        } else {
            // Google prices arrive in cents
            dollar = "google";
            productPrice = productPrice/100;
        }

        AdjustConfigUtil.getInstance().pay(productPrice, dollar);
        UGameUtil.getInstance().pay(payType,1.0,productPrice);

        //打点
        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity);
        // new BigDecimal(double) keeps the double's exact binary value, so 4.99 becomes a long
        // decimal very close to 4.99.
        BigDecimal bigDecimal = new BigDecimal(productPrice);
        Currency currency = Currency.getInstance("USD");
        logger.logPurchase(bigDecimal, currency);
    }

    /**
     * Used when a web payment returns only an order ID: it shows progress, asks the server for the
     * order's price and logs it with type 22. Success is reported to the caller even when no price
     * data comes back, and errors pass their code and message on.
     */
    private void getCodaPayOrderPrice(String orderId) {
        progressDialogUtil.showProgressDialog(mActivity);
        OrderPricePresenter presenter = new OrderPricePresenter();
        Map<String, Object> map = CommonParameter.getInstance().getMap();
        map.put("order_id",orderId);
        presenter.getPrice(map, new ResponseCall<BaseBean<PriceBean>>() {
            @Override
            public void call(BaseBean<PriceBean> priceBeanBaseBean) {
                if (priceBeanBaseBean.getData() != null) {
                    faceBookPurchase(priceBeanBaseBean.getData().product_price, 22);
                }
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(0, "success");
                }

                progressDialogUtil.hideProgressDialog();
            }

            @Override
            public void error(int code, String massage) {
                if (mRequestPayCall != null) {
                    mRequestPayCall.call(code, massage);
                }
                GCLogger.debug(massage);
                progressDialogUtil.hideProgressDialog();
            }
        });
    }


}
