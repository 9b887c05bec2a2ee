package com.ss.union.login.sdk.login.onekey;

import android.app.Activity;

import com.ss.union.login.sdk.login.onekey.callback.OneKeyLoginCallback;
import com.ss.union.login.sdk.login.onekey.callback.PhoneAuthCallback;

/**
 * Contract between the one-key login view and its presenter.
 */
public interface OneKeyLoginContract {

    interface LoginView {
        void setPresenter(Presenter presenter);
    }

    interface Presenter {
        /**
         * Looks up the masked phone number; the callback gets one answer, or onTimeout after
         * timeoutMillis.
         */
        void getPhoneInfo(PhoneAuthCallback callback, int timeoutMillis);

        void login(Activity activity, OneKeyLoginCallback callback);

        void release();
    }
}
