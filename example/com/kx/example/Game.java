/*
 * Drives the SDK from a Robolectric activity the way a game would. The constructor writes two
 * meta-data values into the package's application info, then registers a listener that prints
 * every notification and keeps it in a shared list. After construction, init passes initSDK
 * settings that name the two server paths, then drains the main looper. Tests then make SDK calls
 * and use await to poll the shared list while draining the looper. runStartedScreen runs the
 * screen the SDK started and feeds that screen's result back through onActivityResult.
 */
package com.kx.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.kx.androidsdk.BaseSdk;
import com.kx.androidsdk.Sdk;
import com.kx.androidsdk.SdkNotificationListener;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part, as the engine's activity does it under Robolectric: a plain activity that
 * starts the SDK, prints each notification, and hands each screen's result to onActivityResult.
 */
public class Game {
    public final Sdk sdk = Sdk.getInstance();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The listener fills this list and await reads it; tests clear it between steps, so await only
     * sees notifications that came after the last clear.
     */
    public final List<Bundle> notifications = new ArrayList<Bundle>();

    public Game() {
        // The game's manifest carries the Huawei ids behind a letter.
        Bundle meta = new Bundle();
        meta.putString("HUAWEI_APPID", "x10086");
        meta.putString("HUAWEI_CPID", "x2088");
        // Puts the meta-data on the shadow's package info, which is where CommonUtil.getMetaData
        // reads it through getApplicationInfo; it is set before createInstance.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData = meta;
        sdk.createInstance(activity, new SdkNotificationListener() {
            @Override
            public void handleMessage(Bundle bundle) {
                System.out.println(bundle.getString(BaseSdk.NotificationTypeKey) + " " + bundle);
                notifications.add(bundle);
            }
        });
    }

    /** initSDK's settings with the game server's two checks at serverUrl. */
    public static String settings(String serverUrl) {
        // For a serverUrl S this gives
        // {"feiliu_loginVerify":"S/sdk/login/huawei","feiliu_callBackUrl":"S/sdk/pay/huawei"}; S
        // is inserted unescaped, so it must hold no quote.
        return "{\"feiliu_loginVerify\":\"" + serverUrl + "/sdk/login/huawei\","
                + "\"feiliu_callBackUrl\":\"" + serverUrl + "/sdk/pay/huawei\"}";
    }

    public void init(String serverUrl) {
        sdk.initSDK(settings(serverUrl));
        // Drains the looper so the work initSDK posted has run before init returns.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first notification of the type, waiting up to 5 s for the server's answer; else null. */
    public Bundle await(String type) throws InterruptedException {
        // 500 rounds with a sleep of at least 10 ms give the roughly 5 s limit. Each round drains
        // the looper first, so replies posted back to the main thread get delivered.
        for (int i = 0; i < 500; i++) {
            idle();
            for (Bundle bundle : notifications) {
                if (type.equals(bundle.getString(BaseSdk.NotificationTypeKey))) {
                    return bundle;
                }
            }
            Thread.sleep(10);
        }
        // A caller that expects nothing, such as an assertNull check, pays the whole wait.
        return null;
    }

    /** Runs the screen that the SDK last started for a result; returns its request code. */
    public int runStartedScreen() throws ClassNotFoundException {
        idle();
        // Takes the next recorded start-for-result and removes it; with none recorded this is null
        // and the next line throws NullPointerException.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Class<? extends Activity> screenClass =
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs the screen's create, start and resume with the SDK's own intent, so any
        // result it sets there can be read back.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(screenClass, started.intent).setup().get());
        // The result goes back under the original requestCode, as the system would deliver it to
        // the game's activity.
        sdk.onActivityResult(started.requestCode, screen.getResultCode(), screen.getResultIntent());
        idle();
        return started.requestCode;
    }
}
