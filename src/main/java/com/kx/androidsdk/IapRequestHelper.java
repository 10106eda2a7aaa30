/*
 * Builds IAP requests and sends them through the IapClient. Each returned task's outcome goes to
 * an IapApiCallback through the one shared forward step. These methods return without waiting; the
 * callback runs when the task completes. startResolutionForResult opens the screen that a failed
 * status carries, such as the sign-in screen that ExceptionHandle opens. That screen's result
 * comes back through the activity's onActivityResult under the given request code.
 */
package com.kx.androidsdk;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.support.api.client.Status;

/**
 * Makes the purchase requests and hands each task's outcome to an IapApiCallback.
 */
public class IapRequestHelper {
    private static final String TAG = "IapRequestHelper";

    public static void createPurchaseIntent(IapClient client, String productId, String payload, int priceType,
                                            IapApiCallback<PurchaseIntentResult> callback) {
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(priceType);
        // The caller builds the payload; ChargeTest reads it back from the payment screen's
        // developerPayload extra as 7#2#paid#o9#10086#6 for its order.
        req.setDeveloperPayload(payload);
        forward(client.createPurchaseIntent(req), callback);
    }

    /**
     * Success results go to onSuccess and failures go to onFail as the raw exception. An
     * IapApiException there carries the status that ExceptionHandle.handle reads.
     */
    private static <T> void forward(Task<T> task, final IapApiCallback<T> callback) {
        task.addOnSuccessListener(new OnSuccessListener<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                callback.onFail(e);
            }
        });
    }

    /**
     * Opens the screen that the status carries; its result returns to onActivityResult with
     * requestCode.
     */
    public static void startResolutionForResult(Activity activity, Status status, int requestCode) {
        // A status with no screen to show is only logged, so no result ever comes back to
        // onActivityResult for this request code.
        if (!status.hasResolution()) {
            Log.e(TAG, "status has no resolution");
            return;
        }
        try {
            // A SendIntentException is logged and swallowed; here too no result comes back.
            status.startResolutionForResult(activity, requestCode);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "startResolutionForResult: " + e.getMessage());
        }
    }

    public static void obtainOwnedPurchases(IapClient client, int priceType, String continuationToken,
                                            IapApiCallback<OwnedPurchasesResult> callback) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // priceType picks which kind of product is listed, the same field that
        // createPurchaseIntent sets on its request.
        req.setPriceType(priceType);
        req.setContinuationToken(continuationToken);
        forward(client.obtainOwnedPurchases(req), callback);
    }
}
