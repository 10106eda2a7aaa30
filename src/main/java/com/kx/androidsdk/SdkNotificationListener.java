/*
 * Single callback that the SDK calls with each notification Bundle; SdkTest shows it runs on the
 * main looper.
 */
package com.kx.androidsdk;

import android.os.Bundle;

/**
 * The game's receiver of SDK notifications. The Bundle names its notification in
 * BaseSdk.NotificationTypeKey.
 */
public interface SdkNotificationListener {
    void handleMessage(Bundle bundle);
}
