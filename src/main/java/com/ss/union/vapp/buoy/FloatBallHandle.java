package com.ss.union.vapp.buoy;

/**
 * What can be done to a float view once it is on screen.
 */
public interface FloatBallHandle {
    void show();

    void hide();

    void destroy();
}
