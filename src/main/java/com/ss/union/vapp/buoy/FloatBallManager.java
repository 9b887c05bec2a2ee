/*
 * A process-wide singleton builds floating views from a FloatBallConfig. It instantiates the view
 * class reflectively, runs its lifecycle, and returns a handle that references the view only
 * weakly.
 */
package com.ss.union.vapp.buoy;

import android.app.Activity;

import com.ss.union.gamecommon.reflect.ReflectInvoker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class FloatBallManager {

    private static FloatBallManager INSTANCE = new FloatBallManager();
    private Map<Class<? extends BaseFloatView>, BaseFloatView> viewCache = new HashMap<>();

    /**
     * Forwards show, hide and destroy to the view while it is still reachable. Once the view has
     * been collected, each call does nothing and get returns null.
     */
    static class WeakFloatBall implements FloatBallHandle {
        private WeakReference<FloatBallHandle> ref;

        public WeakFloatBall(FloatBallHandle floatBall) {
            ref = new WeakReference<>(floatBall);
        }

        /**
         * The cast is unchecked, so asking for the wrong type fails only where the caller uses the
         * result.
         */
        public <T extends FloatBallHandle> T get() {
            return (T) ref.get();
        }

        @Override
        public void show() {
            if (ref != null && ref.get() != null) {
                ref.get().show();
            }
        }

        @Override
        public void hide() {
            if (ref != null && ref.get() != null) {
                ref.get().hide();
            }
        }

        @Override
        public void destroy() {
            if (ref != null && ref.get() != null) {
                ref.get().destroy();
            }
        }
    }


    public static FloatBallManager getInstance() {
        return INSTANCE;
    }

    /**
     * 开启一个默认悬浮球。不需要的时候要destroy()
     */
    public FloatBallHandle showFloatBall(Activity activity, int x, int y) {
        return createBall(new FloatBallConfig(activity, FloatBall.class).setX(x).setY(y));
    }

    <T extends FloatBallHandle> T showHideTips(Activity activity) {
        // Unwraps the weak handle and returns the view itself.
        return (T) ((WeakFloatBall) (createBall(new FloatBallConfig(activity, HideTipsBall.class)))).get();
    }

    public FloatBallHandle createBall(FloatBallConfig config) {
        // The view class is instantiated reflectively, so it needs a no-arg constructor. The steps
        // must run in this order: init, then setup, then attach.
        BaseFloatView view = (BaseFloatView) ReflectInvoker.on(config.viewClass).create().get();
        view.init(config);
        view.setup();
        view.attach();

        return new WeakFloatBall(view);
    }
}
