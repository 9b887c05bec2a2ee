/*
 * Wraps LogUtil in info, warn and error helpers that can prefix a module label joined by "|", and
 * builds fixed messages for SDK startup and account-login steps on top of them. Each fixed message
 * goes under the tag "LightGameLog", and the login-flow messages all carry the same module label.
 * The later methods only forward to these helpers, so several names write the same line. The class
 * holds no state beyond its constants.
 */
package com.ss.union.sdk.debug;

import android.text.TextUtils;

import com.ss.union.gamecommon.util.LogUtil;

public class DebugLog {

    public static void logInfo(String tag, String message) {
        LogUtil.info(tag, message);
    }

    /**
     * The second argument becomes the prefix and the third the suffix. For example, logTagged("T",
     * "mod", "step") logs "mod|step" under tag "T".
     */
    public static void logTagged(String extraTag, String message, String tag) {
        LogUtil.info(extraTag, joinTag(message, tag));
    }

    /**
     * Uses the same "prefix|suffix" layout as logTagged, but at warn level.
     */
    public static void logWarning(String extraTag, String message, String tag) {
        LogUtil.warn(extraTag, joinTag(message, tag));
    }

    public static void logError(String tag, String message) {
        LogUtil.error(tag, message);
    }

    /**
     * Uses the same "prefix|suffix" layout as logTagged, but at error level.
     */
    public static void logErrorTagged(String extraTag, String message, String tag) {
        LogUtil.error(extraTag, joinTag(message, tag));
    }

    /**
     * Returns extraTag + "|" + message when the first argument is non-empty. Otherwise it returns
     * the second argument unchanged, even if that is null. For example, ("a", "b") gives "a|b",
     * and ("", "b") gives "b".
     */
    private static  String joinTag(String extraTag, String message) {
        if (!TextUtils.isEmpty(extraTag)) {
            message = extraTag + "|" + message;
        }
        return message;
    }

    /**
     * Every fixed message below is logged under this tag, so filtering on it shows the whole
     * startup and login trace.
     */
    private static final String LOG_TAG = "LightGameLog";
    /**
     * Module label that prefixes every login-flow line, for example "fun_account 帐号|sms login,
     * send sms code".
     */
    private static final String MESSAGE_FUN_LOGIN = "fun_account 帐号";

    /**
     * Records wall-clock milliseconds and the calling thread's name. logInitDone records a
     * timestamp in the same form, so subtracting the two gives the init duration.
     */
    public static void logInitStart() {
        logInfo(LOG_TAG, "init() start, time:" + System.currentTimeMillis() + ",thread:" + Thread.currentThread().getName());
    }

    public static void logInitDone() {
        logInfo(LOG_TAG, "init() done, time:" + System.currentTimeMillis());
    }

    public static void logInitThirdPartSdk() {
        logInfo(LOG_TAG, "initThirdPartSDK()");
    }

    public static void logInitThirdPartSdkDone() {
        logInfo(LOG_TAG, "initThirdPartSDK() -- done");
    }

    public static void logInitTtAdSdkDone() {
        logInfo(LOG_TAG, "initTTAdSDK() -- done");
    }

    public static void logInitTeaAgentDone() {
        logInfo(LOG_TAG, "initTeaAgent() -- done");
    }

    public static void logLocalAutoLogin() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "slient mode Local Auto Login");
    }

    public static void logSdAutoLogin() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "slient mode SD Auto Login");
    }

    public static void logVisitorSilentLogin() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "slient mode Visitor Login");
    }

    public static void logPopAutoLogin() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "pop mode Auto Login");
    }

    public static void logPopOneKeyLogin() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "pop mode OneKey login");
    }

    public static void logVisitorLoginSelect() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "visitor Login, login select");
    }

    public static void logAutoLoginSelect() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "auto Login, login select");
    }

    public static void logAutoLoginFromSwitch() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "auto Login, from switch account");
    }

    /**
     * This is the only fixed login message written at error level.
     */
    public static void logAppIdMismatch(String openId) {
        logErrorTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "login fail,appId not match openid :" + openId);
    }

    /**
     * Appends the code and text as "code:msg". For example, (5, "x") ends the line with "5:x". It
     * is logged at info level.
     */
    public static void logVisitorAutoLoginFail(int errCode, String msg) {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "visitor Login, from auto login fail, " + errCode + ":" + msg);
    }

    public static void logSmsSendCode() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "sms login, send sms code");
    }

    public static void logSmsSendCodeSuccess() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "sms login, send sms code suc");
    }

    public static void logSmsPicCaptcha() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "sms login, handel pic captcha");
    }

    public static void logSmsCaptchaVerified() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "sms login, captcha verify suc and send sms code");
    }

    public static void logSmsVerifyPage() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "sms login, verify sms code page");
    }

    public static void logSmsStartVerify() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "sms login, start verify sms code");
    }

    public static void logCodeLogin() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "login with code");
    }

    public static void logSendWaitDidCallback() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "send wait did callback msg");
    }

    public static void logDidSuccessGoLogin() {
        logTagged(LOG_TAG, MESSAGE_FUN_LOGIN, "did get suc, go login");
    }

    // Names the callers use for the helpers above.

    public static void log(String message) {
        logInfo(LOG_TAG, message);
    }

    public static void log(String tag, String message) {
        logInfo(tag, message);
    }

    /**
     * This method and print, logModule and logWithLabel all forward to logTagged with the same
     * argument order, so the module appears before "|".
     */
    public static void log(String tag, String module, String message) {
        logTagged(tag, module, message);
    }

    public static void print(String tag, String module, String message) {
        logTagged(tag, module, message);
    }

    public static void logModule(String tag, String module, String message) {
        logTagged(tag, module, message);
    }

    public static void logWithLabel(String tag, String module, String message) {
        logTagged(tag, module, message);
    }

    public static void logMessage(String message) {
        logInfo(LOG_TAG, message);
    }

    /**
     * Both d and debug write at info level, because the wrapper has no separate debug path.
     */
    public static void d(String tag, String message) {
        logInfo(tag, message);
    }

    public static void i(String tag, String message) {
        logInfo(tag, message);
    }

    public static void info(String tag, String message) {
        logInfo(tag, message);
    }

    public static void debug(String tag, String message) {
        logInfo(tag, message);
    }

    public static void e(String tag, String message) {
        logError(tag, message);
    }

    public static void error(String tag, String message) {
        logError(tag, message);
    }

    /**
     * Error-level counterpart of the three-argument log, producing "module|message".
     */
    public static void error(String tag, String module, String message) {
        logErrorTagged(tag, module, message);
    }

    public static void printInitInfo() {
        logInitDone();
    }

    public static void onAppLogInit() {
        logInitTeaAgentDone();
    }

    public static void traceSilentTokenLogin() {
        logLocalAutoLogin();
    }

    public static void traceCachedTokenLogin() {
        logSdAutoLogin();
    }

    public static void traceGuestLogin() {
        logVisitorSilentLogin();
    }

    public static void traceAccountAutoLogin() {
        logPopAutoLogin();
    }

    public static void tracePopLogin() {
        logPopOneKeyLogin();
    }

    public static void traceWaitForDeviceId() {
        logSendWaitDidCallback();
    }

    public static void traceDeviceIdReady() {
        logDidSuccessGoLogin();
    }

    public static void logAutoLogin() {
        logAutoLoginSelect();
    }

    /**
     * logTokenLogin and logAutoLogin write the identical "auto Login, login select" line, so the
     * log cannot tell them apart.
     */
    public static void logTokenLogin() {
        logAutoLoginSelect();
    }

    public static void logGuestLogin() {
        logVisitorLoginSelect();
    }

    public static void logVisitorLogin() {
        logVisitorLoginSelect();
    }

    public static void logLoginFail(int errCode, String msg) {
        logVisitorAutoLoginFail(errCode, msg);
    }

    /**
     * This overload differs from logError(String, String) only by its int first parameter. It
     * writes the visitor auto-login failure line at info level.
     */
    public static void logError(int errCode, String msg) {
        logVisitorAutoLoginFail(errCode, msg);
    }

    /**
     * logClick, onLoginNextStep, onResendCode and onResendClicked all produce the same send-code
     * line.
     */
    public static void logClick() {
        logSmsSendCode();
    }

    public static void onLoginNextStep() {
        logSmsSendCode();
    }

    public static void onResendCode() {
        logSmsSendCode();
    }

    public static void onResendClicked() {
        logSmsSendCode();
    }

    public static void onSendCodeSuccess() {
        logSmsSendCodeSuccess();
    }

    public static void logSmsCodeSent() {
        logSmsSendCodeSuccess();
    }

    public static void onShowCaptcha() {
        logSmsPicCaptcha();
    }

    /**
     * Logs that the captcha was verified and the SMS code was sent.
     */
    public static void onSendCodeRetried() {
        logSmsCaptchaVerified();
    }

    public static void onSmsPageCreated() {
        logSmsVerifyPage();
    }

    public static void onSmsLoginRequested() {
        logSmsStartVerify();
    }

    public static void onPhoneLogin() {
        logCodeLogin();
    }
}
