package com.ss.union.sdk.mail.api;

import android.content.Context;
import android.support.annotation.Keep;

import com.ss.union.sdk.mail.LGMailAckCallBack;
import com.ss.union.sdk.mail.LGMailFetchCallBack;

/**
 * @ClassName: MailApi
 * @Description: sdk邮件下发模块，邮件拉取与确认接口。
 */
@Keep
public interface MailApi {

    /**
     * 获取新邮件
     * 结果通过 callBack 回调
     */
    void fetchMail(Context context, LGMailFetchCallBack callBack);

    /**
     * 确认邮件
     * 结果通过 callBack 回调
     */
    void ackMail(Context context, int[] mail_ids, LGMailAckCallBack callBack);
}
