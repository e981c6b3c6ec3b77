package com.lantetia.tirisfirebasesdk.module.login.bean;

/** The SDK server's reply: code 0 for success, else msg tells why; data is the result. */
public class BaseBean<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
