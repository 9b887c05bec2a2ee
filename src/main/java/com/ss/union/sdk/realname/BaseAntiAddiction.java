/*
 * Runs the shared anti-addiction timing for the real-name flow. It keeps two timers on the
 * CallbackHelper handler: a one-shot timer that fires when the clock reaches 22:00, and a
 * per-second countdown of the remaining play time. Subclasses supply the cached config, the minute
 * budget and the way timers are stopped. startTeenageCount or startGuestCount starts the
 * countdown, and startTimeCountTill22Point starts the 22:00 timer. Game-time requests go out
 * through RealNameApi with the handler, and handleMsg reacts to their AntiAddiInfo results and to
 * message 101, which asks for a heartbeat request. On a return to the foreground, the foreground
 * and background callbacks use lastBackgroundTime and the lifecycle states to re-check a pending
 * 22:00 timer.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.DimenUtils;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.game.sdk.GameStatsStore;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.result.ApiResult;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.realname.bean.AntiAddiConfig;
import com.ss.union.sdk.realname.bean.DeviceRealNameInfo;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.report.RealNameLogger;
import com.ss.union.sdk.realname.request.RealNameApi;
import com.ss.union.sdk.realname.result.LGAntiAddictionGlobalResult;

import java.util.Calendar;

public abstract class BaseAntiAddiction implements CallbackHelper.Callback2, RealNameManager.ActivityCountListener {
    private static final String TAG = "BaseAntiAddi";

    protected Context context;
    /**
     * Each game-time request is handed the handler, and handleMsg reads the AntiAddiInfo results
     * in cases 10 and 11.
     */
    RealNameApi requester;
    protected CallbackHelper handler;
    /**
     * Created on first use and then reused. It is posted with a delay equal to the milliseconds
     * left until 22:00, and because it is one instance, pauseTimeCount and stopCount can remove it
     * by reference.
     */
    Runnable till22PointRunnable;
    /**
     * Created once. Each run adds one to elapsedTime and reposts itself a second later until
     * elapsedTime reaches remainingTime.
     */
    Runnable countRunnable;
    Runnable delayRunnable;
    RealNameManager manager;
    protected User user;
    // 剩余秒数
    int remainingTime;
    // 计数秒数
    int elapsedTime;
    /**
     * True once the 22:00 restriction is in effect. While it is set, startCountRemainingTime
     * starts no play-time countdown.
     */
    boolean till22PointShowing = false;
    /**
     * Cleared once a countdown starts, once a logged-in user gets the zero-budget prompt, and on
     * the first-time 22:00 prompt. resetCheckFlags sets it back to true.
     */
    private boolean firstRemainingCheck = true;
    /**
     * True until startTimeCountTill22Point has run once. Only that first run prompts at once when
     * 22:00 has already passed; later runs post the timer instead.
     */
    private boolean firstTill22PointCheck = true;
    /**
     * Wall-clock millis of the last move to the background. The value 0 means the app was never
     * backgrounded, and onForeground then does no re-check.
     */
    private long lastBackgroundTime;
    /**
     * START once the 22:00 timer is posted, PAUSE after it is removed for a re-check, and FINISH
     * once it fired while the app was in the foreground. Null means no timer was ever set up.
     */
    private RealNameManager.LifecycleState till22PointState;
    /**
     * State of the per-second countdown. Subclasses pause and resume the countdown by it, and
     * onCountDownFinished sets FINISH.
     */
    RealNameManager.LifecycleState countState;

    protected abstract void removeDelayRunnable();

    protected abstract void stopCount();

    /**
     * Does nothing here. An override receives the page types this class passes: 201 for the 22:00
     * limit, 206, 203 or 204 for an empty budget.
     */
    protected void showAntiAddictionPage(Context context, int type) {

    }
    protected abstract int getRemainingMinutes();

    protected abstract AntiAddiConfig getCachedAntiAddictionConfig();

    /**
     * Does nothing here; DeviceAntiAddiction overrides it with the actual page choice.
     */
    public void showAntiAddictionWindow(Context context, boolean isTill22PointCheck, boolean realNameValid) {

    }

    void startTeenageCount() {
        LogUtil.debug(TAG, "startTeenageAntiAddiCount()");
        startCountRemainingTime();
    }

    void startGuestCount() {
        LogUtil.debug(TAG, "startGuestAntiAddiCount()");
        startCountRemainingTime();
    }

    /**
     * 获取距离22点，还剩多少毫秒
     */
    public static long remainingMillisTill22Point(long currentTime) {
        Calendar bornTime = Calendar.getInstance();
        bornTime.setTimeInMillis(currentTime);
        int curHour = bornTime.get(Calendar.HOUR_OF_DAY);
        int curMinute = bornTime.get(Calendar.MINUTE);
        int curSecond = bornTime.get(Calendar.SECOND);
        LogUtil.debug(TAG, "cur time hour:" + curHour + ",:" + curMinute + ",:" + curSecond);
        long remainTimeTill22Point = 0;
        // Only 08:00 to 21:59:59 gives a positive result, and from 22:00 to 07:59:59 the result
        // stays 0, which callers read as already inside the restricted window. Example: 20:30:15
        // gives 1*3600 + 29*60 + 45 = 5385 s, returned as 5385000 ms; 21:59:59 gives 1000 ms.
        if (curHour >= 8 && curHour < 22) {
            // 8点到22点区间，计算距离22点剩多少秒
            remainTimeTill22Point +=
                    (22 - curHour - 1) * 60 * 60 + (60 - curMinute - 1) * 60 + (60 - curSecond);
        }
        //毫秒
        remainTimeTill22Point = remainTimeTill22Point * 1000;

        LogUtil.debug(TAG, "remainTimeTill22Point() remainTotalTime:" + remainTimeTill22Point);
        return remainTimeTill22Point;
    }

    /**
     * 确认22：00 的时间
     *
     * @param serverTimeSeconds serverTime
     */
    void startTimeCountTill22Point(long serverTimeSeconds) {
        LogUtil.debug(TAG, "startTimeCountTill22Point() serverTime:" + serverTimeSeconds);
        // The server sends seconds. A value of 0 means no server time, so the device clock is used
        // instead.
        long serverTime = serverTimeSeconds * 1000;
        long finalServerTime = serverTime == 0 ? System.currentTimeMillis() : serverTime;
        long remainTimeTill22Point = remainingMillisTill22Point(finalServerTime);
        //首次+22:00
        boolean isDoubleCheckRealName = firstTill22PointCheck && remainTimeTill22Point == 0;
        // Only the first check that finds the clock already in the 22:00 to 08:00 window prompts
        // at once. Later checks fall through to posting the timer.
        if (isDoubleCheckRealName) {
            if (user == null) {
                //设备id检查周期
                LogUtil.debug(BaseAntiAddiction.TAG,
                        "startTimeCountTill22Point()  user == null, firstTill22PointCheck:" + firstTill22PointCheck);
                // Without a logged-in user, the cached device real-name info decides. A validated
                // device, or any device when isDeviceShowRealName is true, gets the 22:00 window;
                // otherwise the real-name page opens with source 107.
                DeviceRealNameInfo realNameInfo = manager.getRealNameInfo();
                if (realNameInfo.realNameValid || GameStatsStore.getInstance().isDeviceShowRealName()) {
                    showAntiAddictionWindow(context, true, realNameInfo.realNameValid);
                } else {
                    MobileActivity.startRealName(context, 17, null, false, null, false, 107);
                }
            } else {
                //三方登录检查周期
                LogUtil.debug(TAG, "startTimeCountTill22Point()  user != null, firstTill22PointCheck:" + firstTill22PointCheck);
                // For a logged-in account, an unvalidated identity with isAccountShowRealName
                // false opens the real-name page with source 107, and every other account gets
                // page 201. The guest and non-guest branches do the same thing in both cases.
                if (!user.is_identify_validated && !GameStatsStore.getInstance().isAccountShowRealName()) {
                    //账号未实名+账号游客实名开关关闭
                    if (ApiResult.LoginType.LOGIN_TYPE_GUEST.getLabel().equals(user.login_type)) {
                        //账号未实名+账号游客
                        MobileActivity.startRealName(context, 17, null, false, null, false, 107);
                    } else {
                        //账号未实名+账号非游客
                        MobileActivity.startRealName(context, 17, null, false, null, false, 107);
                    }
                } else {
                    if (ApiResult.LoginType.LOGIN_TYPE_GUEST.getLabel().equals(user.login_type)) {
                        //账号游客
                        showAntiAddictionPage(context, 201);
                    } else {
                        //账号非游客
                        showAntiAddictionPage(context, 201);
                    }
                }
            }
            //防沉迷检查一次性
            stopCount();
            // All three flags are set so this prompt is not repeated. While till22PointShowing is
            // true, startCountRemainingTime returns before starting a countdown.
            firstTill22PointCheck = false;
            till22PointShowing = true;
            firstRemainingCheck = false;
        } else {
            // A later check that finds 0 ms left also marks the limit active, so a countdown
            // started afterwards is skipped. The timer is still posted, with zero delay, and
            // reports the limit on the next handler pass.
            if (remainTimeTill22Point == 0) {
                till22PointShowing = true;
            }
            if (null == till22PointRunnable) {
                till22PointRunnable = new Runnable() {
                    @Override
                    public void run() {
                        till22PointShowing = true;
                        handleTimeCount22PointFinished2();
                    }
                };
            }
            firstTill22PointCheck = false;
            //配置到22:00的倒计时
            handler.postDelayed(till22PointRunnable, remainTimeTill22Point);
            // START tells onForeground that a 22:00 timer is pending and may need a re-check.
            till22PointState = RealNameManager.LifecycleState.START;
        }
    }

    private void handleTimeCount22PointFinished2() {
        LogUtil.debug(TAG, "handleTimeCount22PointFinished()");
        // The limit is reported only while the app is in the foreground. If the timer fires in the
        // background the state stays START, and the next return to the foreground re-checks
        // through restartTimeCount.
        boolean isFrontBackground = DimenUtils.isAppForeground(context);
        //时间到，结束倒计时
        if (isFrontBackground) {
            LogUtil.debug(TAG, "handleTimeCount22PointFinished() CountDownState finish. and callback to CP ");
            // Without a registered callback nothing is reported, but the state still becomes
            // FINISH when the app is in the foreground.
            if (null != manager.antiAddictionCallback) {
                LGAntiAddictionGlobalResult result = new LGAntiAddictionGlobalResult();
                result.setErrno(LGAntiAddictionGlobalResult.ERRNO_TEENAGER_22_TO_8_POINT_LIMITED);
                result.exitApp = false;
                manager.antiAddictionCallback.onTriggerAntiAddiction(result);
                RealNameLogger.reportInformTimeUp();
            }
            till22PointState = RealNameManager.LifecycleState.FINISH;
        }
    }

    private void pauseTimeCount() {
        // Removing the pending runnable first keeps the re-check from leaving two copies of it
        // posted.
        handler.removeCallbacks(till22PointRunnable);
        till22PointState = RealNameManager.LifecycleState.PAUSE;
    }

    private void restartTimeCount() {
        pauseTimeCount();
        // handleMsg turns message 101 into a heartbeat game-time request. Its response restarts
        // the 22:00 timer from fresh server time.
        handler.sendEmptyMessage(101);
    }

    /**
     * 开启普通倒计时
     */
    private void startCountRemainingTime() {
        //单位 分钟转 秒
        remainingTime = getRemainingMinutes() * 60;
        LogUtil.debug(TAG, "startCountRemainingTime() remainingTime:" + remainingTime +
                ",till22PointShowing:" + till22PointShowing);
        if (till22PointShowing) {
            //如果此时在保护模式，直接return
            LogUtil.debug(TAG, "startCountRemainingTime() till22PointShowing true return .");
            return;
        }
        // Only the first start with an empty budget prompts at once. A later start with 0 seconds
        // goes to the countdown, whose first tick after one second already reaches remainingTime
        // and finishes.
        if (firstRemainingCheck && remainingTime == 0) {
            LogUtil.debug(TAG, "启动 剩余时间为0->优先引导去实名，实名完成之后 再展示防沉迷弹窗");
            if (user == null) {
                //设备id检查周期
                DeviceRealNameInfo realNameInfo = manager.getRealNameInfo();
                if (realNameInfo.realNameValid || GameStatsStore.getInstance().isDeviceShowRealName()) {
                    showAntiAddictionWindow(context, false, realNameInfo.realNameValid);
                } else {
                    MobileActivity.startRealName(context, 17, null, false, null, false, 105);
                }
            } else {
                //三方登录检查周期
                if (!user.is_identify_validated && !GameStatsStore.getInstance().isAccountShowRealName()) {
                    // isUnvalidatedGuest picks source 104 for the real-name page. Every other
                    // unvalidated account gets 105.
                    if (RealNameChecker.isUnvalidatedGuest(user)) {
                        MobileActivity.startRealName(context, 17, null, false, null, false, 104);
                    } else {
                        MobileActivity.startRealName(context, 17, null, false, null, false, 105);
                    }
                } else {
                    // Page 206 goes to an unvalidated guest. Other accounts get 203 or 204, chosen
                    // by the cached config's isWorkday flag.
                    if (RealNameChecker.isUnvalidatedGuest(user)) {
                        showAntiAddictionPage(context, 206);
                    } else {
                        AntiAddiConfig appliedGameTimeRange = getCachedAntiAddictionConfig();
                        if (appliedGameTimeRange.isWorkday) {
                            //工作日时段
                            showAntiAddictionPage(context, 203);
                        } else {
                            //节假日时段
                            showAntiAddictionPage(context, 204);
                        }
                    }
                }
                firstRemainingCheck = false;
            }
        } else {
            // Example: a budget of 90 minutes sets remainingTime to 5400. The 5400th tick, about
            // 90 minutes later, calls onCountDownFinished.
            if (null == countRunnable) {
                countRunnable = new Runnable() {
                    @Override
                    public void run() {
                        elapsedTime++;
                        if (elapsedTime >= remainingTime) {
                            onCountDownFinished();
                        } else {
                            handler.postDelayed(this, 1000);
                        }
                    }
                };
            }
            // elapsedTime restarts at 0 for each new countdown, and the first tick is posted one
            // second out.
            elapsedTime = 0;
            firstRemainingCheck = false;
            countState = RealNameManager.LifecycleState.START;
            handler.postDelayed(countRunnable, 1000);
        }
    }

    private void onCountDownFinished() {
        LogUtil.debug(TAG, "startCountRemainingTime() CountDownState finish. and callback to CP ");
        if (null != manager.antiAddictionCallback) {
            LGAntiAddictionGlobalResult result = new LGAntiAddictionGlobalResult();
            result.exitApp = false;
            // Error code -5004 goes to guests who are not validated, with or without a login. Error
            // code -5001 goes to everyone else. manager.release() runs even when no callback is
            // registered.
            if (user == null) {
                if (RealNameChecker.isGuestNotValidated(RealNameManager.getInstance().getRealNameInfo().realNameValid)) {
                    result.setErrno(LGAntiAddictionGlobalResult.ERRNO_GUEST_ONLINE_TIME_LIMITED);
                } else {
                    result.setErrno(LGAntiAddictionGlobalResult.ERRNO_TEENAGER_ONLINE_TIME_LIMITED);
                }
            } else if (RealNameChecker.isUnvalidatedGuest(user)) {
                result.setErrno(LGAntiAddictionGlobalResult.ERRNO_GUEST_ONLINE_TIME_LIMITED);
            } else {
                result.setErrno(LGAntiAddictionGlobalResult.ERRNO_TEENAGER_ONLINE_TIME_LIMITED);
            }
            manager.antiAddictionCallback.onTriggerAntiAddiction(result);
            RealNameLogger.reportInformTimeUp();
        }
        // The state becomes FINISH after release. The countdown resume path only acts on PAUSE, so
        // a finished countdown is not restarted by it.
        manager.release();
        countState = RealNameManager.LifecycleState.FINISH;
    }

    /**
     * 实名和游客，响应剩余时长刷新
     */
    void refreshAntiAddictionInfo() {
        // Sends a non-heartbeat request. DeviceAntiAddiction handles that result by saving the
        // config and starting both timers.
        getAntiAddictionInfo(false);
    }

    private void getAntiAddictionInfo(boolean isHeartBeat) {
        LogUtil.debug(TAG, "getAntiAddictionInfo() :heartBeatRequest :" + isHeartBeat);
        AntiAddiInfo requestAntiAddi = new AntiAddiInfo();
        requestAntiAddi.heartBeat = isHeartBeat;
        // Reads the user from AppData rather than the user field. A user object that is not logged
        // in counts as no login, and the query then goes by device.
        User user = AppData.getInstance().getUser();
        if (user == null || !user.mIsLogin) {
            // 没有用账号登录，按设备查询
            requestAntiAddi.queryType = AntiAddiInfo.QueryType.DEVICE;
        } else {
            requestAntiAddi.token = user.token;
            requestAntiAddi.userId = user.open_id;
            requestAntiAddi.queryType = AntiAddiInfo.QueryType.ACCOUNT;
        }
        // The handler is passed along. handleMsg cases 10 and 11 take the AntiAddiInfo results.
        requester.requestGameTime(handler, requestAntiAddi);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            // When a response reports anti-addiction off, resetAll runs and no timer is restarted
            // here. Only heartbeat responses re-run the 22:00 check in this class; other responses
            // are left to the subclass.
            case 10:// 自定义回调，成功
                if (msg.obj instanceof AntiAddiInfo) {
                    AntiAddiInfo antiAddiInfo = (AntiAddiInfo) msg.obj;
                    if (!antiAddiInfo.isAntiEnable()) {
                        // antiEnable---设备不享受防沉迷，到22:00不需要弹出窗口，防沉迷也不需要监控
                        LogUtil.debug(TAG, "MSG_OK handleAntiAddiInfo() antiEnable：false");
                        RealNameManager.getInstance().resetAll();
                        return;
                    }
                    if (antiAddiInfo.heartBeat) {
                        //心跳请求，重新检查到22:00的时间
                        startTimeCountTill22Point(antiAddiInfo.serverTime);
                    }
                }
                break;
            // On failure, the enable flag is read from the manager's config instead of the
            // response. A heartbeat still restarts the 22:00 timer with the response's serverTime,
            // and startTimeCountTill22Point falls back to the device clock when that is 0.
            case 11:// 自定义回调，失败
                if (msg.obj instanceof AntiAddiInfo) {
                    AntiAddiInfo antiAddiInfo = (AntiAddiInfo) msg.obj;
                    if (!RealNameManager.getInstance().getAntiAddictionConfig().isAntiEnable()) {
                        LogUtil.debug(TAG, "MSG_ERROR handleAntiAddiInfo() antiEnable：false");
                        // antiEnable---设备不享受防沉迷，到22:00不需要弹出窗口，防沉迷也不需要监控
                        RealNameManager.getInstance().resetAll();
                        return;
                    }
                    if (antiAddiInfo.heartBeat) {
                        //心跳请求，重新检查到22:00的时间
                        startTimeCountTill22Point(antiAddiInfo.serverTime);
                    }
                }
                break;
            case 101:// 检查防沉迷信息
                LogUtil.debug(TAG, "MSG_CHECK_ANTI_ADDI_INFO");
                getAntiAddictionInfo(true);
                break;
        }
    }

    @Override
    public void onForeground(final Activity activity) {
        //必须在前台才进行22:00的时间校验，且22:00倒计时未结束
        boolean isFrontBackground = DimenUtils.isAppForeground(activity);
        // Pending means a 22:00 timer was set up and has not reported yet. A null state means no
        // timer exists, so there is nothing to re-check.
        boolean till22PointPending = till22PointState != null && till22PointState != RealNameManager.LifecycleState.FINISH;
        if (isFrontBackground && till22PointPending) {
            //处理22:00情况
            long disTime = System.currentTimeMillis() - lastBackgroundTime;
            // A lastBackgroundTime of 0 means the app never went to the background, so the first
            // resume sends no request. A non-positive gap, as from a clock set backwards, is
            // skipped as well.
            boolean disTimeValid = lastBackgroundTime != 0 && disTime > 0;
            if (disTimeValid) {
                //进入前台
                LogUtil.debug(TAG, "onActivityResumed() restartTimeCountTill22Hour();");
                restartTimeCount();
            }
        }
    }

    @Override
    public void onBackground(final Activity activity) {
        //处理22:00情况
        boolean isFrontBackground = DimenUtils.isAppForeground(activity);
        LogUtil.debug(TAG, "onActivityStopped：checkCurAppForeGround：" + isFrontBackground);
        // The time is recorded only when the app is no longer reported in the foreground. A stop
        // that leaves the app in the foreground changes nothing.
        if (!isFrontBackground) {
            //进入后台
            LogUtil.debug(TAG, "onActivityStopped()");
            lastBackgroundTime = System.currentTimeMillis();
        }
    }


    /**
     * 重置首次检查标记
     */
    void resetCheckFlags() {
        // Lets the immediate prompts for the 22:00 window and for an empty budget happen once more
        // on the next check.
        firstTill22PointCheck = true;
        firstRemainingCheck = true;
    }
}
