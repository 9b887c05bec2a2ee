/*
 * Handles the touch action by passing the whole message to the shared TuringService singleton; it
 * never sends a reply and always returns null.
 */
package com.bytedance.bdturing.handlers;

import com.bytedance.bdturing.TuringService;
import com.bytedance.bdturing.VerifyCallback;

public class TouchHandler implements Handler2 {
    private String action = "bytedcert.getTouch";

    @Override
    public String handle(VerifyCallback verifyCallback, Message message) {
        // Forward the touch request as event 9
        TuringService.getInstance().dispatchEvent(9, message);
        return null;
    }
}
