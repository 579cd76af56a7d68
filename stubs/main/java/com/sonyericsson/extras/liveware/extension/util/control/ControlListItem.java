/*
 * Stand-in for the smart-extension utility library (not served by any registry here): one item of
 * a list or gallery that the host shows in a layout.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.os.Bundle;

public class ControlListItem {
    public int layoutReference;
    public int dataXmlLayout;
    public int listItemId;
    public int listItemPosition;
    public Bundle[] layoutData;
}
