/*
 * A single shared service that checks the activity is still usable, then asks OperationDispatch to
 * show the customer service page over it.
 */
package com.ss.union.sdk.customer_system;

import android.app.Activity;

import com.ss.union.sdk.base.dispatch.OperationDispatch;

/**
 * Opens the customer service page (dialog flow 1).
 */
public class CustomerSystemManager implements ICustomerSystemService {

    private static final CustomerSystemManager INSTANCE = new CustomerSystemManager();

    public static CustomerSystemManager getInstance() {
        return INSTANCE;
    }

    private CustomerSystemManager() {
    }

    @Override
    public void showCustomerSystem(Activity activity) {
        // A null or finishing activity is ignored without notice, so nothing is shown.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        OperationDispatch.Launcher.showCustomerSystem(activity);
    }
}
