package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Hands a back press to the fragment shown in the activity's fragment_container.
 */
public class CallbackUtil {

    /**
     * Back-press hook of a screen fragment.
     */
    public interface OnResultListener {
        /**
         * @return true when the fragment consumed the back press; by default it does not
         */
        default boolean onBackPressed() {
            return false;
        }

        /**
         * Whether the screen hands a result back to its activity's caller.
         */
        default boolean isResultEnabled() {
            return false;
        }
    }

    /**
     * @return true when the shown fragment consumed the back press
     */
    public static boolean handleBack(Activity activity) {
        // Only a FragmentActivity has its fragments searched; for any other activity the back
        // press is never consumed.
        if (!(activity instanceof FragmentActivity)) {
            return false;
        }
        // The container id is found by resource name at run time.
        int containerId = ResourceUtil.getInstance().getIdentifier("id", "fragment_container");
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(containerId);
        // A fragment that is not added does not get the back press.
        if (fragment instanceof OnResultListener && fragment.isAdded()) {
            return ((OnResultListener) fragment).onBackPressed();
        }
        return false;
    }
}
