/*
 * Activity whose creation only calls startGameActivity, which prints one line to standard output.
 */
package com.kx.androidsdk;

import android.app.Activity;
import android.os.Bundle;

public class ChannelSplashActivity extends Activity {

    private int READ_PHONE_STATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startGameActivity();
    }


    public void startGameActivity() {
        System.out.println("channelSplash");
    }
}
