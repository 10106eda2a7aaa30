/*
 * Tests login, the account check, logout, session events, the real-name check and the play-time
 * heartbeat against the running server, each test starting logged out. loginSilently sets a
 * signed-in account so that login needs no screen. signInWithScreenResult hands onActivityResult a
 * sign-in result whose huaweiId JSON sets openId and, where given, realName, adult and
 * minutesToday. Dialogs are found through ShadowAlertDialog, and their buttons are pressed to
 * drive what follows.
 */
package com.kx.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.game.common.SignInCenter;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.kx.example.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** J3 login, J4 account check, J6 heartbeat, J8 logout, J9 session events, J11 real name. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GameServerTest {

    private Bundle loginSilently(String playerId) throws Exception {
        SignInCenter.get().updateAuthHuaweiId(new AuthHuaweiId(playerId, "name", true, true, 0));
        game.sdk.login("");
        return game.await(BaseSdk.LoginNotification);
    }

    /** Hands the sign-in screen's answer for this account to the SDK, as the game's activity does. */
    private Bundle signInWithScreenResult(String account) throws Exception {
        game.notifications.clear();
        // 3000 is the sign-in screen's request code, as
        // loginWithoutAnAccountGoesThroughTheSignInScreen checks; the extra holds statusCode 0 and
        // the account JSON.
        game.sdk.onActivityResult(3000, Activity.RESULT_OK,
                new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", "{\"statusCode\":0,\"huaweiId\":" + account + "}"));
        return game.await(BaseSdk.LoginNotification);
    }

    @Test
    public void loginWithoutAnAccountGoesThroughTheSignInScreen() throws Exception {
        game.sdk.login("");
        assertEquals(3000, game.runStartedScreen());
        Bundle login = game.await(BaseSdk.LoginNotification);
        String playerId = SignInCenter.get().getAuthHuaweiId().getOpenId();
        assertEquals("true", login.getString(BaseSdk.NotificationResult));
        assertEquals(playerId, login.getString(BaseSdk.NotificationKey_userId));
        // The token is checked only for its shape: 32 lower-case hex digits, as
        // CommonMD5Util.getMD5 produces.
        assertTrue(login.getString(BaseSdk.NotificationKey_token).matches("[0-9a-f]{32}"));
        assertEquals("true", game.sdk.getIsLogined());
        // The account id is 10086 followed by the player id; silent1 gives 10086silent1.
        assertEquals("10086" + playerId, game.sdk.getAccountId());
    }

    @Test
    public void loginWithASignedInAccountIsSilent() throws Exception {
        Bundle login = loginSilently("silent1");
        assertEquals("silent1", login.getString(BaseSdk.NotificationKey_userId));
        // No screen is started for an account that is already signed in.
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
        assertEquals("10086silent1", game.sdk.getAccountId());
    }

    @Test
    public void anotherPlayerAtResumeLogsOut() throws Exception {
        loginSilently("before");
        game.notifications.clear();
        // Swaps the signed-in account without telling the SDK, so onResume finds a different
        // player.
        SignInCenter.get().updateAuthHuaweiId(new AuthHuaweiId("after", "name", true, true, 0));
        game.sdk.onResume();
        assertNotNull(game.await(BaseSdk.LogoutNotification));
        // The toast says the login account changed and asks the player to log in again.
        assertEquals("华为登录账号发生变化，请重新登录！", ShadowToast.getTextOfLatestToast());
        assertEquals("false", game.sdk.getIsLogined());
    }

    @Test
    public void logoutClearsTheLogin() throws Exception {
        loginSilently("leaving");
        game.sdk.logout("");
        Game.idle();
        assertEquals("true", game.await(BaseSdk.LogoutNotification).getString(BaseSdk.NotificationResult));
        assertEquals("false", game.sdk.getIsLogined());
        assertEquals("", game.sdk.getAccountId());
    }

    @Test
    public void startAndStopBeginAndEndOneSession() throws Exception {
        Set<String> before = PlayersClientImpl.getOpenSessions();
        game.sdk.onStart();
        Game.idle();
        // With no login, onStart opens no session.
        assertEquals(before, PlayersClientImpl.getOpenSessions());

        loginSilently("session1");
        game.sdk.onStart();
        Game.idle();
        Set<String> opened = new HashSet<String>(PlayersClientImpl.getOpenSessions());
        opened.removeAll(before);
        // After login, onStart opens exactly one new session, and onStop closes it, bringing the
        // set back to what it was before.
        assertEquals(1, opened.size());
        game.sdk.onStop();
        Game.idle();
        assertEquals(before, PlayersClientImpl.getOpenSessions());
    }

    @Test
    public void anAccountWithoutRealNameGetsADialogThatLogsOut() throws Exception {
        signInWithScreenResult("{\"openId\":\"unnamed\",\"realName\":false}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog asks the player to log in again to finish real-name verification; its
        // positive button logs out.
        assertEquals("请重新登录以完成实名认证方可继续游戏！", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertNotNull(game.await(BaseSdk.LogoutNotification));
    }

    @Test
    public void heartbeatWarnsAMinorAtAnHourAndLogsOutAtNinetyMinutes() throws Exception {
        // An adult with 120 minutes played today gets no dialog from gamePlayExtra.
        signInWithScreenResult("{\"openId\":\"adult\",\"adult\":true,\"minutesToday\":120}");
        game.sdk.gamePlayExtra();
        Game.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Logs out before each new sign-in, so every result starts a fresh login.
        game.sdk.logout("");
        // A minor at 60 minutes gets a warning that an hour has been played, and confirming it
        // keeps the login.
        signInWithScreenResult("{\"openId\":\"minor60\",\"adult\":false,\"minutesToday\":60}");
        game.sdk.gamePlayExtra();
        Game.idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().contains("您今天已经进行游戏1小时"));
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertEquals("true", game.sdk.getIsLogined());

        game.sdk.logout("");
        // A minor at 90 minutes gets a dialog that says play cannot go on, and confirming it logs
        // out.
        signInWithScreenResult("{\"openId\":\"minor90\",\"adult\":false,\"minutesToday\":90}");
        game.sdk.gamePlayExtra();
        Game.idle();
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(stop).getMessage().toString().contains("不能继续游戏"));
        stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Game.idle();
        assertNotNull(game.await(BaseSdk.LogoutNotification));
        assertEquals("false", game.sdk.getIsLogined());
    }
}
