/* Stand-in for the BdTuring captcha SDK's check callback (its obfuscated name is kept). */
package com.bytedance.bdturing;

public interface b_2 {
    /** The check failed or was closed; code tells why. */
    void a(int code);

    /** The check passed, with its token and the mobile it was for. */
    void a(int code, String token, String mobile);
}
