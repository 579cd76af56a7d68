/*
 * Turns touches and swipes on a drawn keypad into text, with multi-tap letters, digits and
 * spelling suggestions. The subclass maps a touch position to a key char in resolveKey and draws
 * everything in refresh. Presses (action 0) handle the buttons and pass other keys to
 * processInput, which appends a char or cycles the last one. Releases (action 1) send the text or
 * open templates, and action 2 clears the highlight. lastPressedKey, timeOfLastTouch and charIndex
 * carry the multi-tap cycle from one press to the next, and pushResults delivers the suggestions
 * asked for by requestSpellingSuggestion.
 */
package eir.writer.email;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.TextPaint;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.Locale;

/**
 * Keypad text input with multi-tap letters, digits and spelling suggestions.
 */
public abstract class AbstractWriter extends AbstractLanguageControl
implements SpellingSuggestionsReceiver {
	protected static final String		END_PUNCTUATION			= ".!?";
	/**
	 * Window in milliseconds: a second press of the same key inside it cycles the last char
	 * instead of appending a new one.
	 */
	protected static final int TOUCH_TIMEFRAME = 2000;
	/**
	 * Key '1' cycles through these on the letter screens, and isLetter treats them as word
	 * separators.
	 */
	protected static final String SPECIAL_CHARS = ".,?!'-+()@";
	/**
	 * Sentinel chars that resolveKey returns for the non-keypad buttons; NO_KEY_PRESSED means no
	 * key is highlighted.
	 */
	protected static final char NO_KEY_PRESSED = '!';
	protected static final char ACCEPT_SPELLING_SUGGESTION = 'a';
	protected static final char KEYBOARDS_BUTTON = 'k';
	protected static final char CAPS_BUTTON = 'c';
	protected static final char SPACE = 's';
	protected static final char DELETE = 'd';
	protected static final char SEND_BUTTON = ' ';

	protected Bitmap useTemplatesText;

	/**
	 * -1 until the first key is processed.
	 */
	protected long timeOfLastTouch;
	protected StringBuilder input;
	/**
	 * numScreen selects the digit keypad and wins over secondLangScreen. Otherwise
	 * secondLangScreen picks the second or the first language, both for the alphabet and for the
	 * locale.
	 */
	protected boolean numScreen;
	protected boolean secondLangScreen;
	protected boolean	sendButtonPressed;
	protected char pressedKey;
	protected char lastPressedKey;
	/**
	 * Position inside the current multi-tap cycle; reset to 0 whenever a new char is appended.
	 */
	protected	int			charIndex;
	/**
	 * When true, the next new letter keeps its case from the language table. It is cleared after
	 * that letter and set again after end punctuation or when the input becomes empty.
	 */
	protected boolean caps;
	protected String[] spellingSuggestions;
	/**
	 * -1 when no suggestions are held; otherwise an index into spellingSuggestions.
	 */
	protected int spellingSuggestionsIndex;

	protected TextPaint			numPaint;
	protected TextPaint			digitsText;
	protected TextPaint			abcPaint;
	protected TextPaint			suggestionsText;
	protected TextPaint			textPaint;
	protected Paint			digitsPaint;
	protected Paint			pressedButtonPaint;
	protected Paint			blackPaint;
	protected Paint			capsOnPaint;
	protected Paint			capsOffPaint;
	protected TextPaint			activeKeyboardText;
	protected int width, height;

	public	AbstractWriter(Context context, Controller parent) {
		super(context, parent);

		timeOfLastTouch = -1;
		input = new StringBuilder();
		numScreen = true;
		secondLangScreen = true;
		sendButtonPressed = false;
		pressedKey = NO_KEY_PRESSED;
		lastPressedKey = NO_KEY_PRESSED;
		charIndex = 0;
		caps = true;
		spellingSuggestions = null;
		spellingSuggestionsIndex = -1;
		
		numPaint	= new TextPaint();
		numPaint.setTextSize(20f);
		numPaint.setTypeface(Typeface.DEFAULT);
		numPaint.setColor(Color.WHITE);
		numPaint.setTextAlign(Align.CENTER);
		numPaint.setAntiAlias(true);
		
		digitsText	= new TextPaint();
		digitsText.setTextSize(19f);
		digitsText.setTypeface(Typeface.DEFAULT);
		digitsText.setColor(Color.BLACK);
		digitsText.setAntiAlias(true);
		
		abcPaint	= new TextPaint();
		abcPaint.setTextSize(15f);
		abcPaint.setTypeface(Typeface.DEFAULT);
		abcPaint.setColor(Color.WHITE);
		abcPaint.setTextAlign(Align.CENTER);
		abcPaint.setAntiAlias(true);

		suggestionsText = new TextPaint();
		suggestionsText.setTextSize(13f);
		suggestionsText.setTypeface(Typeface.DEFAULT);
		suggestionsText.setColor(COLOR_ORANGE);
		suggestionsText.setTextAlign(Align.CENTER);
		suggestionsText.setAntiAlias(true);

		textPaint	= new TextPaint();
		textPaint.setTextSize(18f);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		
		digitsPaint	= new Paint();
		digitsPaint.setColor(COLOR_BLUE);
		

		pressedButtonPaint = new Paint();
		pressedButtonPaint.setColor(COLOR_ORANGE);

		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		
		capsOnPaint = new Paint();
		capsOnPaint.setColor(COLOR_ORANGE);

		capsOffPaint = new Paint();
		capsOffPaint.setColor(Color.GRAY);

		activeKeyboardText	= new TextPaint();
		activeKeyboardText.setTextSize(12f);
		activeKeyboardText.setTypeface(Typeface.DEFAULT);
		activeKeyboardText.setColor(COLOR_ORANGE);
		activeKeyboardText.setAntiAlias(true);
		
		width = getWidth();
		height = getHeight();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is stored as a string, and parseInt throws on non-numeric text. 1 opens
		// the first language, 2 the digits, and any other value the second language if one is set,
		// else the first.
		int initScreen = Integer.parseInt(prefs.getString("init_screen", "0"));
		switch (initScreen) {
			case 1: 
				numScreen = false;
				secondLangScreen = false;
				break;
			case 2:
				numScreen = true;
				secondLangScreen = false;
				break;
			default: 
				numScreen = false;
				secondLangScreen = parent.secondLang != null;
		}
	}

	@Override
	public void onTouch(ControlTouchEvent event) {
		int x = event.getX();
		int y = event.getY();
		char key = resolveKey(x, y);
		if (event.getAction() == 0) {
			if (key == ACCEPT_SPELLING_SUGGESTION) {
				// Expects spellingSuggestions to be non-null and its index valid.
				String sugg = spellingSuggestions[spellingSuggestionsIndex];
				int wIndex = input.length() - 1;
				// Walks back to the start of the current word, index 0 included, and replaces the
				// word after the separator it stops at.
				while (wIndex >= 0 && isLetter(input.charAt(wIndex)))
					wIndex--;
				// Example: input "hi wrd" with suggestion "word" stops at index 2 (the space) and
				// replaces 3..6, giving "hi word".
				input.replace(wIndex+1, input.length(), sugg);
				clearSpellingSuggestions();
			} else if (key == CAPS_BUTTON) {
				caps = true;
			} else if (key == KEYBOARDS_BUTTON) {
				// Order of keyboards: digits → first language → second language (if set) → digits.
				// Without a second language, the button toggles between letters and digits.
				if (numScreen) {
					numScreen = !numScreen;
					secondLangScreen = false;
				} else if (parent.secondLang == null)
					numScreen = !numScreen;
				else {
					if (secondLangScreen)
						numScreen = !numScreen;
					else
						secondLangScreen = !secondLangScreen;
				}
			} else if (key == SEND_BUTTON) {
				sendButtonPressed	= true;
			} else {
				// processInput reads the key from pressedKey.
				pressedKey	= key;
				processInput();
			}
			// Every press plays a tone and redraws, buttons included.
			playTone(key);
			refresh();
		} else if (event.getAction() == 1) {
			if (key == SEND_BUTTON) {
				// Non-empty text goes to the parent as the message. Empty text opens the
				// templates, first clearing the pressed state.
				if (input.length() > 0) {
					if (canPerformAction("SET MESSAGE"))
						parent.setMessageContents(input.toString());
				} else {
					if (canPerformAction("USE TEMPLATE")) {
						pressedKey = NO_KEY_PRESSED;
						sendButtonPressed	= false;
						parent.useTemplate();
					}
				}
			} else if (numScreen && input.length() == 1 && key == '9') {
				input.deleteCharAt(input.length()-1);
				input.append('+');
				refresh();
			} else if (numScreen && input.length() > 1) {
				if (key == '1') {
					input.deleteCharAt(input.length() - 1);
					input.append(';');
					refresh();
				} else if (key == '2') {
					input.deleteCharAt(input.length() - 1);
					input.append(',');
					refresh();
				}
			}
		} else if (event.getAction() == 2) {
			if (key == SEND_BUTTON) {
				sendButtonPressed	= false;
			} else
				pressedKey = NO_KEY_PRESSED;
			refresh();
		} else {
			// Any other action swaps digitsPaint for a blue TextPaint.
			digitsPaint	= new TextPaint();
			digitsPaint.setColor(Color.BLUE);
		}
	}

	/**
	 * Passes a key-specific tone code to the parent (-1 for unmapped keys) and vibrates for 100
	 * ms, or 200 ms for send and space.
	 */
	protected void playTone(char key) {
		int tone = -1;		
		int vibrLength = 100;
		switch (key) {
			case '0': tone = 0; break;
			case '1': tone = 1; break;
			case '2': tone = 2; break;
			case '3': tone = 3; break;
			case '4': tone = 4; break;
			case '5': tone = 5; break;
			case '6': tone = 6; break;
			case '7': tone = 7; break;
			case '8': tone = 8; break;
			case '9': tone = 9; break;
			case '*': tone = 10; break;
			case '#': tone = 11; break;
			case SEND_BUTTON: tone = 27; vibrLength = 200; break;
			case SPACE: tone = 26; vibrLength = 200; break;
			case DELETE: tone = 25; break;
		}
		parent.playTone(tone);
		parent.vibrate(vibrLength, 0, 1);		
	}

	@Override
	public void onSwipe(int direction) {
		super.onSwipe(direction);
		pressedKey = NO_KEY_PRESSED;		
		if (direction == 2) {
			if (input != null && input.length() > 0) {
				input.deleteCharAt(input.length() - 1);
				lastPressedKey = DELETE;
				// Caps turns on when the text empties; checkPunctuation then recomputes it from
				// the new last char.
				caps = input.length() == 0;
				checkPunctuation();
				requestSpellingSuggestion();
				playTone(DELETE);
				refresh();
			}
		} else if (direction == 3) {
			input.append(' ');
			clearSpellingSuggestions();
			lastPressedKey = SPACE;
			playTone(SPACE);
			refresh();
		} else if (direction == 0) {
			// Keeps the index within 0..length-1.
			if (spellingSuggestions != null && spellingSuggestionsIndex < spellingSuggestions.length - 1) {
				spellingSuggestionsIndex++;
				refresh();
			}
		} else if (direction == 1) {
			if (spellingSuggestions != null && spellingSuggestionsIndex > 0) {
				spellingSuggestionsIndex--;
				refresh();
			}
			refresh();
		}
	}

	protected void clearSpellingSuggestions() {
		spellingSuggestions = null;
		spellingSuggestionsIndex = -1;
	}

	protected void processInput() {
		if (numScreen) {
			clearSpellingSuggestions();
			// Repeating '9' in time alternates the last char through "90": the first press gives
			// '9' (index 0), the next '0', then '9' again.
			if (pressedKey == '9' && lastPressedKey == pressedKey && System.currentTimeMillis() - timeOfLastTouch < TOUCH_TIMEFRAME) {
				charIndex = (charIndex + 1) % 2;
				input.setCharAt(input.length() - 1, "90".charAt(charIndex));
			} else {
				charIndex = 0;
				input.append(pressedKey);
			}
		} else {
			// First press appends '.'; repeats within the window cycle through ",?!'-+()@" and
			// wrap back to '.'.
			if (pressedKey == '1') {
				clearSpellingSuggestions();
				if (lastPressedKey == pressedKey && System.currentTimeMillis() - timeOfLastTouch < TOUCH_TIMEFRAME) {
					charIndex = (charIndex + 1) % SPECIAL_CHARS.length();
					input.setCharAt(input.length() - 1, SPECIAL_CHARS.charAt(charIndex));
				} else {
					charIndex = 0;
					input.append(SPECIAL_CHARS.charAt(charIndex));
				}
				checkPunctuation();
			} else {
				String lang = secondLangScreen ? parent.secondLang : parent.firstLang;
				String[] abc = LANGUAGES_MAP.get(lang);
				// Subtracting 50 ('2') maps keys '2'..'9' to entries 0..7 of the language's key
				// table.
				String chars = abc[pressedKey - 50];

				String[] ext = null;
				// An optional "-ext" table adds extra letters to each key, upper-cased in the
				// screen locale.
				if (LANGUAGES_MAP.containsKey(lang + "-ext")) {
					ext = LANGUAGES_MAP.get(lang + "-ext");
					chars += ext[pressedKey - 50].toUpperCase(locale());
				}

				if (!caps)
					chars = chars.toLowerCase(locale());

				// When the last char occurs in the un-lowered bundle, the cycle stays upper case.
				// Example: with bundle "ABC" and caps on, '2' gives "A" and clears caps; a second
				// '2' would cycle "abc", but 'A' is found in "ABC", so it yields 'B'.
				if (lastPressedKey == pressedKey && System.currentTimeMillis() - timeOfLastTouch < TOUCH_TIMEFRAME) {
					charIndex = (charIndex + 1) % chars.length();
					String bundle = abc[pressedKey - 50];
					if (ext != null)
						bundle += ext[pressedKey - 50].toUpperCase(locale());
					if (isCapital(input.charAt(input.length() - 1), bundle))
						chars = chars.toUpperCase(locale());
					input.setCharAt(input.length()-1 , chars.charAt(charIndex));
				} else {
					charIndex = 0;
					input.append(chars.charAt(charIndex));
					caps = false;
				}
				requestSpellingSuggestion();
			}
		}
		
		// Recorded on every branch so the next press can test for a repeat.
		lastPressedKey = pressedKey;
		timeOfLastTouch = System.currentTimeMillis();
	}

	/**
	 * Sends the current word to the parent's suggestion request, with 1 for the second language
	 * and 0 for the first. The walk stops at index 0 and includes the separator it stops on. So
	 * "hi wrd" sends " wrd" and "wrd" sends "wrd", and nothing is sent for fewer than two chars.
	 */
	protected void requestSpellingSuggestion() {
		int wIndex = input.length() - 1;
		while (wIndex > 0 && isLetter(input.charAt(wIndex)))
			wIndex--;
		if (wIndex >= 0 && input.length() > 1)
			parent.sdkAccessor.requestSpellingSuggestions(
				input.substring(wIndex), secondLangScreen ? 1 : 0);
	}

	protected boolean isLetter(char c) {
		// Digits count as letters; only the space and SPECIAL_CHARS separate words.
		return c != ' ' && SPECIAL_CHARS.indexOf(c) == -1;
	}

	protected void checkPunctuation() {
		if (input.length() > 0) {
			int lastChar = input.length()-1;
			// Caps turns on after '.', '!' or '?' and off after anything else; empty input leaves
			// caps unchanged.
			caps = END_PUNCTUATION.indexOf(input.charAt(lastChar)) > -1;
		}
	}

	/**
	 * Checks if char 'c' occurs in the 'abc' string.
	 */
	boolean isCapital(char c, String abc) {
		return (abc.indexOf(c) > -1);
	}

	protected	Locale	locale() {
		// On the digit screen the locale still follows secondLangScreen.
		return secondLangScreen ? LOCALES[1] : LOCALES[0];
	}
	
	abstract char	resolveKey(int x, int y);
	
	@Override
	abstract void	refresh();
	
	@Override
	public void pushResults(String[] suggestions) {
		// Selection starts at the last suggestion; null clears the list and sets the index to -1,
		// then the parent's onResume is called.
		spellingSuggestions = suggestions;
		spellingSuggestionsIndex = suggestions != null ? suggestions.length - 1 : -1;
		parent.onResume();
	}
	
	@Override
	public Locale	getFirstLocale() {
		return LOCALES[0];
	}
	
	@Override
	public Locale	getSecondLocale() {
		return LOCALES[1];
	}
}
