/*
 * Stand-in for the Alipay SDK's H5PayResultModel: the result of a payment caught from an H5 page.
 */
package com.alipay.sdk.util;

public class H5PayResultModel {
    private final String resultCode;

    public H5PayResultModel(String resultCode) {
        this.resultCode = resultCode;
    }

    /** "9000" paid, "6001" not paid (left by the payer), anything else failed. */
    public String getResultCode() {
        return resultCode;
    }
}
