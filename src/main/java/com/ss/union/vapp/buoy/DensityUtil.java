/*
 * Converts dp to whole pixels using the system display density, rounding to the nearest pixel by
 * adding 0.5 before truncating.
 */
package com.ss.union.vapp.buoy;

import android.content.res.Resources;

public final class DensityUtil {

    public static int dpToPx(final float dp) {
        return (int) (Resources.getSystem().getDisplayMetrics().density * dp + 0.5f);
    }
}
