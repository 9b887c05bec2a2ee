/*
 * Wraps an account service for one-key login: getPhoneInfo asks it for the masked phone number
 * under a main-thread timeout, login runs the carrier login against a weakly held activity, and
 * release frees the service. The timedOut flag is shared by the timeout task and the lookup
 * callbacks, so a result that arrives after the timeout has fired is dropped. A result that
 * arrives first cancels the pending timeout.
 */
package com.ss.union.login.sdk.login.onekey;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.account.platform.a.c;
import com.bytedance.sdk.account.platform.b_2;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.login.sdk.login.onekey.callback.OneKeyLoginCallback;
import com.ss.union.login.sdk.login.onekey.callback.PhoneAuthCallback;

import java.lang.ref.WeakReference;

public class OneKeyLoginPresenter implements OneKeyLoginContract.Presenter {
    /**
     * Volatile because the main-thread timeout task writes it and the service callbacks read it.
     */
    private volatile boolean timedOut = false;
    private c accountService = com.bytedance.sdk.account.platform.b.c.a(c.class);
    private final OneKeyLoginContract.LoginView view;

    /**
     * Registers itself with the view, so the view holds this presenter once construction ends.
     */
    OneKeyLoginPresenter(OneKeyLoginContract.LoginView view) {
        this.view=view;
        view.setPresenter(this);
    }

    @Override
    public void getPhoneInfo(final PhoneAuthCallback authCallback, int timeout) {
        // Reset on each call so that an earlier timeout does not suppress this lookup's result.
        timedOut = false;
        final Handler handler = new Handler(Looper.getMainLooper());
        // Without a service the caller gets failure 10002 at once and no timer is scheduled; this
        // is also the case after release.
        if (accountService == null) {
            authCallback.onAuthFail("10002","一键登录service没有成功初始化");
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set before notifying the caller, so any later success or error callback returns
                // without calling authCallback.
                timedOut = true;
                LogUtil.d("OneKeyLoginPresenter","getPhoneInfo:timeout");
                authCallback.onTimeout();
                try {
                    accountService.a();
                } catch (Throwable ignore) {
                }
            }
        }, timeout);
        com.bytedance.sdk.account.platform.b.a_2 authorizeCallback = new com.bytedance.sdk.account.platform.b.a_2() {
            @Override
            public void a(Bundle bundle) {
                LogUtil.d("OneKeyLoginPresenter","getPhoneInfo:onSuccess: "+bundle);
                if (timedOut) {
                    return;
                }
                // Cancels the pending timeout; removing every callback is fine because this
                // handler belongs to this call only.
                handler.removeCallbacksAndMessages(null);
                String phone = bundle.getString("security_phone");
                String netType = bundle.getString("net_type");
                authCallback.onAuthSuccess(phone, netType);
            }

            @Override
            public void b(com.bytedance.sdk.account.platform.b.b error) {
                LogUtil.d("OneKeyLoginPresenter","getPhoneInfo:onError: "+error.b+",:error: "+error.c );
                if (timedOut) {
                    return;
                }
                handler.removeCallbacksAndMessages(null);
                authCallback.onAuthFail(error.b, error.c);

            }
        };
        //3、执行getPhoneInfo方法，在authorizeCallback回调中获取脱敏手机号
        accountService.a(authorizeCallback);
    }

    @Override
    public void login(Activity activity, final OneKeyLoginCallback callback) {
        // Held weakly so that the pending login does not keep the activity alive; results are
        // dropped if it is gone or finishing.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        b_2 loginCallback = new b_2(activity) {
            @Override
            public void a(com.bytedance.sdk.account.a.d.b response) {
                LogUtil.d("OneKeyLoginPresenter","一键登录成功: ");
                if (isActivityGone()) {
                    return;
                }
                callback.onLoginSuccess(response);
            }

            @Override
            public void a(com.bytedance.sdk.account.platform.b.b error) {
                // Failures are logged even when the activity is gone and the callback is skipped.
                logLoginFailure(error);
                if (isActivityGone()) {
                    return;
                }
                callback.onLoginFail(error.b,error.c);
            }

            boolean isActivityGone() {
                return activityRef.get() == null || activityRef.get().isFinishing();
            }
        };
        //2. 执行login方法，在loginCallback获取登录态用户信息;
        accountService.b(loginCallback);
    }

    private void logLoginFailure(com.bytedance.sdk.account.platform.b.b error) {
        try {
            LogUtil.e("OneKeyLoginPresenter", "=============一键登录失败=================>");
            LogUtil.e("OneKeyLoginPresenter", "code=" + error.b + ",msg=" + error.c);
            LogUtil.e("OneKeyLoginPresenter", "<============一键登录失败==================");
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void release() {
        if (accountService != null) {
            //4、一键登录资源回收
            accountService.a();
            // Clearing the field makes repeated release calls do nothing.
            accountService = null;
        }
    }


}
