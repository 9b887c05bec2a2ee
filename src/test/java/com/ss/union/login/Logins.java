package com.ss.union.login;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.callback.LGGlobalLoginCallback;
import com.ss.union.login.sdk.model.User;

import org.cocos2dx.javascript.GameStart;

/**
 * The game's global login callback: what it was told last, and of which type of job; and typing a
 * code on the SMS code screen.
 */
class Logins implements LGGlobalLoginCallback {
    User user;
    LGException error;
    int type;

    /**
     * Call this before the SDK call whose answer is wanted, so the answer reaches this callback
     * and not an earlier one.
     */
    static Logins listen() {
        Logins logins = new Logins();
        LGSDK.setGlobalLoginCallback(logins);
        return logins;
    }

    @Override
    public void onSuccess(User user, int type) {
        this.user = user;
        this.type = type;
    }

    @Override
    public void onFail(LGException error, int type) {
        this.error = error;
        this.type = type;
    }

    /**
     * Waits until the callback is told; then the game plays on for a second, as the SDK takes a
     * login, switch or bind within a second of the last for a double click (on the wall clock).
     */
    Logins await() throws Exception {
        // A failure ends the wait as well as a success. Both set type, so type tells which job
        // answered either way.
        GameStart.await(() -> user != null || error != null);
        Thread.sleep(1000);
        return this;
    }

    /** Types the code into the SMS code screen's field. */
    static void typeCode(Activity screen, String code) throws Exception {
        View field = GameStart.view(screen, "sms_code_et");
        // The id may name a container rather than the field. Go down through first children until
        // the EditText.
        while (!(field instanceof EditText)) {
            field = ((ViewGroup) field).getChildAt(0);
        }
        ((EditText) field).setText(code);
    }
}
