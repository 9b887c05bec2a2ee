package com.ss.union.login.sdk.result;

import com.ss.union.login.sdk.model.User;

/**
 * Result of binding a guest account to another login type.
 */
public class UserLoginResult extends ApiResult {
    public LoginType loginType;
    public User user;
}
