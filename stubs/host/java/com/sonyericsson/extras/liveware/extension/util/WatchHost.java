/*
 * Test-side stand-in for the host app and the watch (not rebuilt): its registration provider with
 * one host package, one device and one display; a driver that sends the host's intents to the
 * extension's receiver and runs the extension service with what the receiver started (Robolectric
 * records startService without running it); and a collector of what the extension sends back.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;

import eir.writer.email.standin.TableProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class WatchHost {
    public static final String HOST_PACKAGE = "watch.host";

    /** The host's registration provider. */
    public static class HostProvider extends TableProvider {
        @Override
        protected String[] schema() {
            return new String[] {
                "CREATE TABLE device (device_id INTEGER PRIMARY KEY, host_package TEXT)",
                "CREATE TABLE display (device_id INTEGER, width INTEGER, height INTEGER)",
                "CREATE TABLE extension (configurationActivity, configurationText, name, extension_key,"
                        + " iconLargeUri, extensionIconUri, extension48PxIconUri, notificationApiVersion, packageName)",
                "CREATE TABLE registration (host_package, extension_package, widget_api, notification_api,"
                        + " sensor_api, control_api, target_control_api, intercepts_back)",
                "CREATE TABLE display_support (host_package, width, height, supported)"};
        }
    }

    private final Application app;
    private final Class<? extends ExtensionService> serviceClass;
    public final HostProvider provider;
    private ExtensionService service;
    private int startId;
    private int read;

    /** What the extension sent back, in order, each intent once. */
    public final List<Intent> received = new ArrayList<Intent>();

    /** Sets up a host whose watch has one display of the given size. */
    public WatchHost(Application app, Class<? extends ExtensionService> serviceClass, int width, int height) {
        this.app = app;
        this.serviceClass = serviceClass;
        // AsyncTasks run their background part at once; their results arrive when the looper idles
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        provider = Robolectric.setupContentProvider(HostProvider.class, HostProtocol.AUTHORITY);
        ContentValues device = new ContentValues();
        device.put("device_id", 1);
        device.put("host_package", HOST_PACKAGE);
        provider.insert(HostProtocol.DEVICE_URI, device);
        ContentValues display = new ContentValues();
        display.put("device_id", 1);
        display.put("width", width);
        display.put("height", height);
        provider.insert(HostProtocol.DISPLAY_URI, display);
    }

    public void register() {
        send(new Intent(HostProtocol.REGISTRATION_REQUEST));
    }

    public void start() {
        send(new Intent(HostProtocol.CONTROL_START));
    }

    public void resume() {
        send(new Intent(HostProtocol.CONTROL_RESUME));
    }

    public void touch(int action, int x, int y) {
        send(new Intent(HostProtocol.CONTROL_TOUCH).putExtra(HostProtocol.EXTRA_ACTION, action)
                .putExtra(HostProtocol.EXTRA_X, x).putExtra(HostProtocol.EXTRA_Y, y)
                .putExtra(HostProtocol.EXTRA_TIME, System.currentTimeMillis()));
    }

    /** A tap: press, then release. */
    public void tap(int x, int y) {
        touch(0, x, y);
        touch(2, x, y);
    }

    public void swipe(int direction) {
        send(new Intent(HostProtocol.CONTROL_SWIPE).putExtra(HostProtocol.EXTRA_DIRECTION, direction));
    }

    public void key(int action, int keyCode) {
        send(new Intent(HostProtocol.CONTROL_KEY).putExtra(HostProtocol.EXTRA_ACTION, action)
                .putExtra(HostProtocol.EXTRA_KEY_CODE, keyCode)
                .putExtra(HostProtocol.EXTRA_TIME, System.currentTimeMillis()));
    }

    public void menuItem(int id) {
        send(new Intent(HostProtocol.CONTROL_MENU_ITEM_SELECTED).putExtra(HostProtocol.EXTRA_MENU_ITEM_ID, id));
    }

    public void requestListItem(int layoutReference, int position) {
        send(new Intent(HostProtocol.CONTROL_LIST_REQUEST_ITEM)
                .putExtra(HostProtocol.EXTRA_LAYOUT_REFERENCE, layoutReference)
                .putExtra(HostProtocol.EXTRA_POSITION, position));
    }

    public void listItemClick(int layoutReference, int position, int clickType) {
        send(new Intent(HostProtocol.CONTROL_LIST_ITEM_CLICK)
                .putExtra(HostProtocol.EXTRA_LAYOUT_REFERENCE, layoutReference)
                .putExtra(HostProtocol.EXTRA_POSITION, position).putExtra(HostProtocol.EXTRA_CLICK_TYPE, clickType));
    }

    /** Sends a host intent to the extension as the host does, and runs what it starts. */
    public void send(Intent intent) {
        intent.putExtra(HostProtocol.EXTRA_HOST_PACKAGE, HOST_PACKAGE).setPackage(app.getPackageName());
        app.sendBroadcast(intent);
        idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(serviceClass).create().get();
            }
            service.onStartCommand(started, 0, ++startId);
            idle();
        }
        collect();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The control the extension runs for this host, or null. */
    public ControlExtension control() {
        return service == null ? null : service.mControls.get(HOST_PACKAGE);
    }

    private void collect() {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        for (; read < all.size(); read++) {
            if (HOST_PACKAGE.equals(all.get(read).getPackage())) {
                received.add(all.get(read));
            }
        }
    }

    /** What the extension sent back with that action. */
    public List<Intent> received(String action) {
        collect();
        List<Intent> result = new ArrayList<Intent>();
        for (Intent intent : received) {
            if (action.equals(intent.getAction())) {
                result.add(intent);
            }
        }
        return result;
    }

    /** The bitmaps the extension showed, decoded. */
    public List<Bitmap> screens() {
        List<Bitmap> result = new ArrayList<Bitmap>();
        for (Intent intent : received(HostProtocol.SHOW_BITMAP)) {
            result.add(bitmap(intent));
        }
        return result;
    }

    public Bitmap lastScreen() {
        List<Bitmap> screens = screens();
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    public static Bitmap bitmap(Intent intent) {
        byte[] png = intent.getByteArrayExtra(HostProtocol.EXTRA_DATA);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** The bundles of an intent's bundle-array extra. */
    public static List<Bundle> bundles(Intent intent, String extra) {
        List<Bundle> result = new ArrayList<Bundle>();
        Parcelable[] parcelables = intent.getParcelableArrayExtra(extra);
        if (parcelables != null) {
            for (Parcelable parcelable : parcelables) {
                result.add((Bundle) parcelable);
            }
        }
        return result;
    }

    public static void save(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
