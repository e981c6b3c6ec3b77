package com.android.billingclient.api;
public class Purchase {
    public String getSku() { throw new UnsupportedOperationException("skeleton"); }
    public String getPurchaseToken() { throw new UnsupportedOperationException("skeleton"); }
}
