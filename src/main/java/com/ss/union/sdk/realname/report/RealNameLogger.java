/*
 * Reports real-name and anti-addiction events to analytics and pushes user info into device info.
 * Window and button reports go through logEvent or logEventWithLevel, which send each event under
 * the fixed name Light_GAME with a group, name and value. The realname show and result methods
 * instead send key-value maps under one shared event name. The static levelByCode table, filled
 * once at class load, turns a window flag into the number sent in the type slot. uploadUserInfo
 * reads the logged-in user from AppData and falls back to RealNameManager when no user is set.
 */
package com.ss.union.sdk.realname.report;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.game.sdk.GameStatsStore;
import com.ss.union.login.sdk.util.EventReporter;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.device.DeviceInfo;
import com.ss.union.sdk.realname.RealNameManager;

import java.util.HashMap;
import java.util.Map;

public class RealNameLogger {

  private static final String EVENT_NAME_NORMAL = "Light_GAME";

  private static final String EVENT_GROUP_WINDOW_CLOSE_OR_NOT = "window_close_or_not";
  private static final String EVENT_GROUP_CLICK_BUTTON = "click_button";
  private static final String EVENT_GROUP_VERIFY_REAL_NAME = "verify_real_name";
  private static final String EVENT_GROUP_INFORM_CP = "inform_cp";

  private static final String EVENT_NAME_WINDOW_CLOSE_OR_NOT = "real_name_window_close_or_not";
  private static final String EVENT_NAME_CLICK_CLOSE_REAL_NAME_WINDOW = "click_close_real_name_window";
  private static final String EVENT_NAME_REAL_NAME_RESULT = "real_name_result";
  private static final String EVENT_NAME_CLICK_CONFIRM_ANTI_ADDICTION_WINDOW = "click_confirm_anti_addiction_window";
  private static final String EVENT_NAME_INFORM_CP_ANTI_ADDICTION = "inform_cp_anti_addiction";

  private static final String EVENT_VALUE_REALNAME_CLOSED = "close";
  private static final String EVENT_VALUE_REALNAME_SUCCESS = "success";
  private static final String EVENT_VALUE_REALNAME_FAIL = "fail";
  private static final String EVENT_VALUE_INFORM_TIME_UP = "inform_time_up";
  private static final String EVENT_VALUE_REALNAME_CANNOT_CLOSE = "cannot_close";

  // Maps a window flag to the level value reported with click and verify events
  private static Map<Integer, Integer> levelByCode = new HashMap<>();

  private static final String EVENT_NAME_REALNAME_SHOW = "realname_show";
  private static final String EVENT_NAME_REALNAME_RESULT = "realname_result";
  private static final String EVENT_NAME_REALNAME_STATUS = "realname_status";
  private static final String EVENT_NAME_REALNAME_ERROR = "realname_error";

  private static final String EVENT_VALUE_REALNAME_RESULT_SUCCESS = "realname_success";
  private static final String EVENT_VALUE_REALNAME_RESULT_FAIL = "realname_fail";

  static {
    // Flags 105 to 107 share level 6, and the 2xx flags form a second, shorter scale. A flag
    // missing from this table makes get return null, which fails when it is unboxed into the long
    // type argument, so callers must pass a listed flag.
    levelByCode.put(100, 1);
    levelByCode.put(101, 2);
    levelByCode.put(102, 3);
    levelByCode.put(103, 4);
    levelByCode.put(104, 5);
    levelByCode.put(105, 6);
    levelByCode.put(106, 6);
    levelByCode.put(107, 6);
    levelByCode.put(108, 7);
    levelByCode.put(201, 1);
    levelByCode.put(202, 1);
    levelByCode.put(203, 2);
    levelByCode.put(204, 2);
    levelByCode.put(205, 3);
    levelByCode.put(206, 4);
  }

  public static void reportWindowClosed() {
    // Login mode decides whose skip setting counts: with login it is the account flag, without
    // login the device flag. For example, logged in with account skip on reports value close and
    // type 2, while no login with device skip off reports cannot_close and type 1.
    boolean hasLogin = !AppData.getInstance().isLoginModeNone();
    boolean skipRealName = hasLogin
        ? GameStatsStore.getInstance().isAccountSkipRealName()
        : GameStatsStore.getInstance().isDeviceSkipRealName();
    logEvent(EVENT_GROUP_WINDOW_CLOSE_OR_NOT, EVENT_NAME_WINDOW_CLOSE_OR_NOT,
        skipRealName ? EVENT_VALUE_REALNAME_CLOSED : EVENT_VALUE_REALNAME_CANNOT_CLOSE, hasLogin ? 2 : 1);
  }

  public static void reportCloseClick(int flag) {
    // The flag is mapped before sending and the value is sent empty; for example, flag 203 goes
    // out as type 2.
    logEvent(EVENT_GROUP_CLICK_BUTTON, EVENT_NAME_CLICK_CLOSE_REAL_NAME_WINDOW,"", levelByCode.get(flag));
  }

  public static void reportVerifyResult(boolean success, int flag, int duration) {
    // duration fills the parameter that logEventWithLevel calls level, and the mapped flag fills
    // type. For example, success with flag 100 and duration 30 sends value success, 30 and 1.
    logEventWithLevel(EVENT_GROUP_VERIFY_REAL_NAME, EVENT_NAME_REAL_NAME_RESULT,
        success ? EVENT_VALUE_REALNAME_SUCCESS : EVENT_VALUE_REALNAME_FAIL, duration, levelByCode.get(flag));
  }

  /**
   * Uses the same mapping as the close click; for example, flag 108 reports type 7.
   */
  public static void reportConfirmAntiAddictionClick(int flag) {
    logEvent(EVENT_GROUP_CLICK_BUTTON, EVENT_NAME_CLICK_CONFIRM_ANTI_ADDICTION_WINDOW, "", levelByCode.get(flag));
  }

  public static void reportInformTimeUp() {
    // No flag is involved here, so type is fixed at 0 and no table lookup can fail.
    logEvent(EVENT_GROUP_INFORM_CP, EVENT_NAME_INFORM_CP_ANTI_ADDICTION, EVENT_VALUE_INFORM_TIME_UP,0);
  }

  public static void uploadUserInfo() {
    Map<String, Object> params = new HashMap<>();
    User user = AppData.getInstance().getUser();
    // A logged-in user supplies open id, login type and adult flag; without one, only is_adult is
    // sent, read from RealNameManager's current real-name info. Booleans go out as 1 or 0.
    if (user != null) {
      params.put("open_id", user.open_id);
      params.put("account_type", user.login_type);
      params.put("is_adult", user.is_adult ? 1 : 0);
    } else {
      params.put("is_adult", RealNameManager.getInstance().getRealNameInfo().isAdult ? 1 : 0);
    }
    // The assembled params are passed to update on the DeviceInfo instance for the SDK context.
    DeviceInfo.getInstance(GameSdkManager.getInstance().getContext()).update(params);
  }

  private static void logEvent(String group, String name, String value, long type) {
    // Passes 0 in the slot that logEventWithLevel fills with its level argument and forwards
    // everything else unchanged under Light_GAME.
    EventReporter.reportEventValueCodeDuration(EVENT_NAME_NORMAL, group, name, value, 0, type);
  }

  private static void logEventWithLevel(String group, String name, String value, int level, long type) {
    EventReporter.reportEventValueCodeDuration(EVENT_NAME_NORMAL, group, name, value, level, type);
  }

  /**
   * Sends a one-entry map keyed realname_show with the given open id, under the same event name as
   * the result reports below.
   */
  public static void reportRealNameShow(String open_id) {
    Map<String, String> params = new HashMap<>();
    params.put(EVENT_NAME_REALNAME_SHOW, open_id);
    EventReporter.reportEventMap("ohayoo_sdk_realname", params);
  }

  /**
   * Success and failure share the realname_result key and differ only in its value; success also
   * adds the given status under realname_status.
   */
  public static void reportRealNameSuccess(String status) {
    Map<String, String> params = new HashMap<>();
    params.put(EVENT_NAME_REALNAME_RESULT, EVENT_VALUE_REALNAME_RESULT_SUCCESS);
    params.put(EVENT_NAME_REALNAME_STATUS, status);
    EventReporter.reportEventMap("ohayoo_sdk_realname", params);
  }

  /**
   * Failure puts the given error text under realname_error, next to the realname_fail result.
   */
  public static void reportRealNameFail(String content) {
    Map<String, String> params = new HashMap<>();
    params.put(EVENT_NAME_REALNAME_RESULT, EVENT_VALUE_REALNAME_RESULT_FAIL);
    params.put(EVENT_NAME_REALNAME_ERROR, content);
    EventReporter.reportEventMap("ohayoo_sdk_realname", params);
  }
}
