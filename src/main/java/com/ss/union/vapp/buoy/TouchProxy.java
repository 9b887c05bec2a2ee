/*
 * Converts a view's touch events into three listener calls: start, move and end. Positions are raw
 * screen coordinates. lastX and lastY carry the previous point between events, so each move
 * reports its offset from the event before it rather than from the touch-down point.
 */
package com.ss.union.vapp.buoy;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a touch gesture into a start, moves by the distance since the last event, and an end, all
 * in screen coordinates.
 */
public class TouchProxy {

    public interface Listener {
        void onTouchStart(int x, int y);

        void onTouchMove(int clickX, int clickY, int dx, int dy);

        void onTouchEnd(int x, int y);
    }

    private final Listener listener;
    private int lastX;
    private int lastY;

    public TouchProxy(Listener listener) {
        this.listener = listener;
    }

    public void dispatchTouch(View view, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                listener.onTouchStart(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, a down at (100, 200) followed by a move to (110, 195) reports dx 10
                // and dy -5. The next move is then measured from (110, 195).
                listener.onTouchMove(x, y, x - lastX, y - lastY);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture ends the same way as a lift, so the listener always gets an end
            // call. Pointer-down and pointer-up events for extra fingers fall to the default case
            // and are ignored.
            case MotionEvent.ACTION_CANCEL:
                listener.onTouchEnd(x, y);
                break;
            default:
                break;
        }
    }
}
