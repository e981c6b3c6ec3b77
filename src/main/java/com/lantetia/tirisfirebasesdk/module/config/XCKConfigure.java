/*
 * Collects SDK setup through Builder, which writes straight into the shared instance. build() then
 * copies those values into a new instance whose constructor starts Umeng and Firebase, sets the
 * server choice from the is_debug preference, and looks up the advertising id in a background
 * task. When that task finishes, init starts UGame, Adjust, the server init request and payment in
 * that order, reading the shared instance's fields. Api chooses its base URL from isReleaseUrl
 * when that class first loads, so its URL depends on build() having set the flag before then.
 */
package com.lantetia.tirisfirebasesdk.module.config;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.FirebaseApp;
import com.umeng.analytics.game.UMGameAgent;
import com.lantetia.tirisfirebasesdk.module.adjust.AdjustConfigUtil;
import com.lantetia.tirisfirebasesdk.module.login.presenter.InitPresenter;
import com.lantetia.tirisfirebasesdk.module.login.utils.DeviceUtils;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.BaseLog;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;

import java.util.HashMap;

public class XCKConfigure {
    private static XCKConfigure xckConfigure;
    private boolean isReleaseUrl = true;
    private boolean mIsSignInWith;
    private Context mContext;
    private boolean mIsLog;
    private String mFireBaseRequestIdToken;
    private String mAppId;
    private String mProjectId;
    private String mVersion;
    private String oldimei;
    private String appToken;
    private HashMap eventTokenMap;
    private String advertId;


    public static XCKConfigure getIntance() {
        if (xckConfigure == null) {
            synchronized (XCKConfigure.class) {
                if (xckConfigure == null) {
                    xckConfigure = new XCKConfigure();
                }
            }

        }
        return xckConfigure;
    }

    private XCKConfigure() {

    }


    /**
     * Runs only from build(). Umeng and Firebase are initialized before any field is copied, using
     * the context that was set on the Builder.
     */
    private XCKConfigure(XCKConfigure configure) {
        UMGameAgent.init(configure.mContext);
        FirebaseApp.initializeApp(configure.mContext);
        mIsSignInWith = configure.mIsSignInWith;
        mFireBaseRequestIdToken = configure.mFireBaseRequestIdToken;
        mIsLog = configure.mIsLog;
        mContext = configure.mContext;
        mAppId = configure.mAppId;
        mProjectId = configure.mProjectId;
        mVersion = configure.mVersion;
        appToken = configure.appToken;
        eventTokenMap = configure.eventTokenMap;

        BaseLog.isLog = configure.mIsLog;
        // The stored is_debug preference overrides any isReleaseUrl value the Builder set: absent
        // or false selects the release host, and true selects the test host. The result is written
        // back to the shared instance so that getIntance().isReleaseUrl() agrees.
        isReleaseUrl = !SharedPreferencesUtil.getBoolean("is_debug", false, configure.mContext);
        configure.isReleaseUrl = isReleaseUrl;

        // Fetch the advertising id off the main thread, falling back to the device id
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                String idstring = null;
                AdvertisingIdClient.Info idInfo = null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                    GCLogger.debug("idInfo = " + idInfo.getId());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the lookup above failed, idInfo is still null and this call throws. The
                // exception is caught, the task returns null, and onPostExecute falls back to the
                // device id.
                try {
                    idstring = idInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return idstring;
            }

            @Override
            protected void onPostExecute(String idStr) {
                String advertId;
                // A null or empty id means no advertising id was obtained, so
                // DeviceUtils.getuniqueIdString supplies the replacement.
                if (TextUtils.isEmpty(idStr)) {
                    advertId = DeviceUtils.getuniqueIdString();
                } else {
                    advertId = idStr;
                }
                init(advertId);

            }
        }.execute();
    }

    /**
     * Runs on the main thread after the advertising-id task. It reads the shared instance rather
     * than this one. GCLogger is configured before the other modules start, and Adjust receives
     * isReleaseUrl as its production or sandbox switch.
     */
    private void init(String advertId) {
        GCLogger.init(xckConfigure.mIsLog);
        xckConfigure.advertId =advertId;
        UGameUtil.getInstance().init(xckConfigure.mContext, xckConfigure.mProjectId + "_" + xckConfigure.mAppId);
        AdjustConfigUtil.getInstance().init(xckConfigure.mContext,xckConfigure.appToken,xckConfigure.eventTokenMap,xckConfigure.isReleaseUrl);
        // The server init request receives the advertising id, or its fallback, together with a
        // fixed version string rather than mVersion.
        new InitPresenter().init(xckConfigure.mProjectId, xckConfigure.mAppId, advertId, "1.0.9");
        PayUtil.getInstance().init(mContext);
    }

    public String getFireBaseRequestIdToken() {
        return mFireBaseRequestIdToken;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isSignInWith() {
        return mIsSignInWith;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getProjectId() {
        return mProjectId;
    }

    public String getVersion() {
        return mVersion;
    }

    public boolean isIsLog() {
        return mIsLog;
    }

    public void setmIsLog(boolean mIsLog) {
        this.mIsLog = mIsLog;
    }

    public boolean isReleaseUrl() {
        return isReleaseUrl;
    }

    public void setReleaseUrl(boolean releaseUrl) {
        isReleaseUrl = releaseUrl;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public HashMap geteventTokenMap() {
        return eventTokenMap;
    }

    public void seteventTokenMap(HashMap eventTokenMap) {
        this.eventTokenMap = eventTokenMap;
    }

    public String getAdvertId() {
        return advertId;
    }

    /**
     * Each setter changes the shared XCKConfigure directly, so values carry over between Builder
     * instances and are visible through getIntance() even before build().
     */
    public static class Builder {
        private XCKConfigure xckConfigure = XCKConfigure.getIntance();

        public Builder isSignInWith(boolean mIsSignInWith) {
            xckConfigure.mIsSignInWith = mIsSignInWith;
            return this;
        }

        public Builder setContext(Context context) {

            xckConfigure.mContext = context;
            return this;
        }

        public Builder setFireBaseRequestIdToken(String mRequestIdToken) {
            xckConfigure.mFireBaseRequestIdToken = mRequestIdToken;
            return this;
        }

        @Deprecated
        public Builder setProjectIdAndAppIdAndVersion(String id, String appid, String version) {
            xckConfigure.mProjectId = id;
            xckConfigure.mAppId = appid;
            setVersion(version);
            return this;
        }

        /**
         * Works like the three-argument form but fixes the version to the literal shown.
         */
        public Builder setProjectIdAndAppIdAndVersion(String id, String appid) {
            xckConfigure.mProjectId = id;
            xckConfigure.mAppId = appid;
            setVersion("1.0.9");
            return this;
        }

        public Builder setVersion(String mVersion) {
            xckConfigure.mVersion = mVersion;
            return this;
        }

        /**
         * appToken and the event-token map are passed on to AdjustConfigUtil.init, and the map's
         * keys are what later pay calls pass as token.
         */
        public Builder setAdjust(String appToken,HashMap eventToken) {
            xckConfigure.eventTokenMap = eventToken;
            xckConfigure.appToken = appToken;
            return this;
        }
        public Builder isLog(boolean isLog) {
            xckConfigure.mIsLog = isLog;
            return this;
        }

        /**
         * 是否使用正式服务器地址
         */
        @Deprecated
        public Builder isReleaseUrl(boolean isReleaseUrl) {
            // The value set here is replaced once build() runs, because the constructor resets the
            // flag from the is_debug preference.
            xckConfigure.isReleaseUrl = isReleaseUrl;
            return this;
        }

        /**
         * Each call constructs a new instance and repeats all of the SDK startup work. The
         * returned object holds copies, while getters elsewhere read the shared instance.
         */
        public XCKConfigure build() {
            return new XCKConfigure(xckConfigure);
        }

    }


}
