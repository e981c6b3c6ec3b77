/*
 * Drives the app under Robolectric as a game engine would. run makes sure both SDK host properties
 * are set, waits for the SDK's init to store its pay settings, builds MainActivity and gives the
 * agent a listener that prints each callback. It then hands each step from -Dsteps to common,
 * LoginSteps, PaySteps and NativeSteps, in that order, until one of them claims it. After every
 * step, settle pumps the main looper and reports new toasts and agent log lines. The static
 * lastToast and logsShown fields carry what was already reported from one settle to the next.
 */
package com.dorterix.dragoncity.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.ChargeData;
import com.pellalix.channelagent.IEventListener;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.PayData;
import com.pellalix.channelagent.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Plays the game engine's part: starts the app under Robolectric, listens to every callback of
 * the agent, and runs the steps named in -Dsteps (comma separated, each "name" or "name=arg").
 * With -Dsdk.host it uses that server for both of Api's hosts, else it starts the SDK server
 * replacement itself, with the pay_type of -DpayType (1 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {

    @Test
    public void run() throws Exception {
        // With no host given, a local SdkServer is started and its baseUrl serves both properties;
        // a given sdk.host alone is copied into sdk.host.release, so the release property is set
        // on every path.
        if (System.getProperty("sdk.host") == null) {
            SdkServer server = new SdkServer(0, Integer.getInteger("payType", 1));
            System.setProperty("sdk.host", server.baseUrl());
            System.setProperty("sdk.host.release", server.baseUrl());
        } else if (System.getProperty("sdk.host.release") == null) {
            System.setProperty("sdk.host.release", System.getProperty("sdk.host"));
        }
        say("SDK server: " + System.getProperty("sdk.host.release"));
        // Waits, for up to 10 s, until the payview key appears in the tiris_sdk preferences, so
        // the steps do not start before game/init has stored its settings.
        idleUntil(() -> org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("tiris_sdk", 0).contains("payview"), "game/init");
        say("game/init stored: " + org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("tiris_sdk", 0).getAll());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Accessor agent = Accessor.Singleton();
        say("agent: " + agent.getClass().getName() + " (" + agent.AgentId() + ")");
        agent.SetEventListener(new PrintingListener());

        // An unset or empty steps property splits into one empty string, which the blank check
        // skips, so the run then does only the start-up.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.trim().isEmpty()) {
                continue;
            }
            // The split limit of 2 keeps any further "=" inside the argument: "loginurl=user/none"
            // gives name loginurl and arg user/none, and "a=b=c" gives arg "b=c".
            String[] parts = step.trim().split("=", 2);
            String name = parts[0];
            String arg = parts.length > 1 ? parts[1] : "";
            say("> " + step.trim());
            // The || chain stops at the first handler that returns true, so common's names win
            // over the same names elsewhere; a name no handler knows ends the run with an
            // exception.
            boolean done = common(activity, agent, name, arg)
                    || LoginSteps.run(activity, name, arg)
                    || PaySteps.run(activity, name, arg)
                    || NativeSteps.run(activity, name, arg);
            if (!done) {
                throw new IllegalArgumentException("unknown step " + name);
            }
            settle();
        }
    }

    /**
     * Handles the steps that need only the agent or the activity, and returns false for any other
     * name so the caller tries the next handler.
     */
    private static boolean common(MainActivity activity, Accessor agent, String name, String arg) {
        switch (name) {
            case "userinfo": {
                // arg: role@zone
                String[] rz = (arg.isEmpty() ? "Hero@Zone1" : arg).split("@", 2);
                UserInfo info = new UserInfo();
                info.SetRoleName(rz[0]);
                // Without an @, as in arg "Hero", the zone is empty; an empty arg gives role Hero
                // in zone Zone1.
                info.SetZoneName(rz.length > 1 ? rz[1] : "");
                // The agent is given the info first and only then asked for user info.
                agent.OnUserInfoGet(info);
                agent.GetUserInfo();
                return true;
            }
            case "back":
                // Only the key-down event is sent, and the printed value is whether MainActivity
                // consumed it.
                say("back key consumed: " + activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
                return true;
            default:
                return false;
        }
    }

    /**
     * settle compares the latest toast with this, so the same toast seen again in a row is not
     * printed twice.
     */
    private static String lastToast;
    /**
     * Index of the next pellalix log line to print; it only grows, so each line is printed once
     * across all settle calls.
     */
    private static int logsShown;

    static void say(String line) {
        System.out.println("[engine] " + line);
    }

    /** Runs the main looper for a while so that replies arrive, then shows new toasts and agent logs. */
    static void settle() throws InterruptedException {
        // 40 rounds of idle plus a 25 ms sleep give about one second for work posted to the main
        // looper to run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            say("toast: " + toast);
            lastToast = toast;
        }
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("pellalix");
        for (; logsShown < logs.size(); logsShown++) {
            say("agent log: " + logs.get(logsShown).msg.replace("\n", " "));
        }
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    static void idleUntil(BooleanSupplier condition, String what) throws InterruptedException {
        // The deadline is checked only after the condition, so a condition that holds on the last
        // pass still returns instead of timing out.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Prints every agent callback with its key fields; for charge and pay, only the callback's
     * name is printed.
     */
    private static final class PrintingListener implements IEventListener {
        @Override
        public void onLogin(LoginData data) {
            say("onLogin account=" + data.GetAccountId() + " token=" + data.GetToken());
        }

        @Override
        public void onRefreshUserInfo(UserInfo userInfo) {
            say("onRefreshUserInfo role=" + userInfo.GetRoleName() + " zone=" + userInfo.GetZoneName());
        }

        @Override
        public void onLogout(String message) {
            say("onLogout " + message);
        }

        @Override
        public void onCharge(ChargeData data) {
            say("onCharge");
        }

        @Override
        public void onPay(PayData data) {
            say("onPay");
        }

        @Override
        public void onInit(String message) {
            say("onInit " + message);
        }

        @Override
        public void onRequestExit() {
            say("onRequestExit");
        }
    }
}
