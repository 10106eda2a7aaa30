// Stand-in for Huawei's in-app purchases, which no registry here serves.
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
    public static int parseRespCodeFromIntent(Intent data) {
        return data.getIntExtra("returnCode", -1);
    }

    public static int parseAccountFlagFromIntent(Intent data) {
        return data.getIntExtra("accountFlag", 0);
    }
}
