package com.ss.union.sdk.mail;

import android.support.annotation.Keep;

/**
 * @ClassName: LGMailAckCallBack
 * @Description: sdk邮件下发模块，邮件确认回调类。
 */
@Keep
public interface LGMailAckCallBack {

    /**
     * 邮件确认成功
     */
    void onSuccess();

    /**
     * 邮件发送回执失败
     *
     * @param errorCode 错误码
     * @param message   失败的详细描述信息
     */
    void onFail(int errorCode, String message);
}
