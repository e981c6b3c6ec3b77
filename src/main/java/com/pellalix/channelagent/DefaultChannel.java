package com.pellalix.channelagent;

/** The agent used when the application names none: it offers no login and no payment. */
public class DefaultChannel extends Accessor {
    @Override
    public void OnUserInfoGet(UserInfo userInfo) {}

    @Override
    public void Init() {}

    @Override
    public void Login() {}

    @Override
    public String AgentId() {
        return "default";
    }

    @Override
    public void Charge(String productId, String productName, int price) {}

    @Override
    public void Pay(PayRequest payRequest) {}

    @Override
    public void Logout() {}

    @Override
    public boolean SDKHasUpdateVoid() {
        return false;
    }
}
