// Stand-in for Huawei's mobile services (HMS Core), which no registry here serves. The float
// window is a flag: shown or not.
package com.huawei.hms.jos.games.buoy;

public class BuoyClient {
    private static volatile boolean shown;

    public void showFloatWindow() {
        shown = true;
    }

    public void hideFloatWindow() {
        shown = false;
    }

    public static boolean isShown() {
        return shown;
    }
}
