/*
 * Stand-in for the smart-extension utility library (not served by any registry here): a touch on
 * the watch screen. Actions: 0 press, 1 long press, 2 release.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

public class ControlTouchEvent {
    private final int mAction;
    /**
     * Unlike the library, this stub has no getTimeStamp().
     */
    private final long mTimeStamp;
    private final int mX;
    private final int mY;

    public ControlTouchEvent(int action, long timeStamp, int x, int y) {
        mAction = action;
        mTimeStamp = timeStamp;
        mX = x;
        mY = y;
    }

    public int getAction() {
        return mAction;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
