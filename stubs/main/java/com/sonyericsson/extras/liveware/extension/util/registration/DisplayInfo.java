/*
 * Stand-in for the smart-extension utility library (not served by any registry here): a display of
 * a watch.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

public class DisplayInfo {
    final int mWidth;
    final int mHeight;

    DisplayInfo(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public boolean sizeEquals(int width, int height) {
        return mWidth == width && mHeight == height;
    }
}
