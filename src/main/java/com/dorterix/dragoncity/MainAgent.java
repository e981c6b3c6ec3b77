/*
 * Connects the game's channel layer to an external login and payment SDK. onCreate registers a
 * login listener. On success that listener forwards the user id and session to the shared
 * Accessor. Login only opens the SDK's chooser, so the listener must be registered first.
 * OnUserInfoGet stores the player info that Pay reads later. Pay turns the request's currency
 * amount into a price, a product id and a display name through three fixed tables, then sends the
 * order on the UI thread.
 */
package com.dorterix.dragoncity;

import android.os.Bundle;

import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.PayRequest;
import com.pellalix.channelagent.UserInfo;
import com.pellalix.utility.Debugger;
import com.lantetia.tirisfirebasesdk.module.login.utils.SelectLoginUtil;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.RequestPayCall;
import com.lantetia.tirisfirebasesdk.module.pay.bean.RequestPayData;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;

public class MainAgent extends Accessor {

    /**
     * Set by OnUserInfoGet. Pay reads the role and zone names from it, so user info has to be
     * delivered before a payment is made.
     */
    private UserInfo userInfo;
    /**
     * When false, clogd drops every debug message.
     */
    private boolean islog = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK reports login results to this listener. Login depends on it, because Login only
        // opens the chooser and handles no result itself.
        SelectLoginUtil.getInstance().setOnLoginCall(new SelectLoginUtil.onLoginCallListener() {
            @Override
            public void success(String userId, String session) {
                //登陆后返回
                LoginData data = new LoginData();
                data.SetAccountId(userId);
                data.SetToken(session);
                clogd("userId: " + userId + "\n"
                        + "session：" + session);
                // Passes the SDK's user id and session to the shared Accessor as the account id
                // and token.
                Accessor.Singleton().LoginCallBack(data);
                clogd("登陆成功");
            }

            @Override
            public void error() {
                // A failure is only logged, and nothing is sent to the Accessor.
                clogd("登陆失败");
                //登陆失败回调
            }
        });
    }

    @Override
    public String AgentId() {
        return "dn6";
    }

    @Override
    public boolean SDKHasUpdateVoid() {
        return false;
    }

    @Override
    public void Init() {
    }

    @Override
    public void Login() {
        //调用登陆接口
        clogd("开始登陆");
        // Opens the SDK's login-method chooser on the main activity. The result comes back to the
        // listener registered in onCreate.
        SelectLoginUtil.getInstance().showSelectLoginTheWay(MainActivity.Get());
    }

    @Override
    public void Logout() {
        SelectLoginUtil.getInstance().logout(MainActivity.Get());
    }

    @Override
    public void OnUserInfoGet(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void Charge(String productId, String orderId, int extra) {
    }

    @Override
    protected boolean onExitPressed() {
        // Asks the shared Accessor to exit before the base handling decides the return value.
        Accessor.Singleton().doExit();
        return super.onExitPressed();
    }


    @Override
    public void Pay(final PayRequest request) {
        // payData is filled on the calling thread and then captured by the Runnable below.
        RequestPayData payData = new RequestPayData();
        int money = request.GetCurrencyAmount();
        // Example: a currency amount of 99 gives productId com.dorterix.dragoncity.60, price 999
        // and name 600钻石.
        String productId = getProductId(money);
        //订单号
        payData.gameOrderId = request.GetOrderId();
        //购买数量
        payData.payNumber = 1;
        //商品价格
        payData.productPrice = getMoney(money);
        clogd("商品价格：" + request.GetCurrencyAmount());
        clogd("GetMoneyAmount...." + request.GetMoneyAmount());
        //商品属性
        payData.productAttr = request.GetCurrencyName();
        //商品Id
        payData.productID = productId;
        //商品名字
        payData.productName = getProductName(productId);
        //用户名字
        payData.userName = userInfo.GetRoleName();
        //用户区域
        payData.userArea = userInfo.GetZoneName();
        clogd("\nOrderId: "+request.GetOrderId()+"\n"
                +"productPrice: "+getMoney(money)+"\n"
                +"productName: "+getProductName(productId)+"\n"
                +"productID: "+getProductId(money)+"\n"
                +"productAttr: "+request.GetCurrencyName()+"\n"
                +"userName: "+userInfo.GetRoleName()+"\n"
                +"userArea: "+userInfo.GetZoneName()+"\n"
        );
        // The payment call is posted to the activity's UI thread, so Pay returns before the SDK
        // responds.
        MainActivity.Get().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                //支付请求
                PayUtil.getInstance().requestPayment(MainActivity.Get(), payData, new RequestPayCall() {
                    @Override
                    public void call(int code, String errorLog) {
                        // Code 0 counts as success. Every outcome is only logged, and nothing is
                        // reported back to the Accessor.
                        if (code == 0) {
                            clogd("支付成功：" + errorLog);
                        } else {
                            clogd("支付失败：" + code + errorLog);
                        }
                    }
                });
            }
        });

    }

    private String getProductName(String id){
        // String.valueOf turns a null id into the text "null". The switch then reaches default
        // instead of throwing, as a switch on a null String would.
        switch (String.valueOf(id)){
            case "com.dorterix.dragoncity.6":
                id = "60钻石";
                break;
            case "com.dorterix.dragoncity.30":
                id = "300钻石";
                break;
            case "com.dorterix.dragoncity.60":
                id = "600钻石";
                break;
            case "com.dorterix.dragoncity.98":
                id = "980钻石";
                break;
            case "com.dorterix.dragoncity.198":
                id = "1980钻石";
                break;
            case "com.dorterix.dragoncity.328":
                id = "3280钻石";
                break;
            case "com.dorterix.dragoncity.488":
                id = "4880钻石";
                break;
            case "com.dorterix.dragoncity.648":
                id = "6480钻石";
                break;
            case "com.dorterix.dragoncity.card.48":
                id = "月卡";
                break;
            case "com.dorterix.dragoncity.card.120":
                id = "终身卡";
                break;
            // Ids not in the table, including the null id produced by an unknown amount, give a
            // null name.
            default:
                id = null;
                break;
            }
            return id;
    }
    private void clogd(String s){
        if (islog){
            Debugger.LogD(s);
        }
    }
    /**
     * Maps the currency amount to the price sent to the SDK. Any amount not listed becomes 9999;
     * for example, 50 gives 9999.
     */
    private int getMoney(int m){
        switch (m){
            case 9:
                m = 99;
                break;
            case 49:
                m = 499;
                break;
            case 99:
                m = 999;
                break;
            case 149:
                m = 1499;
                break;
            case 329:
                m = 3299;
                break;
            case 488:
                m = 499;
                break;
            case 549:
                m = 5499;
                break;
            case 699:
                m = 6999;
                break;
            case 999:
                m = 9999;
                break;
            case 1280:
                m = 1999;
                break;
            default:
                m = 9999;
                break;
        }
        return m;
    }
    /**
     * Uses the same keys as getMoney, but an unlisted amount leaves id null. An unknown amount
     * therefore sends a null product id and a null name.
     */
    private String getProductId(int m){
        String id = null;
        switch (m){
            case 9:
                id = "com.dorterix.dragoncity.6";
                break;
            case 49:
                id = "com.dorterix.dragoncity.30";
                break;
            case 99:
                id = "com.dorterix.dragoncity.60";
                break;
            case 149:
                id = "com.dorterix.dragoncity.98";
                break;
            case 329:
                id = "com.dorterix.dragoncity.198";
                break;
            case 488:
                id = "com.dorterix.dragoncity.card.48";
                break;
            case 549:
                id = "com.dorterix.dragoncity.328";
                break;
            case 699:
                id = "com.dorterix.dragoncity.488";
                break;
            case 999:
                id = "com.dorterix.dragoncity.648";
                break;
            case 1280:
                id = "com.dorterix.dragoncity.card.120";
                break;
        }
        return id;
    }
}
