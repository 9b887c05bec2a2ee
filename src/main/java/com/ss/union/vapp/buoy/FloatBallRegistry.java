/*
 * Keeps at most one float ball in a single shared instance. Calls to register, unregister and get
 * are synchronized, so every thread sees the latest reference. A second register replaces the
 * first.
 */
package com.ss.union.vapp.buoy;

/**
 * Holds the float ball that is on screen, at most one.
 */
public class FloatBallRegistry {
    private static final FloatBallRegistry INSTANCE = new FloatBallRegistry();
    private FloatBall floatBall;

    private FloatBallRegistry() {
    }

    public static FloatBallRegistry getInstance() {
        return INSTANCE;
    }

    public synchronized void register(FloatBall floatBall) {
        this.floatBall = floatBall;
    }

    public synchronized void unregister() {
        this.floatBall = null;
    }

    public synchronized FloatBall get() {
        return floatBall;
    }
}
