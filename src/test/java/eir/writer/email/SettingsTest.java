/*
 * Drives the phone's settings screen under Robolectric, with accounts added to the shadow
 * AccountManager. The first test walks the about dialog, a template editor that writes both the
 * preference and its summary, the accounts filter that stores the picked account under "acc", and
 * the sender checkboxes, which fetch a token into "<name>.token" and make the first account
 * checked "default.account". The second test shows that a token request that fails or needs
 * consent leaves the box unchecked and stores nothing. WatchHost.idle runs the main looper after
 * clicks so queued results land before the asserts.
 */
package eir.writer.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen on the phone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The Gmail OAuth2 token type; Watch.sender uses the same string, so preset tokens are found
     * under it.
     */
    private static final String SCOPE = "oauth2:https://mail.google.com/";

    @Test
    public void aboutTemplatesAccountsFilterAndSenderAccounts() throws Exception {
        // Clears SdkAccessor's static instance so this activity does not reuse one left by an
        // earlier test.
        Watch.resetAccessor();
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAuthenticator(new AuthenticatorDescription("com.corp", app.getPackageName(),
                R.string.category_sender, 0, 0, 0));
        Account work = new Account("work@corp.example", "com.corp");
        shadowOf(accounts).addAccount(work);
        for (String name : new String[] {"me@gmail.com", "other@gmail.com"}) {
            Account google = new Account(name, "com.google");
            shadowOf(accounts).addAccount(google);
            // Each Google account gets a preset token "<name>-token", so checking its box gets one
            // without asking the user.
            accounts.setAuthToken(google, SCOPE, name + "-token");
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        EmailPreferenceActivity activity = Robolectric.buildActivity(EmailPreferenceActivity.class).setup().get();

        activity.findPreference("read_me").performClick(activity.getPreferenceScreen());
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) about.findViewById(R.id.TextView01)).getText().toString().contains("Gmail"));
        about.findViewById(R.id.Button01).performClick();
        assertFalse(about.isShowing());

        Preference template = activity.findPreference("template3");
        template.performClick(activity.getPreferenceScreen());
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.sms_text)).setText("See you, %given");
        edit.findViewById(R.id.sms_send_button).performClick();
        assertEquals("See you, %given", prefs.getString("template3", null));
        assertEquals("See you, %given", template.getSummary().toString());

        activity.findPreference("accounts").performClick(activity.getPreferenceScreen());
        // The filter dialog's items appear only after the main looper runs what the click queued.
        WatchHost.idle();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Arrays.asList(shadowOf(filter).getItems()).contains("work@corp.example (Sender)"));
        int index = Arrays.asList(shadowOf(filter).getItems()).indexOf("work@corp.example (Sender)");
        shadowOf(filter).clickOnItem(index);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WatchHost.idle();
        assertEquals("work@corp.example;com.corp", prefs.getString("acc", null));

        PreferenceCategory sender = (PreferenceCategory) activity.findPreference("category_sender");
        ((CheckBoxPreference) activity.findPreference("other@gmail.com")).performClick(activity.getPreferenceScreen());
        WatchHost.idle();
        assertEquals("other@gmail.com-token", prefs.getString("other@gmail.com.token", null));
        // The first account checked becomes the default because none was set.
        assertEquals("other@gmail.com", prefs.getString("default.account", null));
        ((CheckBoxPreference) activity.findPreference("me@gmail.com")).performClick(activity.getPreferenceScreen());
        WatchHost.idle();
        assertEquals("me@gmail.com-token", prefs.getString("me@gmail.com.token", null));
        // The default-account list is the category's last preference; with two checked accounts it
        // is enabled and offers both names.
        ListPreference defaultAccount = (ListPreference) sender.getPreference(sender.getPreferenceCount() - 1);
        assertTrue(defaultAccount.isEnabled());
        assertEquals(new HashSet<>(Arrays.asList("me@gmail.com", "other@gmail.com")),
                new HashSet<>(Arrays.asList(defaultAccount.getEntryValues())));
        // Checking a second account leaves the default at the first one.
        assertEquals("other@gmail.com", prefs.getString("default.account", null));
    }

    @Test
    public void aSenderAccountThatGetsNoTokenIsNeitherCheckedNorTheDefault() throws Exception {
        Watch.resetAccessor();
        Application app = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("me@gmail.com", "com.google"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        EmailPreferenceActivity activity = Robolectric.buildActivity(EmailPreferenceActivity.class).setup().get();
        CheckBoxPreference me = (CheckBoxPreference) activity.findPreference("me@gmail.com");

        me.performClick(activity.getPreferenceScreen()); // no authenticator: the request fails
        WatchHost.idle();
        // The failed request leaves the box unchecked and sets no default.
        assertFalse(me.isChecked());
        assertEquals(null, prefs.getString("default.account", null));

        shadowOf(accounts).addAuthenticator("com.google"); // it asks the user's consent first
        me.performClick(activity.getPreferenceScreen());
        WatchHost.idle();
        // Here the token request returns a consent intent, which the activity starts for a result;
        // until that result comes back nothing is checked or stored.
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);
        assertFalse(me.isChecked());
        assertEquals(null, prefs.getString("default.account", null));
        assertEquals(null, prefs.getString("me@gmail.com.token", null));
    }
}
