package com.ss.union.login.sdk.module.user.model;

/**
 * Profile fields shared by the logged-in user and the nickname replies.
 */
public class UserBase {
    public String nick_name;
    public String avatar;
}
