package com.lantetia.tirisfirebasesdk.module.pay.bean;

/** A payment method row: its icon and its name. */
public class PayCmentBean {
    public int ico;
    public String name;

    public PayCmentBean(int ico, String name) {
        this.ico = ico;
        this.name = name;
    }
}
