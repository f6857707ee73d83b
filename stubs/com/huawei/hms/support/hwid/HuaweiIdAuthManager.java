// Stand-in for the sign-in service. Silent sign-in succeeds once an account has signed in through
// the sign-in screen (see HuaweiIdAuthResult), else fails with 2002.
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthManager {
    public static AuthHuaweiId account;

    /**
     * Ignores activity and params, which the real service uses to build its sign-in request.
     */
    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
        return new HuaweiIdAuthService();
    }

    public static class HuaweiIdAuthService {
        public Task<AuthHuaweiId> silentSignIn() {
            if (account == null) {
                return Task.failure(new ApiException(new Status(2002, null), "sign in required"));
            }
            return Task.success(account);
        }

        public Intent getSignInIntent() {
            // A bare action intent, where the real service returns the intent for its own sign-in
            // screen.
            return new Intent("com.huawei.hms.account.SIGN_IN");
        }
    }
}
