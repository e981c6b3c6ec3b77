/*
 * Drives the login UI on top of FireBaseUtil. It first tries to resume a cached user; otherwise it
 * shows a dialog whose taps open the Google or Facebook activity or start a guest sign-in. Guest
 * accounts get a separate bind dialog that links a provider or signs the guest out. It also holds
 * the one result listener that FireBaseUtil reports to, the shared progress dialog, and tap
 * counters for a hidden debug switch. setOnLoginCall must run before showSelectLoginTheWay or
 * logout, or results are dropped.
 */
package com.lantetia.tirisfirebasesdk.module.login.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.login.activity.FacebookLoginActivity;
import com.lantetia.tirisfirebasesdk.module.login.activity.GoogleSignInActivity;
import com.lantetia.tirisfirebasesdk.module.login.dialog.CommonBaseDialog;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

/**
 * 内 容 说 明：登陆管理类
 */

public class SelectLoginUtil {
    /**
     * Created lazily by getInstance with double-checked locking on the class; the listener, the
     * counters and the progress dialog all live on this one object.
     */
    static SelectLoginUtil selectLoginDialogUtil;

    private SelectLoginUtil() {
    }

    public static SelectLoginUtil getInstance() {
        if (selectLoginDialogUtil == null) {
            synchronized (SelectLoginUtil.class) {
                if (selectLoginDialogUtil == null) {
                    selectLoginDialogUtil = new SelectLoginUtil();
                }
            }
        }
        return selectLoginDialogUtil;
    }


    /**
     * The most recent selection or bind dialog; each call replaces it.
     */
    private CommonBaseDialog commonBaseDialog = null;

    /**
     * 选择登陆方式
     */
    private void showSelectLoginTheWayOrBind(final Context context, final boolean isBindType) {
        // In login mode defaultLogin is tried first, and the dialog appears only if it returns
        // false. In bind mode the `||` short-circuits, so no resume is attempted.
        String loginType = getLoginType(context);
        //用户已存在、默认登陆
        if (isBindType || !FireBaseUtil.getInstance().defaultLogin(context, loginType)) {
            int dialogID = R.layout.dialog_select_login;
            if (isBindType) {
                dialogID = R.layout.dialog_select_bind;
            }
            // Clicks are reported only for the view ids listed after the listener.
            commonBaseDialog = CommonBaseDialog.showDialog(context, dialogID).setDialogLocation(Gravity.CENTER,
                    50, 0, 50, 0).setOnTouchOutside(true)
                    .setViewListener(new CommonBaseDialog.OnCloseListener() {


                        @Override
                        public void onClick(Dialog dialog, int viewID) {


                            // Hidden debug gesture using i, j and k. For example, tap tv_left 5
                            // times and tv_right 5 times; then title taps one to five raise k to
                            // 5, and the sixth opens the debug dialog. The counters are never
                            // reset, so a sixth tap on tv_left leaves i at 6 and the gesture
                            // cannot complete in this process.
                            if (R.id.tv_left == viewID) {//开发调试
                                i++;
                            } else if (R.id.tv_right == viewID) {//开发调试
                                j++;
                            } else if (viewID == R.id.tv_title) {//开发调试
                                if (i == 5 && j == 5 && k == 5) {
                                    setDebugDialog(context);
                                } else {
                                    k++;
                                }
                            } else {
                                // Any other listed view closes the dialog and is routed by
                                // selectLogin.
                                dialog.dismiss();
                                selectLogin(context, viewID, isBindType);
                            }

                        }
                    }, R.id.tv_cancel, R.id.tv_facebook, R.id.tv_title, R.id.tv_google, R.id.tv_guest, R.id.tv_mobile, R.id.tv_left, R.id.tv_right);

            commonBaseDialog.show();

            // In login mode the two hidden buttons are disabled 5 seconds after the dialog shows,
            // so the left and right taps must come within that window. The Handler posts to the
            // calling thread's looper.
            if (!isBindType) {
                final TextView tv_left = (TextView) commonBaseDialog.getView(R.id.tv_left);
                final TextView tv_right = (TextView) commonBaseDialog.getView(R.id.tv_right);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_left.setEnabled(false);
                        tv_right.setEnabled(false);
                    }
                }, 5 * 1000);
            }
        }
    }


    /**
     * 开发调试切换正式和开发环境
     *
     * @param context
     */
    private void setDebugDialog(final Context context) {
        // Its listener ignores clicks; only the switch does anything. Each toggle is written to
        // the "is_debug" boolean at once.
        int dialogID = R.layout.dialog_debug;
        CommonBaseDialog commonBaseDialog = CommonBaseDialog.showDialog(context, dialogID).setDialogLocation(Gravity.CENTER,
                50, 0, 50, 0).setOnTouchOutside(true)
                .setViewListener(new CommonBaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, int viewID) {


                    }
                });
        Switch sw_switch = (Switch) commonBaseDialog.getView(R.id.sw_switch);
        boolean isDebug = SharedPreferencesUtil.getBoolean("is_debug", false, context);
        GCLogger.debug("isChecked" + isDebug);
        sw_switch.setChecked(isDebug);
        sw_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                GCLogger.debug("isChecked" + isChecked);
                SharedPreferencesUtil.putBoolean("is_debug", isChecked, context);
            }
        });
        commonBaseDialog.show();
    }

    /**
     * Tap counters for the debug gesture; they are fields of the singleton, so they persist across
     * dialogs.
     */
    int i = 0;
    int j = 0;
    int k = 0;

    /**
     * 登出
     */
    public void logout(Context context) {
        // Without a signed-in Firebase user there is nothing to log out.
        if (FireBaseUtil.getInstance().getCurrentUser() == null) {
            return;
        }
        String loginType = getLoginType(context);
        // Dispatches on the stored type. For GUEST it opens the bind dialog instead of signing
        // out, and signing out happens only if the user confirms tv_cancel there. An empty or
        // unknown type does nothing.
        if (FireBaseUtil.LoginType.GOOGLE.name().equals(loginType)) {
            FireBaseUtil.getInstance().signGoogleOut(context);
        } else if (FireBaseUtil.LoginType.FACEBOOK.name().equals(loginType)) {
            FireBaseUtil.getInstance().signFaceBookOut(context);
        } else if (FireBaseUtil.LoginType.GUEST.name().equals(loginType)) {
            showSelectLoginTheWayOrBind(context, true);
        }
    }

    /**
     * 获取登陆的类型
     *
     * @param mContext
     * @return
     */
    public String getLoginType(Context mContext) {
        // "" before any login and after callOut clears it.
        return SharedPreferencesUtil.getString("LoginType", "", mContext);
    }

    /**
     * 匿名登陆
     */
    public void signInAnonymously(Context mContext) {
        FireBaseUtil.getInstance().signInAnonymously(mContext);
    }

    /**
     * 显示登陆方式选择
     *
     * @param context
     */
    public void showSelectLoginTheWay(Context context) {
        showSelectLoginTheWayOrBind(context, false);
    }

    /**
     * 选择登陆方式
     *
     * @param viewID
     */
    private void selectLogin(Context context, int viewID, boolean isBindType) {
        // In bind mode Facebook and Google first ask for confirmation. In login mode the provider
        // activity starts with type 9001, where bindAccount uses 9003, and the progress dialog is
        // later hidden by FireBaseUtil's callbacks.
        if (isBindType && viewID == R.id.tv_facebook) {//绑定facebook
            showPopupDialog(context, BindType.FACEBOOK, context.getString(R.string.bind_facebook), context.getString(R.string.confirm_bind_facebook));
        } else if (isBindType && viewID == R.id.tv_google) {//绑定谷歌
            showPopupDialog(context, BindType.GOOGLE, context.getString(R.string.bind_google), context.getString(R.string.confirm_bind_google));
        } else if (viewID == R.id.tv_facebook) {//登陆facebook
            Intent intent = new Intent(context, FacebookLoginActivity.class);
            intent.putExtra("type", 9001);
            context.startActivity(intent);
            showProgressDialog(context);
        } else if (viewID == R.id.tv_google) {//登陆谷歌
            Intent intent = new Intent(context, GoogleSignInActivity.class);
            intent.putExtra("type", 9001);
            context.startActivity(intent);
            showProgressDialog(context);
        } else if (viewID == R.id.tv_guest) {//登陆游客
            signInAnonymously(context);
            showProgressDialog(context);
        } else if (viewID == R.id.tv_mobile) {//登陆手机
            // The mobile button takes the same path as the guest button.
            signInAnonymously(context);
            showProgressDialog(context);
        } else if (viewID == R.id.tv_cancel) {
            // tv_cancel opens a confirmation to leave the guest account; confirming reaches
            // bindAccount with GUEST.
            showPopupDialog(context, BindType.GUEST, context.getString(R.string.unbind), context.getString(R.string.determine_the_no_binding_account));
        }


    }

    /**
     * 弹窗
     *
     * @param context
     * @param bindType
     */
    private void showPopupDialog(final Context context, final BindType bindType, String title, String messages) {
        // Only the confirm button triggers bindAccount; either button closes the popup.
        CommonBaseDialog.showDialog(context, R.layout.popup_dialog)
                .setText(R.id.common_dialog_title_tv, title)
                .setText(R.id.common_dialog_confirm_tv, context.getString(R.string.confirm))
                .setText(R.id.common_dialog_cancel_tv, context.getString(R.string.cancel))
                .setDialogLocation(Gravity.CENTER, 50, 0, 50, 0)
                .setText(R.id.common_dialog_message_tv, messages)
                .setViewListener(new CommonBaseDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, int viewID) {
                        if (viewID == R.id.common_dialog_confirm_tv) {
                            bindAccount(context, bindType);
                        }
                        dialog.dismiss();

                    }
                }, R.id.common_dialog_confirm_tv, R.id.common_dialog_cancel_tv).show();


    }

    /**
     * 绑定类型
     */
    public enum BindType {
        /**
         * GUEST here means leaving the guest account, not binding to it.
         */
        GOOGLE,
        FACEBOOK,
        GUEST,
        MOBILE,

    }

    /**
     * 绑定账号
     *
     * @param context
     * @param bindType
     */
    private void bindAccount(Context context, BindType bindType) {
        // Google and Facebook open their activities with type 9003. FireBaseUtil then sees the
        // anonymous current user and links the credential instead of signing in.
        Intent intent = new Intent();
        switch (bindType) {
            case GOOGLE:
                intent.setClass(context, GoogleSignInActivity.class);
                intent.putExtra("type", 9003);
                context.startActivity(intent);
                break;
            case FACEBOOK:
                intent.setClass(context, FacebookLoginActivity.class);
                intent.putExtra("type", 9003);
                context.startActivity(intent);
                break;
            case GUEST:
                // Signs the guest out directly; the listener receives success(null, null) through
                // callOut.
                FireBaseUtil.getInstance().signInAnonymouslyOut(context);
                break;
        }
    }

    /**
     * 结果回调
     */
    private onLoginCallListener mOnLoginCall;

    /**
     * Only one listener is kept, and setting a new one replaces the old. It returns this so calls
     * can be chained.
     */
    public SelectLoginUtil setOnLoginCall(onLoginCallListener onLoginCall) {
        mOnLoginCall = onLoginCall;
        return this;
    }

    public onLoginCallListener getOnLoginCall() {
        return mOnLoginCall;
    }


    /**
     * 回调接口类
     */
    public interface onLoginCallListener {

        //登陆成功
        void success(String uid, String session);

        //登陆失败
        void error();
    }


    /**
     * 获取用户信息
     *
     * @return
     */
    public FirebaseUser getCurrentUser() {
        // Reads the same FirebaseAuth state as FireBaseUtil.getCurrentUser.
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * 获取用户Session
     *
     * @return
     */
    public String getSession() {
        // Holds the server session only after sdkLogin has succeeded in this process.
        return CommonParameter.getInstance().getSession();
    }

    /**
     * 获取用户UserId
     *
     * @return
     */
    public String getUserId() {
        return CommonParameter.getInstance().getUserID();
    }


    /**
     * One loader shared by every flow: shown from here and from defaultLogin, hidden through
     * FireBaseUtil's callLogin, callErorr and callOut.
     */
    private final LoadDialogUtil progressDialogUtil = new LoadDialogUtil();

    /**
     * 显示加载对话框
     */
    public void showProgressDialog(Context context) {
        if (progressDialogUtil != null) {
            progressDialogUtil.showProgressDialog(context);
        }
    }

    /**
     * 隐藏加载对话框
     */
    public void hideProgressDialog() {
        if (progressDialogUtil != null) {
            progressDialogUtil.hideProgressDialog();
        }
    }


}
