package com.ss.union.sdk.realname;

import com.ss.union.game.sdk.GameStatsStore;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.result.ApiResult;

/**
 * Static checks on a user's identity state, combining login fields with levels stored in
 * GameStatsStore.
 */
public class RealNameChecker {


    /**
     * 判断用户是否为未实名的游客
     *
     * @param user 用户信息
     * @return 未实名游客时返回 true
     */
    static boolean isUnvalidatedGuest(User user) {
        // True for an unvalidated guest login, or an unvalidated user whose account anti-addiction
        // type is "GUEST". False for null. A validated adult does not make this true.
        return user != null &&
                ((!user.is_identify_validated && ApiResult.LoginType.LOGIN_TYPE_GUEST.getLabel().equals(user.login_type)) ||
                        isAccountGuestNotValidated(user.is_identify_validated));
    }

    /**
     * @param isIdentifyValidated 登录返回字段
     * @return 是否未实名成功
     */
    static boolean isGuestNotValidated(boolean isIdentifyValidated) {
        // Same check as isAccountGuestNotValidated, but against the device's anti-addiction type
        // instead of the account's.
        return !isIdentifyValidated && "GUEST".equals(GameStatsStore.getInstance().getDeviceAntiAddictionType());
    }

    /**
     * @param isIdentifyValidated 登录返回字段
     * @return 是否未实名成功
     */
    private static boolean isAccountGuestNotValidated(boolean isIdentifyValidated) {
        return !isIdentifyValidated && "GUEST".equals(GameStatsStore.getInstance().getAccountAntiAddictionType());
    }
}
