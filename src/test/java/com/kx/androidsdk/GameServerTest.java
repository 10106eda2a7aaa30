/*
 * Base for the tests that need the server. One server runs for each test class, and before each
 * test a new Game is inited against it, then logged out with no signed-in account. A test that
 * needs a login has to set an account or run the sign-in screen itself.
 */
package com.kx.androidsdk;

import com.huawei.hms.game.common.SignInCenter;
import com.kx.example.Game;

import gameserver.GameServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** A game inited against the game server's stand-in on loopback, with nobody logged in. */
public abstract class GameServerTest {
    private static GameServer server;
    protected Game game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer(0, GameServer.DEFAULT_SIGN_KEY);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startLoggedOut() {
        game = new Game();
        game.init(server.getUrl());
        // The SDK comes from Sdk.getInstance and can keep the previous test's login, so logout and
        // a null account reset it.
        game.sdk.logout("");
        SignInCenter.get().updateAuthHuaweiId(null);
        Game.idle();
        // Drops the init and logout notifications so each test starts with an empty list.
        game.notifications.clear();
    }
}
