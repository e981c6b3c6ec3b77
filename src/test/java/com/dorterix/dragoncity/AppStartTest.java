/*
 * Robolectric tests of how the app starts, which channel agent it picks, how MainActivity forwards
 * its events, and how the agent reports results back to the engine. Each test first clears the SDK
 * singletons, and most then start the game through AppHarness, which waits for the init reply
 * before creating the activity. Callbacks are recorded as short strings in one list and compared
 * as a whole, so both the set of calls and their order are checked.
 */
package com.dorterix.dragoncity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.DeviceUtils;
import com.lantetia.tirisfirebasesdk.module.login.utils.SelectLoginUtil;
import com.pellalix.IActivityListener;
import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.ChargeData;
import com.pellalix.channelagent.DefaultChannel;
import com.pellalix.channelagent.IEventListener;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.PayData;
import com.pellalix.channelagent.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** App start, agent selection and forwarding, exit, Accessor's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Filled by the test listeners and by Recorder; JUnit builds a new test instance per test, so
     * each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must run before startGame so that Accessor.Singleton chooses the agent again instead of
        // reusing one from an earlier test.
        AppHarness.reset();
    }

    @Test
    public void appStartStoresTheInitReplyWhereCommonParameterReadsIt() {
        AppHarness.startGame();
        String base = AppHarness.SERVER.baseUrl();
        // Every expected value comes from the game/init reply of the test SDK server, with its
        // URLs built on that server's base address.
        assertEquals(1, CommonParameter.getInstance().getPayType());
        assertEquals(base + "payview", CommonParameter.getInstance().getPayView());
        assertEquals(base + "pay/return", CommonParameter.getInstance().getReturnUrl());
        assertEquals("US", CommonParameter.getInstance().getCountry());
        // No Play services here: the advertising id falls back to the device id.
        assertEquals(DeviceUtils.getuniqueIdString(), XCKConfigure.getIntance().getAdvertId());
    }

    @Test
    public void agentComesFromMetaDataAndGetsOnCreate() {
        AppHarness.startGame();
        assertTrue(Accessor.Singleton() instanceof MainAgent);
        // MainAgent registers its login listener in the onCreate that MainActivity forwards.
        assertNotNull(SelectLoginUtil.getInstance().getOnLoginCall());
    }

    @Test
    public void withoutMetaDataTheAgentIsDefaultChannel() {
        // Removing "agent_class" from the application's meta-data before start leaves the agent
        // without a named class, so the default agent is used.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.remove("agent_class");
        AppHarness.startGame();
        assertTrue(Accessor.Singleton() instanceof DefaultChannel);
    }

    @Test
    public void mainActivityForwardsEveryEventToItsListeners() {
        // setup() already runs create, start and resume before the listener below is registered,
        // so those first events are not recorded.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.ListenActivityEvents(new IActivityListener() {
            @Override public void onPause() { events.add("pause"); }
            @Override public void onResume() { events.add("resume"); }
            @Override public void onStop() { events.add("stop"); }
            @Override public void onStart() { events.add("start"); }
            @Override public void onDestroy() { events.add("destroy"); }
            @Override public void onNewIntent(Intent intent) { events.add("newIntent " + intent.getAction()); }
            @Override public void onActivityResult(int request, int result, Intent data) { events.add("result " + request); }
            @Override public void onRequestPermissionsResult(int request, String[] p, int[] g) { events.add("permissions " + request); }
            @Override public void onBackPressed() { events.add("back"); }
            @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
                events.add("key " + keyCode);
                // Volume up is key code 24, so this recorder consumes it and onKeyDown returns
                // true without calling super.
                return keyCode == KeyEvent.KEYCODE_VOLUME_UP;
            }
        });
        MainActivity activity = controller.get();
        controller.newIntent(new Intent("again"));
        Intent pick = new Intent("pick");
        // The request code 7 must match the one in the recorded "result 7" entry, showing
        // onActivityResult passes it through unchanged.
        activity.startActivityForResult(pick, 7);
        shadowOf(activity).receiveResult(pick, 0, null);
        activity.onRequestPermissionsResult(8, new String[0], new int[0]);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // restart makes the activity start again, which is why "start" appears between "stop" and
        // "resume" in the expected list.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        // Called after destroy; the listener still records "back" because the list is static and
        // outlives the activity.
        activity.onBackPressed();
        assertEquals(List.of("newIntent again", "result 7", "permissions 8", "key 24",
                "pause", "stop", "start", "resume", "pause", "stop", "destroy", "back"), events);
    }

    @Test
    public void backKeyAsksTheEngineToExitOtherKeysPassThrough() {
        MainActivity activity = AppHarness.startGame();
        Accessor.Singleton().SetEventListener(new Recorder());
        // The agent turns the back key into exactly one onRequestExit on the engine's listener.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("exit"), events);
        // Any other key is left unconsumed and produces no event, so the list still holds only
        // "exit".
        assertFalse(Accessor.Singleton().onKeyDown(KeyEvent.KEYCODE_MENU, null));
        assertEquals(1, events.size());
    }

    @Test
    public void accessorHandsEachResultToTheEngine() throws Exception {
        AppHarness.startGame();
        Accessor agent = Accessor.Singleton();
        agent.SetEventListener(new Recorder());
        // Each call here reaches the matching engine callback at once, in call order, as the
        // five-entry list shows.
        agent.GetUserInfo();
        agent.LogoutCallBack("bye");
        agent.ChargeCallBack(new ChargeData());
        agent.PayCallBack(new PayData());
        agent.InitCallBack("ready");
        assertEquals(List.of("userInfo", "logout bye", "charge", "pay", "init ready"), events);

        // The login result is delivered on a thread of its own, so the test waits on a latch for
        // up to 5 seconds instead of reading the list at once.
        CountDownLatch latch = new CountDownLatch(1);
        Thread[] loginThread = new Thread[1];
        agent.SetEventListener(new Recorder() {
            @Override public void onLogin(LoginData data) {
                events.add("login " + data.GetAccountId() + " " + data.GetToken());
                loginThread[0] = Thread.currentThread();
                latch.countDown();
            }
        });
        LoginData data = new LoginData();
        data.SetAccountId("uid1");
        data.SetToken("session1");
        agent.LoginCallBack(data);
        assertTrue(latch.await(5, TimeUnit.SECONDS));
        // Index 5 because the first five entries were recorded above.
        assertEquals("login uid1 session1", events.get(5));
        // Proves onLogin ran on another thread than the test's.
        assertNotSame(Thread.currentThread(), loginThread[0]);
    }

    /**
     * Records one word per callback, with the message appended where there is one, so a list
     * comparison checks both which callbacks ran and their order.
     */
    private class Recorder implements IEventListener {
        @Override public void onLogin(LoginData data) { events.add("login"); }
        @Override public void onRefreshUserInfo(UserInfo userInfo) { events.add("userInfo"); }
        @Override public void onLogout(String message) { events.add("logout " + message); }
        @Override public void onCharge(ChargeData data) { events.add("charge"); }
        @Override public void onPay(PayData data) { events.add("pay"); }
        @Override public void onInit(String message) { events.add("init " + message); }
        @Override public void onRequestExit() { events.add("exit"); }
    }
}
