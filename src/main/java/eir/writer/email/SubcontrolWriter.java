/*
 * Draws a phone-style keypad for composing text on the smaller watch screen and maps touches back
 * to its keys. The screen is a top strip above a three-by-three grid; the strip holds the typed
 * text, a caps dot, a keyboard label and an optional spelling suggestion. The edge fields fix that
 * geometry for both refresh, which paints it, and resolveKey, which decodes a touch. Both methods
 * read the inherited input, pressedKey, caps, screen flags and suggestion state, and refresh hands
 * each finished bitmap to the parent Controller's show.
 */
package eir.writer.email;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.TextView;

public class SubcontrolWriter extends AbstractWriter implements SpellingSuggestionsReceiver {

    /**
     * Pixel edges of the grid: columns split at x 42 and 85 and rows at y 38, 68 and 98, so the
     * top strip runs from y 0 to 38 and the last row runs down to height. refresh and resolveKey
     * both read these, so a change here moves the drawing and the hit-testing together.
     */
    private int column1Edge = 42;
    private int column2Edge = 85;
    private int row1Edge = 38;
    private int row2Edge = 68;
    private int row3Edge = 98;
    /**
     * capsX is the width of the caps zone and the keyboard-switch zone at each end of the top
     * strip; spellY is the height of the suggestion zone at the top of the strip.
     */
    private int capsX = 25;
    private int spellY = 12;

    public SubcontrolWriter(Context context, Controller controller) {
        super(context, controller);
        // Renders the template hint once, at full width and strip height; the TextView is never
        // attached, so it is laid out by hand before drawing.
        useTemplatesText = Bitmap.createBitmap(width, row1Edge, Config.ARGB_8888);
        useTemplatesText.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        Canvas textCanvas = new Canvas(useTemplatesText);
        TextView textView = new TextView(context);
        textView.setTextSize(9);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        textView.setGravity(Gravity.CENTER);
        textView.layout(0, 0, width, row1Edge);
        textView.setText(R.string.use_template);
        textView.draw(textCanvas);
    }

    @Override
    void refresh() {
        background = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        background.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        canvas = new Canvas(background);
        canvas.drawColor(Color.GRAY);
        canvas.drawLines(new float[] { 0, row1Edge, width, row1Edge, 0, row2Edge, width, row2Edge,
                0, row3Edge, width, row3Edge }, blackPaint);
        canvas.drawLines(new float[] { column1Edge, row1Edge, column1Edge, height, column2Edge,
                row1Edge, column2Edge, height }, blackPaint);
        // The strip is highlighted while send is held. Otherwise it uses the digits colour when
        // there is input, and black when there is none. The hint appears in both states whenever
        // input is empty.
        if (sendButtonPressed) {
            canvas.drawRect(0, 0, width, row1Edge, pressedButtonPaint);
            if (input == null || input.length() == 0) {
                canvas.drawBitmap(useTemplatesText, 0, 0, null);
            }

        } else {
            if (input != null && input.length() > 0) {
                canvas.drawRect(0, 0, width, row1Edge, digitsPaint);
            } else {
                canvas.drawRect(0, 0, width, row1Edge, blackPaint);
                canvas.drawBitmap(useTemplatesText, 0, 0, null);
            }
        }

        // Highlights the cell of the held key; any other value, such as a button code, highlights
        // nothing.
        switch (pressedKey) {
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
            canvas.drawRect(0, row3Edge, column1Edge, height, pressedButtonPaint);
            break;
        case '8':
            canvas.drawRect(column1Edge, row3Edge, column2Edge, height, pressedButtonPaint);
            break;
        case '9':
            canvas.drawRect(column2Edge, row3Edge, width, height, pressedButtonPaint);
            break;
        default:
            break;
        }

        // Wrap the input over up to three lines, shrinking the font for longer text
        String text = input.toString();
        if (digitsText.measureText(text) <= width) {
            canvas.drawText(text, 0, 25, digitsText);
        } else if (digitsText.measureText(text) <= width * 2) {
            // The measuring loop appends characters until the prefix is wider than width, so the
            // last character appended is the one that overflows. The line drops that character and
            // the next line starts from it, which the i-- steps keep. For example, with 10 px
            // characters and width 100, the loop stops at i 11, line one is the first 10
            // characters, and line two starts at index 10.
            int i = 0;
            final int textSize = text.length();
            StringBuilder measureBuffer = new StringBuilder();
            while (i < textSize && digitsText.measureText(measureBuffer.toString()) <= width) {
                measureBuffer.append(text.charAt(i));
                i++;
            }
            canvas.drawText(measureBuffer.toString().substring(0, i - 1), 0, 19, digitsText);
            canvas.drawText(text.substring(i - 1), 0, 38, digitsText);
        } else {
            // Longer text drops to size 13 for up to three widths and to size 10 beyond that. The
            // old size is restored at the end of this branch, so the next refresh starts from the
            // original size.
            float oldTextSize = digitsText.getTextSize();
            digitsText.setTextSize(13f);
            if (digitsText.measureText(text) <= width * 3) {
                int i = 0;
                final int textSize = text.length();
                StringBuilder measureBuffer = new StringBuilder();
                while (i < textSize && digitsText.measureText(measureBuffer.toString()) <= width) {
                    measureBuffer.append(text.charAt(i));
                    i++;
                }
                canvas.drawText(measureBuffer.toString().substring(0, i - 1), 0, 13, digitsText);
                i--;
                measureBuffer = new StringBuilder();
                while (i < textSize && digitsText.measureText(measureBuffer.toString()) <= width) {
                    measureBuffer.append(text.charAt(i));
                    i++;
                }
                // Line two is whole when it fits; otherwise its overflow character starts line
                // three.
                if (digitsText.measureText(measureBuffer.toString()) <= width) {
                    canvas.drawText(measureBuffer.toString(), 0, 26, digitsText);
                } else {
                    canvas.drawText(measureBuffer.toString()
                            .substring(0, measureBuffer.length() - 1), 0, 26, digitsText);
                    canvas.drawText(text.substring(i - 1), 0, 39, digitsText);
                }
            } else {
                // At size 10 the lines go on baselines 9, 19, 29 and, when there is overflow, 39;
                // that last line takes all the remaining text.
                digitsText.setTextSize(10f);
                int i = 0;
                final int textSize = text.length();
                StringBuilder measureBuffer = new StringBuilder();
                while (i < textSize && digitsText.measureText(measureBuffer.toString()) <= width) {
                    measureBuffer.append(text.charAt(i));
                    i++;
                }
                canvas.drawText(measureBuffer.toString().substring(0, i - 1), 0, 9, digitsText);
                i--;
                measureBuffer = new StringBuilder();
                while (i < textSize && digitsText.measureText(measureBuffer.toString()) <= width) {
                    measureBuffer.append(text.charAt(i));
                    i++;
                }
                // Each line cuts its one overflow character, which starts the next line.
                canvas.drawText(measureBuffer.toString().substring(0, measureBuffer.length() - 1),
                        0, 19, digitsText);
                i--;
                measureBuffer = new StringBuilder();
                while (i < textSize && digitsText.measureText(measureBuffer.toString()) <= width) {
                    measureBuffer.append(text.charAt(i));
                    i++;
                }
                if (digitsText.measureText(measureBuffer.toString()) <= width) {
                    canvas.drawText(measureBuffer.toString(), 0, 29, digitsText);
                } else {
                    canvas.drawText(measureBuffer.toString()
                            .substring(0, measureBuffer.length() - 1), 0, 29, digitsText);
                    canvas.drawText(text.substring(i - 1), 0, 39, digitsText);
                }
            }
            digitsText.setTextSize(oldTextSize);
        }

        // Shows the current suggestion only when the index is inside the array; its baseline of 12
        // lies in the spellY zone that accepts it in resolveKey.
        if (spellingSuggestions != null && spellingSuggestions.length > spellingSuggestionsIndex
                && spellingSuggestionsIndex >= 0) {
            canvas.drawText(spellingSuggestions[spellingSuggestionsIndex], width / 2, 12,
                    suggestionsText);
        }

        // The caps dot at the top-left sits inside the capsX zone that toggles it.
        canvas.drawCircle(6, 6, 3, caps ? capsOnPaint : capsOffPaint);

        String keyboardLabel;
        if (numScreen) {
            keyboardLabel = "1";
        } else if (secondLangScreen) {
            keyboardLabel = "Б";
        } else {
            keyboardLabel = "A";
        }
        // The label names the active keyboard: 1 for numbers, the Cyrillic letter for the
        // second-language screen, and A otherwise. It sits inside the keyboard-switch zone at the
        // right.
        canvas.drawText(keyboardLabel, width - 12, 12, activeKeyboardText);

        // Key labels go at the column start plus hf (21 for the first column) and 7 px above the
        // row's bottom edge; for example, key 5 is drawn at x 63, y 91.
        int hf = 21;
        int vf = -7;
        if (!numScreen) {
            String lang;
            if (secondLangScreen) {
                lang = parent.secondLang;
            } else {
                lang = parent.firstLang;
            }
            String[] abc = LANGUAGES_MAP.get(lang);
            // The text size depends on the language code, and a null language gets size 18.
            if ("RU".equals(lang) || "UA".equals(lang) || "BE".equals(lang) || "MK".equals(lang)) {
                abcPaint.setTextSize(12);
            } else if (lang == null || "EL".equals(lang) || "HE".equals(lang)) {
                abcPaint.setTextSize(18);
            } else {
                abcPaint.setTextSize(15);
            }

            // Only the first eight letter groups are used, on keys 2 to 9; key 1 always shows
            // punctuation.
            String[] vals = new String[abc.length];
            for (int i = 0; i <= 7; i++) {
                vals[i] = caps ? abc[i] : abc[i].toLowerCase(locale());
            }

            canvas.drawText(".,?!", 21, row2Edge + vf, abcPaint);
            canvas.drawText(vals[0], column1Edge + hf, row2Edge + vf, abcPaint);
            canvas.drawText(vals[1], column2Edge + hf, row2Edge + vf, abcPaint);
            canvas.drawText(vals[2], 21, row3Edge + vf, abcPaint);
            canvas.drawText(vals[3], column1Edge + hf, row3Edge + vf, abcPaint);
            canvas.drawText(vals[4], column2Edge + hf, row3Edge + vf, abcPaint);
            canvas.drawText(vals[5], 21, height + vf, abcPaint);
            canvas.drawText(vals[6], column1Edge + hf, height + vf, abcPaint);
            canvas.drawText(vals[7], column2Edge + hf, height + vf, abcPaint);
        } else {
            // The number screen shows the digits, with 9 and 0 sharing the last key.
            canvas.drawText("1", 21, row2Edge + vf, numPaint);
            canvas.drawText("2", column1Edge + hf, row2Edge + vf, numPaint);
            canvas.drawText("3", column2Edge + hf, row2Edge + vf, numPaint);
            canvas.drawText("4", 21, row3Edge + vf, numPaint);
            canvas.drawText("5", column1Edge + hf, row3Edge + vf, numPaint);
            canvas.drawText("6", column2Edge + hf, row3Edge + vf, numPaint);
            canvas.drawText("7", 21, height + vf, numPaint);
            canvas.drawText("8", column1Edge + hf, height + vf, numPaint);
            canvas.drawText("9/0", column2Edge + hf, height + vf, numPaint);
        }

        parent.show(background);
    }

    @Override
    char resolveKey(int x, int y) {
        char result;
        if (y <= row1Edge) {
            if (x <= capsX) {
                result = CAPS_BUTTON;
            } else if (x > width - capsX) {
                result = KEYBOARDS_BUTTON;
            } else if (spellingSuggestionsIndex >= 0 && y < spellY) {
                result = ACCEPT_SPELLING_SUGGESTION;
            } else {
                result = SEND_BUTTON;
            }
        } else if (y <= row2Edge) {
            if (x <= column1Edge) {
                result = '1';
            } else if (x <= column2Edge) {
                result = '2';
            } else {
                result = '3';
            }
        } else if (y <= row3Edge) {
            if (x <= column1Edge) {
                result = '4';
            } else if (x <= column2Edge) {
                result = '5';
            } else {
                result = '6';
            }
        } else {
            if (x <= column1Edge) {
                result = '7';
            } else if (x <= column2Edge) {
                result = '8';
            } else {
                result = '9';
            }
        }
        return result;
    }

    /**
     * Static, so other controls such as SubcontrolWarning can size themselves without an instance.
     */
    public static int getSupportedControlWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_width);
    }

    public static int getSupportedControlHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.smart_watch_control_height);
    }

    /**
     * The instance getters read the same dimension resources again on every call.
     */
    @Override
    int getHeight() {
        return getSupportedControlHeight(context);
    }

    @Override
    int getWidth() {
        return getSupportedControlWidth(context);
    }

}
