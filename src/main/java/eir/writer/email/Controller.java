/*
 * Drives an email-composing control on a watch display by holding four sub-controls and forwarding
 * lifecycle, key, touch and list events to whichever one the current mode selects. The constructor
 * takes a pending recipient from shared preferences, then reads tone, haptic and keyboard-language
 * settings from them, builds the sub-controls and starts a licence check in the background.
 * Sub-controls call back into setMessageContents, setRecepient, useTemplate and the cancel
 * methods. These either switch mode and call onResume to redraw, or, once both text and recipient
 * are known, fill name placeholders and send the mail with an OAuth token on a background task
 * before stopping the control.
 */
package eir.writer.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.EirLicenseCheckerLiberal;
import com.android.vending.licensing.EirPolicyLiberal;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.control.ControlListItem;
import com.sonyericsson.extras.liveware.extension.util.control.ControlObjectClickEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;
import com.sonyericsson.extras.liveware.extension.util.control.ControlViewGroup;

import java.util.Arrays;
import java.util.Locale;

public class Controller extends ControlExtension
{
	/**
	 * Indexes into controllers: mode holds one of these values and delegate() returns the
	 * sub-control in that slot, so the four constants must stay distinct and within 0 to 3.
	 */
	private static final int MODE_WARNING = 0;
	private static final int MODE_WRITER = 1;
	private static final int MODE_CHOOSER = 2;
	private static final int MODE_TEMPLATES = 3;
	/**
	 * Placeholders matched by replaceTemplates, taken in pairs: each even index and the odd index
	 * after it receive the same name part. The replacements array in replaceTemplates must
	 * therefore keep this order and a length of twelve.
	 */
	private static final String[] REPLACE_TEMPLATES = new String[] 
	{
		"%name",
		"%\u0438\u043c\u044f",
		"%given",
		"%\u0438",
		"%mid",
		"%\u043f",
		"%family",
		"%\u0444\u0430\u043c",
		"%pre",
		"%\u0442",
		"%suf",
		"%\u0441\u0443\u0444"
	};

	/**
	 * Starts on the writer; the constructor switches to the warning screen when no sender account
	 * is stored.
	 */
	private int mode = MODE_WRITER;
	
	/**
	 * One sub-control per mode, all created in the constructor and indexed by the MODE_ constants.
	 */
	private AbstractControlChild[] controllers = 
		new AbstractControlChild[4];
	
	/**
	 * Text typed so far; setRecepient checks it to decide whether to send at once or go back to
	 * the writer.
	 */
	private String messageText;
	/**
	 * Target of the mail, taken from a preference handed over at construction or chosen later; its
	 * email field is the address SendEmailTask sends to.
	 */
	private ContactData recepient;

	/**
	 * Length passed to sdkAccessor.playTone; zero or less turns tones off and skips tone generator
	 * setup.
	 */
	private int dTMFToneLength = 100;
	private boolean hapticFeedback = true;
	
	/**
	 * Account name from the default.account preference. A null value forces warning mode in the
	 * constructor and on every onResume, and the value is matched against Google account names
	 * when fetching a token.
	 */
	String senderAddress = null;
	
	/**
	 * Starts true so the control works until the licence callback answers; only dontAllow clears
	 * it, after which onResume shows the warning.
	 */
	boolean licenced = true;
	
	/**
	 * Internal helper class that does the actual work of accessing system resources.
	 */
	SdkAccessor sdkAccessor;
	private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA" +
			"iWCGDH+NQLRyKIutQnJ40MZwfjkwr9Hk+ZquKglFBB1i2WJc5bLLk3pD0XiQk7WCsqDnVvCvTEOknoR7V/nXdl7DM021LI" +
			"EThFlouY+4TcoaYtQAGboLhyK8wggdYmAjZgeLYf8BF9iMGjqn5DxG3Rw9gZPDs652iiY4duDXaRI4ygw9rREe91EO9qer" +
			"L5gEJzeUk8iSBwMrD2JWBspPqH1W4kIuYhs7dD28sl1xW7RlTFqdDXduM0/h+SOG4Zlh8cU0f8XLKpEhZVg3BEhxmBYnZ2" +
			"OhzqOUueblRz+Z4T+uhIIGw3pUPMZ1zC4mzMNHWYQ8yHlf7/kfNwadOtgLpwIDAQAB";
	
	private static final String APP_ID = "eir.writer.email";
	
	private static final String FIRST_LANGUAGE_PREFERENCE = "first_language";
	private static final String SECOND_LANGUAGE_PREFERENCE = 
		"second_language";
	private static final String NO_SECOND_LANGUAGE = "NONE";
	
	private static final byte[] SALT = new byte[]{
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * Creates a new instance of the class.
	 * 
	 * @param context The context.
	 * @param hostAppPackageName Package name of host application.
	 * @param is2 Whether the host display is the second watch model.
	 */
	public Controller(Context context, String hostAppPackageName, boolean is2) 
	{
		super(context, hostAppPackageName);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		String phoneOrMailOrContact = preferences.getString("NUMBER", null);
		// A value under NUMBER is consumed once: it is blanked before use so a later start of the
		// control does not pick it up again.
		if (!TextUtils.isEmpty(phoneOrMailOrContact)) {
			preferences.edit().putString("NUMBER", "").commit();
			// The first character tags the value: n is followed by an address, c by a contact id
			// and lookup key separated by a bar, or by a lookup key alone. For example c42|abc
			// gives contactId 42 and lookupKey abc; any other prefix leaves recepient null.
			if (phoneOrMailOrContact.startsWith("n")) {
				recepient = new ContactData();
				recepient.email = phoneOrMailOrContact.substring(1);
			} else if (phoneOrMailOrContact.startsWith("c")) {
				//create a contact
				String contactAndKey = phoneOrMailOrContact.substring(1);
				String[] tokens = contactAndKey.split("\\|");
				if (tokens.length > 1) {
					recepient = new ContactData();
					// An id that does not parse leaves contactId at its default while the lookup
					// key is still kept.
					try {
						recepient.contactId = Long.parseLong(tokens[0]);
					} 
					catch (NumberFormatException e) 
					{
					}
					recepient.lookupKey = tokens[1];
				}
				else
				{
					recepient = new ContactData();
					recepient.lookupKey = tokens[0];
				}
			}
		}
		
		sdkAccessor = SdkAccessor.getInstance(mContext);
		// A contact handed in by another app is sent to its email address from the contacts.
		if (recepient != null && recepient.email == null) {
			// Linear scan of all contacts by lookup key; the first match supplies the address, and
			// with no match email stays null.
			for (ContactData contact : sdkAccessor.loadAllContacts(false, false, false)) {
				if (recepient.lookupKey.equals(contact.lookupKey)) {
					recepient.email = contact.email;
					break;
				}
			}
		}
		
		// These settings are stored as strings and parsed here, with the sdkAccessor values as
		// defaults when unset; a stored non-numeric string throws NumberFormatException out of the
		// constructor.
		int dTMFToneOutput = Integer.parseInt(preferences.getString("tone_output", "" +sdkAccessor.dtmfOutput));
		int dTMFToneVolume = Integer.parseInt(preferences.getString("tone_volume", "" +sdkAccessor.dtmfVolume));
		sdkAccessor.setDtmfProperties(dTMFToneOutput, dTMFToneVolume);
		
		dTMFToneLength = Integer.parseInt(preferences.getString("tone_length", "" +dTMFToneLength));
		// The generator is prepared only when tones are on, matching the check in playTone.
		if (dTMFToneLength > 0)
		{
			sdkAccessor.setupToneGenerator();
		}
		
		hapticFeedback = preferences.getBoolean("haptic_feedback", hapticFeedback);
		
		// On first run the language comes from the device locale, is kept if it is in the
		// supported list and is otherwise ASCII, and is saved so later runs read it back.
		firstLang = preferences.getString(FIRST_LANGUAGE_PREFERENCE, null);
		if (firstLang == null) {
			String lang = Locale.getDefault().getLanguage().toUpperCase(Locale.ENGLISH);
			// Czech, Serbian and Ukrainian have the language codes CS, SR and UK.
			lang = "CS".equals(lang) ? "CZ" : "SR".equals(lang) ? "RS" : "UK".equals(lang) ? "UA" : lang;
			// With a Ukrainian locale, uk becomes UK, is mapped to UA, is found in this list and
			// is stored as UA.
			if (Arrays.asList(new String[]{
					"CZ",
					"FR",
					"DE",
					"ES",
					"RS",
					"MK",
					"UA",
					"TR"
			}).indexOf(lang) > -1) {
				firstLang = lang;
			}
			else {
				firstLang = "ASCII";
			}
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString(FIRST_LANGUAGE_PREFERENCE, firstLang);
			edit.commit();
		}
		
		// An absent preference is resolved from the locale the same way, but when the locale is
		// not listed NONE is saved, and on later runs NONE becomes null here.
		secondLang = preferences.getString(SECOND_LANGUAGE_PREFERENCE, null);
		if (secondLang == null) {
			SharedPreferences.Editor edit = preferences.edit();
			String lang = Locale.getDefault().getLanguage().toUpperCase(Locale.ENGLISH);
			lang = "SR".equals(lang) ? "RS" : "UK".equals(lang) ? "UA" : lang;
			if (Arrays.asList(new String[]{
					"RU",
					"HE",
					"EL",
					"AR",
					"BG",
					"RS",
					"MK",
					"UA",
					"BE"
			}).indexOf(lang) > -1) {
				secondLang = lang;
				edit.putString(SECOND_LANGUAGE_PREFERENCE, secondLang);
			}
			else {
				edit.putString(SECOND_LANGUAGE_PREFERENCE, NO_SECOND_LANGUAGE);
			}
			edit.commit();
		}
		else if (NO_SECOND_LANGUAGE.equals(secondLang)) {
			secondLang = null;
		}
		
		// Slots match the MODE_ constants and is2 picks the layout variant of each sub-control;
		// the writer is also registered to receive spelling suggestions from sdkAccessor.
		controllers[MODE_WARNING] = new SubcontrolWarning(context, this, is2);
		AbstractWriter writer = is2 ? new SubcontrolWriter2(context, this) : new SubcontrolWriter(context, this);
		sdkAccessor.setSpellingSuggestionsReciever(writer);
		controllers[MODE_WRITER] = writer;
		controllers[MODE_CHOOSER] = is2 ? new SubcontrolChooser2(context, this) : new SubcontrolChooser(context, this);
		controllers[MODE_TEMPLATES] = is2 ? new SubcontrolTemplates2(context, this) : new SubcontrolTemplates(context, this);
		
		senderAddress = preferences.getString("default.account", null);
		if (senderAddress == null) {
			mode = MODE_WARNING;
		}
		// Runs asynchronously, so licenced keeps its default until a callback changes it.
		checkLicence();
	}
	
	private void checkLicence() {
		new LicenceCheckTask().execute();
	}
	
	private final class LicenceCheckTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			String deviceId = Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			TelephonyManager tm = (TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceIMEI = tm.getDeviceId();

			EirLicenseCheckerLiberal mChecker = null;
			// Initialize License Checker with license key (BASE64_PUBLIC_KEY)
			mChecker = new EirLicenseCheckerLiberal(
					mContext,
					new EirPolicyLiberal(
							mContext,
							new AESObfuscator(
									SALT,
									APP_ID,
									XC + deviceId + deviceIMEI)),
					BASE64_PUBLIC_KEY);

			// Check if user is authorized. Code will be called back in Callback
			// method allow/dontAllow
			mChecker.checkAccess(new MyLicenseCheckerCallback());
			return null;
		}

	}
	
	private static final String XC =
			"CHRISTUS IST AUFERSTANDEN";
	
	private void displayResult(final String result) 
	{
	}

	/**
	 * Only an explicit refusal sets licenced false; allow and every application error leave the
	 * control usable.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		public void allow() {
			licenced = true;
			displayResult("allow");
		}

		public void dontAllow() {
			licenced = false;
			displayResult("don't allow");
		}

		public void applicationError(final com.android.vending.licensing.LicenseCheckerCallback.ApplicationErrorCode errorCode) {
			licenced = true;
			String result = "error: ";
			if (errorCode == null) {
				result += "null";
			} else if (errorCode == ApplicationErrorCode.CHECK_IN_PROGRESS) {
				result += "check in progress";
			} else if (errorCode == ApplicationErrorCode.INVALID_PACKAGE_NAME) {
				result += "invalid package name";
			} else if (errorCode == ApplicationErrorCode.INVALID_PUBLIC_KEY) {
				result += "invalid public key";
			} else if (errorCode == ApplicationErrorCode.MISSING_PERMISSION) {
				result += "missing permission";
			} else if (errorCode == ApplicationErrorCode.NON_MATCHING_UID) {
				result += "not matching uid";
			} else if (errorCode == ApplicationErrorCode.NOT_MARKET_MANAGED) {
				result += "not market managed";
			} else {
				result += "what?!";
			}
			displayResult(result);
		}
	}

	/**
	 * Releases the tone generator, then tells only the sub-control for the current mode; the
	 * others get no onDestroy.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		sdkAccessor.takedownToneGenerator();
		delegate().onDestroy();
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		delegate().onStart();
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		delegate().onStop();
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		delegate().onPause();
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		// Checked on every resume, so a refused licence or a missing sender overrides whatever
		// mode a sub-control asked for; every mode setter calls onResume and so passes through
		// this check.
		if (!licenced || senderAddress == null) {
			mode = MODE_WARNING;
		}

		delegate().onResume();
	}

	/**
	 * Sends one message off the main thread and returns the text of the toast, which onPostExecute
	 * shows before stopping the control.
	 */
	private final class SendEmailTask extends AsyncTask<String, Object, String> 
	{

		@Override
		protected String doInBackground(String... params) {
			String toast = "Message sent.";
			String senderAddress = params[0];
            // With write_location set to 1 the typed text and the signature go to sendEmail as
            // separate arguments; otherwise a single space is passed first and the signature is
            // appended to the text.
            boolean sign = "1".equals(PreferenceManager.getDefaultSharedPreferences(mContext).getString("write_location", "0"));
                
			try {
				// Always asks for a fresh token: with invalidate true, updateToken discards the
				// cached one and fetches again.
				String token = updateToken(senderAddress, true);
				GMailSenderOAth sender = new GMailSenderOAth(senderAddress,
						token);
				if (sign) {
                    sender
                            .sendEmail(
                                    recepient.email,
                                    messageText,
                                    "\n\n--\nSent from my Sony SmartWatch via Email Writer"
                                    );
                }
                else {
                    sender
                            .sendEmail(
                                    recepient.email,
                                    " ",
                                    messageText
                                            + "\n\n--\nSent from my Sony SmartWatch via Email Writer"
                                            );
                }

			} 
			catch (Exception e) 
			{
				// Any exception from token retrieval or sending becomes the error toast instead of
				// ending the task.
				toast = "Error! Message not sent!";
				e.printStackTrace();
			}
			return toast;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			showToast(result);
			try 
			{
				// The two-second pause keeps the toast visible before stopRequest ends the
				// control; the finally block stops it even if the sleep is interrupted.
				Thread.sleep(2000l);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			finally
			{
				stopRequest();
			}
		}
		
	}

	/**
	 * Finds the Google account whose name equals the address and fetches a mail-scope OAuth token
	 * through getResult, which blocks, so this must run off the main thread. With invalidate true
	 * it drops that token and recurses once with false to get a new one; with no matching account
	 * it returns the string "null".
	 */
	private String updateToken(String email, boolean invalidate)
			throws Exception {
		String token = "null";

		// Retrieve Gmail Accounts registered on your phone
		AccountManager am = AccountManager.get(mContext);
		Account[] accounts = am.getAccountsByType("com.google");

		for (int i = 0; i < accounts.length; ++i) {
			// Choose the account matching the sender address
			if (email.equals(accounts[i].name)) {
				AccountManagerFuture<Bundle> amf = am.getAuthToken(accounts[i],
						"oauth2:https://mail.google.com/", null, false, null,
						null);
				token = amf.getResult().getString(AccountManager.KEY_AUTHTOKEN);
				if (invalidate) {
					am.invalidateAuthToken("com.google", token);
					return updateToken(email, false);
				}

				break;
			}
		}

		return token;
	}
	
	public void stopControl() 
	{
		stopRequest();
	}
	
	/**
	 * Renders the text into a strip a quarter of the display high, white on blue with the text at
	 * bottom centre, and draws it at x 0, y h/3. On a 128 by 128 display the strip is 128 by 32
	 * and is drawn from y 42.
	 */
	private void showToast(String text)
	{
		int h = delegate().getHeight();
		int w = delegate().getWidth();
		Bitmap dummyBitmap = Bitmap.createBitmap(w, h/4, Bitmap.Config.ARGB_8888);
		//let's make a physically-appropriate image
		dummyBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		Canvas canvas = new Canvas(dummyBitmap);
		
		TextView bitmapTextView = new TextView(mContext);

		bitmapTextView.setTextSize(12);
		bitmapTextView.setTextColor(0xffffffff);
		bitmapTextView.setBackgroundColor(0xff0000ff);
		bitmapTextView.setTypeface(Typeface.create(
				Typeface.DEFAULT, Typeface.NORMAL));
		bitmapTextView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		//draw the text view
		bitmapTextView.layout(0, 0, w, h/4);
		bitmapTextView.setText(text);
		bitmapTextView.draw(canvas);

		showBitmap(dummyBitmap, 0,
				(h/3));
	}

	void show(Bitmap bmp) 
	{
		showBitmap(bmp);
	}
	
	void sendToHost(Intent intent)
	{
		sendToHostApp(intent);
	}
	
	/**
	 * With text and a known recipient the placeholders are filled and the mail is sent; empty text
	 * or no recipient opens the chooser, and setRecepient later sends any stored text.
	 */
	void setMessageContents(String content) 
	{
		messageText = content;
		if (!TextUtils.isEmpty(content) && recepient != null)
		{
			messageText = replaceTemplates(messageText);
			sendEmailAndQuit();
		}
		else
		{
			//choose mode
			mode = MODE_CHOOSER;
			onResume();
		}
	}
	
	void useTemplate()
	{
		mode = MODE_TEMPLATES;
		onResume();
	}
	
	void cancelTemplate()
	{
		mode = MODE_WRITER;
		onResume();
	}

	void cancelChooser()
	{
		mode = MODE_WRITER;
		onResume();
	}

	/**
	 * A plain address carries no lookup key, so the stored text is sent without placeholder
	 * replacement; with no text yet the writer is shown again.
	 */
	void setRecepient(String address) 
	{
		recepient = new ContactData();
		recepient.email = address;
		if (!TextUtils.isEmpty(messageText))
		{
			sendEmailAndQuit();
		}
		else
		{
			mode = MODE_WRITER;
			onResume();
		}
	}
	
	boolean hasRecepient()
	{
		return recepient != null;
	}

	void setRecepient(ContactData contact) 
	{
		recepient = contact;
		if (!TextUtils.isEmpty(messageText))
		{
			messageText = replaceTemplates(messageText);
			sendEmailAndQuit();
		}
		else
		{
			mode = MODE_WRITER;
			onResume();
		}
		
	}
	
	/**
	 * Replaces the % placeholders in the text with the parts of the recipient's name.
	 * @param toReplace the text; returned unchanged if empty or if there is nothing to replace.
	 * 
	 * @return the text with the placeholders replaced
	 */
	String replaceTemplates(String toReplace)
	{
		if (TextUtils.isEmpty(toReplace))
		{
			return toReplace;
		}
		// Names are looked up by contact, so without a lookup key the text is returned as is.
		if (recepient == null || recepient.lookupKey == null)
		{
			return toReplace;
		}
		
		boolean replacing = false;
		String[] replacements = null;
		// Any placeholder must be present before the contact lookup is made, so text without one
		// costs no query.
		for (int i = 0; i < REPLACE_TEMPLATES.length; ++i)
		{
			if (toReplace.contains(REPLACE_TEMPLATES[i]))
			{
				replacing = true;
				replacements = new String[12];
				break;
			}
		}
		if (!replacing)
		{
			return toReplace;
		}
		
		NameData nameData = sdkAccessor.getNameOf(recepient.lookupKey, recepient.contactId);
		if (nameData == null)
		{
			return toReplace;
		}
		
		// Missing name parts become empty strings, and each part fills its even index and the next
		// one to match the pairs in REPLACE_TEMPLATES. For a display name Ann Lee, "Dear %name"
		// becomes "Dear Ann Lee".
		replacements[0] = nameData.display == null ? "" : nameData.display;
		replacements[1] = nameData.display == null ? "" : nameData.display;
		replacements[2] = nameData.given == null ? "" : nameData.given;
		replacements[3] = nameData.given == null ? "" : nameData.given;
		replacements[4] = nameData.middle == null ? "" : nameData.middle;
		replacements[5] = nameData.middle == null ? "" : nameData.middle;
		replacements[6] = nameData.family == null ? "" : nameData.family;
		replacements[7] = nameData.family == null ? "" : nameData.family;
		replacements[8] = nameData.prefix == null ? "" : nameData.prefix;
		replacements[9] = nameData.prefix == null ? "" : nameData.prefix;
		replacements[10] = nameData.suffix == null ? "" : nameData.suffix;
		replacements[11] = nameData.suffix == null ? "" : nameData.suffix;
		
		return TextUtils.replace(
				toReplace, 
				REPLACE_TEMPLATES, 
				replacements).toString();
	}
	
	/**
	 * Shows a sending notice and starts the task with the current sender; the control stops once
	 * the task finishes.
	 */
	private void sendEmailAndQuit()
	{
		showToast("Sending mail...");
		new SendEmailTask().execute(senderAddress);
	}
	
	/**
	 * All event forwarding goes through here, so a change of mode redirects every later event to
	 * another sub-control.
	 */
	protected AbstractControlChild delegate()
	{
		return controllers[mode];
	}
	
	public void displayImage(int resId) 
	{
		super.showImage(resId);
	}
	
	public void displayLayout(int resId, Bundle[] bundles) 
	{
		super.showLayout(resId, bundles);
	}
	
	public void sendToLayoutImage(int resId, int imageId) {
		super.sendImage(resId, imageId);
	}
	
	public void sendToLayoutImage(int resId, Bitmap bitmap) {
		super.sendImage(resId, bitmap);
	}
	
	public void sendToLayoutText(int resId, String text) 
	{
		super.sendText(resId, text);
	}

	public void sendToLayoutListCount(int resId, int count)
	{
		super.sendListCount(resId, count);
	}
	
	public void sendToLayoutListCountWithContent(int resId, int count, Bundle[] bundles) 
	{
		super.sendListCountWithContent(resId, count, bundles);
	}
	
	public void sendToLayoutListItem(ControlListItem listItem) 
	{
		super.sendListItem(listItem);
	}
	
	public void sendToLayoutListPosition(int resId, int position) 
	{
		super.sendListPosition(resId, position);
	}
	
	public void displayMenu(Bundle[] data) 
	{
		super.showMenu(data);
	}
	
	@Override
	public ControlViewGroup parseLayout(View layout) 
	{
		return super.parseLayout(layout);
	}
	
	void vibrate(int onMilliSec, int offMilliSec, int count)
	{
		// Does nothing when haptic feedback is turned off in settings.
		if (hapticFeedback)
		{
			startVibrator(onMilliSec, offMilliSec, count);
		}
	}

	void playTone(final int tone)
	{
		// Negative tones are ignored, as are all tones when the length setting is zero or less.
		if (dTMFToneLength > 0 && sdkAccessor != null && tone >= 0)
		{
			sdkAccessor.playTone(tone, dTMFToneLength);
		}
	}
	
	
	@Override
	public void onKey(int action, int keyCode, long timeStamp) 
	{
		// Release events for keys 8 and 7 are taken over here and never reach the sub-control's
		// onKey; every other key event is passed through.
		super.onKey(action, keyCode, timeStamp);
		// action 1 is a key release; key 8 opens the menu, key 7 goes back
		if ((action == 1) && (keyCode == 8))
		{
			delegate().showMenu();
		}
		else if ((action == 1) && (keyCode == 7))
		{
			delegate().onBack();
		}
		else
		{
			delegate().onKey(action, keyCode, timeStamp);
		}
	}

	@Override
	public void onTouch(ControlTouchEvent event) 
	{
		super.onTouch(event);
		delegate().onTouch(event);
	}
	
	@Override
	public void onSwipe(int direction) 
	{
		super.onSwipe(direction);
		delegate().onSwipe(direction);
	}
	
	@Override
	public void onDoAction(int layoutReferenceId, Bundle actionBundle) 
	{
		super.onDoAction(layoutReferenceId, actionBundle);
		delegate().onDoAction(layoutReferenceId, actionBundle);
	}
	
	@Override
	public void onError(int errorCode) 
	{
		super.onError(errorCode);
		delegate().onError(errorCode);
	}
	
	@Override
	public void onObjectClick(ControlObjectClickEvent event) 
	{
		super.onObjectClick(event);
		delegate().onObjectClick(event);
	}
	
	@Override
	public void onRequestListItem(int layoutReferenceId, int listItemPosition) 
	{
		super.onRequestListItem(layoutReferenceId, listItemPosition);
		delegate().onRequestListItem(layoutReferenceId, listItemPosition);
	}

	@Override
	public void onListItemClick(ControlListItem listItem, int clickType, int itemLayoutReference) 
	{
		super.onListItemClick(listItem, clickType, itemLayoutReference);
		delegate().onListItemClick(listItem, clickType, itemLayoutReference);
	}

	@Override
	public void onListRefreshRequest(int layoutReferenceId) 
	{
		super.onListRefreshRequest(layoutReferenceId);
		delegate().onListRefreshRequest(layoutReferenceId);
	}

	@Override
	public void onListItemSelected(ControlListItem listItem) 
	{
		super.onListItemSelected(listItem);
		delegate().onListItemSelected(listItem);
	}

	@Override
	public void onMenuItemSelected(int menuItem) 
	{
		super.onMenuItemSelected(menuItem);
		delegate().onMenuItemSelected(menuItem);
	}

	/**
	 * Keyboard language codes set in the constructor; secondLang is null when no second language
	 * is used.
	 */
	String firstLang;

	String secondLang;
	
}
