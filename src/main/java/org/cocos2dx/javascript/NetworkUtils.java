package org.cocos2dx.javascript;

import android.content.Context;

import com.ss.union.gamecommon.util.NetworkUtils2;

/**
 * The shell's network check: 0 when there is no network, otherwise the code of the network type.
 */
public class NetworkUtils {
    public static int getNetWorkType(Context context) {
        // The value is the type's own code; this class adds no mapping.
        return NetworkUtils2.getNetworkType(context).getCode();
    }
}
