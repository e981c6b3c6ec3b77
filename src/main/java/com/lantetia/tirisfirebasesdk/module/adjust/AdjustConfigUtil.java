/*
 * Wraps the Adjust attribution SDK behind one lazily created shared instance. init picks the
 * Adjust environment from the release flag, starts Adjust, connects activity resume and pause to
 * Adjust's session tracking, and passes the Firebase instance-id token on as Adjust's push token.
 * pay turns a purchase key into a US-dollar revenue event using the event-token map that init
 * stored, so init must run before pay can report anything.
 */
package com.lantetia.tirisfirebasesdk.module.adjust;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.util.HashMap;

public class AdjustConfigUtil {


    private boolean isRelese;
    private String appToken;
    private static AdjustConfigUtil adjustConfigUtil;
    private Context context;
    private HashMap eventToken;


    public static AdjustConfigUtil getInstance() {
        if (adjustConfigUtil == null) {
            synchronized (AdjustConfigUtil.class) {
                if (adjustConfigUtil == null) {
                    adjustConfigUtil = new AdjustConfigUtil();
                }
            }
        }
        return adjustConfigUtil;
    }

    /**
     * XCKConfigure calls this once the advertising id is known. It stores the arguments for later
     * pay and setPushToken calls. The release flag chooses the Adjust environment: true gives
     * production and false gives sandbox.
     */
    public void init(Context context, String appToken, HashMap eventToken,boolean isRelese) {
        this.context = context;
        this.appToken = appToken;
        this.eventToken=eventToken;
        this.isRelese=isRelese;
        String environment = isRelese ? AdjustConfig.ENVIRONMENT_PRODUCTION : AdjustConfig.ENVIRONMENT_SANDBOX;
        final AdjustConfig config = new AdjustConfig(context, appToken, environment);
        Adjust.onCreate(config);
        if (!isRelese) {
            config.setLogLevel(LogLevel.VERBOSE);
        }
        // Lifecycle callbacks can only be registered on an Application. Passing an Activity or any
        // other Context therefore skips forwarding resume and pause to Adjust.
        if (context instanceof Application){
            ((Application) context).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        }
        // Requests the push token asynchronously. It depends on context having been stored above,
        // because the callback passes that context to Adjust.
        setPushToken();
        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailure) {
                GCLogger.debug("adjust failed= "+new Gson().toJson(eventFailure));
            }
        });
        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccess) {
                GCLogger.debug("adjust succee= "+new Gson().toJson(eventSuccess));

            }
        });

    }

    /**
     * Reports a purchase. token is a key into the event-token map from init, and the mapped
     * value's string form becomes the Adjust event token. For example, pay(4.99, key) sends a 4.99
     * USD revenue event under the token mapped to key.
     */
    public void pay(double revenue,String token){
        // The map is null when init has not run or was given null, and in that case nothing is
        // tracked.
        if (eventToken==null){
            return;
        }
        AdjustEvent adjustEvent = new AdjustEvent(eventToken.get(token).toString());
        adjustEvent.setRevenue(revenue, "USD");
        Adjust.trackEvent(adjustEvent);
    }
    /**
     * Asks Firebase for the instance id and, when that task finishes, hands its token to Adjust. A
     * failed task is dropped without a retry, and any exception raised while starting the request
     * is only printed.
     */
    public void setPushToken(){
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                return;
                            }

                            String token = task.getResult().getToken();

                            Adjust.setPushToken(token, context);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();
        }

    }



    /**
     * Forwards activity resume and pause to Adjust.onResume and Adjust.onPause and ignores the
     * other lifecycle events.
     */
    private final static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

}
