/*
 * Tests init in one ordered method, because the SDK keeps its init for the whole process. Calls
 * made before init produce nothing, and an init that the game services fail reports a logout. A
 * second init followed by onResume reports init twice. A server with a different sign key makes
 * the login check fail.
 */
package com.kx.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.game.common.SignInCenter;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.kx.example.Game;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J2 init, in a JVM of its own: the SDK keeps its init for the process. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {
    @Test
    public void nothingRunsBeforeInitAFailedInitWaitsForResumeAndAServerRefusalFailsLogin() throws Exception {
        // Its key is not GameServer.DEFAULT_SIGN_KEY, the key the other tests use; against this
        // server the login below ends false.
        GameServer refusing = new GameServer(0, "ANOTHER_KEY");
        Game game = new Game();
        SignInCenter.get().updateAuthHuaweiId(new AuthHuaweiId("p1", "one", true, true, 0));
        game.sdk.login("");
        game.sdk.charge("{\"productId\":\"gems\"}");
        Game.idle();
        // Neither login nor charge did anything before init: no notification was sent and no
        // screen was started.
        assertTrue(game.notifications.isEmpty());
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());

        JosAppsClient.setInitFailure(new ApiException(new Status(7401)));
        game.sdk.initSDK(Game.settings(refusing.getUrl()));
        // Steps the main looper one task at a time instead of draining it; after nine tasks,
        // exactly one notification, a logout, has been sent.
        for (int task = 0; task < 9; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, game.notifications.size());
        assertEquals(BaseSdk.LogoutNotification, game.notifications.remove(0).getString(BaseSdk.NotificationTypeKey));
        // Clears the forced failure so the next initSDK can succeed.
        JosAppsClient.setInitFailure(null);

        game.sdk.initSDK(Game.settings(refusing.getUrl()));
        game.sdk.onResume();
        Game.idle();
        // After the second initSDK and onResume, two init notifications arrive, both true, and no
        // alert dialog is shown.
        assertEquals(2, game.notifications.size());
        for (Bundle init : game.notifications) {
            assertEquals(BaseSdk.INITSDKNotification, init.getString(BaseSdk.NotificationTypeKey));
            assertEquals("true", init.getString(BaseSdk.NotificationResult));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        game.sdk.login("");
        // The account set at the start is signed in, so login is silent and only the server's
        // answer makes the result false.
        assertEquals("false", game.await(BaseSdk.LoginNotification).getString(BaseSdk.NotificationResult));
        assertEquals("false", game.sdk.getIsLogined());
        refusing.stop();
    }
}
