/*
 * Base for the trial process that initSDK hands to the game services. It adds nothing to
 * GameTrialProcess, so subclasses implement its callbacks, and the Activity argument is not kept.
 */
package com.kx.androidsdk;

import android.app.Activity;

import com.huawei.hms.jos.games.GameTrialProcess;

/**
 * The game trial process that initSDK hands to the game services; the caller decides what a
 * timeout and a real-name result do.
 */
public abstract class MyGameTrialProc implements GameTrialProcess {
    public MyGameTrialProc(Activity activity) {
    }
}
