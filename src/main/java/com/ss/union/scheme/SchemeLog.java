/*
 * Static helpers that send scheme messages to LogUtil under the tag SchemeLog.
 */
package com.ss.union.scheme;

import com.ss.union.gamecommon.util.LogUtil;

public class SchemeLog {
    public static void logInfo(String msg){
        LogUtil.info("SchemeLog", msg);
    }

    public static void logError(String msg){
        LogUtil.e("SchemeLog", msg);
    }
}
