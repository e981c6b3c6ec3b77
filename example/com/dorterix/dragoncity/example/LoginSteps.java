package com.dorterix.dragoncity.example;

import static com.dorterix.dragoncity.example.EngineExample.say;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.activity.FacebookLoginActivity;
import com.lantetia.tirisfirebasesdk.module.login.activity.GoogleSignInActivity;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The example's login steps (see EngineExample). They tap the SDK's dialogs as a person would and
 * play the screens that are not rebuilt here, Google's account chooser and Facebook's login:
 * <pre>
 * login=google:EMAIL | facebook:NAME | guest | mobile   Login, then that button of the dialog
 *                    (google:cancel, facebook:cancel give up in the provider's screen)
 * login              Login alone: a cached user resumes without a dialog
 * logout             Logout (for a guest it shows the bind dialog)
 * bind=google:EMAIL | facebook:NAME | cancel   a guest's bind dialog, then its confirm popup
 * debug=on | debug=off   the hidden tap gesture on the login dialog, then the switch
 * restart            the application's start again: shows the host the next start picks
 * loginurl=PATH      sends user/login to another path of the server (loginurl=user/none: a server error)
 * </pre>
 */
public final class LoginSteps {
    private LoginSteps() {}

    /** Runs the step and returns true, or returns false when the step is not one of these. */
    public static boolean run(MainActivity activity, String step, String arg) {
        String[] parts = arg.split(":", 2);
        String who = parts.length > 1 ? parts[1] : "";
        switch (step) {
            case "login":
                login(activity, parts[0], who);
                return true;
            case "logout":
                Accessor.Singleton().Logout();
                say(dialog(R.id.tv_cancel) != null ? "bind dialog shown" : "current user: " + uid());
                return true;
            case "bind":
                bind(activity, parts[0], who);
                return true;
            case "debug":
                debug("on".equals(arg));
                return true;
            case "restart":
                RuntimeEnvironment.getApplication().onCreate();
                say("the start reads is_debug=" + prefsDebug() + ": "
                        + (XCKConfigure.getIntance().isReleaseUrl() ? "release host " + Api.HOST_RELEASE : "debug host " + Api.HOST));
                return true;
            case "loginurl":
                Api.LOGIN_URL = Api.url + arg;
                say("user/login now goes to " + Api.LOGIN_URL);
                return true;
            default:
                return false;
        }
    }

    private static void login(MainActivity activity, String how, String who) {
        Dialog dialog = shown(R.id.tv_guest, Accessor.Singleton()::Login);
        if (dialog == null) {
            say("no login dialog: the cached user " + uid() + " resumes");
        } else if (how.isEmpty()) {
            say("login dialog shown");
        } else {
            tap(dialog, button(how));
            if (how.equals("google") || how.equals("facebook")) {
                provider(activity, how.equals("google"), who);
            }
        }
    }

    private static void bind(MainActivity activity, String how, String who) {
        String guest = uid();
        Dialog dialog = shown(R.id.tv_cancel, Accessor.Singleton()::Logout);
        if (dialog == null) {
            say("no bind dialog: binding needs a guest login");
            return;
        }
        tap(dialog, button(how));
        Dialog popup = dialog(R.id.common_dialog_confirm_tv);
        say("popup: " + ((TextView) popup.findViewById(R.id.common_dialog_message_tv)).getText());
        tap(popup, R.id.common_dialog_confirm_tv);
        if (!how.equals("cancel")) {
            provider(activity, how.equals("google"), who);
        }
        say(uid() == null ? "guest " + guest + " signed out" : "still signed in as " + uid());
    }

    private static void debug(boolean on) {
        Dialog login = shown(R.id.tv_guest, Accessor.Singleton()::Login);
        if (login == null) {
            say("no login dialog (a cached user resumed): log out first");
            return;
        }
        // The tap counters last as long as SelectLoginUtil: once the gesture is done, a title tap
        // alone opens the switch, and more side taps would spoil it.
        tap(login, R.id.tv_title);
        for (int n = 0; n < 5 && dialog(R.id.sw_switch) == null; n++) {
            tap(login, R.id.tv_left);
            tap(login, R.id.tv_right);
        }
        for (int n = 0; n < 5 && dialog(R.id.sw_switch) == null; n++) {
            tap(login, R.id.tv_title);
        }
        Dialog debug = dialog(R.id.sw_switch);
        if (debug == null) {
            say("the gesture did not open dialog_debug");
            return;
        }
        Switch sw = debug.findViewById(R.id.sw_switch);
        if (sw.isChecked() != on) {
            sw.performClick();
        }
        debug.dismiss();
        say("dialog_debug: is_debug=" + prefsDebug());
    }

    /** Opens the provider's activity that the SDK started and answers its screen for the person. */
    private static void provider(MainActivity activity, boolean google, String who) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        Class<? extends Activity> type = google ? GoogleSignInActivity.class : FacebookLoginActivity.class;
        Activity owner = Robolectric.buildActivity(type, started).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(owner).getNextStartedActivityForResult();
        boolean cancel = who.equals("cancel");
        say(owner.getClass().getSimpleName() + " (type " + started.getIntExtra("type", 0) + ") opened "
                + screen.intent.getAction() + (cancel ? ": cancelled" : ": chose " + who));
        Intent reply = cancel ? null : new Intent(screen.intent)
                .putExtra(google ? GoogleSignIn.EXTRA_EMAIL : LoginManager.EXTRA_NAME, who);
        shadowOf(owner).receiveResult(screen.intent, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK, reply);
    }

    private static int button(String how) {
        switch (how) {
            case "google":
                return R.id.tv_google;
            case "facebook":
                return R.id.tv_facebook;
            case "guest":
                return R.id.tv_guest;
            case "mobile":
                return R.id.tv_mobile;
            case "cancel":
                return R.id.tv_cancel;
            default:
                throw new IllegalArgumentException("no button for " + how);
        }
    }

    /** The showing dialog with that view, else the one that the agent's call opens, or null. */
    private static Dialog shown(int viewId, Runnable open) {
        if (dialog(viewId) == null) {
            open.run();
        }
        return dialog(viewId);
    }

    /** The newest showing dialog that has the view, or null. */
    public static Dialog dialog(int viewId) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int n = dialogs.size() - 1; n >= 0; n--) {
            if (dialogs.get(n).isShowing() && dialogs.get(n).findViewById(viewId) != null) {
                return dialogs.get(n);
            }
        }
        return null;
    }

    /** A person's tap: a disabled view takes none. */
    public static void tap(Dialog dialog, int viewId) {
        View view = dialog.findViewById(viewId);
        if (view.isEnabled()) {
            view.performClick();
        } else {
            say("tap on a disabled view");
        }
    }

    /** The signed-in Firebase user's uid, or null. */
    public static String uid() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    private static boolean prefsDebug() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("tiris_sdk", 0).getBoolean("is_debug", false);
    }
}
