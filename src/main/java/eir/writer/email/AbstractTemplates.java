/*
 * Loads twelve saved message templates from the default shared preferences, then passes a chosen
 * one, or a cancel, to the parent after the same vibration call.
 */
package eir.writer.email;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class AbstractTemplates extends AbstractControlChild {
    protected int entryIndex = 0;
    protected boolean detailScreen = false;
    protected String[] messages = new String[12];
    public AbstractTemplates(final Context context, final Controller parent) {
	super(context, parent);
	final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	for (int i = 1; i <= 12; i ++) {
	    // Slot i-1 uses the template resource text plus i as its key, so the suffixes run 1 to 12;
	    // a missing key leaves the slot null.
	    messages[i - 1] = sharedPreferences.getString("" + context.getText(R.string.preference_template) + i, null);
	}
    }
    protected void selectMessage(final String message) {
	parent.vibrate(200, 0, 1);
	parent.setMessageContents(message);
    }
    protected void cancel() {
	parent.vibrate(200, 0, 1);
	parent.cancelTemplate();
    }
}
