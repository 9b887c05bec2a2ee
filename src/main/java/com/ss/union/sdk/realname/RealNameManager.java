/*
 * Coordinates real-name verification and anti-addiction handling as one lazily created instance
 * that registers itself for application-wide activity lifecycle events when it is built.
 * Device-level work goes to a DeviceAntiAddiction and account-level work to an
 * AntiAddictionHandler, and both receive this object so they can call back into it. Results reach
 * callers through three callbacks: a per-call auth callback, a global auth callback that most
 * failure paths also notify, and a global anti-addiction callback. On login, both handlers are
 * reset first, and then either a real-name screen is started or account anti-addiction checks run.
 * Device verification state is stored as JSON in GameStatsStore, and each save rebuilds the AppLog
 * custom header.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.game.sdk.GameStatsStore;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.login.sdk.fragment.LGRealNameAuthFragment;
import com.ss.union.login.sdk.fragment.LgLoginRealNameSelectFragment;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.base.dispatch.OperationDispatch;
import com.ss.union.sdk.common.dialog.model.CommonDialogData;
import com.ss.union.sdk.common.result.GameSDKResult;
import com.ss.union.sdk.realname.bean.AntiAddiConfig;
import com.ss.union.sdk.realname.bean.DeviceRealNameInfo;
import com.ss.union.sdk.realname.callback.LGAntiAddictionGlobalCallback;
import com.ss.union.sdk.realname.callback.LGCheckDeviceRealNameCallback;
import com.ss.union.sdk.realname.report.RealNameLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives activity resume and stop events and forwards them to registered listeners as
 * foreground and background signals.
 */
public class RealNameManager implements Application.ActivityLifecycleCallbacks, LGRealNameManager {
    /**
     * 单例
     */
    private static RealNameManager sInstance;
    /**
     * 全局回调
     */
    LGAntiAddictionGlobalCallback antiAddictionCallback;
    /**
     * 主动实名认证时传入的回调，区别于全局回调
     */
    private LGRealNameAuthCallback realNameAuthCallback;

    /**
     * 全局实名认证回调
     */
    private LGRealNameAuthCallback globalRealNameAuthCallback;
    /**
     * 监听 DID 是否获取到了
     */
    private IDataObserver dataObserver;

    /**
     * Notified in insertion order on every resume and stop; emptied by release.
     */
    private List<ActivityCountListener> activityListeners = new ArrayList<>();

    /**
     * Used for the device path, and its cached config is returned when no user is logged in.
     */
    private DeviceAntiAddiction dataManager = new DeviceAntiAddiction(this);

    /**
     * Used for the account path and for showing the real-name dialog once an activity is ready.
     */
    private AntiAddictionHandler authManager = new AntiAddictionHandler(this);

    /**
     * ActivityHolder must already hold a context, because registration happens here and stays in
     * place until release.
     */
    private RealNameManager() {
        ((Application) ActivityHolder.getContext().getApplicationContext())
                .registerActivityLifecycleCallbacks(this);
    }

    /**
     * Checks for null outside and inside the class lock, so callers that race past the first check
     * do not build a second instance.
     */
    public static RealNameManager getInstance() {
        if (sInstance == null) {
            synchronized (RealNameManager.class) {
                if (sInstance == null) {
                    sInstance = new RealNameManager();
                }
            }
        }
        return sInstance;
    }

    public DeviceAntiAddiction getDataManager() {
        return dataManager;
    }

    @Override
    public void setAntiAddictionGlobalCallback(
            LGAntiAddictionGlobalCallback realNameAuthGlobalCallback) {
        // Null is rejected here, unlike setGlobalRealNameAuthCallback, which accepts it.
        if (realNameAuthGlobalCallback == null) {
            throw new IllegalArgumentException(
                    "You must pass a non-empty realNameAuthGlobalCallback object.");
        }
        this.antiAddictionCallback = realNameAuthGlobalCallback;
    }

    @Override
    public void setGlobalRealNameAuthCallback(LGRealNameAuthCallback callback) {

        // A null value is allowed; onAuthFail and onAuthSuccess then only log.
        this.globalRealNameAuthCallback = callback;
    }

    public LGAntiAddictionGlobalCallback getAntiAddictionCallback() {
        return antiAddictionCallback;
    }

    public LGRealNameAuthCallback getRealNameAuthCallback() {
        return realNameAuthCallback;
    }

    public void setRealNameAuthCallback(LGRealNameAuthCallback callback) {
        // realNameAuth also overwrites this on each call.
        this.realNameAuthCallback = callback;
    }

    /**
     * 查询当前设备实名状态
     *
     * @param checkDeviceRealNameCallback 查询结果回调
     */
    @Override
    public void checkDeviceRealName(
            final LGCheckDeviceRealNameCallback checkDeviceRealNameCallback) {
        // SDK 未初始化成功
        if (!LGSDK.isSdkInitSuccess()) {
            // Only the given callback hears this error; the global auth callback is not notified
            // on this path.
            if (checkDeviceRealNameCallback != null) {
                checkDeviceRealNameCallback.onFail(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED);
            }
            return;
        }

        // 设备 id 还未获取到时需要监听，设备 id 已经 ok 则可以直接查询
        if (!TextUtils.isEmpty(AppLog.getDid())) {
            // The device id is already known, so the query runs at once and no observer is
            // registered.
            dataManager.checkDeviceRealName(checkDeviceRealNameCallback);
            return;
        }

        // The field keeps the observer so handleDeviceId can remove it after the first non-empty
        // device id.
        dataObserver = new IDataObserver() {
            // Shared by both ID callbacks, so whichever fires first with a non-empty did runs the
            // query and detaches the observer; an empty did keeps it waiting for the real one.
            private void handleDeviceId(String did, LGCheckDeviceRealNameCallback callback) {
                if (!TextUtils.isEmpty(did)) {
                    dataManager.checkDeviceRealName(callback);
                    // 移除监听
                    if (dataObserver != null) {
                        AppLog.removeDataObserver(dataObserver);
                        dataObserver = null;
                    }
                }
            }

            @Override
            public void onIdLoaded(String did, String oid, String ssid) {
                handleDeviceId(did, checkDeviceRealNameCallback);
            }

            @Override
            public void onRemoteIdGet(boolean b, String s, String did, String s2, String s3, String s4,
                    String s5) {
                handleDeviceId(did, checkDeviceRealNameCallback);
            }

            @Override
            public void onRemoteConfigGet(boolean b, JSONObject jsonObject) {

            }

            @Override
            public void onRemoteAbConfigGet(boolean b, JSONObject jsonObject) {

            }

            @Override
            public void onAbVidsChange(String s, String s2) {

            }
        };
        // Registered last, after the field is set, so an immediate callback can still find and
        // remove it.
        AppLog.addDataObserver(dataObserver);
    }

    /**
     * 主动触发实名认证接口，如果用户已实名则回调失败
     */
    @Override
    public void realNameAuth(Activity activity, LGRealNameAuthCallback callback) {
        if (!LGSDK.isSdkInitSuccess()) {
            if (callback != null) {
                callback.onFail(new LGException(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED));
            }
            // The global auth callback is told after the per-call one, so both listeners see the
            // same failure.
            RealNameManager.getInstance().onAuthFail(GameSDKResult.ERRNO_SDK_HAS_NOT_INITIALIZED, GameSDKResult.ERRMSG_SDK_HAS_NOT_INITIALIZED);
            return;
        }
        // Stored before any branch, so it replaces earlier callbacks even when this call fails
        // below.
        this.realNameAuthCallback = callback;
        // Guest mode has no account flag to read, so the saved device record decides whether the
        // user is already verified.
        if (AppData.getInstance().isLoginModeNone()) {
            //针对游客，检查之前有没有实名认证过
            DeviceRealNameInfo info = getRealNameInfo();
            // Both checks must pass; a valid record saved under a different device id counts as
            // unverified, so the screen opens again.
            if (AppLog.getDid().equals(info.did) && info.realNameValid) {
                //已经实名，并且实名的did和当前did一致
                if (callback != null) {
                    callback.onFail(new LGException(-5001, "当前用户已经实名，不需要再展示实名制弹窗"));
                }
                RealNameManager.getInstance().onAuthFail(-5001,"当前用户已经实名，不需要再展示实名制弹窗");
            } else {
                // No user is passed; the type is 108, the same as in the logged-in branch below.
                MobileActivity.startRealName(activity, 17, null, false,
                        null, true, 108);
            }
        } else if (!AppData.getInstance().isLoggedIn()) {
            // Login mode is active but nobody is logged in, so code -4001 ("please log in first")
            // is reported.
            if (callback != null) {
                callback.onFail(new LGException(-4001, "请先登录"));
            }
            RealNameManager.getInstance().onAuthFail(-4001,"请先登录");
        } else if (AppData.getInstance().isIdentifyValidated()) {
            //已经实名
            if (callback != null) {
                // The account flag shows verification is done, so code -5001 is reported instead
                // of opening the screen.
                callback.onFail(new LGException(-5001, "当前用户已经实名，不需要再展示实名制弹窗"));
            }
            RealNameManager.getInstance().onAuthFail(-5001, "当前用户已经实名，不需要再展示实名制弹窗");
        } else {
            // Reached only for a logged-in account without verification.
            MobileActivity.startRealName(activity, 17, null, false, null,
                    true, 108);
        }

    }

    public void onActivityReady(Activity ac) {
        // The account handler decides whether to show the real-name dialog on this activity.
        authManager.showRealNameDialog(ac);
    }

    public DeviceRealNameInfo getRealNameInfo() {
        // An empty store value skips parsing, and malformed JSON is only printed, so in both cases
        // fromJson gets null.
        String info = GameStatsStore.getInstance().getDeviceRealNameInfo();
        JSONObject json = null;
        try {
            if (!TextUtils.isEmpty(info)) {
                json = new JSONObject(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return DeviceRealNameInfo.fromJson(json);
    }

    public AntiAddiConfig getAntiAddictionConfig() {
        // With no logged-in user the device config applies; otherwise the account config does.
        if (AppData.getInstance().getUser() == null) {
            return dataManager.getCachedAntiAddictionConfig();
        }
        return authManager.getCachedAntiAddictionConfig();
    }

    /**
     * Returns true only when a real-name screen was started, and false when the login went on to
     * anti-addiction handling.
     */
    public boolean handleLogin(Context ac, User user, Bundle extra, boolean fromLogin) {

        boolean realNameScreenStarted = false;
        // 首先将状态归零
        resetRealNameState();
        // The screen is needed only when the store's account flag is on and the user is not yet
        // verified.
        if (GameStatsStore.getInstance().isAccountShowRealName()
                && !user.is_identify_validated) {

            // A guest login type selects real-name type 102; any other login type selects 101.
            if (ApiResult.LoginType.LOGIN_TYPE_GUEST.getLabel().equals(user.login_type)) {
                startRealNameActivity(ac, user, fromLogin, extra, false,
                        102);
            } else {
                startRealNameActivity(ac, user, fromLogin, extra, false,
                        101);
            }
            realNameScreenStarted = true;
        } else {

            // 已实名的成年用户首次登录时弹出提示
            if (ac instanceof Activity && user.is_identify_validated && user.is_adult && user.isFirstLogin) {
                CommonDialogData params = new CommonDialogData();
                // The secondary button flag is false, and only the emphasized button gets text.
                params.weaknessBtnState = false;
                params.title = ResourceUtil.getInstance().getString("lg_real_name_title");
                params.description = ResourceUtil.getInstance().getString("lg_real_name_adult_dialog_text");
                params.enhanceBtnText = ResourceUtil.getInstance().getString("lg_real_name_adult_dialog_btn");
                OperationDispatch.Launcher.showCommonDialog((Activity) ac, params);

                RealNameLogger.reportRealNameShow("adult_window");
            }
            // Runs for verified users and whenever the account flag is off, whether or not the
            // dialog was shown.
            handleAccountAntiAddi();
        }

        return realNameScreenStarted;
    }

    /**
     * Stops only the device countdown, while resetAll stops both countdowns.
     */
    private void resetRealNameState() {
        clearCache();
        // 重置状态
        authManager.resetCheckFlags();
        dataManager.resetCheckFlags();
        // 把倒计时停掉
        dataManager.stopCount();
    }

    /**
     * realNameType decides which fragment is shown and is passed on in the arguments.
     */
    private void startRealNameActivity(Context ac, User user, boolean fromLogin, Bundle extra,
            boolean canCancel, int realNameType) {
        // 如果是 MobileActivity 实例则复用，否则启动新的 MobileActivity
        if (ac instanceof MobileActivity) {
            // Extra is merged last, so any of its keys with the same name replace the values set
            // here.
            Bundle args = new Bundle();
            args.putParcelable("user", user);
            args.putBoolean("key_real_name_show_close_btn", canCancel);
            args.putBoolean("from_login", fromLogin);
            args.putInt("real_name_type", realNameType);
            if (extra != null) {
                args.putAll(extra);
            }
            // The real-name type decides between the selection fragment and the auth fragment, and
            // only the selection case registers the activity with GameSdkManager.
            if (MobileActivity.isRealNameNeeded(realNameType)) {
                ((MobileActivity) ac).showFragment(LgLoginRealNameSelectFragment.newInstance(args));
                GameSdkManager.getInstance().setActivity((Activity) ac);
            } else {
                ((MobileActivity) ac).showFragment(LGRealNameAuthFragment.newInstance(args));
            }
        } else {
            // canCancel is not forwarded on this path; a new MobileActivity receives the user,
            // extra and type.
            MobileActivity.startRealName(ac, 17, user, true, extra, false, realNameType);
        }
    }

    public void handleAccountAntiAddi() {
        // Account anti-addiction runs in the handler, which reads the cached account config.
        authManager.handleAntiAddi();
    }

    public void onDataRefresh() {
        // Runs the device real-name check on a data refresh.
        dataManager.handleDeviceRealNameCheck();
    }

    public void onDataClear() {
        // On a data clear, the login-time device check runs instead of the refresh check.
        dataManager.handleLoginDeviceRealNameCheck();
    }

    public void handleDeviceAntiAddi(boolean realNameValid, boolean isAdult) {
        // Passes the device verification and adult flags to the device handler.
        dataManager.handleAntiAddi(realNameValid, isAdult);
    }

    public void saveRealNameInfo(DeviceRealNameInfo info) {
        // Persists the record, then rebuilds the AppLog header so the uploaded user info follows
        // each save.
        GameStatsStore.getInstance().setDeviceRealNameInfo(info.toJson().toString());
        updateAppLogHeader();
    }

    /**
     * Clears delayed runnables first, then stops the device and account countdowns.
     */
    public void resetAll() {
        clearCache();
        resetDataManager();
        resetAuthManager();
    }

    public void resetDataManager() {
        dataManager.stopCount();
    }

    public void resetAuthManager() {
        authManager.stopCount();
    }

    public void clearCache() {
        // Removes pending delayed work from both handlers, but leaves their countdowns running.
        dataManager.removeDelayRunnable();
        authManager.removeDelayRunnable();
    }

    public void updateAppLogHeader() {
        try {
            User user = AppData.getInstance().getUser();
            org.json.JSONObject customHeaderObj = new org.json.JSONObject();
            // open_id is added only for a logged-in user with a non-empty id.
            if (user != null && !TextUtils.isEmpty(user.open_id)) {
                customHeaderObj.put("open_id", user.open_id);
            }
            // 如果登录了，使用实际数据
            customHeaderObj.put("is_adult", user != null && user.is_adult ? 1 : 0);
            // 聚合 sdk 的 id
            customHeaderObj.put("local_app_id", GameSdkManager.getInstance().getLocalAppId());
            HashMap<String, Object> customHeaderMap = new HashMap<>();
            // 自定义header信息
            customHeaderMap.put("lgsdk_header", customHeaderObj);
            AppLog.setHeaderInfo(customHeaderMap);
        } catch (Exception e) {
            LogUtil.log("RealNameManager",
                    "updateAppLogHeader() Exception:" + Log.getStackTraceString(e));
        }
        RealNameLogger.uploadUserInfo();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

        LogUtil.log("RealNameManager", "onActivityResumed:countStart:" + DimenUtils.describe(activity)
                + "name:" + activity.getClass().getSimpleName());
        // Every resume counts as foreground for each non-null listener; pauses are ignored.
        for (ActivityCountListener listener : activityListeners) {

            if (listener != null) {

                listener.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

        LogUtil.log("RealNameManager", "onActivityStopped:countStart:foreground:"
                + DimenUtils.describe(activity) + "name:" + activity.getClass().getSimpleName());
        // Every stop counts as background, so a resume-then-stop pair yields one foreground and
        // one background call.
        for (ActivityCountListener listener : activityListeners) {

            if (listener != null) {

                listener.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        // Destruction is only logged; listeners are not notified.
        LogUtil.log("RealNameManager", "onActivityDestroyed:countStart:foreground:"
                + DimenUtils.describe(activity) + "name:" + activity.getClass().getSimpleName());
    }

    /**
     * Unregisters and drops the listeners, but sInstance stays set, so getInstance later returns
     * this same, now unregistered, object.
     */
    void release() {
        ((Application) GameSdkManager.getInstance().getContext().getApplicationContext())
                .unregisterActivityLifecycleCallbacks(this);
        activityListeners.clear();
    }

    void addActivityListener(ActivityCountListener listener) {
        // Null is ignored, but duplicates are not, so a listener added twice gets two calls per
        // event.
        if (listener != null) {
            activityListeners.add(listener);
        }
    }

    /**
     * Implemented by code that needs app foreground and background signals derived from activity
     * resume and stop.
     */
    public interface ActivityCountListener {

        void onForeground(Activity ac);

        void onBackground(Activity ac);
    }

    enum LifecycleState {
        START, PAUSE, FINISH
    }

    public void onAuthFail(int code, String msg) {
        // With no global callback set, the failure is only logged and dropped.
        if (globalRealNameAuthCallback == null) {
            LogUtil.log("RealNameManager", "globalRealNameAuthCallback is null");
            return;
        }
        LGException exception = new LGException(code, msg);
        globalRealNameAuthCallback.onFail(exception);
    }

    public void onAuthSuccess(boolean isRealName, boolean isAdult) {
        if (globalRealNameAuthCallback == null) {
            LogUtil.log("RealNameManager", "globalRealNameAuthCallback is null");
            return;
        }
        // Forwards both flags unchanged; with no global callback, only a log line is written.
        globalRealNameAuthCallback.onSuccess(isRealName, isAdult);
    }
}
