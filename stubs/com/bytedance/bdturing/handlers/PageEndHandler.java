/*
 * Stand-in for the BdTuring captcha SDK's handler of the page's end; it hands it on to the
 * service.
 */
package com.bytedance.bdturing.handlers;

import com.bytedance.bdturing.TuringService;
import com.bytedance.bdturing.VerifyCallback;

public class PageEndHandler implements Handler2 {
    @Override
    public String handle(VerifyCallback verifyCallback, Message message) {
        TuringService.getInstance().dispatchEvent(TuringService.EVENT_PAGE_END, message);
        return null;
    }
}
