// Stand-in for the ad service's request parameters and load error codes.
package com.huawei.hms.ads;

public class AdParam {
    public static class ErrorCode {
        public static final int INVALID_REQUEST = 1;
        public static final int NO_AD = 3;
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
