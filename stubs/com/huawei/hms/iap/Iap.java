// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient(activity);
    }
}
