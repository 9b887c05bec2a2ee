/*
 * Stand-in for the account (sign-in) SDK's one-key service provider (its obfuscated name is kept):
 * it carries the one-key config to the platform.
 */
package com.bytedance.sdk.account.platform.onekey;

public class g {
    public final e config;

    public g(e config) {
        this.config = config;
    }
}
