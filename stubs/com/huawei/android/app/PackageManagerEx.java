// Stand-in for the Huawei system image's device class: a feature is present when the system
// property hw.features (comma-separated) names it.
package com.huawei.android.app;

import java.util.Arrays;

public class PackageManagerEx {
    public static boolean hasHwSystemFeature(String feature) {
        return Arrays.asList(System.getProperty("hw.features", "").split(",")).contains(feature);
    }
}
