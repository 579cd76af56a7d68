/*
 * Stand-in for the smart-extension utility library (not served by any registry here): a layout
 * parsed for the host. The project only passes it on.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.view.View;

public class ControlViewGroup {
    final View mLayout;

    ControlViewGroup(View layout) {
        mLayout = layout;
    }
}
