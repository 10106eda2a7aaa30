/*
 * Runs one whole session and prints what happens instead of asserting. A server is started on port
 * 0 with the default sign key and a Game is inited against it. The session then logs in through
 * the sign-in screen, sets and reports role data, charges and runs the payment screen, then logs
 * out.
 */
package com.kx.example;

import com.kx.androidsdk.BaseSdk;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A game's session on the SDK, with the game server's stand-in on loopback: init, login through
 * the sign-in screen, role data, an unpaid charge and logout. Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void play() throws Exception {
        GameServer server = new GameServer(0, GameServer.DEFAULT_SIGN_KEY);
        Game game = new Game();
        game.init(server.getUrl());

        game.sdk.login("");
        // With no signed-in account, login starts the sign-in screen; runStartedScreen runs it and
        // hands back its result, and await waits for the server's check.
        game.runStartedScreen();
        game.await(BaseSdk.LoginNotification);
        System.out.println("getIsLogined: " + game.sdk.getIsLogined() + ", getAccountId: " + game.sdk.getAccountId());

        String role = "{\"roleId\":\"7\",\"roleName\":\"hero\",\"roleLevel\":\"10\",\"zoneId\":\"1\",\"userGang\":\"shu\"}";
        game.sdk.setRoleData(role);
        game.sdk.reportLogin(role);
        game.sdk.charge("{\"roleId\":\"7\",\"zoneId\":\"1\",\"productId\":\"gems60\",\"productName\":\"60 gems\","
                + "\"productPrice\":\"6\",\"orderID\":\"order1\"}");
        // Runs the payment screen the charge started; the toast shows how the unpaid charge ended.
        game.runStartedScreen();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        game.sdk.logout("");
        // Drains the looper so logout's posted work has run before the login state is printed.
        Game.idle();
        System.out.println("getIsLogined: " + game.sdk.getIsLogined() + ", getAccountId: \"" + game.sdk.getAccountId() + "\"");
        server.stop();
    }
}
