package com.lantetia.tirisfirebasesdk.module.login.utils.logs;

/** The SDK's debug log; silent unless logging is on. */
public class GCLogger extends BaseLog {
    public static void init(boolean log) {
        isLog = log;
    }

    public static void debug(Object msg) {
        print(msg);
    }
}
