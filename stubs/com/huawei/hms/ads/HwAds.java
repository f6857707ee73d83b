// Stand-in for the ad service's start-up: logs it.
package com.huawei.hms.ads;

import android.content.Context;
import android.util.Log;

public class HwAds {
    public static void init(Context context) {
        Log.i("HwAds", "ads initialised");
    }
}
