// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves. The sign-in
// screen: it signs in a new adult account with real name and answers HUAWEIID_SIGNIN_RESULT.
package com.huawei.hms.support.hwid.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.huawei.hms.game.common.SignInCenter;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.result.HuaweiIdAuthResult;

import org.json.JSONException;

import java.util.UUID;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Signs in at once, showing nothing, with a new random account each time; the HMS screen
        // lets the user choose.
        String openId = UUID.randomUUID().toString().replace("-", "");
        AuthHuaweiId account = new AuthHuaweiId(openId, "player" + openId.substring(0, 6), true, true, 0);
        SignInCenter.get().updateAuthHuaweiId(account);
        try {
            String json = new HuaweiIdAuthResult(new Status(0), account).toJson();
            setResult(RESULT_OK, new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", json));
        } catch (JSONException e) {
            Log.e("SignInActivity", e.getMessage());
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
