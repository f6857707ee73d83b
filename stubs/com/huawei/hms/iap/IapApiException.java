// Stand-in for the billing service's exception.
package com.huawei.hms.iap;

import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;

/**
 * Carries only a status code, wrapped in a Status with no resolution screen.
 */
public class IapApiException extends ApiException {
    public IapApiException(int statusCode, String message) {
        super(new Status(statusCode, null), message);
    }
}
