/*
 * Draws and drives a touch keypad for composing text on a small control: a top strip shows the
 * typed text, a spelling suggestion, a caps dot and the active keyboard, above a three-by-three
 * grid of keys. onTouch maps each touch through resolveKey to a key and updates the input, caps,
 * screen and pressed-key state inherited from AbstractWriter. It then calls refresh, which redraws
 * the whole bitmap from that state and hands it to parent.show. Long presses and the context menu
 * pass the finished input, or a template request, to the parent.
 */
package eir.writer.email;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.ArrayList;

public class SubcontrolWriter2 extends AbstractWriter implements SpellingSuggestionsReceiver{

    /**
     * Column boundaries of the key grid in pixels; x1 and x2 split the width into three columns,
     * and the third runs from x2 to the right edge.
     */
    private int x1 = 73, x2 = 145;
    /**
     * Row boundaries: y1 is the bottom of the top strip, and the key rows span y1 to y2, y2 to y3,
     * and y3 to the full height.
     */
    private int y1 = 56, y2 = 96, y3 = 136;
    /**
     * capsX is the width of the caps and keyboard-switch zones at each end of the top strip;
     * spellY is the depth of the suggestion zone from the top.
     */
    private int capsX = 30, spellY = 15;
    
    /**
     * Menu item ids passed to parent.displayMenu and received back in onMenuItemSelected.
     */
    private static final int MENU_ITEM_TEMPLATES = 0;
    private static final int MENU_ITEM_CHOOSE = 1;
	
	@Override
	void refresh() {
		// A fresh bitmap is built on each call, so nothing from the previous frame survives and
		// every element is redrawn from the current state.
		background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 
		background.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		canvas = new Canvas(background);
		canvas.drawColor(Color.GRAY);
		canvas.drawLines(new float[]{
				0, y1, width, y1,
				0, y2, width, y2, 
				0, y3, width, y3,
			}, blackPaint);
		canvas.drawLines(new float[]{
				x1, y1, x1, height,
				x2, y1, x2, height,
			}, blackPaint);
		
		// The top strip takes the pressed colour while send is held, digitsPaint when there is
		// text, and black with the template hint when the input is empty.
		if (sendButtonPressed) {
			canvas.drawRect(0, 0, width, y1, pressedButtonPaint);
			if (input == null || input.length() == 0) {
				canvas.drawBitmap(useTemplatesText, 0, 0, null);
			}
		} else {
			if (input != null && input.length() > 0) {
		        canvas.drawRect(0, 0, width, y1, digitsPaint);
			} else {
				canvas.drawRect(0, 0, width, y1, blackPaint);
				canvas.drawBitmap(useTemplatesText, 0, 0, null);
			}
		}

        // Highlights the cell of the pressed key; any other value, such as NO_KEY_PRESSED, leaves
        // the grid unhighlighted.
        switch(pressedKey) {
	      case '1':
	          canvas.drawRect(0, y1, x1, y2, pressedButtonPaint);
	          break;
	      case '2':
	          canvas.drawRect(x1, y1, x2, y2, pressedButtonPaint);
	          break;
	      case '3':
	          canvas.drawRect(x2, y1, width, y2, pressedButtonPaint);
	          break;
	      case '4':
	          canvas.drawRect(0, y2, x1, y3, pressedButtonPaint);
	          break;
	      case '5':
	          canvas.drawRect(x1, y2, x2, y3, pressedButtonPaint);
	          break;
	      case '6':
	          canvas.drawRect(x2, y2, width, y3, pressedButtonPaint);
	          break;
	      case '7':
	          canvas.drawRect(0, y3, x1, height, pressedButtonPaint);
	          break;
	      case '8':
	          canvas.drawRect(x1, y3, x2, height, pressedButtonPaint);
	          break;
	      case '9':
	          canvas.drawRect(x2, y3, width, height, pressedButtonPaint);
	          break;
	      default:
	    }
		
		String text = input.toString();
		// Fits the text into the strip as one line at the current size, as two lines, or at 13 and
		// then 10 points as three or four lines.
		if (digitsText.measureText(text) <= width) {
			canvas.drawText(text, 0, 25, digitsText);
		} else if (digitsText.measureText(text) <= width*2) {
			// The loop tests the width before appending, so it stops one character past the fit:
			// if 10 characters fit and 11 do not, i ends at 11, the first line takes 10
			// characters, and the second starts at index 10.
			int i = 0, l = text.length();
			StringBuilder sb = new StringBuilder();
			while (i < l) {
				if (digitsText.measureText(sb.toString()) <= width) {
				    sb.append(text.charAt(i));
				    i++;
				} else {
				    break;
				}
			}
			canvas.drawText(sb.toString().substring(0, i-1), 0, 19, digitsText);
			canvas.drawText(text.substring(i-1), 0, 38, digitsText);
		}
		else {
			float oldTextSize = digitsText.getTextSize();
			digitsText.setTextSize(13f);
			// This width test uses the 13-point size just set, not the size held before.
			if (digitsText.measureText(text) <= width*3) {
				int i = 0, l = text.length();
				StringBuilder sb = new StringBuilder();
				while (i < l) {
					if (digitsText.measureText(sb.toString()) <= width) {
					    sb.append(text.charAt(i));
					    i++;
					} else {
					    break;
					}
				}
				canvas.drawText(sb.toString().substring(0, i-1), 0, 13, digitsText);
				// Steps back to the overflow character so that the next line begins with it.
				i--;
				sb = new StringBuilder();
				while (i < l) {
					if (digitsText.measureText(sb.toString()) <= width) {
					    sb.append(text.charAt(i));
					    i++;
					} else {
					    break;
					}
                }
				// The second line is whole when it fits; otherwise its overflow character starts
				// the third.
				if (digitsText.measureText(sb.toString()) <= width) {
					canvas.drawText(sb.toString(), 0, 26, digitsText);
				} else {
					canvas.drawText(sb.toString().substring(0, sb.length() - 1), 0, 26, digitsText);
				    canvas.drawText(text.substring(i-1), 0, 39, digitsText);
				}
			} else {
				digitsText.setTextSize(10f);
				int i = 0, l = text.length();
				StringBuilder sb = new StringBuilder();
				while (i < l) {
					if (digitsText.measureText(sb.toString()) <= width) {
					    sb.append(text.charAt(i));
					    i++;
					} else {
					    break;
					}
				}
				canvas.drawText(sb.toString().substring(0, i-1), 0, 9, digitsText);
				i--;
				sb = new StringBuilder();
				while (i < l) {
					if (digitsText.measureText(sb.toString()) <= width) {
					    sb.append(text.charAt(i));
					    i++;
					} else {
					    break;
					}
				}
				// The second line always drops its last character, which then starts the third
				// line after the following step back.
				canvas.drawText(sb.toString().substring(0, sb.length() - 1), 0, 19, digitsText);
				i--;
				sb = new StringBuilder();
				while (i < l) {
					if (digitsText.measureText(sb.toString()) <= width) {
					    sb.append(text.charAt(i));
					    i++;
					} else {
					    break;
					}
                }
				if (digitsText.measureText(sb.toString()) <= width) {
					canvas.drawText(sb.toString(), 0, 29, digitsText);
				} else {
					canvas.drawText(sb.toString().substring(0, sb.length() - 1), 0, 29, digitsText);
				    canvas.drawText(text.substring(i-1), 0, 39, digitsText);
				}
			}
			// Restores the earlier size so that the next frame's one- and two-line tests measure
			// at that size.
			digitsText.setTextSize(oldTextSize);
		}
		
		// The current suggestion is drawn only while the index points inside the array; a negative
		// index hides it.
		if (spellingSuggestions != null && spellingSuggestions.length > spellingSuggestionsIndex &&
				spellingSuggestionsIndex >= 0) {
			canvas.drawText(spellingSuggestions[spellingSuggestionsIndex], width / 2, 12, suggestionsText);
		}
		
		canvas.drawCircle(6, 6, 3, caps ? capsOnPaint : capsOffPaint);
		
		// The label at the top right names the active keyboard: digits, second language or first
		// language.
		String keyboardLabel;
		if (numScreen) {
			keyboardLabel = "1";
		} else {
			if (secondLangScreen) {
				keyboardLabel = "\u0411";
			} else {
				keyboardLabel = "A";
			}
		}
		canvas.drawText(keyboardLabel, width - 12, 12, activeKeyboardText);
		
	    // hf and vf offset each label from the left and bottom boundary of its cell.
	    int hf = 35, vf = -10;
				
		if (!numScreen) {
			String lang;
			if (secondLangScreen) {
				lang = parent.secondLang;
			} else {
				lang = parent.firstLang;
			}
			// The array for the active language supplies the letter groups; only its first eight
			// entries are drawn, on keys 2 to 9, while key 1 carries punctuation.
			String[] abc = LANGUAGES_MAP.get(lang);
			if ("RU".equals(lang) || "UA".equals(lang) || "BE".equals(lang) || "MK".equals(lang)) {
				abcPaint.setTextSize(16);
			} else if (lang == null || "EL".equals(lang) || "HE".equals(lang)) {
				abcPaint.setTextSize(21);
			} else {
				abcPaint.setTextSize(18);
			}
			
			// vals has the same length as abc, but only indices 0 to 7 are filled, so the array
			// needs at least eight entries.
			String[] vals = new String[abc.length];
			for (int i = 0; i <= 7; i++) {
				vals[i] = caps ? abc[i] : abc[i].toLowerCase(locale());
			}
        			
			canvas.drawText(".,?!", hf, y2 + vf, abcPaint);
			canvas.drawText(vals[0], x1 + hf, y2 + vf, abcPaint);
			canvas.drawText(vals[1], x2 + hf, y2 + vf, abcPaint);
			canvas.drawText(vals[2], hf, y3 + vf, abcPaint);
			canvas.drawText(vals[3], x1 + hf, y3 + vf, abcPaint);
			canvas.drawText(vals[4], x2 + hf, y3 + vf, abcPaint);
			canvas.drawText(vals[5], hf, height + vf, abcPaint);
			canvas.drawText(vals[6], x1 + hf, height + vf, abcPaint);
			canvas.drawText(vals[7], x2 + hf, height + vf, abcPaint);
		} else {
			canvas.drawText("1", hf, y2 + vf, numPaint);
			canvas.drawText("2", x1 + hf, y2 + vf, numPaint);
			canvas.drawText("3", x2 + hf, y2 + vf, numPaint);
			canvas.drawText("4", hf, y3 + vf, numPaint);
			canvas.drawText("5", x1 + hf, y3 + vf, numPaint);
			canvas.drawText("6", x2 + hf, y3 + vf, numPaint);
			canvas.drawText("7", hf, height + vf, numPaint);
			canvas.drawText("8", x1 + hf, height + vf, numPaint);
			canvas.drawText("9/0", x2 + hf, height + vf, numPaint);
		}
		
		// Hands the finished frame to the parent for display.
		parent.show(background);
	}
	
	/**
	 * Sets the paint sizes that refresh uses, and renders the template hint once into a bitmap the
	 * size of the top strip, which refresh draws whenever the input is empty.
	 */
	public SubcontrolWriter2(Context context, Controller parent) {
		super(context, parent);
		numPaint.setTextSize(23);
		digitsText.setTextSize(22);
		abcPaint.setTextSize(18);
		suggestionsText.setTextSize(16);
		textPaint.setTextSize(21);
		activeKeyboardText.setTextSize(15);

		useTemplatesText = Bitmap.createBitmap(width, y1, Bitmap.Config.ARGB_8888);
		useTemplatesText.setDensity(DisplayMetrics.DENSITY_DEFAULT);
		Canvas canvas = new Canvas(useTemplatesText);
		// An unattached TextView is laid out by hand to width by y1, so its centred italic text is
		// drawn straight onto the hint bitmap.
		TextView textView = new TextView(context);
	    textView.setTextSize(13);
	    textView.setTextColor(Color.WHITE);
	    textView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
	    textView.setGravity(Gravity.CENTER);
	    textView.layout(0, 0, width, y1);
	    textView.setText(R.string.use_template);
	    textView.draw(canvas);
	}
	
	/**
	 * Dispatches on the touch action: 1 and 2 act on the resolved key, any other non-zero action
	 * only replaces digitsPaint, and 0 does nothing.
	 */
	@Override
	public void onTouch(ControlTouchEvent event) {
		int x = event.getX();
		int y = event.getY();
		char key = resolveKey(x, y);
		// Action 1, a long press, sends or opens templates from the top strip, and rewrites the
		// last number-screen character for the 9/0, 1 and 2 keys.
		if (event.getAction() == 1) {
			if (key == SEND_BUTTON) {
				// With text, a long press on the strip hands the text to the parent as the
				// message; with none, it clears the pressed state and asks for a template. Both
				// paths go through canPerformAction.
				if (input.length() > 0) {
					if (canPerformAction("SET MESSAGE")) { 
						parent.setMessageContents(input.toString());
					}
				} else {
					if (canPerformAction("USE TEMPLATE")) {
						pressedKey = NO_KEY_PRESSED;
						sendButtonPressed = false;
						parent.useTemplate();
					}
				}
			} else if (numScreen && input.length() == 1 && key == '9') {
				// With a single character on the number screen, key 9 turns it into '+'; with more
				// characters, keys 1 and 2 turn the last one into ';' or ','. Example: "5551" with
				// key 1 becomes "555;".
				input.deleteCharAt(input.length() - 1);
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
			// Action 2 applies the key: accept the suggestion, set caps, switch keyboard, press
			// send, or pass an ordinary key to processInput.
			if (key == ACCEPT_SPELLING_SUGGESTION) {
			    // Replaces the trailing run of letters with the suggestion. Example: for "hi
			    // wrld", wIndex stops at the space at index 2, so characters 3 to 7 become the
			    // suggestion.
			    String sugg = spellingSuggestions[spellingSuggestionsIndex];
		        int wIndex = input.length() - 1;
		        while (wIndex >= 0 && isLetter(input.charAt(wIndex))) wIndex--;
		        input.replace(wIndex + 1, input.length(), sugg);
		        clearSpellingSuggestions();
			} else if (key == CAPS_BUTTON) {
				// Sets caps on rather than toggling it.
				caps = true;
			} else if (key == KEYBOARDS_BUTTON) {
				// Cycles from the first language to the second language if one is set, then to
				// numbers, then back to the first; secondLangScreen stays true while numbers show
				// and is reset on leaving them.
				if (numScreen) {
					numScreen = !numScreen;
					secondLangScreen = false;
				} else if (parent.secondLang == null) {
			        numScreen = !numScreen;
				} else {
					if (secondLangScreen) {
						numScreen = !numScreen;
					} else {
				        secondLangScreen = !secondLangScreen;
					}
				}
			} else if (key == SEND_BUTTON) {
				sendButtonPressed = true;
			} else {
				pressedKey = key;
			    processInput();
			}
			// The two refreshes flash the key: the first draws it highlighted, the second draws it
			// after the pressed state is cleared.
			playTone(key);
			refresh();
			if (key == SEND_BUTTON) {
				sendButtonPressed = false;
			} else {
			    pressedKey = NO_KEY_PRESSED;
			}
			refresh();
	    } else if (event.getAction() != 0) {
	    	// Swaps in a blue paint, which refresh uses to fill the top strip when text is
	    	// present.
	    	digitsPaint = new TextPaint();
	    	digitsPaint.setColor(Color.BLUE);
	    }
	}

	/**
	 * Maps a point to a key by its boundaries; the comparisons use <=, so a touch on a grid line
	 * belongs to the cell above or to the left. Example: (100, 100) has y past y2 = 96 but within
	 * y3 = 136, and x between x1 and x2, giving '5'. In the top strip the caps and keyboard zones
	 * come before the suggestion zone, which is live only while spellingSuggestionsIndex is not
	 * negative.
	 */
	@Override
	char resolveKey(int x, int y) {
        if (y <= y1) {
        	if (x <= capsX) {
        		return CAPS_BUTTON;
        	} else if (x > width - capsX) {
        		return KEYBOARDS_BUTTON;
    		} else if (spellingSuggestionsIndex >= 0 && y < spellY) {
    			return ACCEPT_SPELLING_SUGGESTION;
    		}
        	return SEND_BUTTON;
        }
        if (y <= y2) {
            if (x <= x1) {
                return '1';
            } else if (x <= x2) {
                return '2';
            } else {
                return '3';
            }
        } else if (y <= y3) {
            if (x <= x1) {
                return '4';
            } else if (x <= x2) {
                return '5';
            } else {
                return '6';
            }
        }
        if (x <= x1) {
            return '7';
        } else if (x <= x2) {
            return '8';
        } else {
            return '9';
        }
    }
	
	/**
	 * Reads the control width in pixels from a dimension resource; getWidth returns it for this
	 * writer.
	 */
	public static int getSupportedControlWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_width);
    }

    /**
     * Get supported control height.
     * @param context The context.
     * @return the height.
     */
    public static int getSupportedControlHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_2_control_height);
    }

	/**
	 * getHeight and getWidth read the dimension resources again on each call.
	 */
	@Override
	int getHeight() {
		return getSupportedControlHeight(context);
	}

	@Override
	int getWidth() {
		return getSupportedControlWidth(context);
	}

	/**
	 * Offers Choose only when there is text and Templates always, so the menu has one or two
	 * items.
	 */
	@Override
	public void showMenu() {
		super.showMenu();

		ArrayList<Bundle> menuBundle = new ArrayList<Bundle>();
		if (input.length() > 0) {
			Bundle chooseBundle = new Bundle();
			chooseBundle.putInt("menuItemId", MENU_ITEM_CHOOSE);
			chooseBundle.putString("menuItemText", context.getString(R.string.context_menu_choose));
			menuBundle.add(chooseBundle);
		}

		Bundle templatesBundle = new Bundle();
		templatesBundle.putInt("menuItemId", MENU_ITEM_TEMPLATES);
		templatesBundle.putString("menuItemText", context.getString(R.string.context_menu_templates));
		menuBundle.add(templatesBundle);

		parent.displayMenu(menuBundle.toArray(new Bundle[menuBundle.size()]));
	}

	/**
	 * Choose sends the current input as the message and Templates asks for a template; unlike a
	 * long press, neither passes through canPerformAction here.
	 */
	@Override
	public void onMenuItemSelected(int menuItemId) {
		if (menuItemId == MENU_ITEM_CHOOSE) {
			parent.setMessageContents(input.toString());
		} else if (menuItemId == MENU_ITEM_TEMPLATES) {
			parent.useTemplate();
		}
	}

}
