/* Stand-in for the BdTuring captcha SDK's handler of one page message. */
package com.bytedance.bdturing.handlers;

import com.bytedance.bdturing.VerifyCallback;

public interface Handler2 {
    /** Returns the answer for the page, or null when there is none. */
    String handle(VerifyCallback verifyCallback, Message message);
}
