/*
 * Base fragment for screens that send codes. onCreate gets an instance from d.b using the
 * application context, and onActivityCreated builds a config for the slider captcha from AppLog
 * ids, the SDK name, the channel and the locale language. It also offers a range test on error
 * codes and reads a log id from a response.
 */
package com.ss.union.login.sdk.fragment;

import android.os.Bundle;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.bdturing.a_2;
import com.bytedance.bdturing.c_2;
import com.bytedance.sdk.account.a.e;
import com.bytedance.sdk.account.d.d;
import com.ss.union.game.sdk.GameSdkManager;

import org.json.JSONObject;

public class LGBaseSendCodeFragment extends AbsMobileFragment {
    e accountApi;
    a_2 captchaSdk;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check keeps an instance that was already assigned when onCreate runs again.
        if(accountApi == null) {
            accountApi = d.b(this.getActivity().getApplicationContext());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If an earlier build threw, captchaSdk is still null, so each onActivityCreated tries
        // again.
        if(captchaSdk == null) {
            initSliderVerificationCodeSDK();
        }
    }

    private void initSliderVerificationCodeSDK() {
        try {
            Log.e("LGBaseSendCodeFragment","initSliderVerificationCodeSDK: getAppID ---"+AppLog.getAid());
            c_2 captchaConfig = new c_2.a_2()
                    .a(AppLog.getAid())
                    .b(GameSdkManager.getInstance().getSdkName())
                    .c("1.6.7.0")
                    .d(getResources().getConfiguration().locale.getLanguage())
                    .e(GameSdkManager.getInstance().getChannel())
                    .a(c_2.b.REGION_CHINA)
                    .g(AppLog.getDid())
                    .f(AppLog.getIid())
                    .a(getActivity().getApplicationContext())
                    .a(1105);
            captchaSdk = a_2.a()
                    .a(captchaConfig);
        } catch (Exception e) {
            // Any exception is only logged, which leaves captchaSdk null.
            Log.e("BdTuringConfig", Log.getStackTraceString(e));
        }
    }

    public boolean isCaptchaCode(int errorcode) {
        // The range is inclusive: 1201 and 1206 return true, while 1200 and 1207 return false.
        return errorcode >= 1201 && errorcode <= 1206;
    }

    String extractLogId(com.bytedance.sdk.account.a.a.d resp) {
        String logId = null;
        // Each link is checked, so a null at any step returns null; optString gives an empty
        // string when the key is absent.
        if(resp != null && resp.h != null && resp.h.e != null) {
            logId = resp.h.e.optString("logid");
        }

        return logId;
    }
}
