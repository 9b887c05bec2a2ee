package com.ss.union.sdk.realname.model;

/**
 * Real-name verification of the device (no account): name and ID card number.
 */
public class DeviceRealNameRequest extends RealNameResult {
    /**
     * Extends RealNameResult, so the reply is read into this same object.
     */
    public String identifyName;
    public String identifyCode;
}
