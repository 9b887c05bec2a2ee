package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.model.User;

/**
 * The game's login listener. type: 1 login, 2 bind, 3 switch account.
 */
public interface LGGlobalLoginCallback {
    void onSuccess(User user, int type);

    /**
     * type uses the same 1, 2 and 3 values as onSuccess to tell which flow failed.
     */
    void onFail(LGException exception, int type);
}
