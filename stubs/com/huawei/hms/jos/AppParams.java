// Stand-in for the game service's init parameters.
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

/**
 * Public final fields hold the sign-in parameters and exit callback.
 */
public class AppParams {
    public final AccountAuthParams accountAuthParams;
    public final AntiAddictionCallback antiAddictionCallback;

    public AppParams(AccountAuthParams accountAuthParams, AntiAddictionCallback antiAddictionCallback) {
        this.accountAuthParams = accountAuthParams;
        this.antiAddictionCallback = antiAddictionCallback;
    }
}
