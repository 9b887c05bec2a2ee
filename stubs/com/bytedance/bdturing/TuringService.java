/*
 * Stand-in for the BdTuring captcha SDK's event service: the page's handlers hand their events to
 * it, and it passes them to the check page on show.
 */
package com.bytedance.bdturing;

import com.bytedance.bdturing.handlers.Message;

public class TuringService {
    public static final int EVENT_DIALOG_SIZE = 1;
    public static final int EVENT_PAGE_END = 2;
    public static final int EVENT_DATA = 3;
    /** The page asks for its touch track to be taken (TouchHandler sends it). */
    public static final int EVENT_TOUCH = 9;

    private static final TuringService INSTANCE = new TuringService();

    private VerifyPage page;

    public static TuringService getInstance() {
        return INSTANCE;
    }

    synchronized void setPage(VerifyPage page) {
        this.page = page;
    }

    synchronized void endPage(VerifyPage ended) {
        if (page == ended) {
            page = null;
        }
    }

    public void dispatchEvent(int event, Message message) {
        VerifyPage current;
        synchronized (this) {
            current = page;
        }
        if (current != null) {
            current.onEvent(event, message);
        }
    }
}
