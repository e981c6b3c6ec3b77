package com.lantetia.tirisfirebasesdk.module.pay.bean;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/** A payment on its way: what the game asks for, then the order and the store's answers. */
public class RequestPayData {
    public String gameOrderId;
    public Integer payNumber;
    public int productPrice;
    public String productAttr;
    public String productID;
    public String productName;
    public String userName;
    public String userArea;
    public String stay_field1;
    public String stay_field2;
    /** The server's order number, from order/submit. */
    public String orderSer;
    public int payTheWay;
    public int upayTheWay;
    public String skuType;
    public SkuDetails skuDetails;
    public Purchase purchase;
}
