// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves. The one store of
// the signed-in account that sign-in, game services and purchases read.
package com.huawei.hms.game.common;

import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class SignInCenter {
    private static final SignInCenter INSTANCE = new SignInCenter();
    private AuthHuaweiId authHuaweiId;

    public static SignInCenter get() {
        return INSTANCE;
    }

    public synchronized void updateAuthHuaweiId(AuthHuaweiId authHuaweiId) {
        this.authHuaweiId = authHuaweiId;
    }

    public synchronized AuthHuaweiId getAuthHuaweiId() {
        return authHuaweiId;
    }
}
