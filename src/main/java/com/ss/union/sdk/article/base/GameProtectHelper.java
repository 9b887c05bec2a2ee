/*
 * Sets up GameProtect with the app id and LGConfig, then passes it device and user identifiers.
 * initWithDeviceInfo and setUserInfo both call init first, so whichever runs earliest does the
 * setup, and later calls return early. setUserInfo gathers its arguments from GameSdkManager, and
 * AppData.updateUser calls it on each user update.
 */
package com.ss.union.sdk.article.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.gameprotect.GameProtect;
import com.bytedance.gameprotect.UserConfig;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.sdk.debug.DebugLog;

class GameProtectHelper {

    private static boolean initialized;

    static void init(Context applicationContext, LGConfig lgConfig, String appId) {
        try {
            // Early returns for a null context or config, or for an empty app id, leave
            // initialized false, so a later call retries.
            if (applicationContext == null || lgConfig == null) {
                DebugLog.error("GameProtectHelper", "context is null or config is null");
                return;
            }

            if (TextUtils.isEmpty(appId)) {
                DebugLog.error("GameProtectHelper", "ap_appID is null");
                return;
            }

            if (initialized) {
                DebugLog.debug("GameProtectHelper", "game protect sdk init finished..");
                return;
            }

            // Sandbox follows the ad debug flag, and accountless is set when the login mode equals
            // -1.
            GameProtect.init(new UserConfig.Builder(applicationContext, appId)
                    .setRegion(1)
                    .setSandbox(lgConfig.isAd_isDebug())
                    .setAccountless(lgConfig.getLogin_mode() == -1)
                    .build());
            // Set only after GameProtect.init returns; an exception skips it, so the next call
            // tries again.
            initialized = true;
        } catch (Exception exception) {
            DebugLog.debug("LightGameLog", "initGpSDk() exception:" + Log.getStackTraceString(exception));
        }
    }

    static void initWithDeviceInfo(Context applicationContext, LGConfig lgConfig, String appId, String did, String iid) {
        init(applicationContext, lgConfig, appId);
        // Device info is passed only when did is non-empty; iid is sent as given.
        if (!TextUtils.isEmpty(did)) {
            DebugLog.debug("GameProtectHelper", "GameProtect.setDeviceInfo success");
            GameProtect.setDeviceInfo(did, iid);
        } else {
            DebugLog.debug("GameProtectHelper", "GameProtect.setDeviceInfo did is null");
        }
    }

    static void setUserInfo(String openId) {
        init(GameSdkManager.getInstance().getContext(),
                GameSdkManager.getInstance().getConfig(), GameSdkManager.getInstance().getGameProtectAppId());
        GameProtect.setUserInfo(0, openId);
    }
}
