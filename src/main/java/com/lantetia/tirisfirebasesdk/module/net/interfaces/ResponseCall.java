package com.lantetia.tirisfirebasesdk.module.net.interfaces;

/** A server reply: call with the parsed body when its code is 0, else error. */
public interface ResponseCall<T> {
    void call(T t);

    void error(int code, String msg);
}
