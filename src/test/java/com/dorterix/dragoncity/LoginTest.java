/*
 * Robolectric tests of the SDK's sign-in flow as the engine sees it: each scenario runs LoginSteps
 * actions against the started game and reads the LoginData that arrives through onLogin, the
 * stored preferences and the current uid. Before each test the singletons are cleared, the game is
 * started and a listener is set that queues every login result. step pairs one action with waiting
 * for exactly one login result, while actions expected to produce no result call LoginSteps
 * directly. The error test points the static login URL at failing endpoints and restores it
 * afterwards.
 */
package com.dorterix.dragoncity;

import static com.dorterix.dragoncity.example.LoginSteps.uid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.dorterix.dragoncity.example.LoginSteps;
import com.google.firebase.auth.FirebaseAuth;
import com.lantetia.tirisfirebasesdk.R;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.ChargeData;
import com.pellalix.channelagent.IEventListener;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.PayData;
import com.pellalix.channelagent.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Login, logout, binding a guest and the debug switch, driven as the engine and a person would. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * A thread-safe queue because onLogin arrives on a thread other than the test's.
     */
    private final BlockingQueue<LoginData> logins = new LinkedBlockingQueue<>();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        activity = AppHarness.startGame();
        Accessor.Singleton().SetEventListener(new IEventListener() {
            @Override public void onLogin(LoginData data) { logins.add(data); }
            @Override public void onRefreshUserInfo(UserInfo userInfo) {}
            @Override public void onLogout(String message) {}
            @Override public void onCharge(ChargeData data) {}
            @Override public void onPay(PayData data) {}
            @Override public void onInit(String message) {}
            @Override public void onRequestExit() {}
        });
    }

    /** Runs a LoginSteps step, then waits for the next onLogin (which comes on a thread of its own). */
    private LoginData step(String step, String arg) {
        // The step runs first, then the main looper is idled until a result is queued; poll takes
        // the oldest, so each step consumes one login result.
        LoginSteps.run(activity, step, arg);
        AppHarness.idleUntil(() -> !logins.isEmpty());
        return logins.poll();
    }

    /**
     * A sign-out is reported as a login with null account and token; the keys must still exist in
     * the preferences holding an empty string, since the null default tells a cleared key from a
     * removed one.
     */
    private static void assertSignedOut(LoginData data) {
        assertNull(data.GetAccountId());
        assertNull(data.GetToken());
        assertNull(uid());
        for (String key : new String[] {"LoginType", "session", "userID"}) {
            assertEquals("", AppHarness.prefs().getString(key, null));
        }
    }

    @Test
    public void providerLoginsReportUidAndSessionAndLogOut() {
        // The argument names the provider and the account before the colon-separated part; the
        // reported account id is the current uid and the token is the stored session.
        LoginData ann = step("login", "google:ann@example.com");
        assertEquals(uid(), ann.GetAccountId());
        assertEquals(AppHarness.prefs().getString("session", ""), ann.GetToken());
        // The session is stored in both places, so the preferences and CommonParameter must agree.
        assertEquals(ann.GetToken(), CommonParameter.getInstance().getSession());
        assertEquals("GOOGLE", AppHarness.prefs().getString("LoginType", ""));
        String annUserId = AppHarness.prefs().getString("userID", "");
        assertFalse(annUserId.isEmpty());
        assertSignedOut(step("logout", ""));

        LoginData carl = step("login", "facebook:Carl");
        assertEquals(uid(), carl.GetAccountId());
        // A different provider account gets a different uid.
        assertNotEquals(ann.GetAccountId(), carl.GetAccountId());
        assertEquals("FACEBOOK", AppHarness.prefs().getString("LoginType", ""));
        assertSignedOut(step("logout", ""));

        // The same account signs in as the same uid, and so the server's same user.
        LoginData again = step("login", "google:ann@example.com");
        assertEquals(ann.GetAccountId(), again.GetAccountId());
        assertEquals(annUserId, AppHarness.prefs().getString("userID", ""));
    }

    @Test
    public void aGuestResumesWithoutDialogAndLeavesThroughTheBindDialog() {
        LoginData guest = step("login", "mobile");
        // The "mobile" login signs in an anonymous Firebase user and stores the login type as
        // GUEST.
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals("GUEST", AppHarness.prefs().getString("LoginType", ""));

        // An empty argument resumes the stored guest without showing the login dialog: same uid,
        // but a new session token.
        LoginData resumed = step("login", "");
        assertNull(LoginSteps.dialog(R.id.tv_guest));
        assertEquals(guest.GetAccountId(), resumed.GetAccountId());
        assertNotEquals(guest.GetToken(), resumed.GetToken());

        // Logging out as a guest opens the bind dialog instead of signing out, so the uid is still
        // set.
        LoginSteps.run(activity, "logout", "");
        assertNotNull(LoginSteps.dialog(R.id.tv_cancel));
        assertEquals(guest.GetAccountId(), uid());
        // Cancelling the bind dialog completes the sign-out.
        assertSignedOut(step("bind", "cancel"));
    }

    @Test
    public void bindingAGuestKeepsItsUid() {
        LoginData guest = step("login", "guest");
        String guestUserId = AppHarness.prefs().getString("userID", "");
        // Binding signs the guest out; signing in with the bound account then yields the guest's
        // uid and server user.
        assertSignedOut(step("bind", "google:bob@example.com"));
        LoginData bob = step("login", "google:bob@example.com");
        assertEquals(guest.GetAccountId(), bob.GetAccountId());
        assertEquals(guestUserId, AppHarness.prefs().getString("userID", ""));
        step("logout", "");

        // An account that has a uid already is not linked again: the guest stays, nobody is told.
        LoginData other = step("login", "guest");
        // Run directly rather than through step because no login result is expected.
        LoginSteps.run(activity, "bind", "google:bob@example.com");
        assertEquals(other.GetAccountId(), uid());
        assertTrue(logins.isEmpty());
    }

    @Test
    public void failedSignInsAndServerErrorsReachError() throws Exception {
        // Each cancelled provider sign-in shows one toast and sets no uid.
        LoginSteps.run(activity, "login", "google:cancel");
        LoginSteps.run(activity, "login", "facebook:cancel");
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(uid());

        // An error code, a reply that is not HTTP 200, a server that can't be reached and a body
        // that is not JSON each reach error, on the main thread where the toast can show.
        HttpServer garbled = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        garbled.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>".getBytes());
            exchange.close();
        });
        garbled.start();
        // Binding an ephemeral loopback port and closing it leaves a port number with no listener,
        // used for the unreachable case.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // The static login URL is saved and restored in finally so later tests reach the real test
        // server again.
        String loginUrl = Api.LOGIN_URL;
        String[] urls = {Api.url + "user/none", Api.url.replace("api/v1/", "none"),
                "http://127.0.0.1:" + closed.getLocalPort() + "/", "http://127.0.0.1:" + garbled.getAddress().getPort() + "/"};
        try {
            for (int i = 0; i < urls.length; i++) {
                Api.LOGIN_URL = urls[i];
                // Signing out first makes each attempt go through provider sign-in and the server
                // request again.
                FirebaseAuth.getInstance().signOut();
                LoginSteps.run(activity, "login", "google:eve@example.com");
                // Two toasts come from the cancels above, plus one per failing URL: 3 after the
                // first, 6 after the fourth.
                int toasts = 3 + i;
                AppHarness.idleUntil(() -> ShadowToast.shownToastCount() == toasts);
            }
        } finally {
            Api.LOGIN_URL = loginUrl;
            garbled.stop(0);
        }
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        // 6 is one logged failure message for each of the two cancels and the four failing URLs.
        assertEquals(6, ShadowLog.getLogsForTag("pellalix").stream().filter(l -> l.msg.equals("登陆失败")).count());
        assertTrue(logins.isEmpty());
    }

    @Test
    public void theDebugGestureSetsTheHostOfTheNextStart() {
        // The debug action stores is_debug, which takes effect only at the next start, when the
        // release host is no longer used.
        LoginSteps.run(activity, "debug", "on");
        assertTrue(AppHarness.prefs().getBoolean("is_debug", false));
        LoginSteps.run(activity, "restart", "");
        assertFalse(XCKConfigure.getIntance().isReleaseUrl());

        // The hidden side buttons take taps for 5 seconds only.
        Dialog login = LoginSteps.dialog(R.id.tv_left);
        assertTrue(login.findViewById(R.id.tv_left).isEnabled());
        // After five seconds of looper time the side buttons are disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(login.findViewById(R.id.tv_right).isEnabled());

        // Switching debug off stores false, so the next start uses the release host again.
        LoginSteps.run(activity, "debug", "off");
        assertFalse(AppHarness.prefs().getBoolean("is_debug", true));
    }
}
