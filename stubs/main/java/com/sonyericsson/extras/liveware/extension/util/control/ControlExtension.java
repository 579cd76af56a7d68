/*
 * Stand-in for the smart-extension utility library (not served by any registry here): the base of
 * a control. The host's events arrive through the lifecycle and event methods; every output method
 * is broadcast to the host package with its data.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.HostProtocol;

import java.io.ByteArrayOutputStream;

public abstract class ControlExtension {
    protected final Context mContext;
    protected final String mHostAppPackageName;

    public ControlExtension(final Context context, final String hostAppPackageName) {
        mContext = context;
        mHostAppPackageName = hostAppPackageName;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onKey(int action, int keyCode, long timeStamp) {
    }

    public void onTouch(ControlTouchEvent event) {
    }

    public void onSwipe(int direction) {
    }

    public void onDoAction(int layoutReference, Bundle data) {
    }

    public void onError(int code) {
    }

    public void onObjectClick(ControlObjectClickEvent event) {
    }

    public void onRequestListItem(int layoutReference, int listItemPosition) {
    }

    public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) {
    }

    public void onListRefreshRequest(int layoutReference) {
    }

    public void onListItemSelected(ControlListItem listItem) {
    }

    public void onMenuItemSelected(int menuItem) {
    }

    protected void showBitmap(Bitmap bitmap) {
        showBitmap(bitmap, 0, 0);
    }

    protected void showBitmap(Bitmap bitmap, int x, int y) {
        sendToHostApp(new Intent(HostProtocol.SHOW_BITMAP).putExtra(HostProtocol.EXTRA_DATA, png(bitmap))
                .putExtra(HostProtocol.EXTRA_X, x).putExtra(HostProtocol.EXTRA_Y, y));
    }

    protected void showImage(int resourceId) {
        sendToHostApp(new Intent(HostProtocol.SHOW_IMAGE)
                .putExtra(HostProtocol.EXTRA_DATA_URI, ExtensionUtils.getUriString(mContext, resourceId)));
    }

    protected void showLayout(int layoutId, Bundle[] layoutData) {
        sendToHostApp(new Intent(HostProtocol.SHOW_LAYOUT).putExtra(HostProtocol.EXTRA_LAYOUT, layoutId)
                .putExtra(HostProtocol.EXTRA_LAYOUT_DATA, layoutData));
    }

    protected void sendImage(int layoutReference, int resourceId) {
        sendToHostApp(new Intent(HostProtocol.SEND_IMAGE).putExtra(HostProtocol.EXTRA_LAYOUT_REFERENCE, layoutReference)
                .putExtra(HostProtocol.EXTRA_DATA_URI, ExtensionUtils.getUriString(mContext, resourceId)));
    }

    protected void sendImage(int layoutReference, Bitmap bitmap) {
        sendToHostApp(new Intent(HostProtocol.SEND_IMAGE).putExtra(HostProtocol.EXTRA_LAYOUT_REFERENCE, layoutReference)
                .putExtra(HostProtocol.EXTRA_DATA, png(bitmap)));
    }

    protected void sendText(int layoutReference, String text) {
        sendToHostApp(new Intent(HostProtocol.SEND_TEXT).putExtra(HostProtocol.EXTRA_LAYOUT_REFERENCE, layoutReference)
                .putExtra(HostProtocol.EXTRA_TEXT, text));
    }

    protected void sendListCount(int layoutReference, int count) {
        sendListCountWithContent(layoutReference, count, null);
    }

    protected void sendListCountWithContent(int layoutReference, int count, Bundle[] content) {
        sendToHostApp(new Intent(HostProtocol.LIST_COUNT).putExtra(HostProtocol.EXTRA_LAYOUT_REFERENCE, layoutReference)
                .putExtra(HostProtocol.EXTRA_COUNT, count).putExtra(HostProtocol.EXTRA_LAYOUT_DATA, content));
    }

    protected void sendListItem(ControlListItem item) {
        sendToHostApp(new Intent(HostProtocol.LIST_ITEM).putExtra(HostProtocol.EXTRA_LAYOUT_REFERENCE, item.layoutReference)
                .putExtra(HostProtocol.EXTRA_LAYOUT, item.dataXmlLayout)
                .putExtra(HostProtocol.EXTRA_LIST_ITEM_ID, item.listItemId)
                .putExtra(HostProtocol.EXTRA_POSITION, item.listItemPosition)
                .putExtra(HostProtocol.EXTRA_LAYOUT_DATA, item.layoutData));
    }

    protected void sendListPosition(int layoutReference, int position) {
        sendToHostApp(new Intent(HostProtocol.LIST_POSITION).putExtra(HostProtocol.EXTRA_LAYOUT_REFERENCE, layoutReference)
                .putExtra(HostProtocol.EXTRA_POSITION, position));
    }

    protected void showMenu(Bundle[] menuItems) {
        sendToHostApp(new Intent(HostProtocol.SHOW_MENU).putExtra(HostProtocol.EXTRA_MENU_ITEMS, menuItems));
    }

    protected void startVibrator(int onDuration, int offDuration, int repeats) {
        sendToHostApp(new Intent(HostProtocol.VIBRATE).putExtra(HostProtocol.EXTRA_ON, onDuration)
                .putExtra(HostProtocol.EXTRA_OFF, offDuration).putExtra(HostProtocol.EXTRA_REPEATS, repeats));
    }

    protected void stopRequest() {
        sendToHostApp(new Intent(HostProtocol.STOP_REQUEST));
    }

    protected void sendToHostApp(final Intent intent) {
        intent.putExtra(HostProtocol.EXTRA_EXTENSION_PACKAGE, mContext.getPackageName());
        intent.setPackage(mHostAppPackageName);
        // This stub broadcasts with no receiver permission, unlike the library's control, which
        // sends to the host with the host-app permission.
        mContext.sendBroadcast(intent);
    }

    public ControlViewGroup parseLayout(View layout) {
        return new ControlViewGroup(layout);
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
