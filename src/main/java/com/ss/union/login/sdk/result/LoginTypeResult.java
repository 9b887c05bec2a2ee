package com.ss.union.login.sdk.result;

/**
 * A verified mobile number and the token that logs it in or binds it.
 */
public class LoginTypeResult extends ApiResult {
    public String mobile;
    public String token;
}
