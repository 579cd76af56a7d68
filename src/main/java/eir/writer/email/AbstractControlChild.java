/*
 * Base for the screens the Controller switches between: it keeps the shared context and parent,
 * supplies empty event handlers for subclasses to override, and requires subclasses to provide
 * refresh and the screen size. onResume redraws through refresh, and onBack asks the parent to
 * stop the control.
 */
package eir.writer.email;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;

import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

/**
 * Base class for the screens shown by the Controller in the different
 * states of the extension application. Event handlers do nothing unless
 * overridden.
 */

public abstract class AbstractControlChild {

	/**
	 * Minimum gap in milliseconds between two actions allowed by canPerformAction.
	 */
	private static final int TOUCH_TIMEFRAME = 2000;

	protected Bitmap background;

	protected Canvas canvas;

	/**
	 * Parent Control. Used to switch between Controls.
	 */
	protected Controller parent;

	protected Context context;

	/**
	 * Starts at -1 so the first call to canPerformAction always passes.
	 */
	private long timeOfLastAction = -1;

	public AbstractControlChild(Context context, Controller parent) {
		this.parent = parent;
		this.context = context;
	}

	/**
	 * Returns true and restarts the window only if more than TOUCH_TIMEFRAME ms have passed since
	 * the last allowed action; calls inside the window return false without extending it. For
	 * example, after an action allowed at 10000, a call at 11500 is refused and one at 12001
	 * passes.
	 */
	boolean canPerformAction(String label) {
	    boolean result = false;
        long now = System.currentTimeMillis();
        if (now - timeOfLastAction > TOUCH_TIMEFRAME) {
            timeOfLastAction = now;
            result = true;
        }
		return result;
	}

	public void onResume() {
		refresh();
	}

	public void onStart() {

	}

	public void onStop() {

	}

	public void onPause() {

	}

	public void onDestroy() {

	}

	public void onKey(int action, int keyCode, long timeStamp) {

	}

	public void showMenu() {

	}

	public void onTouch(ControlTouchEvent event) {

	}

	public void onSwipe(int direction) {
	}

	public void onBack() {
		parent.stopControl();
	}

	public void onDoAction(int layoutReference, Bundle data) {

	}

	public void onError(int error) {

	}

	public void onObjectClick(ControlObjectClickEvent event) {

	}

	public void onRequestListItem(int layoutReference, int listItemPosition) {

	}

	public void onListItemClick(ControlListItem listItem, int clickType,
			int itemLayoutReference) {

	}

	public void onListRefreshRequest(int layoutReference) {

	}

	public void onListItemSelected(ControlListItem listItem) {

	}

	public void onMenuItemSelected(int menuItem) {

	}

	abstract void refresh();

	abstract int getWidth();

	abstract int getHeight();

}
