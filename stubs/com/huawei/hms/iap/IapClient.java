// Stand-in for Huawei's in-app purchases, which no registry here serves. The environment is ready
// when an account is signed in; a purchase opens the stand-in payment screen; each account's owned
// purchases are kept in memory.
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.game.common.SignInCenter;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.SignInActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IapClient {
    public static final int NOT_SIGNED_IN = 60050;
    public static final int PRODUCT_OWNED = 60051;
    /** Per account: owned productId to {purchase data, signature}. */
    private static final Map<String, Map<String, String[]>> owned = new HashMap<String, Map<String, String[]>>();
    private final Context context;

    IapClient(Context context) {
        this.context = context;
    }

    /** The signed-in account's owned products; call it holding the lock on owned. */
    private static Map<String, String[]> ownedBySignedIn() {
        AuthHuaweiId account = SignInCenter.get().getAuthHuaweiId();
        String openId = account == null ? "" : account.getOpenId();
        if (!owned.containsKey(openId)) {
            owned.put(openId, new LinkedHashMap<String, String[]>());
        }
        return owned.get(openId);
    }

    static void own(String productId, String purchaseData, String signature) {
        synchronized (owned) {
            ownedBySignedIn().put(productId, new String[]{purchaseData, signature});
        }
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        // Readiness here depends only on sign-in; HMS also fails when payment is not supported in
        // the account's region.
        if (SignInCenter.get().getAuthHuaweiId() == null) {
            return Task.failure(new IapApiException(new Status(NOT_SIGNED_IN, new Intent(context, SignInActivity.class))));
        }
        return Task.success(new IsEnvReadyResult(0));
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        synchronized (owned) {
            if (ownedBySignedIn().containsKey(req.getProductId())) {
                return Task.failure(new IapApiException(new Status(PRODUCT_OWNED)));
            }
        }
        Intent pay = new Intent(context, PaymentActivity.class)
                .putExtra("productId", req.getProductId())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Task.success(new PurchaseIntentResult(new Status(0, pay)));
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<String>();
        List<String> signatures = new ArrayList<String>();
        synchronized (owned) {
            for (String[] purchase : ownedBySignedIn().values()) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
        }
        return Task.success(new OwnedPurchasesResult(data, signatures, null));
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        return new PurchaseResultInfo(data.getIntExtra("returnCode", -1),
                data.getStringExtra("inAppPurchaseData"), data.getStringExtra("inAppDataSignature"));
    }
}
