// Stand-in for the billing service: an in-memory store that answers unpaid. The pay screen's answer
// is cancelled unless a test sets pay; then it pays for the product asked for, which becomes owned.
// Signatures are name-based UUIDs of the purchase JSON.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IapClient {
    public static class PriceType {
        public static final int IN_APP_CONSUMABLE = 0;
    }

    public static boolean pay = false;
    public static final List<JsonObject> owned = new ArrayList<>();
    private static PurchaseIntentReq asked;

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        for (JsonObject purchase : owned) {
            if (purchase.get("productId").getAsString().equals(req.getProductId())) {
                return Task.failure(new IapApiException(OrderStatusCode.ORDER_PRODUCT_OWNED, "product owned"));
            }
        }
        asked = req;
        Intent payScreen = new Intent("com.huawei.hms.iap.PAY").putExtra("product_id", req.getProductId());
        return Task.success(new PurchaseIntentResult(new Status(0, payScreen)));
    }

    /**
     * data is ignored here: the answer comes from the static asked and pay fields. The real client
     * reads the purchase result from the returned intent.
     */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseIntentReq req = asked;
        asked = null;
        if (!pay || req == null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_CANCEL, null, null, "cancelled");
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("applicationId", this.activity.getPackageName());
        purchase.addProperty("productId", req.getProductId());
        purchase.addProperty("purchaseToken", UUID.randomUUID().toString());
        purchase.addProperty("purchaseState", 0);
        purchase.addProperty("developerPayload", req.getDeveloperPayload());
        owned.add(purchase);
        return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_SUCCESS, purchase.toString(), sign(purchase), null);
    }

    /**
     * req's price type is ignored here, and every owned purchase comes back in one result. The
     * real query filters by price type and can page with a continuation token.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (JsonObject purchase : owned) {
            data.add(purchase.toString());
            signatures.add(sign(purchase));
        }
        return Task.success(new OwnedPurchasesResult(data, signatures));
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (owned.removeIf(purchase -> purchase.get("purchaseToken").getAsString().equals(req.getPurchaseToken()))) {
            return Task.success(new ConsumeOwnedPurchaseResult());
        }
        return Task.failure(new IapApiException(OrderStatusCode.ORDER_STATE_FAILED, "not owned"));
    }

    /**
     * Here the signature is a UUID that is the same for the same JSON. The real service returns a
     * signature made with its private key.
     */
    private static String sign(JsonObject purchase) {
        return UUID.nameUUIDFromBytes(purchase.toString().getBytes()).toString();
    }
}
