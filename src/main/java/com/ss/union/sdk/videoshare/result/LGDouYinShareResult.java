package com.ss.union.sdk.videoshare.result;

import com.ss.union.sdk.common.result.GameSDKResult;

/**
 * Result of a Douyin share, with the messages of the share's own codes. stayInDouYin is true when
 * the user chose to stay in Douyin after sharing.
 */
public class LGDouYinShareResult extends GameSDKResult {
    /**
     * The constructor adds a message for each of these codes to the inherited map.
     */
    public static final int ERRNO_NOT_INSTALLED = -1001;
    public static final int ERRNO_NOT_SUPPORTED = -1002;
    public static final int ERRNO_NO_PATH = -1003;
    public static final int ERRNO_NO_FILE = -1004;
    public static final int ERRNO_NO_STORAGE_PERMISSION = -1005;
    public static final int ERRNO_NO_NETWORK = -3001;

    /**
     * False unless set.
     */
    public boolean stayInDouYin;

    public LGDouYinShareResult() {
        map.put(ERRNO_NOT_INSTALLED, "您还没有安装抖音");
        map.put(ERRNO_NOT_SUPPORTED, "当前抖音版本不支持分享，请升级抖音");
        map.put(ERRNO_NO_PATH, "分享内容为空");
        map.put(ERRNO_NO_FILE, "分享的文件不存在");
        map.put(ERRNO_NO_STORAGE_PERMISSION, "未获得存储权限，无法分享");
        map.put(ERRNO_NO_NETWORK, "请连接网络再分享");
    }
}
