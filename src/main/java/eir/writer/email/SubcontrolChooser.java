/*
 * Draws and hit-tests a compact phone-style keypad. A full-width strip at the top acts as the dial
 * button and shows the current match or the typed input, and a three-by-four grid of keys sits
 * below it. resolveKey maps touch coordinates to a key character using the same boundaries that
 * refresh uses for grid lines and press highlights, so the two must change together. refresh
 * paints a new bitmap on each call and hands it to the parent controller.
 */
package eir.writer.email;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;

public class SubcontrolChooser extends AbstractChooser {
    
    /**
     * Column boundaries x1 and x2 and row boundaries y1 to y4, in bitmap pixels; y1 is the bottom
     * edge of the dial strip.
     */
    private int x1 = 42;
    private int x2 = 85;
    private int y1 = 28;
    private int y2 = 53;
    private int y3 = 78;
    private int y4 = 103;
    
    public SubcontrolChooser(Context context, Controller parent) {
        super(context, parent);
    }
    
    @Override
    char resolveKey(int x, int y) {
        // Boundaries are inclusive and checked column first, then row from the top. For example,
        // (60, 90): 60 is above 42 and at most 85, so the middle column; 90 is above 78 and at
        // most 103, so the third row, giving '8'. Any y up to 28 is the dial button, whatever x
        // is.
        return x <= x1 ? (y <= y1 ? DIAL_BUTTON : (y <= y2 ? '1' : (y <= y3 ? '4' : (y <= y4 ? '7' : '-'))))
                     : (x <= x2 ? (y <= y1 ? DIAL_BUTTON : (y <= y2 ? '2' : (y <= y3 ? '5' : (y <= y4 ? '8' : '0'))))
                  : (y <= y1 ? DIAL_BUTTON : (y <= y2 ? '3' : (y <= y3 ? '6' : (y <= y4 ? '9' : '@')))));
    }
    
    @Override
    void refresh() {
        int w = getWidth();
        int h = getHeight();
        // A new bitmap is made at the control's current size on each call, so a size change shows
        // on the next refresh.
        background = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        background.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        canvas = new Canvas(background);
        canvas.drawColor(Color.GRAY);
        canvas.drawLines(new float[] {0, y1, w, y1, 0, y2, w, y2, 0, y3, w, y3, 0, y4, w, y4}, blackPaint);
        canvas.drawLines(new float[] {x1, y1, x1, h, x2, y1, x2, h}, blackPaint);
        // Dial strip colour: the pressed colour comes first, then black when nothing is typed,
        // otherwise the digits colour.
        if (dialButtonPressed) {
            canvas.drawRect(0, 0, w, y1, pressedButtonPaint);
        } else if (input == null || input.length() <= 0) {
            canvas.drawRect(0, 0, w, y1, blackPaint);
        } else {
            canvas.drawRect(0, 0, w, y1, digitsPaint);
        }
        switch (pressedKey) {
            case '1': canvas.drawRect(0, y1, x1, y2, pressedButtonPaint); break;
            case '2': canvas.drawRect(x1, y1, x2, y2, pressedButtonPaint); break;
            case '3': canvas.drawRect(x2, y1, w, y2, pressedButtonPaint); break;
            case '4': canvas.drawRect(0, y2, x1, y3, pressedButtonPaint); break;
            case '5': canvas.drawRect(x1, y2, x2, y3, pressedButtonPaint); break;
            case '6': canvas.drawRect(x2, y2, w, y3, pressedButtonPaint); break;
            case '7': canvas.drawRect(0, y3, x1, y4, pressedButtonPaint); break;
            case '8': canvas.drawRect(x1, y3, x2, y4, pressedButtonPaint); break;
            case '9': canvas.drawRect(x2, y3, w, y4, pressedButtonPaint); break;
            case '-': canvas.drawRect(0, y4, x1, h, pressedButtonPaint); break;
            case '0': canvas.drawRect(x1, y4, x2, h, pressedButtonPaint); break;
            case '@': canvas.drawRect(x2, y4, w, h, pressedButtonPaint); break;
        }
        ContactData currentMatch = currentMatch();
        if (currentMatch != null) {
            String firstLine = currentMatch.nameWithAddress();
            int start = currentMatch.spanStart;
            int end = currentMatch.spanEnd;
            // When the text up to the match end is wider than the control, leading characters are
            // dropped one at a time and start and end shift with them. This keeps the highlighted
            // match visible at the right edge.
            if (textPaint.measureText(firstLine.substring(0, end)) > w) {
                while (textPaint.measureText(firstLine.substring(0, end)) > w) {
                    firstLine = firstLine.substring(1);
                    --start;
                    --end;
                }
            }
            // The whole line is drawn first, then the matched span is drawn over it in
            // highlightText at the x offset where the span starts.
            canvas.drawText(firstLine, 0, 23, textPaint);
            float xStart = textPaint.measureText(firstLine.substring(0, start));
            canvas.drawText(firstLine, start, end, xStart, 23, highlightText);
        } else {
            String firstLine = input.length() == 0 ? "" : input.toString() + " <no matches found>";
            // Text that is too wide is shrunk one point at a time until it fits. The paint's
            // original size is then restored so later draws are unaffected.
            if (digitsText.measureText(firstLine) > w) {
                float originalSize = digitsText.getTextSize();
                float newSize = originalSize;
                while (digitsText.measureText(firstLine) > w) {
                    newSize -= 1;
                    digitsText.setTextSize(newSize);
                }
                canvas.drawText(firstLine, 0, 25, digitsText);
                digitsText.setTextSize(originalSize);
            } else {
                canvas.drawText(firstLine, 0, 25, digitsText);
            }
        }
        // The first screen uses the "ASCII" labels. The letter size depends on the code: 12 for
        // RU, UA, BE and MK; 18 for EL, HE or a null code; 15 for any other code.
        String currentLangCode = secondLangScreen ? parent.secondLang : "ASCII"; 
        if ("RU".equals(currentLangCode) || "UA".equals(currentLangCode)
                              || "BE".equals(currentLangCode) || "MK".equals(currentLangCode)) {
            abcPaint.setTextSize(12);
        } else if (currentLangCode == null || "EL".equals(currentLangCode) || "HE".equals(currentLangCode)) {
            abcPaint.setTextSize(18);
        } else {
            abcPaint.setTextSize(15);
        }
        // Entries 0 to 7 label keys 2 to 9 in reading order. Each label starts 21 px right of its
        // column edge and 4 px above its row's lower line.
        String[] symLine = LANGUAGES_MAP.get(currentLangCode);
        canvas.drawText("1", 21, y2 - 4, numPaint);
        canvas.drawText(symLine[0], x1 + 21, y2 - 4, abcPaint);
        canvas.drawText(symLine[1], x2 + 21, y2 - 4, abcPaint);
        canvas.drawText(symLine[2], 21, y3 - 4, abcPaint);
        canvas.drawText(symLine[3], x1 + 21, y3 - 4, abcPaint);
        canvas.drawText(symLine[4], x2 + 21, y3 - 4, abcPaint);
        canvas.drawText(symLine[5], 21, y4 - 4, abcPaint);
        canvas.drawText(symLine[6], x1 + 21, y4 - 4, abcPaint);
        canvas.drawText(symLine[7], x2 + 21, y4 - 4, abcPaint);
        canvas.drawText("-", 21, h - 4, numPaint);
        canvas.drawText("0.+", x1 + 21, h - 4, numPaint);
        canvas.drawText("@", x2 + 21, h - 4, numPaint);
        parent.show(background);
    }
    
    @Override
    int getHeight() {
        // Height comes from SubcontrolWriter, so drawing and hit-testing match the size it
        // reports.
        return SubcontrolWriter.getSupportedControlHeight(context);
    }
    
    @Override
    int getWidth() {
		return SubcontrolWriter.getSupportedControlWidth(context);
    }
    
}
