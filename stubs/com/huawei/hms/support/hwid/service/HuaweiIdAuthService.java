// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves.
package com.huawei.hms.support.hwid.service;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.game.common.SignInCenter;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {
    /** The status of a silent sign-in with no account signed in. */
    public static final int SIGN_IN_REQUIRED = 2001;
    private final Context context;

    public HuaweiIdAuthService(Context context) {
        this.context = context;
    }

    /**
     * Answers from SignInCenter, else fails with 2001; real HMS asks HMS Core on the device.
     */
    public Task<AuthHuaweiId> silentSignIn() {
        AuthHuaweiId account = SignInCenter.get().getAuthHuaweiId();
        if (account == null) {
            return Task.failure(new ApiException(new Status(SIGN_IN_REQUIRED)));
        }
        return Task.success(account);
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInActivity.class);
    }
}
