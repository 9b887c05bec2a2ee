package com.ss.union.login.sdk.result;

import com.ss.union.login.sdk.model.User;

/**
 * Result of a login with a stored token. mobile holds the login type of that token.
 */
public class TokenResult extends ApiResult {
    public User user;
    public String mobile;
}
