package com.reyun.tracking.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver a BatteryReporter registers for the length of one sample, to be handed the sticky
 * battery intent. The reporter reads that intent itself, so a broadcast delivered here adds
 * nothing: a level set here would be taken for an earlier sample.
 */
class BatteryReceiver extends BroadcastReceiver {

    /**
     * The reporter is not kept: this receiver never changes its state.
     */
    BatteryReceiver(BatteryReporter reporter) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
