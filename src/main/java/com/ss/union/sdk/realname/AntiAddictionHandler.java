/*
 * Runs the account-level anti-addiction checks for the logged-in user. handleAntiAddi skips
 * validated adults and otherwise requests fresh limits; the answers come back through handleMsg,
 * which either caches them and checks their own enable flag or, in the fallback case, goes by the
 * cached flag. Enabled checks start a guest count or, for minors, a teenage count and possibly a
 * 22:00 timer, all posted on the main-looper handler. Activity callbacks pause and resume that
 * count and save the remaining minutes to GameStatsStore, which getRemainingMinutes later reads.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.game.sdk.GameStatsStore;
import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.fragment.LGRealNameAuthFragment;
import com.ss.union.login.sdk.fragment.LgLoginRealNameSelectFragment;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.realname.bean.AntiAddiConfig;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.request.RealNameApi;

import org.json.JSONObject;

public class AntiAddictionHandler extends BaseAntiAddiction {
    /**
     * manager must be assigned before init, because init registers this object with it for the
     * foreground and background callbacks below.
     */
    AntiAddictionHandler(RealNameManager controller) {
        this.manager = controller;
        init();
    }

    private void init() {
        // Built on the main looper, so the counting runnables posted and removed through handler
        // all run on the main thread.
        handler = new CallbackHelper(Looper.getMainLooper(), this);
        context = ActivityHolder.getContext();
        requester = new RealNameApi(context);
        manager.addActivityListener(this);
    }

    void handleAntiAddi() {
        user = AppData.getInstance().getUser();
        // With no logged-in user, nothing is requested or counted.
        if (user == null) {
            return;
        }
        if (user.is_identify_validated && user.is_adult) {
            LogUtil.debug("AccountAntiAddi", "handleAntiAddi() real name valid and adult true return .");
        } else {
            refreshAntiAddictionInfo();
        }
    }

    private void handleInfo(AntiAddiInfo info) {
        AntiAddiConfig config = new AntiAddiConfig();
        config.remainingTime = info.remainingTime;
        config.antiEnable = info.antiEnable;

        // An ACCOUNT query is keyed by the user id; any other query is keyed by the AppLog device
        // id.
        if (info.queryType == AntiAddiInfo.QueryType.ACCOUNT) {
            config.id = info.userId;
        } else {
            config.id = AppLog.getDid();
        }
        // The config is cached before the enable check, so a disabled result also replaces the
        // cached one, and a later fallback then reads antiEnable as false.
        LogUtil.debug("AccountAntiAddi", "handle AntiAddictionInfo:" + config.toJson().toString());
        GameStatsStore.getInstance().setAccountAntiAddiCountDown(config.toJson().toString());
        if (!info.isAntiEnable()) {
            LogUtil.debug("AccountAntiAddi", "handleAntiAddiInfo() antiEnable：false");
            return;
        }
        handleRealNameResult(info);
    }

    private void handleInfoFallback(AntiAddiInfo info) {
        // Uses the cached config's flag rather than this info's own flag, and does not update the
        // cache.
        if (getCachedAntiAddictionConfig().isAntiEnable()) {
            handleRealNameResult(info);
        } else {
            LogUtil.debug("AccountAntiAddi", "handleAntiAddiInfo() antiEnable：false");
        }
    }

    private void handleRealNameResult(AntiAddiInfo info) {
        User user = AppData.getInstance().getUser();
        if (user == null) {
            return;
        }
        // The guest check comes first; an adult who is not an unvalidated guest starts no count at
        // all.
        if (RealNameChecker.isUnvalidatedGuest(user)) {
            startGuestCount();
        } else if (!user.is_adult) {
            till22PointShowing = false;
            boolean canPlayIn22To8;
            if (!user.is_identify_validated) { // 账号是否实名认证
                canPlayIn22To8 = GameStatsStore.getInstance().isAccountUnRealNameCanPlayIn22To8();
            } else {
                canPlayIn22To8 = GameStatsStore.getInstance().isAccountRealNameCanPlayIn22To8();
            }
            LogUtil.debug("AccountAntiAddi", "handleRealNameCheckResult() realname false, account CanPlayIn22To8：" + canPlayIn22To8);
            // Unless play from 22:00 to 8:00 is allowed, the 22:00 timer starts, as for devices. The
            // teenage count starts in either case.
            if (!canPlayIn22To8) {
                startTimeCountTill22Point(info.serverTime);
            }
            startTeenageCount();
        }
    }

    /**
     * Only a MobileActivity shows anything; other activities are ignored. Both fragments get the
     * same bundle, and the activity is handed to GameSdkManager only when isRealNameNeeded holds.
     */
    void showRealNameDialog(Activity activity) {
        Bundle realNameBundle = new Bundle();
        realNameBundle.putString("result_code", "guest_fail_real_name_suc");
        realNameBundle.putInt("error_code", 0);
        realNameBundle.putBoolean("key_real_name_show_close_btn", false);
        realNameBundle.putBoolean("from_login", true);
        realNameBundle.putInt("real_name_type", 103);
        if (activity instanceof MobileActivity) {
            if (MobileActivity.isRealNameNeeded(103)) {
                ((MobileActivity) activity).showFragment(LgLoginRealNameSelectFragment.newInstance(realNameBundle));
                GameSdkManager.getInstance().setActivity(activity);
            } else {
                ((MobileActivity) activity).showFragment(LGRealNameAuthFragment.newInstance(realNameBundle));
            }
        }
    }

    @Override
    protected void showAntiAddictionPage(Context context, int type) {
        MobileActivity.startAntiAddi(context, type);
    }

    @Override
    public void handleMsg(Message msg) {
        // Base handling runs first. For both message kinds, info marked discarded is ignored, and
        // an obj that is not an AntiAddiInfo is skipped.
        super.handleMsg(msg);
        switch (msg.what) {
            case 10:
                if (msg.obj instanceof AntiAddiInfo &&
                        !((AntiAddiInfo) msg.obj).discarded) {
                    handleInfo((AntiAddiInfo) msg.obj);
                }
                break;
            case 11:
                if (msg.obj instanceof AntiAddiInfo &&
                        !((AntiAddiInfo) msg.obj).discarded) {
                    handleInfoFallback((AntiAddiInfo) msg.obj);
                }
            default:
        }
    }

    @Override
    protected void removeDelayRunnable() {
        // Only the single stored delayRunnable is cancelled.
        if (delayRunnable != null) {
            LogUtil.debug("AccountAntiAddi", "removeDelay10MinRunnable:" + delayRunnable);
            handler.removeCallbacks(delayRunnable);
        }
    }

    @Override
    protected int getRemainingMinutes() {
        // The cache is read on every call, so the value reflects the last one saved by handleInfo
        // or onBackground.
        int remainingTime = getCachedAntiAddictionConfig().remainingTime;
        // -1 means no limit is cached. Guests then get 60 minutes and other logins 90. This reads
        // the user field, so it needs handleAntiAddi to have set user.
        if (remainingTime == -1) {
            if (ApiResult.LoginType.LOGIN_TYPE_GUEST.getLabel().equals(user.login_type)) { // 根据登录方式决定默认剩余时长
                remainingTime = 60;
            } else {
                remainingTime = 90;
            }
        }
        LogUtil.debug("AccountAntiAddi", "getRemainingTime:" + remainingTime);
        return remainingTime;
    }

    @Override
    protected AntiAddiConfig getCachedAntiAddictionConfig() {
        AntiAddiConfig config = new AntiAddiConfig();
        // Any failure, such as an absent or malformed cache string, is logged, and a freshly
        // constructed AntiAddiConfig is returned instead.
        String cachedString = GameStatsStore.getInstance().getAccountAntiAddiCountDown();
        try {
            config = AntiAddiConfig.fromJson(new JSONObject(cachedString));
        } catch (Exception e) {
            LogUtil.error("AccountAntiAddi", "getRemainingTime() JSONException:" + Log.getStackTraceString(e));
        }
        return config;
    }

    @Override
    protected void stopCount() {
        LogUtil.debug("AccountAntiAddi", "stop() -- 帐号防沉迷服务");
        // Cancels the count and the 22:00 timer; either one may be null if it was never created.
        if (countRunnable != null) {
            handler.removeCallbacks(countRunnable);
        }
        if (till22PointRunnable != null) {
            handler.removeCallbacks(till22PointRunnable);
        }
    }

    @Override
    public void onForeground(Activity activity) {
        super.onForeground(activity);
        LogUtil.debug("AccountAntiAddi", "onActivityResumed:countStart:" + countState + ",foreground:" + DimenUtils.isForeground(activity));
        // Resumes only from PAUSE, so repeated resumes post the count just once; the first tick
        // comes after 1000 ms.
        if (DimenUtils.isForeground(activity) && countState == RealNameManager.LifecycleState.PAUSE) {
            handler.postDelayed(countRunnable, 1000);
            countState = RealNameManager.LifecycleState.START;
        }
    }

    @Override
    public void onBackground(Activity activity) {
        super.onBackground(activity);
        LogUtil.debug("AccountAntiAddi", "onActivityStopped:countStart:" + countState + ",foreground:" + DimenUtils.isForeground(activity));
        // Pauses only from START, and only when DimenUtils.isForeground reports false for this
        // activity.
        if (!DimenUtils.isForeground(activity) && countState == RealNameManager.LifecycleState.START) {
            handler.removeCallbacks(countRunnable);
            countState = RealNameManager.LifecycleState.PAUSE;
            AntiAddiConfig config = getCachedAntiAddictionConfig();
            // Elapsed seconds are subtracted and the rest is saved in minutes, the unit
            // getRemainingMinutes reads: 5400 remaining with 900 elapsed stores 75. Only a START
            // to PAUSE change does this, so the time is taken once.
            remainingTime -= elapsedTime;
            config.remainingTime = remainingTime / 60;
            GameStatsStore.getInstance().setAccountAntiAddiCountDown(config.toJson().toString());
        }
    }
}
