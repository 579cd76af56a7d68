/*
 * Stand-in for the smart-extension utility library (not served by any registry here): a watch
 * with its displays.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import java.util.List;

public class DeviceInfo {
    private final List<DisplayInfo> mDisplays;

    DeviceInfo(List<DisplayInfo> displays) {
        mDisplays = displays;
    }

    public List<DisplayInfo> getDisplays() {
        return mDisplays;
    }
}
