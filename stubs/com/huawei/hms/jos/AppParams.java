// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves. It never
// reports an anti-addiction exit.
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
    public AppParams(AccountAuthParams authParams, AntiAddictionCallback callback) {
    }
}
