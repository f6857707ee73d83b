// Stand-in for the game service's floating buoy: logs whether it is shown.
package com.huawei.hms.jos.games.buoy;

import android.util.Log;

public class BuoyClient {
    /**
     * Logs only, where HMS draws a buoy.
     */
    public void showFloatWindow() {
        Log.i("BuoyClient", "buoy shown");
    }

    public void hideFloatWindow() {
        Log.i("BuoyClient", "buoy hidden");
    }
}
