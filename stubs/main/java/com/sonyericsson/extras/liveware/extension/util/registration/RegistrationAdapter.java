/*
 * Stand-in for the smart-extension utility library (not served by any registry here): reads a host
 * application's devices and their displays from the host's registration provider.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sonyericsson.extras.liveware.extension.util.HostProtocol;

import java.util.ArrayList;
import java.util.List;

public class RegistrationAdapter {

    /**
     * An unknown host gives an empty device list here, unlike the library, which returns null.
     */
    public static HostApplicationInfo getHostApplication(final Context context, final String hostAppPackageName) {
        List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
        Cursor deviceCursor = context.getContentResolver().query(HostProtocol.DEVICE_URI,
                new String[] {"device_id"}, "host_package = ?", new String[] {hostAppPackageName}, null);
        if (deviceCursor != null) {
            try {
                while (deviceCursor.moveToNext()) {
                    devices.add(new DeviceInfo(readDisplays(context, deviceCursor.getLong(0))));
                }
            } finally {
                deviceCursor.close();
            }
        }
        return new HostApplicationInfo(devices);
    }

    /**
     * Registers the extension with the host: its configuration, its API versions and back-button
     * choice, and for each display of the host whether the extension supports its size.
     */
    public static void register(final Context context, final String hostAppPackageName,
            final RegistrationInformation information) {
        ContentResolver resolver = context.getContentResolver();
        resolver.insert(HostProtocol.EXTENSION_URI, information.getExtensionRegistrationConfiguration());
        ContentValues api = new ContentValues();
        api.put("host_package", hostAppPackageName);
        api.put("extension_package", context.getPackageName());
        api.put("widget_api", information.getRequiredWidgetApiVersion());
        api.put("notification_api", information.getRequiredNotificationApiVersion());
        api.put("sensor_api", information.getRequiredSensorApiVersion());
        api.put("control_api", information.getRequiredControlApiVersion());
        api.put("target_control_api", information.getTargetControlApiVersion());
        api.put("intercepts_back", information.controlInterceptsBackButton());
        resolver.insert(HostProtocol.API_REGISTRATION_URI, api);
        for (DeviceInfo device : getHostApplication(context, hostAppPackageName).getDevices()) {
            for (DisplayInfo display : device.getDisplays()) {
                ContentValues support = new ContentValues();
                support.put("host_package", hostAppPackageName);
                support.put("width", display.mWidth);
                support.put("height", display.mHeight);
                support.put("supported", information.isDisplaySizeSupported(display.mWidth, display.mHeight));
                resolver.insert(HostProtocol.DISPLAY_SUPPORT_URI, support);
            }
        }
    }

    private static List<DisplayInfo> readDisplays(final Context context, final long deviceId) {
        List<DisplayInfo> displays = new ArrayList<DisplayInfo>();
        Cursor cursor = context.getContentResolver().query(HostProtocol.DISPLAY_URI,
                new String[] {"width", "height"}, "device_id = ?", new String[] {Long.toString(deviceId)}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    displays.add(new DisplayInfo(cursor.getInt(0), cursor.getInt(1)));
                }
            } finally {
                cursor.close();
            }
        }
        return displays;
    }
}
