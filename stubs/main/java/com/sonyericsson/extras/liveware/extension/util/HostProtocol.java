/*
 * Stand-in for the smart-extension utility library (not served by any registry here): the names of
 * the intents, extras and provider tables through which this replacement talks to the host app.
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.net.Uri;

public final class HostProtocol {
    /**
     * Each action is this prefix plus a name. The smart-extension API's own control intents use a
     * different prefix, so these actions are matched only by a host that uses this class's names.
     */
    private static final String PREFIX = "com.sonyericsson.extras.liveware.extension.";

    // Host to extension (the manifest's ExtensionReceiver filters list these)
    public static final String REGISTRATION_REQUEST = PREFIX + "REGISTRATION_REQUEST";
    public static final String CONTROL_START = PREFIX + "CONTROL_START";
    public static final String CONTROL_PAUSE = PREFIX + "CONTROL_PAUSE";
    public static final String CONTROL_RESUME = PREFIX + "CONTROL_RESUME";
    public static final String CONTROL_STOP = PREFIX + "CONTROL_STOP";
    public static final String CONTROL_TOUCH = PREFIX + "CONTROL_TOUCH";
    public static final String CONTROL_SWIPE = PREFIX + "CONTROL_SWIPE";
    public static final String CONTROL_KEY = PREFIX + "CONTROL_KEY";
    public static final String CONTROL_MENU_ITEM_SELECTED = PREFIX + "CONTROL_MENU_ITEM_SELECTED";
    public static final String CONTROL_LIST_REQUEST_ITEM = PREFIX + "CONTROL_LIST_REQUEST_ITEM";
    public static final String CONTROL_LIST_ITEM_CLICK = PREFIX + "CONTROL_LIST_ITEM_CLICK";
    public static final String CONTROL_LIST_ITEM_SELECTED = PREFIX + "CONTROL_LIST_ITEM_SELECTED";

    // Extension to host
    public static final String SHOW_BITMAP = PREFIX + "SHOW_BITMAP";
    public static final String SHOW_IMAGE = PREFIX + "SHOW_IMAGE";
    public static final String SHOW_LAYOUT = PREFIX + "SHOW_LAYOUT";
    public static final String SEND_IMAGE = PREFIX + "SEND_IMAGE";
    public static final String SEND_TEXT = PREFIX + "SEND_TEXT";
    public static final String LIST_COUNT = PREFIX + "LIST_COUNT";
    public static final String LIST_ITEM = PREFIX + "LIST_ITEM";
    public static final String LIST_POSITION = PREFIX + "LIST_POSITION";
    public static final String SHOW_MENU = PREFIX + "SHOW_MENU";
    public static final String VIBRATE = PREFIX + "VIBRATE";
    public static final String STOP_REQUEST = PREFIX + "STOP_REQUEST";

    // Extras
    public static final String EXTRA_HOST_PACKAGE = "host_package";
    public static final String EXTRA_EXTENSION_PACKAGE = "extension_package";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_X = "x";
    public static final String EXTRA_Y = "y";
    public static final String EXTRA_TIME = "time";
    public static final String EXTRA_DIRECTION = "direction";
    public static final String EXTRA_KEY_CODE = "key_code";
    public static final String EXTRA_MENU_ITEM_ID = "menuItemId";
    public static final String EXTRA_MENU_ITEMS = "menu_items";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_DATA_URI = "data_uri";
    public static final String EXTRA_LAYOUT = "layout";
    public static final String EXTRA_LAYOUT_DATA = "layout_data";
    public static final String EXTRA_LAYOUT_REFERENCE = "layout_reference";
    public static final String EXTRA_TEXT = "text_from extension";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_LIST_ITEM_ID = "list_item_id";
    public static final String EXTRA_CLICK_TYPE = "click_type";
    public static final String EXTRA_ITEM_LAYOUT_REFERENCE = "item_layout_reference";
    public static final String EXTRA_ON = "on";
    public static final String EXTRA_OFF = "off";
    public static final String EXTRA_REPEATS = "repeats";

    // The host's registration provider and its tables
    public static final String AUTHORITY = "com.sonyericsson.extras.liveware.extension.registration";
    public static final Uri DEVICE_URI = Uri.parse("content://" + AUTHORITY + "/device");
    public static final Uri DISPLAY_URI = Uri.parse("content://" + AUTHORITY + "/display");
    public static final Uri EXTENSION_URI = Uri.parse("content://" + AUTHORITY + "/extension");
    public static final Uri API_REGISTRATION_URI = Uri.parse("content://" + AUTHORITY + "/registration");
    public static final Uri DISPLAY_SUPPORT_URI = Uri.parse("content://" + AUTHORITY + "/display_support");

    private HostProtocol() {
    }
}
