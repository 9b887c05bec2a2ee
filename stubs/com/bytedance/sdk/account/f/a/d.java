/* Stand-in for the account (sign-in) SDK's data of a code login answer (obfuscated name kept). */
package com.bytedance.sdk.account.f.a;

public class d extends a {
}
