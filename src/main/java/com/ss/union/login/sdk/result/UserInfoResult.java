package com.ss.union.login.sdk.result;

import com.ss.union.login.sdk.model.User;

/**
 * Result of a guest login.
 */
public class UserInfoResult extends ApiResult {
    public User user;
}
