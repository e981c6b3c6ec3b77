package com.lantetia.tirisfirebasesdk.module.ugame;

import android.content.Context;

import com.umeng.analytics.game.UMGameAgent;

/** Hands the SDK's sign-ins and revenue to Umeng's game analytics. */
public class UGameUtil {
    private static UGameUtil uGameUtil;
    private String channel;

    public static synchronized UGameUtil getInstance() {
        if (uGameUtil == null) {
            uGameUtil = new UGameUtil();
        }
        return uGameUtil;
    }

    public void init(Context context, String channel) {
        this.channel = channel;
    }

    public void onProfileSignIn(String provider, String uid) {
        UMGameAgent.onProfileSignIn(provider, uid);
    }

    public void onProfileSignIn(String uid) {
        UMGameAgent.onProfileSignIn(channel, uid);
    }

    public void onProfileSignOff() {
        UMGameAgent.onProfileSignOff();
    }

    /** money is the price paid, coin the amount of game currency, source the payment channel. */
    public void pay(int source, double coin, double money) {
        UMGameAgent.pay(money, coin, source);
    }
}
