/*
 * Checks LocalNotificationServer as the engine uses it. A start intent carries a DataParcelable
 * list of MyData entries, and the service keeps a single RTC_WAKEUP alarm for the earliest future
 * entry. When the alarm's intent is delivered back through startCommand, the service posts that
 * entry's notification and schedules the next one. Entries typed "once" are dropped once shown or
 * past, while "everyDay" ones move on by a day. A fresh service created without a list recovers
 * its schedule.
 */
package com.pellalix.nativeaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.dorterix.dragoncity.AppHarness;
import com.dorterix.dragoncity.example.NativeSteps;
import com.pellalix.MainActivity;
import com.pellalix.nativeaccess.LocalNotification.DataParcelable;
import com.pellalix.nativeaccess.LocalNotification.LocalNotificationServer;
import com.pellalix.nativeaccess.LocalNotification.MyData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The engine starts the service with its list; the alarm it schedules comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServerTest {
    private static final long HOUR = 3_600_000L;
    /**
     * Taken once per test, so entry times and expected alarm times are exact offsets from the same
     * instant.
     */
    private final long now = System.currentTimeMillis();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHarness.reset();
        activity = AppHarness.startGame();
    }

    @Test
    public void earliestFutureEntryIsShownThenTheDailyOneRepeatsAcrossARestart() {
        // The missed entry is already past and never gets an alarm, so the first alarm is for
        // "soon", an hour ahead.
        ServiceController<LocalNotificationServer> first = start(entry("daily", "everyDay", now + 2 * HOUR),
                entry("soon", "once", now + HOUR), entry("missed", "once", now - HOUR));
        Intent fired = nextAlarm(now + HOUR);
        // Delivering the alarm's intent as a second start command makes the service show that
        // entry.
        first.withIntent(fired).startCommand(0, 2);
        assertEquals("soon", shown(fired));
        fired = nextAlarm(now + 2 * HOUR);
        // The next alarm's intent is taken before destroy, so it can be delivered to the new
        // service.
        first.destroy();

        ServiceController<LocalNotificationServer> second = Robolectric.buildService(LocalNotificationServer.class).create();
        // The new instance restores the daily entry's time without being handed the list again.
        assertEquals(now + 2 * HOUR, (long) ReflectionHelpers.getField(second.get(), "lastSchedTimestamp"));
        second.withIntent(fired).startCommand(0, 1);
        assertEquals("daily", shown(fired));
        // After firing, the daily entry moves on a day: 2 + 24 gives 26 hours ahead.
        nextAlarm(now + 26 * HOUR);
        // Only the daily entry remains, because both "once" entries are gone.
        assertEquals(1, second.get().data.size());
    }

    @Test
    public void anOverdueDailyEntryIsMovedOnOnlyOnce() {
        // An entry 36 hours late is moved on by whole days to its first future time: -36 + 48
        // gives +12 hours.
        ServiceController<LocalNotificationServer> service = start(entry("late", "everyDay", now - 36 * HOUR));
        service.withIntent(nextAlarm(now + 12 * HOUR)).startCommand(0, 2);
        // After it fires, the next alarm is one day later at +36 hours, not further.
        nextAlarm(now + 36 * HOUR);
    }

    private ServiceController<LocalNotificationServer> start(MyData... entries) {
        Intent start = new Intent(activity, LocalNotificationServer.class)
                .putExtra("DataParcelable", new DataParcelable(new ArrayList<>(Arrays.asList(entries))));
        return Robolectric.buildService(LocalNotificationServer.class, NativeSteps.throughSystem(start))
                .create().startCommand(0, 1);
    }

    private MyData entry(String title, String type, long timestamp) {
        MyData data = new MyData();
        data.title = title;
        data.body = title + " body";
        data.type = type;
        data.pacageName = activity.getPackageName();
        data.timestamp = timestamp;
        return data;
    }

    /** The one pending alarm, due at the given time, and the intent it will deliver. */
    private Intent nextAlarm(long at) {
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        // getNextScheduledAlarm removes the alarm it returns, so an empty peek afterwards proves
        // it was the only one pending.
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(at, alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private String shown(Intent fired) {
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class))
                .getNotification(fired.getIntExtra("id", 0));
        // The body is the title plus " body", as entry() builds it, which ties the notification to
        // the fired entry.
        assertEquals(fired.getStringExtra("title") + " body",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }
}
