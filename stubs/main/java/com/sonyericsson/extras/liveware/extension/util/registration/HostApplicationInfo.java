/*
 * Stand-in for the smart-extension utility library (not served by any registry here): a host
 * application with the devices it drives.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import java.util.List;

public class HostApplicationInfo {
    private final List<DeviceInfo> mDevices;

    HostApplicationInfo(List<DeviceInfo> devices) {
        mDevices = devices;
    }

    public List<DeviceInfo> getDevices() {
        return mDevices;
    }
}
