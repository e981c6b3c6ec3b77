/*
 * Reports the game's ids, the device id and the SDK version to the server at start-up. A
 * successful reply has four settings copied into the SDK's preferences, where later reads find
 * them. A failed reply is only logged, so values kept from an earlier run stay.
 */
package com.lantetia.tirisfirebasesdk.module.login.presenter;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.DeviceUtils;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.util.HashMap;
import java.util.Map;

/** game/init: the server's payment settings, kept under the keys CommonParameter reads. */
public class InitPresenter {
    public void init(String projectId, String appId, String advertId, String sdkVersion) {
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", projectId);
        map.put("app_id", appId);
        map.put("advert_id", advertId);
        // The same device id that user/login sends, taken from DeviceUtils.
        map.put("imei", DeviceUtils.getuniqueId());
        map.put("sdk_version", sdkVersion);
        HttpUtils.getInstances().sendPost(Api.INIT_URL, new Gson().toJson(map), new ResponseCall<BaseBean<Map<String, String>>>() {
            @Override
            public void call(BaseBean<Map<String, String>> bean) {
                Map<String, String> data = bean.getData();
                // pay_type must arrive as a decimal integer string, because Integer.parseInt
                // throws on anything else, including a missing value.
                SharedPreferencesUtil.putInt("pay_type", Integer.parseInt(data.get("pay_type")));
                SharedPreferencesUtil.putString("payview", data.get("payview"));
                SharedPreferencesUtil.putString("return_url", data.get("return_url"));
                SharedPreferencesUtil.putString("request_country", data.get("request_country"));
            }

            @Override
            public void error(int code, String msg) {
                // Nothing is written here, so the preferences keep whatever they held before.
                GCLogger.debug("init failed " + code + " " + msg);
            }
        });
    }
}
