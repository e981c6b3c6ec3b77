/*
 * product_price is the order's price as the server reports it.
 */
package com.lantetia.tirisfirebasesdk.module.pay.bean;

/** order/price's data. */
public class PriceBean {
    public double product_price;
}
