package com.lantetia.tirisfirebasesdk.module.net.interfaces;

/** A payment's outcome: code 0 for success. */
public interface RequestPayCall {
    void call(int code, String errorLog);
}
