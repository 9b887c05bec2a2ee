package com.ss.union.gamecommon.util;

import android.content.Context;

import com.ss.union.sdk.base.ActivityHolder;

/**
 * Looks resources up by type and name in the app's package, through Resources.getIdentifier.
 * A name that is not found gives 0.
 */
public class ResourceUtil {

    private static volatile ResourceUtil instance;

    public static ResourceUtil getInstance() {
        // Double-checked locking. The volatile field makes other threads see the instance only
        // fully built.
        if (instance == null) {
            synchronized (ResourceUtil.class) {
                if (instance == null) {
                    instance = new ResourceUtil();
                }
            }
        }
        return instance;
    }

    private ResourceUtil() {
    }

    private Context getContext() {
        Context context = ActivityHolder.getContext();
        if (context == null) {
            // Before the SDK is started, the process's Application is used.
            try {
                // ActivityThread is hidden, so it is reached by reflection. A failure leaves the
                // context null, and every lookup then gives 0.
                context = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Throwable ignored) {
            }
        }
        return context;
    }

    public int getIdentifier(String type, String name) {
        Context context = getContext();
        if (context == null || name == null) {
            return 0;
        }
        // The argument order is name, type, package. 0 means not found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public int getResId(String type, String name) {
        return getIdentifier(type, name);
    }

    /**
     * Looks an id up; a blank type means the type "id".
     */
    public int getId(String type, String name) {
        return getIdentifier(type == null || type.isEmpty() ? "id" : type, name);
    }

    public int getResourceId(String type, String name) {
        return getIdentifier(type, name);
    }

    /**
     * A layout id by name.
     */
    public int getResourceId(String name) {
        // The one-argument form always means layout; the two-argument form takes the type as
        // given.
        return getLayoutId(name);
    }

    public int getLayoutId(String name) {
        return getIdentifier("layout", name);
    }

    public int getLayout(String name) {
        return getLayoutId(name);
    }

    public int getLayoutResId(String name) {
        return getLayoutId(name);
    }

    public int getDrawableId(String name) {
        return getIdentifier("drawable", name);
    }

    /**
     * The text of a string resource by name, or "" when there is none.
     */
    public String getString(String name) {
        int id = getIdentifier("string", name);
        // 0 is never a valid resource id, so it stands for a missing string.
        return id == 0 ? "" : getContext().getResources().getString(id);
    }
}
