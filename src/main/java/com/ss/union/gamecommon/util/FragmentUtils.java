/*
 * Wraps support FragmentManager transactions so a caller can add, remove, hide or show a fragment
 * in one call, and merges extra arguments into a fragment's Bundle. Every transaction is committed
 * with commitAllowingStateLoss, so it goes through even after the host has saved its state; the
 * change is then lost if that saved state is restored. A null fragment or manager makes each
 * method do nothing, and withArguments then just returns what it was given.
 */
package com.ss.union.gamecommon.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Support-fragment transactions and arguments.
 */
public class FragmentUtils {

    /**
     * Adds the arguments to those the fragment already has (a key in both takes the new value)
     * and returns the same fragment.
     */
    public static <T extends Fragment> T withArguments(T fragment, Bundle arguments) {
        if (fragment != null && arguments != null) {
            // The fragment's existing Bundle is reused in place, so earlier keys survive: existing
            // {a=1} merged with {a=2, b=3} gives {a=2, b=3}.
            Bundle merged = fragment.getArguments() == null ? new Bundle() : fragment.getArguments();
            merged.putAll(arguments);
            fragment.setArguments(merged);
        }
        return fragment;
    }

    /**
     * Adds the fragment to the container on the back stack.
     */
    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        if (manager == null || fragment == null) {
            return;
        }
        // The simple class name serves as both the fragment tag and the back-stack entry name, so
        // two fragments of the same class get the same tag.
        String tag = fragment.getClass().getSimpleName();
        manager.beginTransaction().add(containerId, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    public static void removeFragment(Fragment fragment) {
        // getFragmentManager is null when the fragment is not attached, and then nothing is done.
        FragmentManager manager = fragment == null ? null : fragment.getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public static void hideFragment(Fragment fragment) {
        FragmentManager manager = fragment == null ? null : fragment.getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    public static void showFragment(Fragment fragment) {
        FragmentManager manager = fragment == null ? null : fragment.getFragmentManager();
        if (manager != null) {
            manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
    }
}
