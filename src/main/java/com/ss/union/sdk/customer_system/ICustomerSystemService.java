package com.ss.union.sdk.customer_system;

import android.app.Activity;

/**
 * Customer service, as offered to the game by LGSDK.getCustomerSystemService().
 */
public interface ICustomerSystemService {

    /**
     * Shows the customer service page over the activity.
     */
    void showCustomerSystem(Activity activity);
}
