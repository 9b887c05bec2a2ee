package com.ss.union.sdk.login;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the video or news app's answer to a sign-in request (the request's callerLocalEntry)
 * and hands it on to LoginManager.
 */
public class AuthEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The answer is handed on before finish(), while the intent is still available; this
        // activity only relays it and shows nothing.
        LoginManager.getInstance().onAuthAnswer(getIntent());
        finish();
    }
}
