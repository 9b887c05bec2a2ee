/*
 * Base fragment that records its own lifecycle state in three flags and forwards resume, pause,
 * stop and destroy to a list of AppLifecycleListener objects. viewCreated follows the view's
 * lifetime, resumed is set in onResume and cleared only in onStop, and destroyed turns true once
 * in onDestroy. Subclasses can also look up child views by resource name through ResourceUtil
 * instead of by generated ids.
 */
package com.ss.union.gamecommon.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ss.union.gamecommon.util.CallbackList;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.sdk.base.ui.ViewHelper;

public abstract class AbsFragment extends Fragment {

    /**
     * Listeners notified on lifecycle calls; the list is emptied in onDestroy after the last
     * dispatch.
     */
    private CallbackList<AppLifecycleListener> lifecycleListeners = new CallbackList<>();
    protected boolean viewCreated;

    protected boolean resumed;
    protected boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = false;
        viewCreated = false;
        destroyed = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // A marker flag is written before the superclass saves its own state; a null bundle is
            // skipped rather than dereferenced.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumed stays true through onPause; only onStop clears it.
        resumed = true;
        // Null entries in the list are skipped rather than called.
        if (!lifecycleListeners.isEmpty()) {
            for (AppLifecycleListener listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onResume();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!lifecycleListeners.isEmpty()) {
            for (AppLifecycleListener listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onPause();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
        if (!lifecycleListeners.isEmpty()) {
            for (AppLifecycleListener listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onStop();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
        destroyed = true;
        if (!lifecycleListeners.isEmpty()) {
            for (AppLifecycleListener listener : lifecycleListeners) {
                if (listener != null) {
                    listener.onDestroy();
                }
            }
            // Emptied only after every listener has received onDestroy, so nothing is notified
            // after destruction.
            lifecycleListeners.clear();
        }

    }

    public boolean isViewCreated() {
        return viewCreated;
    }


    /**
     * Asks ResourceUtil for the identifier of kind "id" named by tag, then searches the given
     * view's subtree. The result is cast to whatever T the caller expects, so a mismatched type
     * fails at the caller's assignment.
     */
    public <T extends View> T findView(View view, String tag) {
        return view.findViewById(ResourceUtil.getInstance().getIdentifier("id", tag));
    }

    /**
     * Same name-based lookup, but whatever findViewById returns, including null, is wrapped in a
     * ViewHelper.
     */
    public ViewHelper findViewWrapper(View view, String id) {
        return new ViewHelper(view.findViewById(ResourceUtil.getInstance().getIdentifier("id", id)));
    }

}
