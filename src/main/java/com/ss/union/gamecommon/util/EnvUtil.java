package com.ss.union.gamecommon.util;

/**
 * The server environment the SDK talks to: the production hosts unless the sandbox flag is set.
 */
public class EnvUtil {

    /**
     * Volatile so a change to the flag is seen by every thread at once.
     */
    protected static volatile boolean sandbox = false;

    public static boolean isSandbox() {
        return sandbox;
    }
}
