package com.ss.union.sdk.realname.model;

/**
 * Real-name verification of a logged-in account.
 */
public class AccountRealNameRequest extends RealNameResult {
    /**
     * Extends RealNameResult, so the server reply fills this same object.
     */
    public String userId;
    public String token;
    public String identifyName;
    public String identifyCode;
}
