package org.cocos2dx.javascript;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.LGOneKeyLoginConfig;
import com.ss.union.gamecommon.model.PrivacyTime;

import org.cocos2dx.javascript.platform.PlatformManager;
import org.cocos2dx.javascript.sdk.OhayooManager;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity. The engine runs the game script; onCreate sets each part of the
 * Android side going before the script calls into it.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    public static String g_Channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // g_Channel is static and stays null until this activity is created. It is set here before
        // the trackers and the SDK config read it.
        g_Channel = getString(R.string.channel);
        com.reyun.game.sdk.Tracking.initWithKeyAndChannelId(getApplication(), getString(R.string.reyun_game_app_key), g_Channel);
        com.reyun.tracking.sdk.Tracking.initWithKeyAndChannelId(getApplication(), getString(R.string.reyun_tracking_app_key), g_Channel);
        LGSDK.init(this, buildConfig());
        PlatformManager.getInstance().initPlatformManager(this);
        // The script may ask for a reward video before init succeeds: it gets the SDK's failure.
        OhayooManager.getInstance().initSDK(this);
        OhayooManager.getInstance().initAD();
        // Ads load only after the game SDK reports a successful init. A failed init leaves them
        // unloaded.
        LGSDK.addSdkInitCallback(new LGSdkInitCallback() {
            @Override
            public void onInitSuccess() {
                Log.i(TAG, "game SDK init success");
                OhayooManager.getInstance().loadAd();
            }
        });
    }

    /**
     * The game SDK's config, from the settings shipped in res/values; the app id is the one the
     * Application holds.
     */
    private LGConfig buildConfig() {
        Resources res = getResources();
        return new LGConfig.Builder()
                .appID(((MultiDexApplication) getApplication()).getAid())
                .mChannel(g_Channel)
                .appName(res.getString(R.string.lg_app_name))
                .appCompanyName(res.getString(R.string.lg_company_name))
                .appCompanyRegisterAddress(res.getString(R.string.lg_company_address))
                .appPrivacyTime(privacyTime(R.array.lg_privacy_update_time), privacyTime(R.array.lg_privacy_valid_time))
                .loginMode(loginMode(res.getString(R.string.lg_login_mode)))
                .debug(res.getBoolean(R.bool.lg_debug))
                .showFailToast(res.getBoolean(R.bool.lg_show_fail_toast))
                .showDefaultLogo(res.getBoolean(R.bool.lg_show_default_logo))
                .enableFloatBall(res.getBoolean(R.bool.lg_enable_float_ball))
                .requestNickSystem(res.getBoolean(R.bool.lg_request_nick_system))
                .oneKeyLogin(oneKeyLogin(res.getStringArray(R.array.lg_onekey_login)))
                .build();
    }

    /**
     * The game's keys with the carriers for one-key login, in the order the setting lists them.
     */
    private static LGOneKeyLoginConfig oneKeyLogin(String[] keys) {
        LGOneKeyLoginConfig config = new LGOneKeyLoginConfig();
        // The setting must list six strings in this order: CM id, CM key, CU key, CU secret, CT
        // key, CT secret. A shorter array throws ArrayIndexOutOfBoundsException.
        config.mCMAppId = keys[0];
        config.mCMAppKey = keys[1];
        config.mCUAppKey = keys[2];
        config.mCUAppSecret = keys[3];
        config.mCTAppKey = keys[4];
        config.mCTAppSecret = keys[5];
        return config;
    }

    /**
     * The login mode the setting names: NO_USE_LOGIN, LOGIN_SILENT or LOGIN_NORMAL.
     */
    private static int loginMode(String name) {
        try {
            // Reads the static int field with that name, so "LOGIN_NORMAL" gives
            // LGConfig.LoginMode.LOGIN_NORMAL. A name that matches no field stops startup with
            // IllegalArgumentException.
            return LGConfig.LoginMode.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("lg_login_mode: " + name, e);
        }
    }

    private PrivacyTime privacyTime(int arrayId) {
        int[] date = getResources().getIntArray(arrayId);
        // The first three ints go to PrivacyTime in array order. An array with fewer than three
        // throws.
        return new PrivacyTime(date[0], date[1], date[2]);
    }
}
