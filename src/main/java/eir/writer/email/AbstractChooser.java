/*
 * Builds a T9-style contact chooser: touches are turned into key characters by the subclass's
 * resolveKey, appended to the input buffer, and on release the input becomes a regular expression
 * that filters the contact list loaded in the background. Swipes edit the input, move through the
 * matches or switch the alphabet screen. A long press on the dial button hands the current match,
 * or the typed text, to the parent Controller as recipient. filteredContacts and filterIndex are
 * shared state: search rebuilds the list and resets the index, and currentMatch reads them.
 */
package eir.writer.email;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextPaint;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract public class AbstractChooser extends AbstractLanguageControl {

	static final String HIGHLIGHT_COLOR_PREFERENCE = "highlight_color";

	static final String STARRED_COLOR_PREFERENCE = "starred_color";

	static final String SECOND_ROW_COLOR_PREFERENCE = "second_row_color";

	static final String ACCOUNTS_PREFERENCE = "accounts";

	protected static final char DELETE_ALL = 'a';

	protected static final char DIAL_BUTTON = ' ';

	protected static final char DELETE_KEY = 'c';

	protected static final char NO_KEY_PRESSED = '!';

	static final String SORT_BY_LASTNAME_PREFERENCE = "alt_name";

	/**
	 * Cap on matches kept by one search; the scan stops as soon as this many contacts match.
	 */
	private static final int SEARCH_PORTION = 15;

	/**
	 * Stays null until LoadAllContactsTask finishes; until then search leaves filteredContacts
	 * empty.
	 */
	private List<ContactData> allContacts;

	private List<ContactData> filteredContacts;

	private Pattern pattern;

	private Matcher matcher;

	protected StringBuilder input = new StringBuilder();

	protected boolean secondLangScreen = true;

	protected boolean dialButtonPressed = false;

	protected char pressedKey = NO_KEY_PRESSED;

	protected boolean selecting = false;

	protected TextPaint numPaint;

	protected TextPaint digitsText;

	protected TextPaint abcPaint;

	protected TextPaint textPaint;

	protected TextPaint highlightText;

	protected Paint digitsPaint;

	protected Paint pressedButtonPaint;

	protected Paint blackPaint;

	private boolean extendLatin = true;

	private String sortPref = "POP";

	private boolean altName = false;

	/**
	 * Counts every contact examined by search; search never resets it.
	 */
	protected int searchIndex = 0;
    
    /**
     * Position of the current match in filteredContacts; each search resets it to 0, and the up
     * and down swipes keep it within the list bounds.
     */
    private int filterIndex = 0;

	private final class LoadAllContactsTask extends
			AsyncTask<Boolean, Object, List<ContactData>> {

		/**
		 * Runs off the UI thread; the three flags are passed straight to the contacts loader in
		 * the order built by loadAllContacts.
		 */
		@Override
		protected List<ContactData> doInBackground(Boolean... orderOptions) {
			return parent.sdkAccessor.loadAllContacts(orderOptions);
		}

		/**
		 * Runs on the UI thread once loading completes, so searches after this point see the
		 * contacts.
		 */
		@Override
		protected void onPostExecute(List<ContactData> result) {
			allContacts = result;

		}

	}

	public AbstractChooser(Context context, Controller parent) {
		super(context, parent);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		sortPref = prefs.getString("contacts_sort", sortPref);
		altName = prefs.getBoolean(SORT_BY_LASTNAME_PREFERENCE, altName);
		loadAllContacts();
		extendLatin = prefs.getBoolean("extend_latin", extendLatin);
        int initScreen = Integer
                .parseInt(prefs.getString("init_screen", "0"));
        // A stored value of 1 opens the first-language screen; any other value opens the
        // second-language screen only when the parent has a second language.
        switch(initScreen) {
        	case 1:
        		secondLangScreen = false;
        		break;
        	default :
        		secondLangScreen = parent.secondLang != null;
        }
		numPaint = new TextPaint();
		numPaint.setTextSize(20);
		numPaint.setTypeface(Typeface.DEFAULT);
		numPaint.setColor(Color.WHITE);
		numPaint.setTextAlign(Paint.Align.CENTER);
		numPaint.setAntiAlias(true);
		digitsText = new TextPaint();
		digitsText.setTextSize(23);
		digitsText.setTypeface(Typeface.DEFAULT);
		digitsText.setColor(Color.BLACK);
		digitsText.setAntiAlias(true);
		abcPaint = new TextPaint();
		abcPaint.setTextSize(15);
		abcPaint.setTypeface(Typeface.DEFAULT);
		abcPaint.setColor(Color.WHITE);
		abcPaint.setTextAlign(Paint.Align.CENTER);
		abcPaint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setTextSize(18);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		highlightText = new TextPaint();
		highlightText.setTextSize(18);
		highlightText.setTypeface(Typeface.DEFAULT);
		highlightText.setColor(Color.RED);
		highlightText.setAntiAlias(true);
		digitsPaint = new Paint();
		digitsPaint.setColor(0xff33cc00);
		pressedButtonPaint = new Paint();
		pressedButtonPaint.setColor(COLOR_ORANGE);
		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
	}

	@Override
	public void onTouch(ControlTouchEvent event) {
		super.onTouch(event);
		int touchX = event.getX();
		int touchY = event.getY();
		char key = resolveKey(touchX, touchY);
		// On press the dial button only marks itself as held, while any other key is appended to
		// the input at once, so the digit is already there when the release triggers the search.
		if (event.getAction() == 0) { // press
			if (key == DIAL_BUTTON) {
				dialButtonPressed = true;
			} else {
				pressedKey = key;
				input.append(key);
			}
			playTone(key);
			refresh();
		} else if (event.getAction() == 1) { // long press
			// A long press on the dial button selects only when there is input and a current
			// match, and the selecting flag is not set; canPerformAction also limits selection to
			// once per two-second window.
			if (key == DIAL_BUTTON && input.length() > 0 && !selecting
					&& currentMatch() != null
					&& canPerformAction("SELECT")) {
				select();
				selecting = true;
			}
		} else if (event.getAction() == 2) { // release
			if (key == DIAL_BUTTON) {
				dialButtonPressed = false;
			} else {
				pressedKey = NO_KEY_PRESSED;
			}
			if (input != null && input.length() > 0) {
				search();
			}
			refresh();
		} else {
			digitsPaint = new TextPaint();
			digitsPaint.setColor(Color.GREEN);
		}

	}
	
	/**
	 * Maps a key to a tone code for the parent; keys not listed keep tone -1, and the dial and
	 * delete-all keys vibrate for 200 instead of 100.
	 */
	protected void playTone(char key) {
		int tone = -1;
		int vibrLength = 100;
		switch (key) {
		case DIAL_BUTTON:
			tone = 27;
			vibrLength = 200;
			break;
		case DELETE_ALL:
			tone = 26;
			vibrLength = 200;
			break;
		case DELETE_KEY:
			tone = 25;
			break;
		case '0':
			tone = 0;
			break;
		case '1':
			tone = 1;
			break;
		case '2':
			tone = 2;
			break;
		case '3':
			tone = 3;
			break;
		case '4':
			tone = 4;
			break;
		case '5':
			tone = 5;
			break;
		case '6':
			tone = 6;
			break;
		case '7':
			tone = 7;
			break;
		case '8':
			tone = 8;
			break;
		case '9':
			tone = 9;
			break;
		case '@':
			tone = 11;
			break;
		case '-':
			tone = 10;
			break;
		default:
			break;
		}
		parent.playTone(tone);
		parent.vibrate(vibrLength, 0, 1);
	}

	/**
	 * Prefers the current match; typed text becomes the recipient only when no contact matches and
	 * the input is not empty.
	 */
	protected void select() {
		ContactData matchedContact = null;
		String number = null;
		matchedContact = currentMatch();
		if (matchedContact != null) {
			parent.setRecepient(matchedContact);
		} else {
			number = input.toString();
		}
		if (number != null && number.length() > 0) {
			parent.setRecepient(number);
		}
	}

	/**
	 * Builds one pattern from the whole input and scans allContacts in order, keeping up to
	 * SEARCH_PORTION matches and recording where the typed part matched in each contact's
	 * nameWithAddress.
	 */
	protected void search() {
		filteredContacts = new ArrayList<ContactData>();
        filterIndex = 0;
		if (input != null && input.length() > 0 && allContacts != null) {
			pattern = Pattern.compile(createPattern(input.toString()));
			for (int i = 0, ii = allContacts.size(); i < ii; i++) {
				ContactData contact = allContacts.get(i);
				matcher = pattern.matcher(contact.nameWithAddress());
				searchIndex++;
				if (matcher.matches()) {
					// createPattern always builds two groups, so groupCount is 2 and the span
					// comes from group 2, the part matched by the typed keys.
					contact.spanStart = matcher.groupCount() == 1 ? matcher
							.start(1) : matcher.start(2); 
					contact.spanEnd = matcher.groupCount() == 1 ? matcher
							.end(1) : matcher.end(2);
					filteredContacts.add(contact);
					if (filteredContacts.size() >= SEARCH_PORTION) {
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns null when there are no matches, otherwise the contact at filterIndex.
	 */
	protected ContactData currentMatch() {
		ContactData result = null;
		if (filteredContacts != null && filteredContacts.size() > 0) {
			result = filteredContacts.get(filterIndex);
		}
		return result;
	}

	@Override
	public void onSwipe(int direction) {
		super.onSwipe(direction);
		pressedKey = NO_KEY_PRESSED;
		// Left deletes the last input character and right clears the input; both rerun the search,
		// which resets the match index.
		if (direction == 2) { // left
			if (input != null && input.length() > 0) {
				input.deleteCharAt(input.length() - 1);
				playTone(DELETE_KEY);
				search();
				refresh();
			}
		} else if (direction == 3) { // right
			input = new StringBuilder();
			playTone(DELETE_ALL);
			search();
			refresh();
		} else if (direction == 0) { // up
			if (input == null || input.length() == 0) {
				if (parent.secondLang != null) {
				    secondLangScreen = !secondLangScreen;
	            }
				refresh();
			} else {
				if (filterIndex < filteredContacts.size() - 1) {
					filterIndex++;
					refresh();
				}
			}
		} else if (direction == 1) { // down
			if (input == null || input.length() == 0) {
				if (parent.secondLang != null) {
				    secondLangScreen = !secondLangScreen;
	            }
				refresh();
			} else {
				if (filterIndex > 0) {
					filterIndex--;
					refresh();
				}
			}
		}
	}

	/**
	 * The three flags are sort by name, sort by popularity and the last-name preference, taken
	 * from sortPref and altName; when sdkAccessor is null no load starts and allContacts stays
	 * null.
	 */
	protected void loadAllContacts() {
		if (parent.sdkAccessor != null) {
			LoadAllContactsTask task = new LoadAllContactsTask();
			task.execute("NAME".equals(sortPref), "POP".equals(sortPref),
					altName);
		}
	}

	abstract char resolveKey(int x, int y);

	abstract void refresh();

	/**
	 * Turns one key into a regex fragment. Digits 2 to 9 become a character class of the digit
	 * plus the letters at index c - 50 in each alphabet table, so '2' (char code 50) uses index 0
	 * and '9' uses 7, adding lowercase forms and the extended and second-language tables when
	 * enabled. The keys 1, #, comma and semicolon are copied as they are; @, - and 0 get fixed
	 * classes, with 0 also matching space and some punctuation; any other key adds nothing to the
	 * pattern.
	 */
	private CharSequence glob(char c) {
		StringBuilder buffer = new StringBuilder();
		if (c >= '2' && c <= '9') {
			String[] main = ASCII_ALPHABET;
			buffer.append('[').append(c);
			buffer.append(main[c - 50]);
			buffer.append(main[c - 50].toLowerCase(LOCALES[0]));
			if (extendLatin) {
				String[] mainExt = LANGUAGES_MAP.get("ASCII-ext");
				buffer.append(mainExt[c - 50]);
			}
			if (parent.secondLang != null) {
				String[] other = LANGUAGES_MAP.get(parent.secondLang);
				buffer.append(other[c - 50]);
				buffer.append(other[c - 50].toLowerCase(LOCALES[1]));
				String[] otherExt = LANGUAGES_MAP.get(parent.secondLang + "-ext");
				if (otherExt != null) {
					buffer.append(otherExt[c - 50]);
					buffer.append(otherExt[c - 50].toLowerCase(LOCALES[1]));
				}
			}
			buffer.append(']');
		} else if (c != '1' && c != '#' && c != ',' && c != ';') {
			if (c == '@') {
				buffer.append("[@]");
			} else if (c == '-') {
				buffer.append("[-]");
			} else if (c == '0') {
				buffer.append("[0.',\u2019\u2018 +]");
			}
		} else {
			buffer.append(c);
		}
		return buffer.toString();
	}

	/**
	 * The optional first group lets the typed sequence start at the beginning of the text or right
	 * after one of the listed separator characters, and the trailing .* lets anything follow.
	 * Because that first group is greedy, the span lands on the last word start where the typed
	 * keys fit.
	 */
	private String createPattern(String sequence) {
		StringBuilder buffer = new StringBuilder(
				"(.*[ (<*#+.,%$@\";:~'\\-_!?=\u201e\u201c`\u00ab\u00bb])?(");
		for (int i = 0; i < sequence.length(); i++) {
			buffer.append(glob(sequence.charAt(i)));
		}
		buffer.append(").*");
		return buffer.toString();
	}

}
