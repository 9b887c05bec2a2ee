package com.ss.union.login.sdk.result;

import com.ss.union.login.sdk.model.User;

/**
 * Result of a login with a third-party auth code or a phone token.
 */
public class UserAuthResult extends ApiResult {
    public LoginType loginType;
    public User user;
}
