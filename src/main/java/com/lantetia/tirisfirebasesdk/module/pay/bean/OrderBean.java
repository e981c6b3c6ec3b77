/*
 * order_ser is the server's order number, the one RequestPayData.orderSer holds.
 */
package com.lantetia.tirisfirebasesdk.module.pay.bean;

/** order/submit's data. */
public class OrderBean {
    public String order_ser;
}
