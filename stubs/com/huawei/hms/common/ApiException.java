// Stand-in for the HMS API exception: a failed call's status.
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

public class ApiException extends Exception {
    protected final Status status;

    public ApiException(Status status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatusCode() {
        return this.status.getStatusCode();
    }
}
