/*
 * Runs the payment steps and reports what followed. run counts the pay-call outcomes already
 * logged and performs the step; finish then waits for the progress dialog to go and prints new
 * store and analytics log lines, changed stored orders, and the pay page's URL and decoded data.
 * It also says when no new outcome was logged. The maps logsShown and ordersShown keep, across
 * steps, how far each tag's log was printed and the last order value printed per key, so each
 * report shows only what is new. paylist reports without finish, and web calls finish only when a
 * pay page was open.
 */
package com.dorterix.dragoncity.example;

import static com.dorterix.dragoncity.example.EngineExample.say;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.pay.adapter.PayCmentAdapter;
import com.lantetia.tirisfirebasesdk.module.pay.bean.OrderBean;
import com.lantetia.tirisfirebasesdk.module.pay.bean.PayCmentBean;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import com.lantetia.tirisfirebasesdk.module.pay.presenter.OrderSubmitPresenter;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.PayRequest;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The example's payment steps (see EngineExample): pay=AMOUNT[:ORDER_ID] (Accessor.Pay; ORDER_ID "-"
 * leaves the game order id out), paysku=PRODUCT_ID (PayUtil.requestPayment with the data MainAgent
 * would give, for a product it has no amount for), restore (PayUtil.queryPurchasesInApp),
 * paylist[=NAME+NAME...] (PayCmentAdapter rows in a ListView), and on pay_type 2's open pay page:
 * web=close, web=original, web=amount:N, web=order (the return URL with a real order's OrderId).
 */
final class PaySteps {
    private PaySteps() {}

    /**
     * finish scans only these tags: every BillingClient and AppEventsLogger line is printed, but
     * for the others only lines starting with "trackEvent " or "pay ".
     */
    private static final String[] TAGS = {"BillingClient", "Adjust", "UMGameAgent", "AppEventsLogger"};
    private static final Map<String, Integer> logsShown = new HashMap<>();
    private static final Map<String, String> ordersShown = new HashMap<>();

    /** Runs the step and returns true, or returns false when the step is not one of these. */
    static boolean run(MainActivity activity, String step, String arg) throws Exception {
        // Counted before the step so that finish can tell whether the step added an outcome.
        int outcomes = outcomes();
        switch (step) {
            case "pay": {
                String[] a = arg.split(":", 2);
                PayRequest request = new PayRequest();
                request.SetCurrencyAmount(Integer.parseInt(a[0]));
                request.SetCurrencyName("diamonds");
                // pay=100 uses a fresh order id of G plus the current time, pay=100:X uses X, and
                // pay=100:- sends null.
                request.SetOrderId(a.length < 2 ? "G" + System.currentTimeMillis() : "-".equals(a[1]) ? null : a[1]);
                Accessor.Singleton().Pay(request);
                break;
            }
            case "paysku": {
                // Gson's fromJson parses leniently, so the unquoted keys are read; the order,
                // price and user fields are fixed, and the product fields are set from the arg
                // afterwards.
                RequestPayData data = new Gson().fromJson("{gameOrderId:G1,payNumber:1,productPrice:99,"
                        + "userName:Hero,userArea:Zone1}", RequestPayData.class);
                data.productID = arg;
                data.productName = arg;
                PayUtil.getInstance().requestPayment(activity, data, (code, log) -> say("RequestPayCall(" + code + ", " + log + ")"));
                break;
            }
            case "restore":
                PayUtil.getInstance().queryPurchasesInApp(activity);
                // A condition that is never true turns idle into a plain 1.5 s pump of the main
                // looper, so the query's replies can arrive.
                idle(() -> false, 1500);
                break;
            case "paylist":
                payList(activity, arg.isEmpty() ? "GOOGLE_PLAY+MASTER_CARD+CIMB_BANK+PERMATA_BANK" : arg);
                return true;
            case "web":
                if (web(arg)) {
                    // finish gets the outcome count from before the step, so an outcome caused by
                    // the page's action is seen as new.
                    finish(activity, outcomes);
                    say(payPage() == null ? "pay page closed" : "pay page still open");
                }
                return true;
            default:
                return false;
        }
        finish(activity, outcomes);
        return true;
    }

    /** Acts on the open pay page as its web page would; false when no page is open. */
    private static boolean web(String arg) throws Exception {
        WebView page = payPage();
        if (page == null) {
            say("no pay page is open (pay first, with -DpayType=2)");
            return false;
        }
        // The object the pay page registered as its JavaScript interface under the name android.
        Object js = shadowOf(page).getJavascriptInterface("android");
        String returnUrl = CommonParameter.getInstance().getReturnUrl();
        if (arg.equals("close") || arg.equals("original")) {
            // The interface's class is known only at run time, so its method is looked up by name;
            // setAccessible also covers a class that is not public.
            Method method = js.getClass().getMethod(arg.equals("close") ? "ClosePayView" : "CallOriginalPay");
            method.setAccessible(true);
            method.invoke(js);
            return true;
        }
        if (arg.startsWith("amount:")) {
            // web=amount:500 gives the return URL followed by ?amount=500.
            returnUrl += "?amount=" + arg.substring("amount:".length());
        } else if (arg.equals("order")) {
            // The page makes its order with the server for the payment it was given.
            Field field = js.getClass().getDeclaredField("requestPayData");
            field.setAccessible(true);
            RequestPayData data = (RequestPayData) field.get(js);
            Map<String, Object> map = CommonParameter.getInstance().getMap();
            map.put("product_id", data.productID);
            map.put("product_name", data.productName);
            map.put("product_price", data.productPrice);
            map.put("game_order_id", data.gameOrderId);
            map.put("pay_style", 2);
            // A one-slot array lets the callback hand back its result: null means still waiting,
            // and error stores an empty string so the wait ends as well.
            String[] orderSer = new String[1];
            new OrderSubmitPresenter().init(map, new ResponseCall<BaseBean<OrderBean>>() {
                @Override
                public void call(BaseBean<OrderBean> bean) {
                    orderSer[0] = bean.getData().order_ser;
                }

                @Override
                public void error(int code, String msg) {
                    orderSer[0] = "";
                    say("order/submit failed: " + code + " " + msg);
                }
            });
            // Waits up to 10 s for either callback; if neither comes, the slot is still null and
            // the URL ends in OrderId=null.
            idle(() -> orderSer[0] != null, 10_000);
            say("the page's order " + orderSer[0] + " (" + data.productPrice + " cents)");
            returnUrl += "?OrderId=" + orderSer[0];
        } else {
            throw new IllegalArgumentException("web=close|original|amount:N|order");
        }
        say("pay page goes to " + returnUrl);
        // The return URL goes to the page's WebViewClient as a navigation would, so the SDK's URL
        // handling reacts as if the page had gone there.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, returnUrl);
        return true;
    }

    private static void payList(MainActivity activity, String names) {
        ArrayList<PayCmentBean> rows = new ArrayList<>();
        // Icons cycle by row index through the four built-in ones, so a fifth row gets ic_menu_add
        // again.
        int[] icons = {android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_agenda,
                android.R.drawable.ic_menu_call, android.R.drawable.ic_menu_camera};
        for (String name : names.split("\\+")) {
            rows.add(new PayCmentBean(icons[rows.size() % icons.length], name));
        }
        ListView list = new ListView(activity);
        list.setAdapter(new PayCmentAdapter(rows));
        // Measuring and laying out at 480x1600 makes the ListView create its child rows, which are
        // then read through getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // getCreatedFromResId gives the resource id the drawable was loaded from; it is turned
            // back into its entry name below.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
            say("row " + i + " (" + rows.get(i).name + "): name \"" + ((TextView) row.findViewById(R.id.name)).getText()
                    + "\", icon " + activity.getResources().getResourceEntryName(icon));
        }
    }

    /** Waits for the progress dialog to go, then tells what the store, analytics, pay page and pay call did. */
    private static void finish(MainActivity activity, int outcomesBefore) {
        boolean progress = progressShowing();
        // Waits up to 10 s for the progress dialog to close, then pumps 300 ms more so results
        // posted after it still arrive before the report.
        idle(() -> !progressShowing(), 10_000);
        idle(() -> false, 300);
        if (progress) {
            say("progress dialog " + (progressShowing() ? "still shown" : "hidden"));
        }
        for (String tag : TAGS) {
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
            // Starts at the index the last report left for this tag, and stores the end index
            // afterwards.
            int i = logsShown.getOrDefault(tag, 0);
            for (; i < logs.size(); i++) {
                String msg = logs.get(i).msg;
                if (tag.equals("BillingClient") || tag.equals("AppEventsLogger") || msg.matches("(trackEvent|pay) .*")) {
                    say(tag + ": " + msg);
                }
            }
            logsShown.put(tag, i);
        }
        // The orders PayUtil keeps under their product ids, when they changed.
        for (Map.Entry<String, ?> e : activity.getSharedPreferences("tiris_sdk", 0).getAll().entrySet()) {
            String value = String.valueOf(e.getValue());
            // Map.put returns the previous value, so an unchanged value is skipped and a new or
            // first-seen one is printed; only keys starting with "com." are read as orders.
            if (e.getKey().startsWith("com.") && !value.equals(ordersShown.put(e.getKey(), value))) {
                // Gson gives null for an empty value or the text "null", which prints as cleared.
                RequestPayData d = new Gson().fromJson(value, RequestPayData.class);
                say("stored order for " + e.getKey() + ": " + (d == null ? "cleared" : "order_ser " + d.orderSer + ", price " + d.productPrice));
            }
        }
        WebView page = payPage();
        if (page != null) {
            String url = shadowOf(page).getLastLoadedUrl();
            say("pay page loads " + url.replace("\n", "\\n"));
            // The text between data= and &r= in the URL is Base64, decoded with default flags and
            // printed as a string.
            say("pay page data " + new String(Base64.decode(url.substring(url.indexOf("data=") + 5, url.indexOf("&r=")), 0)));
        }
        if (outcomes() == outcomesBefore) {
            say("RequestPayCall: not called" + (page == null ? "" : " (pay page open)"));
        }
    }

    /** How many outcomes of RequestPayCall MainAgent has logged. */
    private static int outcomes() {
        // Counts the pellalix log lines whose message matches the outcome pattern.
        return (int) ShadowLog.getLogsForTag("pellalix").stream().filter(l -> l.msg.matches("支付(成功|失败).*")).count();
    }

    private static boolean progressShowing() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    private static WebView payPage() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The first showing dialog that has a WebView at R.id.webView is taken as the pay
            // page.
            if (d.isShowing() && d.findViewById(R.id.webView) instanceof WebView) {
                return (WebView) d.findViewById(R.id.webView);
            }
        }
        return null;
    }

    private static void idle(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each pump, so a condition that already holds returns at
        // once; an interrupt during the sleep becomes an unchecked exception.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
