// Stand-in for the sign-in service's account.
package com.huawei.hms.support.hwid.result;

/**
 * Only name and open ID, fixed at construction.
 */
public class AuthHuaweiId {
    private final String displayName;
    private final String openId;

    public AuthHuaweiId(String displayName, String openId) {
        this.displayName = displayName;
        this.openId = openId;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getOpenId() {
        return this.openId;
    }
}
