package com.ss.union.sdk.mail;

import android.support.annotation.Keep;

/**
 * @ClassName: LGMailFetchCallBack
 * @Description: sdk邮件下发模块，邮件拉取回调类。
 */
@Keep
public interface LGMailFetchCallBack {

    /**
     * 获取新邮件成功，返回新邮件数组的字符串
     *
     * @param mailJsonArrayStr 新邮件数组对应的字符串
     */
    void onSuccess(String mailJsonArrayStr);

    /**
     * 获取新邮件失败
     *
     * @param errorCode 错误码
     * @param message   失败的详细描述信息
     */
    void onFail(int errorCode, String message);
}
