/*
 * Draws a phone-style keypad on the watch control screen and turns touches into typed characters,
 * searching for a match after each key and showing it in the top strip. onTouch maps the touch
 * point through resolveKey, appends the key to the inherited input and calls refresh twice, so the
 * key is drawn pressed and then released. refresh rebuilds the whole bitmap each time and hands it
 * to parent.show. A tap on the strip with a current match calls select once, and the selecting
 * flag blocks repeats. The menu offers send only when input is non-empty, plus cancel; cancel and
 * back both end the chooser through parent.cancelChooser.
 */
package eir.writer.email;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

import java.util.ArrayList;

/**
 * Keypad chooser for the second watch's control screen: a full-width input strip above a
 * 3-column, 4-row grid of keys, with the match for the typed digits drawn in the strip.
 */
public class SubcontrolChooser2 extends AbstractChooser {

    /**
     * Menu ids are stored under "menuItemId" in showMenu and compared again in onMenuItemSelected,
     * so the two places must agree.
     */
    private static final int MENU_ITEM_SEND = 0;
    private static final int MENU_ITEM_CANCEL = 1;

    /**
     * Pixel y boundaries shared by hit testing and drawing, so the grid and the touch zones stay
     * aligned. y up to 36 is the input strip, each later edge closes a key row, and anything below
     * 141 is the bottom row.
     */
    private int row1Edge = 36;
    private int row2Edge = 71;
    private int row3Edge = 106;
    private int row4Edge = 141;
    /**
     * x up to 73 is the left column, up to 147 the middle one, and anything wider the right
     * column.
     */
    private int column1Edge = 73;
    private int column2Edge = 147;

    /**
     * Sets the sizes of the inherited paints. abcPaint is set again on every refresh according to
     * the language, so its 18 here only holds until the first draw.
     */
    public SubcontrolChooser2(Context context, Controller parent) {
        super(context, parent);
        numPaint.setTextSize(23);
        digitsText.setTextSize(26);
        abcPaint.setTextSize(18);
        textPaint.setTextSize(21);
        highlightText.setTextSize(21);
    }

    @Override
    public void onTouch(ControlTouchEvent event) {
        int x = event.getX();
        int y = event.getY();
        char key = resolveKey(x, y);
        // Action code 0 is ignored, and code 1 can only select.
        if (event.getAction() == 0) {
            // nop
        } else if (event.getAction() == 1) {
            // Selecting needs a strip tap, typed input, no selection already under way and a match
            // found by search. selecting becomes true only when canPerformAction allows the
            // select.
            if (key == DIAL_BUTTON && input.length() > 0 && !selecting
                    && currentMatch() != null) {
                if (canPerformAction("SELECT")) {
                    select();
                    selecting = true;
                }
            }
        } else if (event.getAction() == 2) {
            // On action code 2 a strip tap only raises the highlight flag, and every other key,
            // including '-', '0' and '@', is appended to the input.
            if (key == DIAL_BUTTON) {
                dialButtonPressed = true;
            } else {
                pressedKey = key;
                input.append(key);
            }
            // The first refresh shows the pressed state. The flags are then cleared, the search
            // runs, and the second refresh shows the released keypad with the new match.
            playTone(key);
            refresh();
            if (key == DIAL_BUTTON) {
                dialButtonPressed = false;
            } else {
                pressedKey = NO_KEY_PRESSED;
            }
            if (input != null && input.length() > 0)
                search();
            refresh();
        } else {
            // Any other action code replaces digitsPaint with a new green paint, which refresh
            // uses to fill the strip while input is non-empty.
            digitsPaint = new TextPaint();
            digitsPaint.setColor(Color.GREEN);
        }
    }

    @Override
    char resolveKey(int x, int y) {
        char key;
        if (x <= column1Edge) {
            if (y <= row1Edge)
                key = DIAL_BUTTON;
            else if (y <= row2Edge)
                key = '1';
            else if (y <= row3Edge)
                key = '4';
            else if (y <= row4Edge)
                key = '7';
            else
                key = '-';
        } else if (x <= column2Edge) {
            if (y <= row1Edge)
                key = DIAL_BUTTON;
            else if (y <= row2Edge)
                key = '2';
            else if (y <= row3Edge)
                key = '5';
            else if (y <= row4Edge)
                key = '8';
            else
                key = '0';
        } else {
            if (y <= row1Edge)
                key = DIAL_BUTTON;
            else if (y <= row2Edge)
                key = '3';
            else if (y <= row3Edge)
                key = '6';
            else if (y <= row4Edge)
                key = '9';
            else
                key = '@';
        }
        return key;
    }

    @Override
    void refresh() {
        int width = getWidth();
        int height = getHeight();
        background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        background.setDensity(DisplayMetrics.DENSITY_DEFAULT);

        canvas = new Canvas(background);
        canvas.drawColor(Color.GRAY);

        // draw horizontal lines
        canvas.drawLines(new float[] {0, row1Edge, width, row1Edge, 0, row2Edge, width, row2Edge,
                0, row3Edge, width, row3Edge, 0, row4Edge, width, row4Edge
        }, blackPaint);

        // draw vertical lines
        canvas
                .drawLines(new float[] {column1Edge, row1Edge, column1Edge, height,
                        column2Edge, row1Edge, column2Edge, height}, blackPaint);

        // draw top input area
        if (dialButtonPressed) {
            // The strip shows the pressed colour during a strip tap, digitsPaint when something is
            // typed, and black otherwise.
            canvas.drawRect(0, 0, width, row1Edge, pressedButtonPaint);
        } else {
            if (input != null && input.length() > 0)
                canvas.drawRect(0, 0, width, row1Edge, digitsPaint);
            else
                canvas.drawRect(0, 0, width, row1Edge, blackPaint);
        }

        // draw pressed key
        switch (pressedKey) {
            // Each rectangle spans the cell between the shared edges. The bottom row ('-', '0',
            // '@') extends to the full height, and DIAL_BUTTON or NO_KEY_PRESSED fall to default
            // and draw nothing.
            case '1':
                canvas.drawRect(0, row1Edge, column1Edge, row2Edge, pressedButtonPaint);
                break;
            case '2':
                canvas.drawRect(column1Edge, row1Edge, column2Edge, row2Edge, pressedButtonPaint);
                break;
            case '3':
                canvas.drawRect(column2Edge, row1Edge, width, row2Edge, pressedButtonPaint);
                break;
            case '4':
                canvas.drawRect(0, row2Edge, column1Edge, row3Edge, pressedButtonPaint);
                break;
            case '5':
                canvas.drawRect(column1Edge, row2Edge, column2Edge, row3Edge, pressedButtonPaint);
                break;
            case '6':
                canvas.drawRect(column2Edge, row2Edge, width, row3Edge, pressedButtonPaint);
                break;
            case '7':
                canvas.drawRect(0, row3Edge, column1Edge, row4Edge, pressedButtonPaint);
                break;
            case '8':
                canvas.drawRect(column1Edge, row3Edge, column2Edge, row4Edge, pressedButtonPaint);
                break;
            case '9':
                canvas.drawRect(column2Edge, row3Edge, width, row4Edge, pressedButtonPaint);
                break;
            case '0':
                canvas.drawRect(column1Edge, row4Edge, column2Edge, height, pressedButtonPaint);
                break;
            case '-':
                canvas.drawRect(0, row4Edge, column1Edge, height, pressedButtonPaint);
                break;
            case '@':
                canvas.drawRect(column2Edge, row4Edge, width, height, pressedButtonPaint);
                break;
            default:
        }

        // Labels sit 35 px right of the cell's left edge, with the baseline 10 px above the cell's
        // lower edge.
        int dx = 35, dy = -10;

        // draw the current match, or the input if nothing matches
        ContactData detailedPerson = currentMatch();
        // The match is drawn whole in textPaint, then its span is drawn again in highlightText at
        // the x given by the width of the text before the span.
        if (detailedPerson != null) {
            String displayName = detailedPerson
                    .nameWithAddress();
            int start = detailedPerson.spanStart;
            int end = detailedPerson.spanEnd;

            // Drops characters from the front until the text up to the highlighted span fits, so
            // the highlight stays visible; start and end move with it to keep pointing at the same
            // characters.
            if (textPaint.measureText(displayName.substring(0, end)) > width) {
                while (textPaint.measureText(displayName.substring(0, end)) > width) {
                    displayName = displayName.substring(1);
                    start--;
                    end--;
                }
            }
            // Baseline 23 keeps the text inside the 36-pixel strip. With start 0 the highlight
            // begins at x=0.
            canvas.drawText(displayName, 0, 23, textPaint);
            float left = textPaint
                    .measureText(displayName.substring(0, start));
            canvas.drawText(displayName, start, end, left, 23, highlightText);
        } else {
            String query;
            // With nothing typed the query is empty and nothing visible is drawn.
            if (input.length() == 0)
                query = "";
            else
                query = input.toString() + " <no matches found>";
            // Shrinks the font 1 px at a time, from 26 to 25 to 24 and so on, until the query fits
            // the width. It then restores the old size so the next refresh starts again at full
            // size.
            if (digitsText.measureText(query) > width) {
                float oldSize = digitsText.getTextSize();
                float size = oldSize;
                while (digitsText.measureText(query) > width) {
                    size--;
                    digitsText.setTextSize(size);
                }
                canvas.drawText(query, 0, 25, digitsText);
                digitsText.setTextSize(oldSize);
            } else {
                canvas.drawText(query, 0, 25, digitsText);
            }
        }

        // The letter set is "ASCII" unless the second-language screen is on. RU, UA, BE and MK use
        // size 16; null, EL and HE use 21; every other language uses 18.
        String currentLang = "ASCII";
        if (secondLangScreen)
            currentLang = parent.secondLang;
        if (!"RU".equals(currentLang) && !"UA".equals(currentLang) &&
                !"BE".equals(currentLang) && !"MK".equals(currentLang)) {
            if (currentLang == null || "EL".equals(currentLang)
                    || "HE".equals(currentLang)) {
                abcPaint.setTextSize(21);
            } else {
                abcPaint.setTextSize(18);
            }
        } else {
            abcPaint.setTextSize(16);
        }
        // The letter array must hold at least eight entries, for keys 2 to 9. Key 1 and the bottom
        // row use fixed labels in numPaint, and the left column sits at x=35, which is 0 plus dx.
        String[] letters = LANGUAGES_MAP.get(currentLang);
        canvas.drawText("1",  35, row2Edge + dy, numPaint);
        canvas.drawText(letters[0], column1Edge + dx, row2Edge + dy, abcPaint);
        canvas.drawText(letters[1], column2Edge + dx, row2Edge + dy, abcPaint);
        canvas.drawText(letters[2], 35, row3Edge + dy, abcPaint);
        canvas.drawText(letters[3], column1Edge + dx, row3Edge + dy, abcPaint);
        canvas.drawText(letters[4], column2Edge + dx, row3Edge + dy, abcPaint);
        canvas.drawText(letters[5], 35, row4Edge + dy, abcPaint);
        canvas.drawText(letters[6], column1Edge + dx, row4Edge + dy, abcPaint);
        canvas.drawText(letters[7], column2Edge + dx, row4Edge + dy, abcPaint);
        canvas.drawText("-",  35, height + dy, numPaint);
        canvas.drawText("0.+",  column1Edge + dx, height + dy, numPaint);
        canvas.drawText("@",  column2Edge + dx, height + dy, numPaint);


        // The finished frame goes to the parent, which puts it on the watch.
        parent.show(background);
    }

    @Override
    int getHeight() {
        return SubcontrolWriter2.getSupportedControlHeight(context);
    }

    @Override
    int getWidth() {
        return SubcontrolWriter2.getSupportedControlWidth(context);
    }

    @Override
    public void showMenu() {
        super.showMenu();
        ArrayList<Bundle> menuBundle = new ArrayList<>();
        if (input.length() > 0) {
            Bundle send = new Bundle();
            send.putInt("menuItemId", MENU_ITEM_SEND);
            send.putString("menuItemText", context.getString(R.string.context_menu_send_sms2));
            menuBundle.add(send);
        }
        Bundle cancel = new Bundle();
        cancel.putInt("menuItemId", MENU_ITEM_CANCEL);
        cancel.putString("menuItemText", context.getString(android.R.string.cancel));
        menuBundle.add(cancel);
        parent.displayMenu(menuBundle.toArray(new Bundle[menuBundle.size()]));
    }

    @Override
    public void onMenuItemSelected(int menuItemId) {
        if (menuItemId == MENU_ITEM_SEND) {
            select();
        } else if (menuItemId == MENU_ITEM_CANCEL) {
            parent.cancelChooser();
        }
    }

    @Override
    public void onBack() {
        parent.cancelChooser();
    }
}
