// Stand-in for the game service's anti-addiction callback: called when play time is up.
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
    void onExit();
}
