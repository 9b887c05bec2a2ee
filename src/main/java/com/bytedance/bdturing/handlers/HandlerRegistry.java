/*
 * Routes raw messages to handlers by action name: the constructor fills the map with five actions,
 * dispatch parses a message and runs the matching handler, and unregister or clear drop entries.
 */
package com.bytedance.bdturing.handlers;

import com.bytedance.bdturing.VerifyCallback;
import java.util.HashMap;

public class HandlerRegistry {
    private HashMap<String, Handler2> handlers = new HashMap();

    public HandlerRegistry() {
        this.handlers.put("bytedcert.dialogSize", new DialogSizeHandler());
        this.handlers.put("bytedcert.pageEnd", new PageEndHandler());
        this.handlers.put("bytedcert.getData", new DataHandler());
        this.handlers.put("bytedcert.getTouch", new TouchHandler());
        this.handlers.put("bytedcert.verifyResult", new VerifyResultHandler());
    }

    public void unregister(String action) {
        this.handlers.remove(action);
    }

    public boolean dispatch(VerifyCallback verifyCallback, String message) {
        Message msg = new Message(message);
        // Returns false when the action is missing or has no registered handler; the handler's
        // return value is discarded.
        if (msg.action != null) {
            Handler2 handler = this.handlers.get(msg.action);
            if (handler != null) {
                handler.handle(verifyCallback, msg);
                return true;
            }
        }

        return false;
    }

    public void clear() {
        handlers.clear();
    }
}
