/*
 * Tests charge, reportLogin and setRoleData against the running server, each test starting logged
 * in as a fresh player. PaymentActivity.setPays sets the payment screen's outcome before the
 * screen runs. runStartedScreen then returns the screen's request code and feeds its result to the
 * SDK, and await picks up the IAP notification. The list is cleared after each setup step, so a
 * test's await sees only what its own calls caused.
 */
package com.kx.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.game.common.SignInCenter;
import com.huawei.hms.iap.PaymentActivity;
import com.huawei.hms.jos.games.AppPlayerInfo;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.kx.example.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J5 charge, J6 reportLogin, J7 setRoleData. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest extends GameServerTest {
    private String playerId;

    @Before
    public void loginAsANewPlayer() throws Exception {
        // A new id for each test keeps per-player records, such as the saved info that
        // getSavedInfo reads back, apart from other tests' records.
        playerId = "buyer" + System.nanoTime();
        // With an account already signed in, login needs no screen, and await alone finishes the
        // login.
        SignInCenter.get().updateAuthHuaweiId(new AuthHuaweiId(playerId, "buyer", true, true, 0));
        game.sdk.login("");
        game.await(BaseSdk.LoginNotification);
        game.notifications.clear();
        // Unpaid is where every test starts; buy and aPaidChargeIsDelivered switch to paid.
        PaymentActivity.setPays(false);
    }

    /**
     * Role, zone, order id, name and price are the same for every product, so tests differ only in
     * productId.
     */
    private static String order(String productId) {
        return "{\"roleId\":\"7\",\"zoneId\":\"2\",\"productId\":\"" + productId + "\",\"orderID\":\"o9\","
                + "\"productName\":\"gems\",\"productPrice\":\"6\"}";
    }

    private void buy(String productId) throws Exception {
        PaymentActivity.setPays(true);
        game.sdk.charge(order(productId));
        // Proves the screen that was started was the payment one, under Constants.REQ_CODE_BUY.
        assertEquals(Constants.REQ_CODE_BUY, game.runStartedScreen());
        game.await(BaseSdk.IAPNotification);
        // Cleared so the test's own await sees only the next delivery, not this purchase's.
        game.notifications.clear();
    }

    @Test
    public void aPaidChargeIsDelivered() throws Exception {
        PaymentActivity.setPays(true);
        game.sdk.charge(order("paid"));
        Game.idle();
        // peek leaves the start recorded, so runStartedScreen below still finds it.
        Intent payment = shadowOf(game.activity).peekNextStartedActivityForResult().intent;
        // The payload joins roleId, zoneId, productId and orderID from the order, then 10086, then
        // the price, with # between them.
        assertEquals("7#2#paid#o9#10086#6", payment.getStringExtra("developerPayload"));
        assertEquals(Constants.REQ_CODE_BUY, game.runStartedScreen());
        Bundle iap = game.await(BaseSdk.IAPNotification);
        assertEquals("true", iap.getString(BaseSdk.NotificationResult));
        assertEquals("o9", iap.getString(BaseSdk.NotificationKey_orderId));
        assertEquals("gems", iap.getString(BaseSdk.NotificationKey_productName));
    }

    @Test
    public void anUnpaidChargeIsCancelled() throws Exception {
        game.sdk.charge(order("unpaid"));
        game.runStartedScreen();
        // An unpaid screen ends in this toast and no IAP notification, so await returns null only
        // after its full wait.
        assertEquals("Order has been canceled!", ShadowToast.getTextOfLatestToast());
        assertNull(game.await(BaseSdk.IAPNotification));
    }

    @Test
    public void aDeliveryTheServerRefusesIsReportedFalse() throws Exception {
        game.sdk.charge(order("refused"));
        Game.idle();
        // Feeds a paid result straight in, without running a screen; the reported result is false,
        // yet the notification still carries the order's product name.
        game.sdk.onActivityResult(Constants.REQ_CODE_BUY, Activity.RESULT_OK, new Intent().putExtra("returnCode", 0)
                .putExtra("inAppPurchaseData", "{\"productId\":\"refused\",\"purchaseState\":0}"));
        Bundle iap = game.await(BaseSdk.IAPNotification);
        assertEquals("false", iap.getString(BaseSdk.NotificationResult));
        assertEquals("gems", iap.getString(BaseSdk.NotificationKey_productName));
    }

    @Test
    public void anOwnedProductIsDeliveredInsteadOfBoughtAgain() throws Exception {
        buy("owned");
        game.sdk.charge(order("owned"));
        Game.idle();
        // No payment screen starts for a product already owned; it is delivered directly.
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
        assertEquals("true", game.await(BaseSdk.IAPNotification).getString(BaseSdk.NotificationResult));

        // The payment screen's own "owned" answer delivers the owned purchases too.
        game.notifications.clear();
        // A canceled result whose returnCode is 60051 still leads to a true delivery.
        game.sdk.onActivityResult(Constants.REQ_CODE_BUY, Activity.RESULT_CANCELED, new Intent().putExtra("returnCode", 60051));
        assertEquals("true", game.await(BaseSdk.IAPNotification).getString(BaseSdk.NotificationResult));
    }

    @Test
    public void chargingWithoutAnAccountStartsTheSignIn() throws Exception {
        // With no signed-in account, the charge ends at the sign-in screen under 6666, the code
        // that ExceptionHandle uses for it.
        SignInCenter.get().updateAuthHuaweiId(null);
        game.sdk.charge(order("signin"));
        assertEquals(6666, game.runStartedScreen());
    }

    @Test
    public void reportLoginSavesTheRoleBeginsASessionAndDeliversOwnedPurchases() throws Exception {
        buy("reported");
        // Counted before the call, so the check holds whatever sessions are already open.
        int sessions = PlayersClientImpl.getOpenSessions().size();
        game.sdk.reportLogin("{\"roleName\":\"hero\",\"roleLevel\":\"10\",\"zoneId\":\"2\"}");
        // reportLogin delivers the purchase that buy left owned.
        assertEquals("true", game.await(BaseSdk.IAPNotification).getString(BaseSdk.NotificationResult));
        assertEquals("hero", PlayersClientImpl.getSavedInfo(playerId).role);
        assertEquals(sessions + 1, PlayersClientImpl.getOpenSessions().size());
    }

    @Test
    public void roleDataIsSavedForTheCurrentPlayerOnly() throws Exception {
        game.sdk.setRoleData("{\"zoneId\":\"s1\",\"roleLevel\":\"12\",\"roleName\":\"Liu\",\"userGang\":\"Shu\"}");
        Game.idle();
        AppPlayerInfo saved = PlayersClientImpl.getSavedInfo(playerId);
        // zoneId, roleLevel, roleName and userGang land in area, rank, role and sociaty, in that
        // order.
        assertEquals("s1/12/Liu/Shu", saved.area + "/" + saved.rank + "/" + saved.role + "/" + saved.sociaty);

        game.sdk.logout("");
        game.sdk.setRoleData("{\"zoneId\":\"s2\",\"roleLevel\":\"13\",\"roleName\":\"Cao\",\"userGang\":\"Wei\"}");
        Game.idle();
        // After logout, setRoleData saves nothing: the first player's info is unchanged, and
        // nothing is saved under an empty id.
        assertEquals(saved, PlayersClientImpl.getSavedInfo(playerId));
        assertNull(PlayersClientImpl.getSavedInfo(""));
    }
}
