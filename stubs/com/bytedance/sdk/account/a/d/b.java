/*
 * Stand-in for the account (sign-in) SDK's answer to a one-key carrier login (its obfuscated name
 * is kept). The SDK only hands it on, so it has no members.
 */
package com.bytedance.sdk.account.a.d;

public class b {
}
