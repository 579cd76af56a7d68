/*
 * Routes broadcasts. An intent with action eir.writer.sms.NUMBER has its NUMBER extra saved in the
 * default shared preferences under "NUMBER". Any other intent is retargeted to
 * EmailExtensionService, keeping its action and extras, and is started as a service.
 */
package eir.writer.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ExtensionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("eir.writer.sms.NUMBER".equals(intent.getAction())) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			sharedPreferences.edit().putString("NUMBER", intent.getStringExtra("NUMBER")).commit();
		} else {
			intent.setClass(context, EmailExtensionService.class);
	        context.startService(intent);
		}
	}
}
