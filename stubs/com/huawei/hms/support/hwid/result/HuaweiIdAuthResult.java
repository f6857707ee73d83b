// Stand-in for the sign-in screen's answer, read from JSON such as
// {"status":0,"account":{"displayName":"Ann","openId":"a1"}}. Status 0 signs that account in.
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiIdAuthResult {
    private Status status;

    public HuaweiIdAuthResult fromJson(String json) throws JSONException {
        JSONObject result = new JSONObject(json);
        this.status = new Status(result.getInt("status"), null);
        if (this.status.getStatusCode() == 0) {
            JSONObject account = result.getJSONObject("account");
            // Unlike the real parser, this also signs the account in for later silent sign-in.
            HuaweiIdAuthManager.account = new AuthHuaweiId(account.getString("displayName"), account.getString("openId"));
        }
        return this;
    }

    public Status getStatus() {
        return this.status;
    }
}
