package com.ss.union.sdk.debug;

import com.ss.union.gamecommon.util.EnvUtil;

/**
 * Debug aids started with the SDK: the debug switch file and the sandbox warning.
 */
public class DebugTools {

    public static void init() {
        DebugSwitch.loadDebugSwitch();
        SandboxTipHelper.showSandboxTip(EnvUtil.isSandbox());
    }
}
