// Stand-in for the billing service's purchase, parsed from its JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the purchase JSON once and reads four keys; a missing key gives an empty string, or 0 for
 * the state.
 */
public class InAppPurchaseData {
    private final JSONObject data;

    public InAppPurchaseData(String json) throws JSONException {
        this.data = new JSONObject(json);
    }

    public String getApplicationId() {
        return this.data.optString("applicationId");
    }

    public String getProductId() {
        return this.data.optString("productId");
    }

    public String getPurchaseToken() {
        return this.data.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return this.data.optInt("purchaseState");
    }
}
