// Stand-in for Huawei's payment screen, which no registry here serves. It answers unpaid (60000)
// unless a test's own call to setPays(true) made it pay; then it answers 0 with the purchase data
// and a signature, and the product is owned.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class PaymentActivity extends Activity {
    private static volatile boolean pays = false;

    public static void setPays(boolean pay) {
        pays = pay;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!pays) {
            setResult(RESULT_CANCELED, new Intent().putExtra("returnCode", 60000));
            finish();
            return;
        }
        String productId = getIntent().getStringExtra("productId");
        try {
            String data = new JSONObject().put("productId", productId)
                    .put("purchaseToken", UUID.randomUUID().toString()).put("purchaseState", 0)
                    .put("accountFlag", 0).put("developerPayload", getIntent().getStringExtra("developerPayload"))
                    .toString();
            // This is the hex hash code of the data, not a signature that verifies against the
            // app's public key, as HMS gives.
            String signature = Integer.toHexString(data.hashCode());
            IapClient.own(productId, data, signature);
            setResult(RESULT_OK, new Intent().putExtra("returnCode", 0)
                    .putExtra("inAppPurchaseData", data).putExtra("inAppDataSignature", signature));
        } catch (JSONException e) {
            Log.e("PaymentActivity", e.getMessage());
            setResult(RESULT_CANCELED, new Intent().putExtra("returnCode", -1));
        }
        finish();
    }
}
