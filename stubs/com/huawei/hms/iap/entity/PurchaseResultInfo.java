// Stand-in for the pay screen's answer.
package com.huawei.hms.iap.entity;

/**
 * Fixed holder of the pay screen's return code, purchase JSON, signature and error message, set
 * once at construction.
 */
public class PurchaseResultInfo {
    private final int returnCode;
    private final String inAppPurchaseData;
    private final String inAppDataSignature;
    private final String errMsg;

    public PurchaseResultInfo(int returnCode, String inAppPurchaseData, String inAppDataSignature, String errMsg) {
        this.returnCode = returnCode;
        this.inAppPurchaseData = inAppPurchaseData;
        this.inAppDataSignature = inAppDataSignature;
        this.errMsg = errMsg;
    }

    public int getReturnCode() {
        return this.returnCode;
    }

    public String getInAppPurchaseData() {
        return this.inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return this.inAppDataSignature;
    }

    public String getErrMsg() {
        return this.errMsg;
    }
}
