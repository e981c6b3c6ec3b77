package com.lantetia.tirisfirebasesdk.module.config;

public class Api {
    // The system properties sdk.host and sdk.host.release point these at another server.
    public static String HOST = System.getProperty("sdk.host", "http://203.0.113.52/api/v1/");
    public static String HOST_RELEASE = System.getProperty("sdk.host.release", "http://sdk.sample-games.example/api/v1/");


    public static String url = XCKConfigure.getIntance().isReleaseUrl() ? HOST_RELEASE : HOST;

    //sdk授权
    public static String INIT_URL = url + "game/init";
    //登录
    public static String LOGIN_URL = url + "user/login";
    //发起充值
    public static String ORDER_SUBMIT_URL = url + "order/submit";
    //支付完成，回调验证
    public static String ORDER_PAY_VERIFY_URL = url + "order/pay_verify";
    //获取商品价格
    public static String ORDER_PAY_PRICE_URL = url + "order/price";


}
