package com.pellalix.channelagent;

/** The engine's side of Accessor: each result of the channel comes back here. */
public interface IEventListener {
    void onLogin(LoginData data);

    void onRefreshUserInfo(UserInfo userInfo);

    void onLogout(String message);

    void onCharge(ChargeData data);

    void onPay(PayData data);

    void onInit(String message);

    void onRequestExit();
}
