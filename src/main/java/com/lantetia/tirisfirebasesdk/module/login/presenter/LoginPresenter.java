/*
 * Sends a Firebase sign-in to the login endpoint, together with the device id and the caller's
 * profile fields. The reply goes to the callback set beforehand, whose call receives the session
 * and the server's user id.
 */
package com.lantetia.tirisfirebasesdk.module.login.presenter;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.bean.UserBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.DeviceUtils;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.util.HashMap;
import java.util.Map;

/** user/login: trades a Firebase id token for the server's session. */
public class LoginPresenter {
    /**
     * Held across calls: each login reports to the callback last set, so setResponseCall has to
     * run before the first login.
     */
    private ResponseCall<BaseBean<UserBean>> responseCall;

    public void setResponseCall(ResponseCall<BaseBean<UserBean>> responseCall) {
        this.responseCall = responseCall;
    }

    public void login(String projectId, String appId, String idToken, String uid, String advertId,
                      String userName, String email, String img, String version) {
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", projectId);
        map.put("app_id", appId);
        map.put("id_token", idToken);
        map.put("uid", uid);
        map.put("advert_id", advertId);
        // Added here rather than by the caller; it is the same id that init sends.
        map.put("imei", DeviceUtils.getuniqueId());
        map.put("user_name", userName);
        map.put("email", email);
        map.put("img", img);
        map.put("version", version);
        HttpUtils.getInstances().sendPost(Api.LOGIN_URL, new Gson().toJson(map), responseCall);
    }
}
