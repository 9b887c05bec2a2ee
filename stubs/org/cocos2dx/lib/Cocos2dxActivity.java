/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity (a host program, not rebuilt here). It is a
 * plain Activity that remembers itself as the engine context and runs "GL thread" work on the UI
 * thread, since the stand-in has no renderer.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    /**
     * Cocos2d-x queues this on its GL thread instead.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
