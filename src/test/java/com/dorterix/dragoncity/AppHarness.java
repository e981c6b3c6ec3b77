package com.dorterix.dragoncity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pellalix.MainActivity;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/**
 * Shared by the tests: one SDK server replacement a JVM that Api's hosts point at, a way to run
 * the main looper until something holds, and a reset of the SDK's singletons between tests.
 */
public final class AppHarness {
    public static final SdkServer SERVER;

    static {
        try {
            SERVER = new SdkServer(0, 1);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("sdk.host", SERVER.baseUrl());
        System.setProperty("sdk.host.release", SERVER.baseUrl());
    }

    private AppHarness() {}

    /** Runs the main looper (and so the HTTP replies) until the condition holds, for up to 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app as the engine starts it: game/init answered, then MainActivity created. */
    public static MainActivity startGame() {
        idleUntil(() -> !prefs().getString("payview", "").isEmpty());
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static android.content.SharedPreferences prefs() {
        return org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("tiris_sdk", android.content.Context.MODE_PRIVATE);
    }

    /** Forgets the SDK singletons that a test left behind; call it first in @Before. */
    public static void reset() throws Exception {
        set("com.pellalix.channelagent.Accessor", "s_Singleton");
        set("com.lantetia.tirisfirebasesdk.module.config.CommonParameter", "mCommonParameter");
        set("com.lantetia.tirisfirebasesdk.module.login.utils.SelectLoginUtil", "selectLoginDialogUtil");
        set("com.lantetia.tirisfirebasesdk.module.login.utils.FireBaseUtil", "fireBaseUtil");
        set("com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil", "mPayUtil");
        Field field = MainActivity.class.getDeclaredField("listeners");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(null);
        listeners.removeIf(l -> l instanceof com.pellalix.channelagent.Accessor);
    }

    private static void set(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }
}
