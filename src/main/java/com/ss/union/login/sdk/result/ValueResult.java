package com.ss.union.login.sdk.result;

/**
 * A single value from the server, such as a new picture captcha.
 */
public class ValueResult extends ApiResult {
    public String value;
}
