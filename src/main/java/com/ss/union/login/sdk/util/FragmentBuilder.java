/*
 * Creates a fragment of a given class by reflection and attaches arguments collected through
 * chained put calls. builder starts the chain, and each put writes into one Bundle. build then
 * calls the class's no-argument constructor and attaches the Bundle only if it has entries.
 */
package com.ss.union.login.sdk.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public final class FragmentBuilder {

    public static FragmentArgsBuilder builder(Class<? extends Fragment> cls) {
        return new FragmentArgsBuilder(cls);
    }



    public static class FragmentArgsBuilder {
        private Class<? extends Fragment> fragmentClass;

        private Bundle arguments;

        private FragmentArgsBuilder(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
            arguments = new Bundle();
        }

        public FragmentArgsBuilder putInt(String key, int value) {
            arguments.putInt(key, value);
            return this;
        }

        public FragmentArgsBuilder putString(String key, String value) {
            arguments.putString(key, value);
            return this;
        }

        public FragmentArgsBuilder putLong(String key, long value) {
            arguments.putLong(key, value);
            return this;
        }

        /**
         * A null bundle is ignored. Keys already present are overwritten by the bundle's values.
         */
        public FragmentArgsBuilder putAll(Bundle bundle) {
            if (bundle != null) {
                arguments.putAll(bundle);
            }

            return this;
        }

        public Fragment build() {
            Fragment resultFragment = null;
            try {
                // newInstance needs an accessible no-argument constructor. Any failure, including
                // a null class, is caught and build returns null, so callers must check the
                // result.
                resultFragment = fragmentClass.newInstance();
                // When no arguments were added, setArguments is skipped, so the fragment's
                // getArguments returns null rather than an empty Bundle.
                if (!arguments.isEmpty()) {
                    resultFragment.setArguments(arguments);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resultFragment = null;
            }

            return resultFragment;
        }

    }
}
