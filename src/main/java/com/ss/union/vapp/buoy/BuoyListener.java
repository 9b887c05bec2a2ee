/*
 * Receives creation, show and destroy events for a float view of type T.
 */
package com.ss.union.vapp.buoy;

public interface BuoyListener<T extends BaseFloatView> {

    public void onCreate(T floatBall);

    public void onShow(T floatBall);

    public void onDestroy(T floatBall);
}
