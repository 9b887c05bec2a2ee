package com.ss.union.login.sdk.result;

/**
 * A reply without a payload, such as a failed request that asks for a captcha.
 */
public class EmptyResult extends ApiResult {
}
