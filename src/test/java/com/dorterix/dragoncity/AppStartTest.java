package com.dorterix.dragoncity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.pellalix.MainActivity;
import com.pellalix.channelagent.Accessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
    }

    @Test
    public void appStartStoresTheServersInitReply() {
        MainActivity activity = AppHarness.startGame();
        assertEquals(1, AppHarness.prefs().getInt("pay_type", 0));
        assertEquals(AppHarness.SERVER.baseUrl() + "payview", AppHarness.prefs().getString("payview", ""));
        assertTrue(Accessor.Singleton() instanceof MainAgent);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
