/*
 * Sorts a purchase call's failure. Only an IapApiException's status code decides the outcome; any
 * other exception is logged and counted as dealt with.
 */
package com.kx.androidsdk;

import android.app.Activity;
import android.util.Log;

import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.support.api.client.Status;

/**
 * Deals with a purchase call's failure where it can. Returns 0 when dealt with, else the status
 * code for the caller to act on.
 */
public class ExceptionHandle {
    public static int handle(Activity activity, Exception e) {
        if (!(e instanceof IapApiException)) {
            Log.e("ExceptionHandle", "external error: " + e.getMessage());
            return 0;
        }
        Status status = ((IapApiException) e).getStatus();
        // The sign-in screen's result then comes back under request code 6666, which ChargeTest
        // expects from runStartedScreen.
        if (status.getStatusCode() == 60050) {
            // Not signed in: the status opens the sign-in screen.
            IapRequestHelper.startResolutionForResult(activity, status, 6666);
            return 0;
        }
        // Any other status code goes back to the caller as it is.
        return status.getStatusCode();
    }
}
