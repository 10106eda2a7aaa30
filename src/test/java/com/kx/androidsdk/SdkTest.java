/*
 * Tests the SDK calls that need no server, on a Game inited with empty settings. It covers
 * notification delivery across threads, the floating tool bar and local notification alarms. It
 * also covers the back-press toast, the answers of the query calls and the splash activity. Each
 * test builds a new Game, but the SDK is always the instance that Sdk.getInstance returns.
 */
package com.kx.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.kx.example.Game;
import com.kx.sgqyz.base.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The jobs that need no server: J1, J10, J12, J13, J14, J17. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    private Game game;

    @Before
    public void start() {
        game = new Game();
        // Empty settings name no server URLs, so these tests need no server.
        game.sdk.initSDK("{}");
        Game.idle();
    }

    @Test
    public void notificationsReachTheListenerOnTheMainThreadWithTheirType() throws Exception {
        final List<String> received = new ArrayList<String>();
        // A second listener on the same activity records each type together with the name of the
        // thread that ran it.
        game.sdk.createInstance(game.activity, new SdkNotificationListener() {
            @Override
            public void handleMessage(Bundle bundle) {
                received.add(bundle.getString(BaseSdk.NotificationTypeKey) + "@" + Thread.currentThread().getName());
            }
        });
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                game.sdk.sendMessage(BaseSdk.IAPNotification, new Bundle());
            }
        });
        sender.start();
        // join only proves sendMessage has returned; the delivery runs on the main looper when
        // idle drains it.
        sender.join();
        Game.idle();
        // The single entry names the main looper's thread, not the sender thread's.
        assertEquals("[IAPNotification@" + Looper.getMainLooper().getThread().getName() + "]", received.toString());
    }

    @Test
    public void floatWindowFollowsToolBarCallsAndPauseResume() {
        game.sdk.showToolBar();
        assertTrue(BuoyClient.isShown());
        game.sdk.hideToolBar();
        assertFalse(BuoyClient.isShown());
        // onResume shows the float window again after hideToolBar, and onPause hides it.
        game.sdk.onResume();
        assertTrue(BuoyClient.isShown());
        game.sdk.onPause();
        assertFalse(BuoyClient.isShown());
    }

    @Test
    public void localNotificationsSetReplaceAndCancelAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) game.activity.getSystemService(Context.ALARM_SERVICE));
        long before = System.currentTimeMillis();
        game.sdk.setupNotification("{\"notificationKey\":\"a\",\"notificationType\":\"time_delay\",\"time\":\"60\"}");
        // The same key a with a new delay replaces the first alarm instead of adding a second one.
        game.sdk.setupNotification("{\"notificationKey\":\"a\",\"notificationType\":\"time_delay\",\"time\":\"120\"}");
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm delay = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, delay.getType());
        // The alarm fires 120 s after the call, give or take the time the call took: between
        // before + 120000 and the current time + 120000.
        assertTrue(delay.getTriggerAtMs() >= before + 120000 && delay.getTriggerAtMs() <= System.currentTimeMillis() + 120000);
        // Key a's alarm uses request code 0, and key b's below uses 1.
        assertEquals(0, shadowOf(delay.operation).getRequestCode());

        // time_repeat: daily, at 12:00:00 UTC+8 of the day after the device's today.
        Calendar today = Calendar.getInstance();
        Calendar expected = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        expected.clear();
        // Calendar is lenient, so day 31 + 1 rolls over into the first day of the next month.
        expected.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH) + 1, 12, 0, 0);
        long elapsed = SystemClock.elapsedRealtime();
        long now = System.currentTimeMillis();
        game.sdk.setupNotification("{\"notificationKey\":\"b\",\"notificationType\":\"time_repeat\",\"time\":\"12:00:00\",\"day_delay\":\"1\"}");
        assertEquals(2, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm repeat = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getType() == AlarmManager.ELAPSED_REALTIME_WAKEUP) {
                repeat = alarm;
            }
        }
        assertEquals(AlarmManager.INTERVAL_DAY, repeat.getIntervalMs());
        // The repeating alarm runs on the elapsed-realtime clock: the wall-clock gap to the target
        // is added to elapsedRealtime. A target 3600000 ms away with elapsed 5000 gives 3605000;
        // the 1 s tolerance covers time passing during the call.
        assertEquals(elapsed + expected.getTimeInMillis() - now, repeat.getTriggerAtMs(), 1000);
        assertEquals(1, shadowOf(repeat.operation).getRequestCode());

        // A delay of 0 for key a and a day_delay of -2 for key b cancel their alarms, leaving
        // none.
        game.sdk.setupNotification("{\"notificationKey\":\"a\",\"notificationType\":\"time_delay\",\"time\":\"0\"}");
        game.sdk.setupNotification("{\"notificationKey\":\"b\",\"notificationType\":\"time_repeat\",\"time\":\"12:00:00\",\"day_delay\":\"-2\"}");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firstBackPressShowsTheExitToast() {
        // The first press returns true and shows the exit toast from the back_exit string.
        assertTrue(game.sdk.onBackPressed());
        assertEquals(game.activity.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void queriesAnswerFromTheRegisteredFunctionsAndTheManifest() {
        assertEquals("29", game.sdk.getPlatform());
        // Both platform queries give the same answer.
        assertEquals("29", game.sdk.getChargePlatform());
        assertEquals("ok:0:0:1:0:0", BaseSdk.getSupportType());
        for (String name : new String[]{"initSDK", "login", "charge", "getIsLogined", "reportLogin", "getPlatform",
                "setRoleData", "setupNotification", "sendTrackEvent"}) {
            assertTrue(name, game.sdk.isFunctionSupported(name));
        }
        // A name that is not registered answers false.
        assertFalse(game.sdk.isFunctionSupported("share"));
        // getMetadata takes the name from its JSON argument and returns the value Game put in the
        // manifest, letter included.
        assertEquals("x10086", game.sdk.getMetadata("{\"name\":\"HUAWEI_APPID\"}"));
        assertEquals("三国群英传", game.sdk.getAppName(null));
        // The Robolectric activity was set up and resumed, so the app counts as being in the
        // foreground.
        assertTrue(game.sdk.isAppOnForeground());
    }

    @Test
    public void splashActivityStartsAndPrintsItsLine() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped to catch what the activity prints, and the finally block restores
        // it even when setup throws.
        System.setOut(new PrintStream(printed));
        try {
            Robolectric.buildActivity(ChannelSplashActivity.class).setup();
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("channelSplash"));
    }
}
