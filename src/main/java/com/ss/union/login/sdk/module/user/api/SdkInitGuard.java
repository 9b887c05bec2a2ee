package com.ss.union.login.sdk.module.user.api;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;

/**
 * SDK 初始化前置检查。
 */
class SdkInitGuard {
    /**
     * 如果 SDK 尚未初始化，通过回调抛出错误提示。
     *
     * @param callback 需要接收错误的回调
     * @return 当 SDK 未初始化时返回 true，调用方应当提前结束流程。
     */
    <T> boolean failIfSdkNotInit(LGSimpleHttpRequestCallback<T> callback) {
        // The check runs before any request is built, so no token or open id is read while the SDK
        // is not ready; on failure the callback gets -204 synchronously on the caller's thread.
        boolean notInit = !LGSDK.isSdkInitSuccess();
        if (notInit) {
            callback.onError(-204, "SDK还未初始化完成");
        }
        return notInit;
    }
}
