/*
 * Configures the imported SDK once, when the application process starts. Through its builder it
 * passes release mode, logging, third-party sign-in, an id-token setting from string resources, a
 * token map, and the project, client and version identifiers.
 */
package com.dorterix.dragoncity;

import android.app.Application;

import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;

import java.util.HashMap;

public class MyApplication extends Application {
    private String ProjectId = "YOUR_PROJECT_ID";//项目id
    private String ClientID = "YOUR_CLIENT_ID";//app id
    private String Version = "1.0.0";//版本号
    @Override
    public void onCreate() {
        super.onCreate();

        // The map's two keys hold sign tokens, which are handed to the builder together with the
        // app token.
        HashMap<String, String> signList = new HashMap<>();
        signList.put("google", "YOUR_GOOGLE_TOKEN");
        signList.put("other", "YOUR_OTHER_TOKEN");

        // build() applies the settings. Application.onCreate runs before any activity or service
        // of the app is created, so the settings exist before those components use the SDK.
        new XCKConfigure.Builder()
                .isReleaseUrl(true) //是否正式环境
                .setContext(this) //绑定哪个上下文环境
                .isLog(true) //是否展示log日志
                .isSignInWith(true) //是否要利用第三方进行登陆
                .setFireBaseRequestIdToken(getString(R.string.default_web_client_id)) //设置向fireabse请求idToken
                .setAdjust("YOUR_ADJUST_APP_TOKEN", signList)
                .setProjectIdAndAppIdAndVersion(ProjectId, ClientID, Version)
                .build();
    }
}
