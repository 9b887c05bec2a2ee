package com.ss.union.game.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Starts an activity for a result from any Activity and hands the result to a callback, through a
 * headless fragment added to that activity. The request code is the intent's int extra
 * "requestCode".
 */
public class ActivityResultHelper {

    public interface ResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static final String FRAGMENT_TAG = "lg_activity_result_helper";

    private final Activity activity;

    public ActivityResultHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Without a "requestCode" extra, the code is 0. A second call with the same code replaces the
     * earlier callback, whose result then goes to the new one.
     */
    public void startForResult(Intent intent, ResultCallback callback) {
        int requestCode = intent.getIntExtra("requestCode", 0);
        FragmentManager manager = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // The fragment must be attached before startActivityForResult, so the add is executed
            // at once instead of later.
            manager.executePendingTransactions();
        }
        fragment.callbacks.put(requestCode, callback);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Holds the callbacks by request code until their results come back.
     */
    public static class ResultFragment extends Fragment {
        private final SparseArray<ResultCallback> callbacks = new SparseArray<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ResultCallback callback = callbacks.get(requestCode);
            // Removed before the call, so each callback runs at most once.
            callbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
