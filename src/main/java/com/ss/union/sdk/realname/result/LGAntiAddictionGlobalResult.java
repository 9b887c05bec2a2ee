/*
 * Defines the anti-addiction error codes -5001 to -5004 and their Chinese messages. They cover a
 * minor's daily online-time cap, the ban on minors playing between 22:00 and 8:00, a failed repeat
 * guest creation, and the guest trial-time cap.
 */
package com.ss.union.sdk.realname.result;

import com.ss.union.sdk.common.result.GameSDKResult;

public class LGAntiAddictionGlobalResult extends GameSDKResult {

  public static final int ERRNO_TEENAGER_ONLINE_TIME_LIMITED = -5001;
  public static final int ERRNO_TEENAGER_22_TO_8_POINT_LIMITED = -5002;
  public static final int ERRNO_GUEST_CREATE_FAIL = -5003;
  public static final int ERRNO_GUEST_ONLINE_TIME_LIMITED = -5004;

  public static final String ERRMSG_TEENAGER_ONLINE_TIME_LIMITED = "未成年用户的当天累计在线时长已达到上限";
  public static final String ERRMSG_TEENAGER_22_TO_8_POINT_LIMITED = "未成年用户在22:00-8:00期间禁止进入游戏";
  public static final String ERRMSG_GUEST_CREATE_FAIL = "游客不能重复体验而导致游客创建失败";
  public static final String ERRMSG_GUEST_ONLINE_TIME_LIMITED = "游客的体验时长已达到上限";

  public boolean exitApp;

  /**
   * Each new instance adds the four code-message pairs to the map inherited from GameSDKResult, so
   * looking up one of these codes there returns its message.
   */
  public LGAntiAddictionGlobalResult() {
    map.put(ERRNO_TEENAGER_ONLINE_TIME_LIMITED, ERRMSG_TEENAGER_ONLINE_TIME_LIMITED);
    map.put(ERRNO_TEENAGER_22_TO_8_POINT_LIMITED, ERRMSG_TEENAGER_22_TO_8_POINT_LIMITED);
    map.put(ERRNO_GUEST_CREATE_FAIL, ERRMSG_GUEST_CREATE_FAIL);
    map.put(ERRNO_GUEST_ONLINE_TIME_LIMITED, ERRMSG_GUEST_ONLINE_TIME_LIMITED);
  }
}
