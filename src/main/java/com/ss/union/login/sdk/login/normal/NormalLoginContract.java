/*
 * Contract between the phone-login screen and its presenter. The view gets a ResultCallback,
 * through MvpView's setCallback, and sends it the formatted "areaCode-number" string. The
 * presenter drives the view through the methods below.
 */
package com.ss.union.login.sdk.login.normal;

import android.support.v4.app.Fragment;

import com.ss.union.login.sdk.mvp.MvpView;

public interface NormalLoginContract {

    interface NormalLoginView extends MvpView<ResultCallback> {
        void onPhoneSubmitted(String phone, int flowChoice);

        void showError(int errorCode, String error);

        void onChildFragmentDetached(Fragment fragment);

        void onLoginSucceeded();

        void onLoginFailed();
    }

    interface ResultCallback {
        /**
         * phone is the area code and number joined by a hyphen, e.g. "+86-13800138000".
         */
        void onResult(String phone);
    }
}
