/*
 * Signs a player in through Firebase Authentication with Google, Facebook or an anonymous guest
 * account, then exchanges the Firebase ID token with the SDK server through LoginPresenter. A
 * provider activity hands its result to googleSignInAccount or handleFacebookAccessToken, which
 * either link the credential to the current anonymous user or sign in with it; a successful
 * sign-in goes on to sdkLogin, which reports to the listener through callLogin or callErorr. All
 * of this runs on one shared instance holding the Google client and the Facebook CallbackManager.
 * It also uses the SharedPreferences keys "LoginType", "session" and "userID", and
 * CommonParameter. The listener must be registered on SelectLoginUtil before any flow starts,
 * because callLogin, callErorr and callOut do nothing, not even hide the progress dialog, while it
 * is null.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.bean.FriBaseBean;
import com.lantetia.tirisfirebasesdk.module.login.bean.UserBean;
import com.lantetia.tirisfirebasesdk.module.login.presenter.LoginPresenter;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;
import com.lantetia.tirisfirebasesdk.module.ugame.UGameUtil;

/**
 * 内 容 说 明：登陆管理类
 */

public class FireBaseUtil {

    /**
     * The single shared instance, so the provider activities and the logout paths all see the same
     * Google client and Facebook callback manager.
     */
    public static FireBaseUtil fireBaseUtil;
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Lazily creates the instance inside a block synchronized on FirebaseUser.class, checking for
     * null again inside the lock so a thread that waited there does not create a second one.
     */
    public static FireBaseUtil getInstance() {
        if (fireBaseUtil == null) {
            synchronized (FirebaseUser.class) {
                if (fireBaseUtil == null) {
                    fireBaseUtil = new FireBaseUtil();
                }
            }
        }
        return fireBaseUtil;
    }

    private FireBaseUtil() {
    }

    /**
     * FB回调管理
     */
    private CallbackManager mCallbackManager;

    /**
     * 初始化GG
     *
     * @param context
     */
    public void initGoogle(Context context) {
        // Asks Google for an ID token for the client id from XCKConfigure plus the email; that ID
        // token is what firebaseAuthWithGoogle turns into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(XCKConfigure.getIntance().getFireBaseRequestIdToken())//google到fire base控制台查看
                .requestEmail()
                .build();
        //初始化
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * google启动登陆
     *
     * @param context
     * @return
     */
    public GoogleSignInClient getGoogleSignInClient(Context context) {
        // Initializes on first use, so logout can sign out of Google even when initGoogle was
        // never called; getInstance() here is this same object.
        if (mGoogleSignInClient == null) {
            getInstance().initGoogle(context);
        }
        return mGoogleSignInClient;
    }


    /**
     * 获取FirebaseAuth
     */
    public FirebaseAuth getFirebaseAuth() {
        return FirebaseAuth.getInstance();
    }

    /**
     * 获取当前用户
     */
    public FirebaseUser getCurrentUser() {
        return getFirebaseAuth().getCurrentUser();
    }


    /**
     * 结果返回
     *
     * @param activity
     * @param data
     */
    public void googleSignInAccount(Activity activity, Intent data) {
        // Reads the sign-in result from the Intent returned by the Google screen; getResult throws
        // ApiException when sign-in did not succeed.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // 验证firBase
            firebaseAuthWithGoogle(activity, account);

        } catch (ApiException e) {
            // Google Sign In failed, update UI appropriately
            GCLogger.debug(task.getException());
            // On failure the listener gets error() and the hosting activity is closed.
            callErorr(activity);
            activity.finish();
        }
    }

    /**
     * google认证
     *
     * @param activity
     * @param acct
     */
    private void firebaseAuthWithGoogle(final Activity activity, GoogleSignInAccount acct) {
        // Only the Google ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // When the current Firebase user is an anonymous guest, the Google credential is linked to
        // that user, keeping its uid, instead of signing in as another account; this is the bind
        // path started from SelectLoginUtil's bind dialog.
        if (getCurrentUser() != null && getCurrentUser().isAnonymous()) {
            //登陆后在绑定
            GCLogger.debug("isBind = ");
            linkWithCredential(activity, SelectLoginUtil.BindType.GOOGLE, credential);
        } else {
            getFirebaseAuth().signInWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // 认证成功
                                FirebaseUser user = task.getResult().getUser();
                                // Reads the ID token of the user who just signed in without
                                // forcing a refresh; it becomes the idToken that sdkLogin sends to
                                // the server.
                                String session = task.getResult().getUser().getIdToken(false).getResult().getToken();
                                // Round-trips the FirebaseUser through Gson to reach
                                // getZzti().getZzkc(), which is passed to sdkLogin as img.
                                FriBaseBean friBaseBean = new Gson().fromJson(new Gson().toJson(user), FriBaseBean.class);
                                GCLogger.debug("user getPhotoUrl = " + friBaseBean.getZzti().getZzkc());
                                // "GOOGLE" is stored as LoginType, so SelectLoginUtil.logout later
                                // picks signGoogleOut.
                                sdkLogin(activity, session, user.getUid(), user.getDisplayName(), user.getEmail(), friBaseBean.getZzti().getZzkc(), LoginType.GOOGLE.name());
                                //UGames通知
                                UGameUtil.getInstance().onProfileSignIn("google", user.getUid());
                            } else {
                                GCLogger.debug("debug" + task.getException().getMessage());
                                callErorr(activity);
                                activity.finish();
                            }
                        }
                    });
        }
    }


    /**
     * 初始化FB
     */
    public void initFaceBook() {
        // The manager must be the one the Facebook login activity forwards its results through, so
        // getCallbackManager hands out this same object.
        mCallbackManager = CallbackManager.Factory.create();
    }

    /**
     * 返回结果类
     *
     * @return
     */
    public CallbackManager getCallbackManager() {
        if (mCallbackManager == null) {
            initFaceBook();
        }
        return mCallbackManager;
    }

    /**
     * fb验证
     *
     * @param context
     * @param token
     */
    public void handleFacebookAccessToken(final Activity context, String token) {
        // Same path as the Google flow, but the credential is built from the Facebook access token
        // string.
        AuthCredential credential = FacebookAuthProvider.getCredential(token);
        // A guest account gets the Facebook login linked to it instead of being replaced.
        if (getCurrentUser() != null && getCurrentUser().isAnonymous()) {
            //登陆后绑定
            linkWithCredential(context, SelectLoginUtil.BindType.FACEBOOK, credential);
        } else {
            getFirebaseAuth().signInWithCredential(credential)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // 认证成功
                                FirebaseUser user = task.getResult().getUser();
                                String session = task.getResult().getUser().getIdToken(false).getResult().getToken();
                                FriBaseBean friBaseBean = new Gson().fromJson(new Gson().toJson(user), FriBaseBean.class);
                                GCLogger.debug("user getPhotoUrl = " + friBaseBean.getZzti().getZzkc());
                                // "FACEBOOK" is stored as LoginType, so SelectLoginUtil.logout
                                // later picks signFaceBookOut.
                                sdkLogin(context, session, user.getUid(), user.getDisplayName(), user.getEmail(), friBaseBean.getZzti().getZzkc(), LoginType.FACEBOOK.name());
                                //UGames通知
                                UGameUtil.getInstance().onProfileSignIn("faceBook", user.getUid());
                            } else {
                                GCLogger.debug("debug" + task.getException().getMessage());
                                callErorr(context);
                                context.finish();
                            }

                        }
                    });
        }
    }

    //默认直接登陆
    public boolean defaultLogin(Context context, final String loginType) {
        // With no cached Firebase user there is nothing to resume; false tells
        // showSelectLoginTheWayOrBind to show the login dialog instead.
        if (getCurrentUser() == null) {
            return false;
        }
        // The progress dialog shown here is hidden by callLogin or callErorr when the result
        // arrives.
        SelectLoginUtil.getInstance().showProgressDialog(context);
        final FirebaseUser mUser = getCurrentUser();
        // getIdToken(true) forces a refresh, so the token sent to the server is current even when
        // the user was restored from an earlier session.
        mUser.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {

                        if (task.isSuccessful()) {
                            FriBaseBean friBaseBean = new Gson().fromJson(new Gson().toJson(mUser), FriBaseBean.class);
                            GCLogger.debug("user getPhotoUrl = " + friBaseBean.getZzti().getZzkc());
                            String idToken = task.getResult().getToken();
                            // The context is null, so no toast is shown and no activity is
                            // finished. loginType is the stored value, so for example "GOOGLE" is
                            // written back unchanged.
                            sdkLogin(null, idToken, mUser.getUid(), mUser.getDisplayName(), mUser.getEmail(), friBaseBean.getZzti().getZzkc(), loginType);
                        } else {
                            GCLogger.debug(task.getException());
                            callErorr(null);
                        }
                    }
                });
        // true only means the asynchronous resume has started; its outcome reaches the listener.
        return true;
    }

    /**
     * 匿名登陆
     */
    public void signInAnonymously(final Context context) {
        // The result is stored as GUEST, which makes SelectLoginUtil.logout open the bind dialog
        // instead of signing out.
        getFirebaseAuth().signInAnonymously()
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // 认证成功
                            FirebaseUser user = task.getResult().getUser();
                            String session = task.getResult().getUser().getIdToken(false).getResult().getToken();
                            FriBaseBean friBaseBean = new Gson().fromJson(new Gson().toJson(user), FriBaseBean.class);
                            GCLogger.debug("user getPhotoUrl = " + friBaseBean.getZzti().getZzkc());
                            sdkLogin(null, session, user.getUid(), user.getDisplayName(), user.getEmail(), friBaseBean.getZzti().getZzkc(), LoginType.GUEST.name());
                            //UGames通知
                            UGameUtil.getInstance().onProfileSignIn(user.getUid());
                        } else {
                            // 认证失败
                            GCLogger.debug(task.getException());
                            // The context is passed so the failure toast appears; there is no
                            // activity here to finish.
                            callErorr(context);
                        }

                    }
                });
    }


    /**
     * 绑定
     *
     * @param activity
     * @param authCredential
     */
    public void linkWithCredential(final Activity activity, final SelectLoginUtil.BindType bindType, AuthCredential authCredential) {
        // Assumes a signed-in user, which both callers have checked. Linking attaches the provider
        // credential to the anonymous user, so the uid stays the same.
        getCurrentUser().linkWithCredential(authCredential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        GCLogger.debug("绑定：" + task.getException());
                        if (task.isSuccessful()) {
                            // After a successful bind, the code signs out of both Firebase and the
                            // provider and reports a logout through callOut, so the host receives
                            // success(null, null) and must start a new login. Only GOOGLE and
                            // FACEBOOK are handled here.
                            switch (bindType) {
                                case GOOGLE:
                                    signGoogleOut(activity);
                                    break;
                                case FACEBOOK:
                                    signFaceBookOut(activity);
                                    activity.finish();
                                    break;
                            }
                        } else {
                            // On failure only the activity is closed; the listener is not called.
                            GCLogger.debug(task.getException().getMessage());
                            activity.finish();
                        }
                    }
                });
    }

    /**
     * 绑定退出登陆
     *
     * @param activity
     */
    public void signGoogleOut(final Activity activity) {
        // Overload chosen when the argument's static type is Activity, as in linkWithCredential.
        // Firebase is signed out at once, while callOut and finishing the activity wait for the
        // Google sign-out task.
        getFirebaseAuth().signOut();
        getGoogleSignInClient(activity).signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        callOut(activity);
                        activity.finish();
                    }
                });
    }

    /**
     * 绑定退出登陆
     *
     * @param context
     */
    public void signFaceBookOut(Context context) {
        // The Facebook logout call is synchronous, so callOut runs directly after it.
        getFirebaseAuth().signOut();
        LoginManager.getInstance().logOut();
        callOut(context);
    }

    /**
     * 主动退出登陆
     *
     * @param context
     */
    public void signGoogleOut(final Context context) {
        // Overload used by SelectLoginUtil.logout, which has only a Context, so no activity is
        // finished.
        getFirebaseAuth().signOut();
        getGoogleSignInClient(context).signOut()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        callOut(context);
                    }
                });
    }

    /**
     * 匿名退出登陆
     *
     * @param context
     */
    public void signInAnonymouslyOut(Context context) {
        // A guest has no provider session, so only Firebase is signed out.
        getFirebaseAuth().signOut();
        callOut(context);
    }

    /**
     * 登出
     *
     * @param context
     */
    private void callOut(Context context) {
        // Everything below, including clearing the preferences and hiding the progress dialog,
        // runs only when a listener is registered.
        SelectLoginUtil.onLoginCallListener onLoginCall = SelectLoginUtil.getInstance().getOnLoginCall();
        if (onLoginCall != null) {
            // A null uid and a null session tell the host this is a logout, not a login.
            onLoginCall.success(null, null);
            // Empties the three keys that sdkLogin writes, so getLoginType returns "" afterwards.
            SharedPreferencesUtil.putString("LoginType", "", context);
            SharedPreferencesUtil.putString("session", "", context);
            SharedPreferencesUtil.putString("userID", "", context);
            //UGames通知
            UGameUtil.getInstance().onProfileSignOff();
            Toast.makeText(context, "Exit Successfully", Toast.LENGTH_SHORT).show();
            GCLogger.debug("exit successfully");
            SelectLoginUtil.getInstance().hideProgressDialog();
        }
    }

    /**
     * 失败
     *
     * @param context
     */
    public void callErorr(Context context) {
        // Skipped entirely without a listener; a null context suppresses only the toast.
        SelectLoginUtil.onLoginCallListener onLoginCall = SelectLoginUtil.getInstance().getOnLoginCall();
        if (onLoginCall != null) {
            onLoginCall.error();
            if (context != null) {
                Toast.makeText(context, "Login Failed", Toast.LENGTH_SHORT).show();
            }
            SelectLoginUtil.getInstance().hideProgressDialog();
        }
    }

    /**
     * 成功
     *
     * @param uid
     * @param session
     */
    private void callLogin(Context context, String uid, String session) {
        // Reports the Firebase uid together with the session issued by the server; a null context
        // suppresses only the toast.
        SelectLoginUtil.onLoginCallListener onLoginCall = SelectLoginUtil.getInstance().getOnLoginCall();
        if (onLoginCall != null) {
            onLoginCall.success(uid, session);
            if (context != null) {
                Toast.makeText(context, "Login Successful", Toast.LENGTH_SHORT).show();
            }
            SelectLoginUtil.getInstance().hideProgressDialog();
            GCLogger.debug("signInWithCredential:success");
        }
    }

    /**
     * 登陆申请
     *
     * @param context
     * @param idToken
     * @param uid
     * @param userLoginName
     * @param email
     * @param img
     * @param loginType
     */
    private void sdkLogin(final Activity context, String idToken, final String uid, String userLoginName, String email, String img, final String loginType) {
        // The type is stored before the server replies, so it stays saved even if the server call
        // fails.
        SharedPreferencesUtil.putString("LoginType", loginType, context);
        LoginPresenter loginPresenter = new LoginPresenter();
        //渠道ID
        String packageId = XCKConfigure.getIntance().getAppId();
        String projectId = XCKConfigure.getIntance().getProjectId();
        //版本ID
        String versionCode = XCKConfigure.getIntance().getVersion();

        // Runs when the server answers. The returned session and user id are kept in
        // CommonParameter for SelectLoginUtil.getSession and getUserId, and are also persisted.
        loginPresenter.setResponseCall(new ResponseCall<BaseBean<UserBean>>() {
            @Override
            public void call(BaseBean<UserBean> userBeanBaseBean) {
                CommonParameter.getInstance().setSession(userBeanBaseBean.getData().session);
                CommonParameter.getInstance().setUserID(userBeanBaseBean.getData().user_data_id);
                SharedPreferencesUtil.putString("session", userBeanBaseBean.getData().session, context);
                SharedPreferencesUtil.putString("userID", userBeanBaseBean.getData().user_data_id, context);
                // The uid passed on is the Firebase uid, not the server's user_data_id.
                callLogin(context, uid, userBeanBaseBean.getData().session);
                // The context is null for the resume and guest paths, so only provider activities
                // are finished here.
                if (context != null) {
                    context.finish();
                }
                //验证商品库
                PayUtil.getInstance().queryPurchasesInApp(XCKConfigure.getIntance().getContext());
            }

            @Override
            public void error(int code, String msg) {
                // A server error is reported through the same path as a failed Firebase sign-in.
                callErorr(context);
                if (context != null) {
                    context.finish();
                }
            }
        });
        // Argument order matters: projectId comes before packageId, and the advert id from
        // XCKConfigure sits between uid and the name.
        loginPresenter.login(projectId, packageId, idToken, uid, XCKConfigure.getIntance().getAdvertId(), userLoginName, email, img, versionCode);
    }

    /**
     * name() of these values is what is stored under "LoginType" and compared in
     * SelectLoginUtil.logout.
     */
    public enum LoginType {
        GOOGLE,
        FACEBOOK,
        GUEST,

    }


}
