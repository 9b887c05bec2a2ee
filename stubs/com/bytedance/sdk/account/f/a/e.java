/* Stand-in for the account (sign-in) SDK's data of a send-code answer (obfuscated name kept). */
package com.bytedance.sdk.account.f.a;

public class e extends a {
    /** Seconds to wait before the next code may be asked for. */
    public int s;
    /** Error code to send the code again with after a captcha; 0 when none was asked for. */
    public int k;
}
