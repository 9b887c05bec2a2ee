/*
 * Writes mail-delivery messages to the SDK info log under one fixed tag.
 */
package com.ss.union.sdk.mail;

import com.ss.union.gamecommon.util.LogUtil;

/**
 * @ClassName: MailLogger
 * @Description: LG邮件下发日志打印.
 */
public class MailLogger {

    public static void log(String message) {
        LogUtil.info("邮件下发", message);
    }
}
