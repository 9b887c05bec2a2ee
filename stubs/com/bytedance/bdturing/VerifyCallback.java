/* Stand-in for the BdTuring captcha SDK's verification result callback. */
package com.bytedance.bdturing;

public interface VerifyCallback {
    void onVerifyResult(int result, String mode, String type, String token, String mobile);
}
