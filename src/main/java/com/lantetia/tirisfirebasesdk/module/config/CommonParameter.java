/*
 * Holds per-user request values in one shared instance and builds the common parameter map sent
 * with requests. Each getter returns the in-memory value, and when that value is empty or zero it
 * reloads it from SharedPreferences. Setters change only the in-memory field and write nothing to
 * preferences.
 */
package com.lantetia.tirisfirebasesdk.module.config;

import android.text.TextUtils;

import com.lantetia.tirisfirebasesdk.module.login.utils.DeviceUtils;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.util.HashMap;
import java.util.Map;

public class CommonParameter {

    static CommonParameter mCommonParameter;

    private CommonParameter() {
    }

    public static CommonParameter getInstance() {
        if (mCommonParameter == null) {
            synchronized (CommonParameter.class) {
                if (mCommonParameter == null) {
                    mCommonParameter = new CommonParameter();
                }
            }
        }
        return mCommonParameter;
    }

    //session
    private String session;
    //用户ID
    private String userID;
    //支付类型
    private int payType;
    //支付方式
    private String payView;
    //充值成功后跳转链接
    private String returnUrl = "";
    //请求国家
    private String requestCountry = "";

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * Zero means not yet loaded. The getter then reads pay_type with a default of 1, so a missing
     * preference yields 1 and later calls skip the read.
     */
    public int getPayType() {
        if (payType == 0) {
            payType = SharedPreferencesUtil.getInt("pay_type", 1);
        }
        return payType;
    }

    /**
     * TextUtils.isEmpty treats null and empty alike, so an empty session is reloaded from the
     * session preference on every call until a non-empty value appears.
     */
    public String getSession() {
        if (TextUtils.isEmpty(session)) {
            session = SharedPreferencesUtil.getString("session", "", XCKConfigure.getIntance().getContext());
        }
        return session;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        if (TextUtils.isEmpty(userID)) {
            userID = SharedPreferencesUtil.getString("userID", "", XCKConfigure.getIntance().getContext());
        }
        GCLogger.debug("" + userID);
        return userID;
    }

    public String getPayView() {
        if (TextUtils.isEmpty(payView)) {
            payView = SharedPreferencesUtil.getString("payview", "");
        }
        GCLogger.debug("" + payView);
        return payView;
    }

    /**
     * returnUrl starts as an empty string, so the first call always reads return_url from
     * preferences.
     */
    public String getReturnUrl() {
        if (TextUtils.isEmpty(returnUrl)) {
            returnUrl = SharedPreferencesUtil.getString("return_url", "");
        }
        GCLogger.debug("" + returnUrl);
        return returnUrl;
    }

    public String getCountry(){
        if (TextUtils.isEmpty(requestCountry)) {
            requestCountry = SharedPreferencesUtil.getString("request_country", "");
        }
        GCLogger.debug("" + requestCountry);
        return requestCountry;
    }

    /**
     * The map always holds project_id, app_id, imei and version. session and user_id are added
     * only when both are non-empty; for example, a stored session with no user id yields just the
     * four base keys.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", XCKConfigure.getIntance().getProjectId());
        map.put("app_id", XCKConfigure.getIntance().getAppId());
        map.put("imei", DeviceUtils.getuniqueId());
        map.put("version", XCKConfigure.getIntance().getVersion());
        if (TextUtils.isEmpty(getSession()) || TextUtils.isEmpty(getUserID())) {
            return map;
        }
        map.put("session", getSession());
        map.put("user_id", getUserID());
        return map;
    }
}
