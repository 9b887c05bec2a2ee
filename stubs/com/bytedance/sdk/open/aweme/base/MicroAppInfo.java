/*
 * Stand-in for the Douyin open platform SDK's mini-program card that a share may carry
 * (Share.Request.mMicroAppInfo). The callers only pass it on.
 */
package com.bytedance.sdk.open.aweme.base;

public class MicroAppInfo {
}
