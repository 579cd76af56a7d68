/*
 * Builds the settings screen from the preferences XML and adds behaviour to it in code: an about
 * dialog, twelve message templates edited in a dialog, one checkbox per com.google account, and a
 * default-account list. The account checkboxes and the default-account list share the map accMap.
 * Each checkbox change updates accMap, and refreshActiveAccountsList then rebuilds the list's
 * choices and the stored "default.account" from it. Checking an account also requests an OAuth
 * token through AccountManager. The "accounts" preference opens a separate multi-choice dialog
 * over sdkAccessor's accounts, and saveAndReload stores the accounts left inactive under "acc".
 */
package eir.writer.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmailPreferenceActivity extends PreferenceActivity {

	/**
	 * Assigned only when the "accounts" preference is clicked, so showAccountsFilterDialog and
	 * saveAndReload must not run before that click.
	 */
	private SdkAccessor sdkAccessor;

	/**
	 * Built in the constructor, so it is bound to the thread creating the activity; getAuthToken
	 * posts its callback here, which lets the callback update preferences directly.
	 */
	private Handler handler;

	/**
	 * Tags the consent activity launched from the token callback so onActivityResult can recognise
	 * its result.
	 */
	private static final int TOKEN_REQUEST_CODE = 1368745;

	public EmailPreferenceActivity() {
		handler = new Handler();
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);

		Preference aboutPref = findPreference(getText(R.string.preference_key_read_me));
		aboutPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final Dialog dialog = new Dialog(EmailPreferenceActivity.this);
				dialog.setContentView(R.layout.about_dialog);
				dialog.setTitle(R.string.title_about);
				dialog.setCancelable(true);
				TextView text = (TextView) dialog.findViewById(R.id.TextView01);
				Linkify.addLinks(text, Linkify.WEB_URLS);
				text.setTextSize(16);
				// Besides the links Linkify found, a tap anywhere on the text opens a fixed web
				// address as a new task.
				text.setOnClickListener(new View.OnClickListener() {
	    		    public void onClick(View v) {
	    		        Uri uri = Uri.parse("http://app-site.example");
	    		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	    		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    		        startActivity(intent);
	    		    }
	    		});
				Button button = (Button) dialog.findViewById(R.id.Button01);
				button.setOnClickListener(new android.view.View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
					}
				});
				dialog.show();
				return true;
			}
		});
		
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Template keys are the preference_template text followed by the index 1 to 12. For index
		// 3 the suffix is "3". The summary shows the stored text, or nothing when the key is
		// absent.
		for (int i = 1; i <= 12; i++) {
			Preference msgPref = findPreference(getText(R.string.preference_template)+ "" + i);
			final String displayString = sharedPreferences.getString(msgPref.getKey(), null); 
			msgPref.setSummary(displayString);
			msgPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(final Preference pref) {
					final Dialog dialog = new Dialog(EmailPreferenceActivity.this);
					dialog.setContentView(R.layout.sms_dialog);
					dialog.setTitle(R.string.templates_title);
					dialog.setCancelable(true);
					final EditText textField = (EditText) dialog.findViewById(R.id.sms_text);
					// The summary always mirrors the stored value, so the dialog opens with the
					// saved template text.
					textField.setText(pref.getSummary());
					Button sendButton = (Button) dialog.findViewById(R.id.sms_send_button);
					
					sendButton.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							CharSequence text = textField.getText();
							// Appending "" turns the CharSequence into a String. commit writes
							// synchronously, before the summary is updated.
							sharedPreferences.edit().putString(pref.getKey(), text + "").commit();
							
							pref.setSummary(text);
							dialog	.dismiss();
						}
					});
					dialog.show();
					return true;
				}
			});
		}
		
		Preference accPref = findPreference("accounts");
		accPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				// Returning false lets the preference's default click handling still run after the
				// dialog opens.
				sdkAccessor = SdkAccessor.getInstance(EmailPreferenceActivity.this);
				showAccountsFilterDialog();
				return false;
			}
		});
		
		PreferenceCategory category = (PreferenceCategory) findPreference("category_sender");
		
		final AccountManager accountManager = AccountManager.get(this);
		Account[] accounts = accountManager.getAccountsByType("com.google");
		
		String defaultAccount = sharedPreferences.getString("default.account", null);
		
		// Its choices are filled by refreshActiveAccountsList and not from XML. A change stores
		// the chosen name under "default.account" and shows it as the summary.
		final ListPreference defaultAccountPref = new ListPreference(this);
		
		defaultAccountPref.setTitle("Default account");
		defaultAccountPref.setSummary(defaultAccount);
		defaultAccountPref.setDefaultValue(defaultAccount);
		defaultAccountPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				preference.setSummary((String)newValue);
				sharedPreferences.edit().putString("default.account", (String) newValue).commit();
				
				return true;
			}
		});
		
		
		
		// Account name to active flag. It is shared by every checkbox listener and by
		// refreshActiveAccountsList, and it is the only source of the default-account choices.
		final Map<String, Boolean> accMap = new HashMap<String, Boolean>();
		for (int i = 0; i < accounts.length; i++) {
			final Account acc = accounts[i];
			// The checkbox key is the account name, so its checked state lives in shared
			// preferences under that same name.
			boolean active = sharedPreferences.getBoolean(acc.name, false);
			accMap.put(acc.name, active);
			final CheckBoxPreference emailPref = new CheckBoxPreference(this);
			emailPref.setTitle(acc.name);
			emailPref.setKey(acc.name);
			emailPref.setChecked(active);
			// The change listener has already run and toggled the box, so isChecked is the new
			// state; unchecking requests nothing.
			emailPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				
				@Override
				public boolean onPreferenceClick(Preference preference) {
					
					CheckBoxPreference checkBoxPref = (CheckBoxPreference) preference;
					if (checkBoxPref.isChecked()) {
						// With notifyAuthFailure false, an account that still needs user consent
						// returns KEY_INTENT instead of a token. The callback runs on handler.
						accountManager.getAuthToken(acc, "oauth2:https://mail.google.com/", null , false , new AccountManagerCallback<Bundle>() {

							@Override
							public void run(AccountManagerFuture<Bundle> future) {
								try {
									Bundle result = future.getResult();
									if (result.containsKey(AccountManager.KEY_INTENT)) {
										Intent i = (Intent) result.get(AccountManager.KEY_INTENT);
										// After launching consent, the box is unchecked and the
										// account is marked inactive, so the user must check it
										// again to obtain a token.
										startActivityForResult(i, TOKEN_REQUEST_CODE);
										checkBoxPref.setChecked(false);
										accMap.put(acc.name, false);
										refreshActiveAccountsList(accMap, defaultAccountPref);
									} else {
										String token = (String) result.get(AccountManager.KEY_AUTHTOKEN);
										System.out.println("TOKEN::");
										System.out.println("---end");
										// The token is stored per account under the name plus
										// ".token", for example "name.token".
										sharedPreferences.edit().putString(acc.name + ".token", token).commit();
										checkBoxPref.setChecked(true);
									}
								} catch (Exception e) {
									e.printStackTrace();
									checkBoxPref.setChecked(false);
									accMap.put(acc.name, false);
									refreshActiveAccountsList(accMap, defaultAccountPref);
								}								
							}
						},handler);
					} 
					return true;
				}
			});
			emailPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

				
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					System.out.println("-----------------NEW VALUE:" + newValue);
					// Records the new checked state before the click listener runs, then rebuilds
					// the default-account list.
					accMap.put(preference.getKey(), (Boolean) newValue);
					refreshActiveAccountsList(accMap, defaultAccountPref);
					return true;
				}
			});
			category.addPreference(emailPref);
		}
		// The initial fill runs once all checkboxes exist. The list is added last, so it appears
		// below them.
		refreshActiveAccountsList(accMap, defaultAccountPref);
		category.addPreference(defaultAccountPref);
	}
	
	/**
	 * Collects the active names from accMap and keeps the stored default if it is still active;
	 * otherwise the default becomes the first active name in HashMap iteration order, or null.
	 * Example: A and B are active and the stored default is C, which is inactive, so whichever of
	 * A or B the map yields first becomes the default and is committed.
	 */
	private void refreshActiveAccountsList(Map<String, Boolean> accMap, ListPreference defaultAccountPref) {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		boolean found = false;
		List<String> activeAccounts = new ArrayList<String>();
		String defaultAccount = sharedPreferences.getString("default.account", null);
		
		for (String accName : accMap.keySet()) {
			boolean active = accMap.get(accName);
			if (active) {
				activeAccounts.add(accName);
				if (defaultAccount != null && accName.equals(defaultAccount)) {
					found = true;
				}
			}
		}
		if (defaultAccount == null || !found) {
			if (activeAccounts.isEmpty()) {
				defaultAccount = null;
			} else {
				defaultAccount = activeAccounts.get(0);
			}
			// A null value removes "default.account" from preferences.
			sharedPreferences.edit().putString("default.account", defaultAccount).commit();
		}
		
		// No active accounts gives a disabled, blank list. One gives a disabled list showing that
		// account. Two or more enable a choice among them.
		if (activeAccounts.isEmpty()) {
			defaultAccountPref.setEnabled(false);
			defaultAccountPref.setSummary("");
		} else if (activeAccounts.size() == 1) {
			defaultAccountPref.setEnabled(false);
			defaultAccountPref.setValue(defaultAccount);
			defaultAccountPref.setSummary(defaultAccount);
		} else {
			defaultAccountPref.setEnabled(true);
			String[] values = activeAccounts.toArray(new String[activeAccounts.size()]);
			defaultAccountPref.setEntryValues(values);
			defaultAccountPref.setEntries(values);
			defaultAccountPref.setValue(defaultAccount);
			defaultAccountPref.setSummary(defaultAccount);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only logs the returned data; the checkbox stays unchecked until the user checks it
		// again.
		if (requestCode == TOKEN_REQUEST_CODE) {
			System.out.println("====================================");
			System.out.println(data);
			System.out.println("====================================");
		}
	}	
	
	/**
	 * The dialog's toggles write straight into each AccountData.active. Both OK and cancel go
	 * through saveAndReload, so the changes are saved either way.
	 */
	private void showAccountsFilterDialog() {
        AccountData[] accounts = sdkAccessor.getAccounts();
        CharSequence[] names = new CharSequence[accounts.length];
        boolean[] values = new boolean[accounts.length];
        
        for (int i = 0; i < accounts.length; i++) {
        	names[i] = accounts[i].representation();
        	values[i] = accounts[i].active;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
        		.setTitle(R.string.accounts_filter_title)
        		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveAndReload();
						dialog.dismiss();
					}
				})
			.setMultiChoiceItems(names, values, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					accounts[which].active = isChecked;
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					saveAndReload();
				}
			});
        
        builder.show();
    }
	
	/**
	 * Saves as "name;type" pairs joined by ":" for each inactive account. For example, inactive
	 * n1/t1 and n2/t2 give "n1;t1:n2;t2". When all accounts are active, the stored value is an
	 * empty string.
	 */
	private void saveAndReload() {
		sdkAccessor.refreshActiveAccounts();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		AccountData[] accounts = sdkAccessor.getAccounts();
		String disabledAccounts = "";
		boolean first = true;
		for (int i = 0; i < accounts.length; i++) {
			if (!accounts[i].active) {
				if (first) {
					first = false;
				} else {
					disabledAccounts += ":";
				}
				disabledAccounts += accounts[i].name + ";" + accounts[i].type;
			}
		}
		
		prefs.edit().putString("acc", disabledAccounts).commit();
	}
}
