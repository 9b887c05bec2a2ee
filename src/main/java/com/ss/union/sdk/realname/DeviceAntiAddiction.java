/*
 * Applies the device-level real-name and anti-addiction flow on top of BaseAntiAddiction. A
 * real-name status request is tagged 101 for a game's explicit check or 102 for the automatic
 * check. Its answer comes back through handleMsg, is cached with the device id, and then does
 * nothing, opens the real-name page, or sends a game-time request. The game-time result is stored
 * as a JSON AntiAddiConfig in GameStatsStore, which starts the 22:00 timer for minors not allowed
 * to play at night and starts the play-time countdown. With a login mode set, the first check
 * waits ten minutes, and moving to the background pauses the countdown and saves the minutes left.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.game.sdk.GameStatsStore;
import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.ActivityHolder;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.realname.bean.AntiAddiConfig;
import com.ss.union.sdk.realname.bean.DeviceRealNameInfo;
import com.ss.union.sdk.realname.callback.LGCheckDeviceRealNameCallback;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.model.RealNameStatus;
import com.ss.union.sdk.realname.request.RealNameApi;

import org.json.JSONObject;

/***
 * 设备维度的实名检查与防沉迷倒计时
 */
public class DeviceAntiAddiction extends BaseAntiAddiction implements CallbackHelper.Callback2,
        RealNameManager.ActivityCountListener {
    private static final String TAG = "DeviceAntiAddi";

    /**
     * Holds the game's callback from checkDeviceRealName until a level 101 status arrives. It is
     * set to null after one answer.
     */
    private LGCheckDeviceRealNameCallback checkCallback;


    /**
     * Set once a ten-minute wait has run. After that, handleLoginDeviceRealNameCheck acts at once
     * instead of waiting again.
     */
    private boolean delayElapsed = false;

    /**
     * The manager must be set before init runs, since init registers this object as the manager's
     * activity listener.
     */
    DeviceAntiAddiction(RealNameManager manager) {
        this.manager = manager;
        init();
    }

    private void init() {
        // The handler is built on the main looper with this object as its callback. handleMsg and
        // every posted runnable go through it.
        handler = new CallbackHelper(Looper.getMainLooper(), this);
        context = ActivityHolder.getContext();
        requester = new RealNameApi(context);
        manager.addActivityListener(this);
    }

    void checkDeviceRealName(LGCheckDeviceRealNameCallback callback) {
        // A null callback is rejected at once with IllegalArgumentException.
        if (callback == null) {
            throw new IllegalArgumentException(
                    "You must pass a non-empty LGCheckDeviceRealNameCallback object.");
        }
        checkCallback = callback;
        DeviceRealNameInfo realNameInfo = manager.getRealNameInfo();
        // The cache answers only when it was saved for the current device id. Otherwise a level
        // 101 status request is sent, and the answer arrives in handleRealNameCheckResult.
        if (AppLog.getDid().equals(realNameInfo.did)) {
            //同一个，则取已有的设备实名信息
            checkCallback.onSuc(realNameInfo.realNameValid, realNameInfo.isAdult);
            // The callback is cleared after one use, so each checkDeviceRealName call gets
            // exactly one answer.
            checkCallback = null;
        } else {
            //请求新的设备实名信息
            realNameCheck(101);
        }
    }

    /**
     * 处理设备实名检查
     */
    void handleDeviceRealNameCheck() {
        // Without any login mode, the device check runs at once as level 102. Otherwise the login
        // path may delay it.
        if (AppData.getInstance().isLoginModeNone()) {
            // 没有渠道登录
            LogUtil.debug(TAG, "handleDeviceRealNameCheck() handle no use login");
            realNameCheck(102);
        } else {
            handleLoginDeviceRealNameCheck();
        }
    }

    private void realNameCheck(int checkFromType) {
        LogUtil.debug(TAG, "realNameCheck() device: checkFromType:" +
                checkFromType);
        // 隐式传递从哪里过来的
        RealNameStatus realNameStatus = new RealNameStatus();
        // The level field carries the caller type through the request. 101 means an explicit check
        // by the game, and 102 means the automatic device check. handleRealNameCheckResult
        // branches on it.
        realNameStatus.level = checkFromType;
        requester.requestStatus(handler, realNameStatus);
    }

    private void handleRealNameCheckResult(boolean result, RealNameStatus realNameStatus) {
        // Level 101 only answers the game's callback and starts no timers. A failed status is
        // reported through onFail with errorCode and errorMsg.
        if (101 == realNameStatus.level) {
            //处理LGCheckDeviceRealNameCallback
            if (checkCallback != null) {
                if (result) {
                    checkCallback.onSuc(realNameStatus.hasIdentifyValidated,
                            realNameStatus.isAdult);
                } else {
                    checkCallback.onFail(realNameStatus.errorCode, realNameStatus.errorMsg);
                }
                checkCallback = null;
            }
        } else {
            // For the automatic check, a validated adult needs nothing. An unvalidated device with
            // isDeviceShowRealName true opens the real-name page, and every other case requests
            // game time.
            if (realNameStatus.hasIdentifyValidated && realNameStatus.isAdult) {
                LogUtil.debug(TAG, "handleRealNameCheckResult() realname valid, isadult true. return ");
            } else if (!realNameStatus.hasIdentifyValidated && GameStatsStore.getInstance().isDeviceShowRealName()) {
                showRealNameWindow();
                LogUtil.debug(TAG, "handleRealNameCheckResult() showRealNameWindow");
            } else {
                handleAntiAddi(realNameStatus.hasIdentifyValidated,
                        realNameStatus.isAdult);
            }
        }
    }


    void handleLoginDeviceRealNameCheck() {
        //未使用账号登录，不处理
        if (AppData.getInstance().isLoginModeNone()) {
            return;
        }
        //设备id校验要求，三方授权or不触发游戏授权的情况下需要在10分钟后触发
        User user = AppData.getInstance().getUser();
        // With a login mode but no user, the level 102 device check waits ten minutes (600000 ms).
        // Once delayElapsed is set, it runs immediately.
        if (user == null) {
            // 使用账号登录，但是登录失败
            if (delayElapsed) {
                realNameCheck(102);
            } else {
                delayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug(TAG, "handleDeviceRealNameCheck() delayAntiAddiRunnable ");
                        // delayElapsed is set before the login-in-progress check. Even when a
                        // login is in progress and nothing runs now, the next call therefore skips
                        // the wait.
                        delayElapsed = true;
                        //登录中则什么都不做
                        if (!GameSdkManager.getInstance().isLoginInProgress()) {
                            //非登录中状态，比如登录取消
                            realNameCheck(102);
                        }
                    }
                };
                handler.postDelayed(delayRunnable, 600000L);
                LogUtil.debug(TAG, "handleDeviceRealNameCheck() handle use login but " +
                        "login fail delay 10 minutes");
            }
        } else {
            // 已登录
            if (delayElapsed) {
                // With a logged-in user, the check is handed to RealNameManager.handleLogin. The
                // first time, it comes after the same ten-minute wait.
                RealNameManager.getInstance().handleLogin(context, user, null, false);
            } else {
                // 给十分钟时间
                delayRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug(TAG, "handleDeviceRealNameCheck() delayAntiAddiRunnable ");
                        delayElapsed = true;
                        //登录中则什么都不做
                        if (!GameSdkManager.getInstance().isLoginInProgress()) {
                            // 非登录中状态，比如登录取消
                            RealNameManager.getInstance().handleLogin(context, user, null, false);
                        }
                    }
                };
                handler.postDelayed(delayRunnable, 600000L);
                LogUtil.debug(TAG, "handleDeviceRealNameCheck() handle already login but" +
                        " no auto login delay 10 minutes");
            }
        }


    }

    void handleAntiAddi(boolean realNameValid, boolean isAdult) {
        LogUtil.debug(TAG, "handleAntiAddi()，" +
                "resRealNameValid:" + realNameValid + ",isAdult:" + isAdult);
        // Both parameters only appear in the log, and the game-time request is sent in every case.
        refreshAntiAddictionInfo();
    }

    private void handleGetAntiAddiInfoSuc(AntiAddiInfo antiAddiInfo) {
        LogUtil.debug(TAG, "handleGetAntiAddiInfoSuc()");
        //设备id检查周期进来的
        AntiAddiConfig antiAddictionConfig = new AntiAddiConfig();
        antiAddictionConfig.duration = antiAddiInfo.duration;
        antiAddictionConfig.did = AppLog.getDid();
        antiAddictionConfig.isWorkday = antiAddiInfo.isWorkday;
        LogUtil.debug(TAG, "handle AntiAddictionInfo:" + antiAddictionConfig.toJson().toString());
        //设备维度游戏防沉迷配置
        GameStatsStore.getInstance().setDeviceAntiAddiCountDown(antiAddictionConfig.toJson().toString());
        if (!antiAddiInfo.isAntiEnable()) {
            // antiEnable---设备不享受防沉迷，到22:00不需要弹出窗口，防沉迷也不需要监控
            LogUtil.debug(TAG, "handleGetAntiAddiInfoSuc() antiEnable：false");
            return;
        }

        // The 22:00 check runs before the countdown because it may set till22PointShowing, which
        // makes startCountRemainingTime return before starting.
        handleTimeCountTill22Point(antiAddiInfo.serverTime);
        //检查剩余时间，启动各自计数器
        startTeenageCount();
    }


    private void handleGetAntiAddiInfoFail(AntiAddiInfo antiAddiInfo) {
        LogUtil.debug(TAG, "handleGetAntiAddiInfoFail()");
        // On failure, the last cached config decides whether anti-addiction applies. An empty or
        // unreadable cache yields a default AntiAddiConfig.
        AntiAddiConfig appliedGameTimeRange = getCachedAntiAddictionConfig();
        if (!appliedGameTimeRange.isAntiEnable()) {
            // antiEnable---设备不享受防沉迷，到22:00不需要弹出窗口，防沉迷也不需要监控
            LogUtil.debug(TAG, "handleGetAntiAddiInfoFail() antiEnable：false");
            return;
        }
        // If serverTime is 0, startTimeCountTill22Point uses the device clock instead.
        handleTimeCountTill22Point(antiAddiInfo.serverTime);
        //检查剩余时间，启动各自计数器
        startTeenageCount();
    }

    /**
     * 新增处理22:00检查
     */
    private void handleTimeCountTill22Point(long serverTime) {
        // Cleared first so a new result can start the countdown again. startTimeCountTill22Point
        // sets it back when 22:00 has already been reached.
        till22PointShowing = false;
        DeviceRealNameInfo realNameInfo = manager.getRealNameInfo();
        // Adults get no 22:00 timer. Minors get one unless the GameStatsStore switch for their
        // validation state allows play from 22:00 to 08:00.
        if (RealNameChecker.isGuestNotValidated(realNameInfo.realNameValid)) {
            DebugLog.log(TAG, "handleTimeCountTill22Point unRealName and server config is guest");
            // 未实名，服务端配置成游客进入游戏不实名-》不进行22:00监控
        } else if (!realNameInfo.isAdult) {
            // 未成年
            boolean canPlayIn22To8;
            if (!realNameInfo.realNameValid) {
                // 设备未实名
                LogUtil.debug(TAG, "handleRealNameCheckResult() realname false, isadult false");
                canPlayIn22To8 = GameStatsStore.getInstance().isDeviceUnRealNameCanPlayIn22To8();
            } else {
                // 设备已实名
                LogUtil.debug(TAG, "handleRealNameCheckResult() realname true, isadult false");
                canPlayIn22To8 = GameStatsStore.getInstance().isDeviceRealNameCanPlayIn22To8();
            }
            LogUtil.debug(TAG, "handleRealNameCheckResult() realname false, device " +
                    "CanPlayIn22To8：" + canPlayIn22To8);
            if (!canPlayIn22To8) {
                startTimeCountTill22Point(serverTime);
            }
        }
    }

    /**
     * 展示实名窗口
     */
    private void showRealNameWindow() {
        // Opens the real-name page with source 100, the value used by the automatic device check's
        // prompt.
        MobileActivity.startRealName(context, 17, null, false, null, false, 100);
    }


    /**
     * @param isTill22PointCheck 是否为22:00检查
     * @param realNameValid      设备是否已实名
     */
    @Override
    public void showAntiAddictionWindow(Context context,
                                        boolean isTill22PointCheck, boolean realNameValid) {
        // For a guest, the 22:00 check starts the guest countdown, and running out of play time
        // shows page 206.
        if (RealNameChecker.isGuestNotValidated(realNameValid)) {
            //游客模式
            if (isTill22PointCheck) {
                startGuestCount();
            } else {
                MobileActivity.startAntiAddi(context, 206);
            }
        } else {
            // For other devices, the 22:00 case shows page 201 if the device is validated and 202
            // if not. Running out of play time shows 203 on a workday and 204 otherwise.
            if (isTill22PointCheck) {
                if (realNameValid) {
                    MobileActivity.startAntiAddi(context, 201);
                } else {
                    MobileActivity.startAntiAddi(context, 202);
                }
            } else {
                AntiAddiConfig antiAddictionConfig = getCachedAntiAddictionConfig();
                if (antiAddictionConfig.isWorkday) {
                    MobileActivity.startAntiAddi(context, 203);
                } else {
                    MobileActivity.startAntiAddi(context, 204);
                }
            }
        }
    }

    @Override
    public void handleMsg(Message msg) {
        // The base class runs first. It calls resetAll when a response turns anti-addiction off
        // and handles heartbeat responses. This override then handles only non-heartbeat results
        // and real-name statuses, and a non-heartbeat response that turns anti-addiction off is
        // still saved here after resetAll.
        super.handleMsg(msg);
        switch (msg.what) {
            case 10:// 自定义回调，成功
                // 防沉迷信息，实名信息都在这里
                if (msg.obj instanceof AntiAddiInfo) {
                    //检查是否有剩游戏时间
                    AntiAddiInfo antiAddictionInfo = (AntiAddiInfo) msg.obj;
                    if (!antiAddictionInfo.heartBeat) {
                        handleGetAntiAddiInfoSuc(antiAddictionInfo);
                    }
                } else if (msg.obj instanceof RealNameStatus) {
                    RealNameStatus realNameStatus = (RealNameStatus) msg.obj;
                    // A successful status is cached together with the current device id.
                    // checkDeviceRealName can then answer later calls without a request.
                    DeviceRealNameInfo realNameInfo = new DeviceRealNameInfo();
                    realNameInfo.did = AppLog.getDid();
                    realNameInfo.realNameValid = realNameStatus.hasIdentifyValidated;
                    realNameInfo.isAdult = realNameStatus.isAdult;
                    LogUtil.debug(TAG, "handleDeviceRealNameCheck() " +
                            realNameInfo.toJson().toString());
                    RealNameManager.getInstance().saveRealNameInfo(realNameInfo);
                    handleRealNameCheckResult(true, realNameStatus);
                }
                break;
            case 11:// 自定义回调，失败。
                // 防沉迷信息，实名信息都在这里
                if (msg.obj instanceof AntiAddiInfo) {
                    AntiAddiInfo antiAddictionInfo = (AntiAddiInfo) msg.obj;
                    if (!antiAddictionInfo.heartBeat) {
                        handleGetAntiAddiInfoFail(antiAddictionInfo);
                    }
                } else if (msg.obj instanceof RealNameStatus) {
                    //检查设备实名认证结果
                    RealNameStatus realNameStatus = (RealNameStatus) msg.obj;
                    // A failed status is not cached. The next checkDeviceRealName sends a new
                    // request unless an earlier success for this device is still stored.
                    handleRealNameCheckResult(false, realNameStatus);
                }
                break;
        }
    }


    @Override
    protected void removeDelayRunnable() {
        // Cancels the pending ten-minute wait if one was set up, and leaves delayElapsed
        // unchanged.
        if (delayRunnable != null) {
            LogUtil.debug(TAG, "removeDelay10MinRunnable:" + delayRunnable);
            handler.removeCallbacks(delayRunnable);
        }
    }

    /**
     * 获取剩余时间（分钟）
     */
    @Override
    protected int getRemainingMinutes() {
        int remaining = getCachedAntiAddictionConfig().duration;
        // A duration of -1 is read as not configured and gives 90 minutes, which
        // startCountRemainingTime turns into 5400 seconds.
        if (remaining == -1) {
            //未配置时长时默认90分钟
            return 90;
        } else {
            return remaining;
        }
    }

    /**
     * 防沉迷配置
     */
    @Override
    protected AntiAddiConfig getCachedAntiAddictionConfig() {
        AntiAddiConfig antiAddictionConfig = new AntiAddiConfig();
        String cachedInfo = GameStatsStore.getInstance().getDeviceAntiAddiCountDown();
        try {
            // An empty string or any parse error leaves the default-constructed config in place.
            JSONObject cachedJsonInfo =
                    TextUtils.isEmpty(cachedInfo) ? null : new JSONObject(cachedInfo);
            if (cachedJsonInfo != null) {
                antiAddictionConfig = AntiAddiConfig.fromJson(cachedJsonInfo);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getRemainingTime() JSONException:" + Log.getStackTraceString(e));
        }
        return antiAddictionConfig;
    }


    @Override
    protected void stopCount() {
        LogUtil.debug(TAG, "stop()");
        // Both timers are removed, while countState and till22PointState are left as they are.
        if (null != countRunnable) {
            handler.removeCallbacks(countRunnable);
        }
        if (till22PointRunnable != null) {
            handler.removeCallbacks(till22PointRunnable);
        }
    }


    @Override
    public void onForeground(Activity activity) {
        // super runs first, so a pending 22:00 timer is re-checked before the countdown resumes.
        super.onForeground(activity);
        LogUtil.debug(TAG, "onActivityResumed:countStart:" + countState + ",foreground:" +
                DimenUtils.isAppForeground(activity));
        if (DimenUtils.isAppForeground(activity)) {
            // Only a countdown paused by onBackground resumes. Its next tick is one second out and
            // keeps the current elapsedTime.
            if (countState == RealNameManager.LifecycleState.PAUSE) {
                handler.postDelayed(countRunnable, 1000);
                countState = RealNameManager.LifecycleState.START;
            }
        }
    }

    @Override
    public void onBackground(Activity activity) {
        super.onBackground(activity);
        LogUtil.debug(TAG, "onActivityStopped:countStart:" + countState + ",foreground:" +
                DimenUtils.isAppForeground(activity));
        if (!DimenUtils.isAppForeground(activity)) {
            // Only a running countdown is paused and saved. After that the state is PAUSE, so
            // repeated background calls do not subtract again.
            if (countState == RealNameManager.LifecycleState.START) {
                handler.removeCallbacks(countRunnable);
                countState = RealNameManager.LifecycleState.PAUSE;

                // 防沉迷还要持久化
                AntiAddiConfig antiAddictionConfig = getCachedAntiAddictionConfig();
                // The seconds already played are subtracted from the budget, and the budget is
                // saved. Example: remainingTime 5400 with elapsedTime 600 leaves 4800. The saved
                // value is converted to the minutes field that getRemainingMinutes reads.
                remainingTime -= elapsedTime;
                // Integer division drops partial minutes: 4830 seconds left saves 80.
                antiAddictionConfig.duration = remainingTime / 60;
                GameStatsStore.getInstance().setDeviceAntiAddiCountDown(antiAddictionConfig.toJson().toString());
            }
        }
    }


}
