/*
 * Drives the in-app payment flow end to end under Robolectric. A guest logs in against the server
 * harness, and the engine's Accessor.Pay starts a payment. The test then plays the store's side
 * through PaidPurchases and GoogleBillingUtil.onPurchasesUpdated, or the web pay page's side
 * through its JavaScript interface and WebViewClient. Results are read back from Robolectric's
 * captured logs, toasts and dialogs, and asynchronous steps are awaited with AppHarness.idleUntil.
 * A started Google Play payment leaves its order in AppHarness.prefs() as RequestPayData JSON
 * under the product id, and later steps read and empty that entry.
 */
package com.lantetia.tirisfirebasesdk.module.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.PaidPurchases;
import com.android.billingclient.api.Purchase;
import com.dorterix.dragoncity.AppHarness;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.bean.UserBean;
import com.lantetia.tirisfirebasesdk.module.login.presenter.LoginPresenter;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.pay.adapter.PayCmentAdapter;
import com.lantetia.tirisfirebasesdk.module.pay.bean.PayCmentBean;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import com.lantetia.tirisfirebasesdk.module.pay.utils.GoogleBillingUtil;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.PayRequest;
import com.pellalix.channelagent.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Payment through MainAgent.Pay on the SDK server replacement and the unpaid store; restore; the payment list. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * Product that the engine's amount 9 resolves to: after pay(9) the pending order is found
     * under this key. Amount 49 leads to the .30 product, and amount 7 to no product at all.
     */
    private static final String SKU = "com.dorterix.dragoncity.6";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        // The billing connection and the owned purchases are reset before startGame, so a client
        // or receipt left by one test cannot reach the next; the owned() counts below assume an
        // empty store.
        GoogleBillingUtil.endConnection();
        PaidPurchases.clear();
        activity = AppHarness.startGame();
    }

    @Test
    public void aPurchaseIsVerifiedConsumedAndCountedOnlyOnceTheBuyerPays() throws Exception {
        login();
        pay(9);
        // There is still no outcome: the store logs that there is no payment method, so the
        // purchase waits for the buyer.
        assertNull(outcome());
        RequestPayData order = new Gson().fromJson(AppHarness.prefs().getString(SKU, ""), RequestPayData.class);
        assertTrue(order.orderSer.startsWith("S"));
        assertTrue(logs("BillingClient").contains("no payment method"));

        paid(PaidPurchases.own(SKU, "token-1"));
        // Waiting on both conditions matters, because the outcome is logged and the purchase is
        // consumed in separate steps; consuming brings the owned count back to zero.
        AppHarness.idleUntil(() -> outcome() != null && PaidPurchases.owned() == 0);
        assertEquals("支付成功：success", outcome());
        // The stored order is overwritten with an empty string rather than removed; with the null
        // default, a removed key would fail this check.
        assertEquals("", AppHarness.prefs().getString(SKU, null));
        // Amount 9 is reported as 0.99 USD revenue, and each analytics log is checked for that
        // price.
        assertTrue(logs("Adjust").contains("trackEvent YOUR_GOOGLE_TOKEN revenue 0.99 USD"));
        assertTrue(logs("UMGameAgent").contains("pay 0.99 1.0 1"));
        assertTrue(logs("AppEventsLogger").contains("logPurchase 0.99 USD"));
    }

    @Test
    public void aMissingFieldOrSessionStopsThePaymentWithItsToast() throws Exception {
        // Full data still fails first on the session, since no login has happened yet in this
        // test.
        payWith(full());
        assertEquals(activity.getString(R.string.request_data_session), ShadowToast.getTextOfLatestToast());
        login();
        payWith(null);
        assertEquals(activity.getString(R.string.request_data), ShadowToast.getTextOfLatestToast());
        // productPrice is not in this list, so its absence is not checked here.
        for (String field : Arrays.asList("gameOrderId", "productID", "productName", "payNumber", "userArea", "userName")) {
            RequestPayData data = full();
            // Setting null through reflection needs these fields to be public and of reference
            // type, so payNumber holds a boxed number, not an int.
            RequestPayData.class.getField(field).set(data, null);
            payWith(data);
            // Each field's toast text is the string resource named request_data_ plus the field
            // name.
            int text = R.string.class.getField("request_data_" + field).getInt(null);
            assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected requests left a progress dialog open or stored an order.
        assertFalse(progressShowing() || AppHarness.prefs().contains(SKU));

        // Amount 7 has no product, so the request arrives with productID unset and is stopped by
        // the same check as above.
        pay(7);
        assertEquals(activity.getString(R.string.request_data_productID), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aServerErrorOrAnUnknownSkuEndsThePayment() throws Exception {
        // A session the server rejects gives code 10001, and the code and message are joined into
        // one failure outcome.
        CommonParameter.getInstance().setSession("not-a-session");
        CommonParameter.getInstance().setUserID("100001");
        pay(9);
        assertEquals("支付失败：10001session invalid", outcome());

        login();
        RequestPayData data = full();
        data.productID = "com.dorterix.dragoncity.unknown";
        List<Integer> codes = new ArrayList<>();
        // PayUtil is called directly so the callback codes can be collected; an unknown product
        // must end the flow without calling back at all.
        PayUtil.getInstance().requestPayment(activity, data, (code, log) -> codes.add(code));
        AppHarness.idleUntil(() -> !progressShowing());
        // The store query returns zero products for the unknown id, and the payment stops there.
        assertTrue(logs("BillingClient").contains("[com.dorterix.dragoncity.unknown]: 0 found"));
        assertEquals(Collections.emptyList(), codes);
    }

    @Test
    public void aReceiptForAnotherProductIsKeptButAnAlreadyVerifiedOneIsConsumed() throws Exception {
        login();
        pay(9);
        paid(PaidPurchases.own("com.dorterix.dragoncity.30", "token-other"));
        AppHarness.idleUntil(() -> outcome() != null);
        // A receipt whose product differs from the stored order fails with 20402 and is not
        // consumed, so one purchase stays owned.
        assertEquals("支付失败：20402receipt is for another product", outcome());
        assertEquals(1, PaidPurchases.owned());

        paid(PaidPurchases.own(SKU, "token-1"));
        // outcome() is not null here because the 20402 failure is already logged, so startsWith
        // never meets null while waiting.
        AppHarness.idleUntil(() -> outcome().startsWith("支付成功"));
        paid(PaidPurchases.own(SKU, "token-2"));
        // A second receipt for the already verified order gets 20401 but is still consumed; the
        // one owned purchase left is the other product's receipt from above.
        AppHarness.idleUntil(() -> outcome().startsWith("支付失败：20401") && PaidPurchases.owned() == 1);
    }

    @Test
    public void restoreVerifiesAStoredOrdersPurchaseAndConsumesOneWithoutAnOrder() throws Exception {
        login();
        pay(9);
        // These purchases are owned without any onPurchasesUpdated call, so restore has to find
        // them by querying.
        PaidPurchases.own("com.dorterix.dragoncity.30", "token-no-order");
        PaidPurchases.own(SKU, "token-stored");
        PayUtil.getInstance().queryPurchasesInApp(activity);
        // Both purchases end up consumed. The one matching the stored order is verified, which
        // empties its entry, and the one with no order is consumed directly, as the log checked
        // below shows.
        AppHarness.idleUntil(() -> PaidPurchases.owned() == 0 && AppHarness.prefs().getString(SKU, "").isEmpty());
        assertTrue(logs("BillingClient").contains("consume token-no-order: 0"));
    }

    @Test
    public void theWebPayViewClosesOrReportsAnAmount() throws Exception {
        login();
        // pay_type 2 in the preferences sends the payment to the web pay view instead of straight
        // to Google Play.
        AppHarness.prefs().edit().putInt("pay_type", 2).commit();
        pay(49);
        WebView page = payPage();
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url.startsWith(AppHarness.SERVER.baseUrl() + "payview?data="));
        // The payload is the Base64 text between the first '=' and '&r=', so this slice relies on
        // the base URL having no '=' of its own.
        String data = new String(Base64.decode(url.substring(url.indexOf("=") + 1, url.indexOf("&r=")), Base64.DEFAULT));
        assertTrue(data.contains("\"productID\":\"com.dorterix.dragoncity.30\""));
        js(page, "ClosePayView");
        assertNull(payPage());

        pay(49);
        page = payPage();
        // Returning true means the client takes over the return URL; the amount parameter, 4.99
        // for amount 49, is what gets reported.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, returnUrl() + "?amount=4.99"));
        assertEquals("支付成功：success", outcome());
        assertNull(payPage());
        assertTrue(logs("Adjust").contains("trackEvent YOUR_OTHER_TOKEN revenue 4.99 USD"));
        assertTrue(logs("UMGameAgent").contains("pay 4.99 1.0 21"));
    }

    @Test
    public void theWebPayViewFallsBackToGooglePlayOrReportsARealOrdersPrice() throws Exception {
        login();
        AppHarness.prefs().edit().putInt("pay_type", 2).commit();
        pay(49);
        // CallOriginalPay falls back to Google Play, which stores a pending order under the .30
        // product, just as pay(9) does for SKU.
        js(payPage(), "CallOriginalPay");
        AppHarness.idleUntil(() -> AppHarness.prefs().contains("com.dorterix.dragoncity.30") && !progressShowing());
        String orderSer = new Gson().fromJson(AppHarness.prefs().getString("com.dorterix.dragoncity.30", ""),
                RequestPayData.class).orderSer;
        assertNull(outcome());

        pay(49);
        WebView page = payPage();
        // Returning with the stored order's orderSer lets the flow verify a real order, and the
        // price reported below comes from that order.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, returnUrl() + "?OrderId=" + orderSer);
        AppHarness.idleUntil(() -> outcome() != null);
        assertEquals("支付成功：success", outcome());
        assertTrue(logs("AppEventsLogger").contains("logPurchase 4.99 USD"));
        assertTrue(logs("UMGameAgent").contains("pay 4.99 1.0 22"));
    }

    @Test
    public void payCmentAdapterBindsEachRowsIconAndName() {
        ArrayList<PayCmentBean> rows = new ArrayList<>(Arrays.asList(
                new PayCmentBean(android.R.drawable.ic_menu_add, "GOOGLE_PLAY"),
                new PayCmentBean(android.R.drawable.ic_menu_call, "CIMB_BANK")));
        PayCmentAdapter adapter = new PayCmentAdapter(rows);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        for (int i = 0; i < rows.size(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            android.view.View row = adapter.getView(i, null, list);
            // The shown name is not the bean's raw name: underscores become spaces and the bank
            // row's case changes, so these expected strings pin that mapping.
            assertEquals(i == 0 ? "GOOGLE PLAY" : "CIMB bank", ((TextView) row.findViewById(R.id.name)).getText().toString());
            assertEquals(rows.get(i).ico, shadowOf(((android.widget.ImageView) row.findViewById(R.id.icon))
                    .getDrawable()).getCreatedFromResId());
        }
    }

    /** A guest's login made with the server directly, stored as the login flow stores it. */
    private static void login() {
        String uid = "guest-test";
        // The current time is part of the encoded text, so each run gets a different token.
        String token = java.util.Base64.getUrlEncoder().encodeToString((uid + ":" + System.currentTimeMillis()).getBytes());
        // A one-element array lets the anonymous callback hand the user back to this method.
        UserBean[] user = new UserBean[1];
        LoginPresenter presenter = new LoginPresenter();
        presenter.setResponseCall(new ResponseCall<BaseBean<UserBean>>() {
            @Override
            public void call(BaseBean<UserBean> bean) {
                user[0] = bean.getData();
            }

            @Override
            public void error(int code, String msg) {
                throw new AssertionError(code + msg);
            }
        });
        presenter.login("p", "a", token, uid, "ad", "Guest", "", "", "1.0.0");
        AppHarness.idleUntil(() -> user[0] != null);
        // The session and user id go both to CommonParameter and to the preferences; the
        // server-error test shows that setting CommonParameter alone is enough for a payment to
        // reach the server.
        CommonParameter.getInstance().setSession(user[0].session);
        CommonParameter.getInstance().setUserID(user[0].user_data_id);
        AppHarness.prefs().edit().putString("session", user[0].session).putString("userID", user[0].user_data_id).commit();
    }

    /** The engine's call: user info, then MainAgent.Pay; waits for the progress dialog to go. */
    private static void pay(int amount) {
        UserInfo info = new UserInfo();
        info.SetRoleName("Hero");
        info.SetZoneName("Zone1");
        // User info is given before Pay, and its role and zone match the userName and userArea
        // that full() sets.
        Accessor.Singleton().OnUserInfoGet(info);
        PayRequest request = new PayRequest();
        request.SetCurrencyAmount(amount);
        // nanoTime gives each call a new game order id.
        request.SetOrderId("G" + System.nanoTime());
        Accessor.Singleton().Pay(request);
        // The wait condition also holds when a check stops the payment before any progress dialog
        // is shown.
        AppHarness.idleUntil(() -> !progressShowing());
    }

    private void payWith(RequestPayData data) {
        // The callback is ignored; callers read the toast instead.
        PayUtil.getInstance().requestPayment(activity, data, (code, log) -> { });
    }

    private static RequestPayData full() {
        RequestPayData data = new RequestPayData();
        data.gameOrderId = "G1";
        data.payNumber = 1;
        data.productPrice = 99;
        data.productID = SKU;
        data.productName = "60钻石";
        data.userName = "Hero";
        data.userArea = "Zone1";
        return data;
    }

    /** The buyer paid: the store hands the purchase to the listener GoogleBillingUtil registered. */
    private static void paid(Purchase purchase) {
        // Response code 0 is the billing client's OK code, so the listener treats the list as
        // completed purchases.
        GoogleBillingUtil.getInstance().onPurchasesUpdated(0, Collections.singletonList(purchase));
    }

    private static void js(WebView page, String name) throws Exception {
        // The page's interface is registered under the name "android", and the named no-argument
        // method is called as the page's script would call it.
        Object js = shadowOf(page).getJavascriptInterface("android");
        Method method = js.getClass().getMethod(name);
        method.setAccessible(true);
        method.invoke(js);
    }

    private static String returnUrl() {
        return AppHarness.prefs().getString("return_url", "");
    }

    /** MainAgent's log of the last RequestPayCall outcome, or null. */
    private static String outcome() {
        String last = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("pellalix")) {
            // The last message starting with 支付 wins, so an older outcome stays visible until a
            // newer one is logged; with no such message the result is null.
            last = item.msg.startsWith("支付") ? item.msg : last;
        }
        return last;
    }

    private static String logs(String tag) {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Messages are joined one per line so contains() can find text inside any single
            // message.
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    private static boolean progressShowing() {
        // The shown-dialogs list also keeps dialogs that were dismissed, so isShowing picks out
        // the ones still open.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static WebView payPage() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The pay page is found by its R.id.webView, and the result is null once its dialog is
            // gone.
            if (d.isShowing() && d.findViewById(R.id.webView) != null) {
                return (WebView) d.findViewById(R.id.webView);
            }
        }
        return null;
    }
}
