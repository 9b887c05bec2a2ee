package com.ss.union.vapp.buoy;

/**
 * Told when the screen turns between portrait and landscape.
 */
public interface OrientationListener {
    void onOrientationChanged(int newOrientation);
}
