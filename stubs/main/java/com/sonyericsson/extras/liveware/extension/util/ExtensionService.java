/*
 * Stand-in for the smart-extension utility library (not served by any registry here): the service
 * that receives the host's intents (through the extension's receiver), registers the extension and
 * runs one control per host, handing it the host's events.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

import java.util.HashMap;
import java.util.Map;

public abstract class ExtensionService extends Service {
    protected final String mExtensionKey;

    /** The running control of each host package. */
    final Map<String, ControlExtension> mControls = new HashMap<String, ControlExtension>();

    public ExtensionService(final String extensionKey) {
        mExtensionKey = extensionKey;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        for (ControlExtension control : mControls.values()) {
            control.onDestroy();
        }
        mControls.clear();
        super.onDestroy();
    }

    protected abstract RegistrationInformation getRegistrationInformation();

    protected boolean keepRunningWhenConnected() {
        return false;
    }

    /** Creates the control for a host; null when the extension has none. */
    public ControlExtension createControlExtension(final String hostAppPackageName) {
        return null;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            handle(intent);
        }
        if (!keepRunningWhenConnected() && mControls.isEmpty()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /**
     * Only the registration request and the control actions tested below are handled in this stub.
     * The library's service also passes error, object-click, do-action and list-refresh events to
     * the control, so onError, onObjectClick, onDoAction and onListRefreshRequest are never called
     * here.
     */
    private void handle(final Intent intent) {
        final String action = intent.getAction();
        final String host = intent.getStringExtra(HostProtocol.EXTRA_HOST_PACKAGE);
        if (HostProtocol.REGISTRATION_REQUEST.equals(action)) {
            RegistrationAdapter.register(this, host, getRegistrationInformation());
            return;
        }
        if (HostProtocol.CONTROL_START.equals(action)) {
            ControlExtension control = createControlExtension(host);
            if (control != null) {
                mControls.put(host, control);
                control.onStart();
                control.onResume();
            }
            return;
        }
        final ControlExtension control = mControls.get(host);
        if (control == null) {
            return;
        }
        final long time = intent.getLongExtra(HostProtocol.EXTRA_TIME, 0);
        if (HostProtocol.CONTROL_PAUSE.equals(action)) {
            control.onPause();
        } else if (HostProtocol.CONTROL_RESUME.equals(action)) {
            control.onResume();
        } else if (HostProtocol.CONTROL_STOP.equals(action)) {
            control.onStop();
            control.onDestroy();
            mControls.remove(host);
        } else if (HostProtocol.CONTROL_TOUCH.equals(action)) {
            control.onTouch(new ControlTouchEvent(intent.getIntExtra(HostProtocol.EXTRA_ACTION, 0), time,
                    intent.getIntExtra(HostProtocol.EXTRA_X, 0), intent.getIntExtra(HostProtocol.EXTRA_Y, 0)));
        } else if (HostProtocol.CONTROL_SWIPE.equals(action)) {
            control.onSwipe(intent.getIntExtra(HostProtocol.EXTRA_DIRECTION, 0));
        } else if (HostProtocol.CONTROL_KEY.equals(action)) {
            control.onKey(intent.getIntExtra(HostProtocol.EXTRA_ACTION, 0),
                    intent.getIntExtra(HostProtocol.EXTRA_KEY_CODE, 0), time);
        } else if (HostProtocol.CONTROL_MENU_ITEM_SELECTED.equals(action)) {
            control.onMenuItemSelected(intent.getIntExtra(HostProtocol.EXTRA_MENU_ITEM_ID, 0));
        } else if (HostProtocol.CONTROL_LIST_REQUEST_ITEM.equals(action)) {
            control.onRequestListItem(intent.getIntExtra(HostProtocol.EXTRA_LAYOUT_REFERENCE, 0),
                    intent.getIntExtra(HostProtocol.EXTRA_POSITION, 0));
        } else if (HostProtocol.CONTROL_LIST_ITEM_CLICK.equals(action)) {
            control.onListItemClick(listItem(intent), intent.getIntExtra(HostProtocol.EXTRA_CLICK_TYPE, 0),
                    intent.getIntExtra(HostProtocol.EXTRA_ITEM_LAYOUT_REFERENCE, 0));
        } else if (HostProtocol.CONTROL_LIST_ITEM_SELECTED.equals(action)) {
            control.onListItemSelected(listItem(intent));
        }
    }

    private static ControlListItem listItem(final Intent intent) {
        ControlListItem item = new ControlListItem();
        item.layoutReference = intent.getIntExtra(HostProtocol.EXTRA_LAYOUT_REFERENCE, 0);
        item.listItemId = intent.getIntExtra(HostProtocol.EXTRA_LIST_ITEM_ID, 0);
        item.listItemPosition = intent.getIntExtra(HostProtocol.EXTRA_POSITION, 0);
        return item;
    }
}
