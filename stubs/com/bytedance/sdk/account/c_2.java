/*
 * Stand-in for an account (sign-in) SDK type that the host's network settings may hand in (its
 * obfuscated name is kept); the host hands none, so it has no members.
 */
package com.bytedance.sdk.account;

public interface c_2 {
}
