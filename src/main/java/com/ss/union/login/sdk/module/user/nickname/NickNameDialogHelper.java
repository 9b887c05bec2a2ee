package com.ss.union.login.sdk.module.user.nickname;

import android.text.TextUtils;
import android.util.Log;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.login.sdk.result.ApiResult.LoginType;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;

public class NickNameDialogHelper {
    /**
     * 检测是否需要出现昵称输入弹窗
     * case1: cur user is first login, user 昵称为空 and request ny -> true
     * case2: cur user not first login, user 昵称 not empty , request ny -> false
     * case3: cur user is first login, user 昵称为空 and not request ny -> false
     * case4: cur user not first login, user 昵称为空 and not request ny -> false
     */
    public static boolean shouldShowNickNameDialog(User user) {
        boolean shouldShow = false;
        if (AppData.isInitialized()) {
            boolean b1 = shouldShowByUserInfo(user);
            // The user check runs first so its debug log is written even when the remote switch is
            // off.
            if (b1 && isNickNameApiEnabled()) {
                shouldShow = true;
            } else {
                DebugLog.debug("NickName", "curUser is null ? : " + (user == null));
                if (user != null) {
                    DebugLog.debug("NickName", "curUser is isFirstLogin  : " + user.isFirstLogin);
                }
            }
        }
        return shouldShow;
    }

    /**
     * 检测当前用户
     *
     * @param user 是不是首次登陆
     *             昵称是不是为空
     *             是不是有抖音登陆态
     */
    private static boolean shouldShowByUserInfo(User user) {
        boolean shouldShow = false;
        boolean firstLoginOrNickNameEmpty = false;
        if (user != null && (user.isFirstLogin || TextUtils.isEmpty(user.nick_name))) {
            firstLoginOrNickNameEmpty = true;
        }

        boolean isDyLogin = false;
        // Users logged in through the Douyin type never get the dialog; the label compare is case
        // sensitive and a null login_type counts as not Douyin.
        if (user != null && LoginType.LOGIN_TYPE_DY.getLabel().equals(user.login_type)) {
            isDyLogin = true;
        }

        shouldShow = firstLoginOrNickNameEmpty && !isDyLogin;
        DebugLog.debug("NickName", "shouldShowNickNameDialogByCheckUserInfo result = " + shouldShow);
        return shouldShow;
    }

    private static boolean isNickNameApiEnabled() {
        boolean isRequestNickNameAPI = false;
        // With no init config the switch defaults to off, so the dialog is never shown.
        if (GameSdkManager.getInstance().getConfig() != null) {
            isRequestNickNameAPI = GameSdkManager.getInstance().getConfig().isRequestNickSystem();
        }
        Log.d("NickName", "isRequestNickNameApi = " + isRequestNickNameAPI);
        return isRequestNickNameAPI;
    }

    public static String toPageFrom(String videoFrom) {
        String entry = "nick_name_login";
        // A null videoFrom throws NullPointerException from the string switch; any unmatched value
        // falls back to "nick_name_login".
        switch (videoFrom) {
            case "visitor_bind":
                entry = "visitor_bind";
                break;
            case "switch_account":
                entry = "switch_to_phone";
                break;
            default:
                break;
        }
        return entry;
    }
}
