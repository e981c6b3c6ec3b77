package com.lantetia.tirisfirebasesdk.module.login.bean;

/** user/login's data: the session and the server's user id. */
public class UserBean {
    public String session;
    public String user_data_id;
}
