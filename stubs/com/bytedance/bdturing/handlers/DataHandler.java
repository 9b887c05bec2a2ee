/*
 * Stand-in for the BdTuring captcha SDK's handler of a data request; it hands it on to the
 * service.
 */
package com.bytedance.bdturing.handlers;

import com.bytedance.bdturing.TuringService;
import com.bytedance.bdturing.VerifyCallback;

public class DataHandler implements Handler2 {
    @Override
    public String handle(VerifyCallback verifyCallback, Message message) {
        TuringService.getInstance().dispatchEvent(TuringService.EVENT_DATA, message);
        return null;
    }
}
