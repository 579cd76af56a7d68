/*
 * Shows the message templates on the watch control, either as a list of four 32-pixel rows or as a
 * detail page for one template, and rebuilds a full bitmap for parent.show on each change.
 * entryIndex is shared by both views: in the list it is the top visible row, and in detail it is
 * the template shown. Tapping a row's left 40 px selects the template, and tapping the rest opens
 * detail at that row. Swipes page by four in the list or step by one in detail. switching stops
 * the tap that opens detail from also pressing the detail button; it is set once detail opens and
 * cleared on action code 2.
 */
package eir.writer.email;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.sonyericsson.extras.liveware.extension.util.control.ControlTouchEvent;

public class SubcontrolTemplates extends AbstractTemplates {

    /**
     * Replaced on every refresh, so neither keeps content between frames.
     */
    private Bitmap background;
    private Canvas canvas;

    private TextPaint namePaint;
    private TextPaint phonePaint;
    private TextPaint timePaint;
    private TextPaint nameDetailPaint;
    private TextPaint phoneDetailPaint;
    private TextPaint logPaint;
    private TextPaint loadingPaint;
    private Paint linePaint;
    /**
     * buttonPaint fills the select zone or the action button, dialArea is the translucent left
     * 40-px select strip, and pressedButtonPaint marks the touched row or button.
     */
    private Paint buttonPaint;
    private Paint dialArea;
    private Paint pressedButtonPaint;
    private Paint scrollBarBackgroundPaint;
    private Paint scrollBarPaint;

    /**
     * Starts true, so a detail-button tap counts only after an action code 2 event has cleared it.
     */
    private boolean switching = true;
    /**
     * -1 means no touch. Since -1 is below every row's top, no row or button is highlighted.
     */
    private int touchY = -1, touchX = -1;


    /**
     * Builds every paint once. CENTER alignment makes the x passed to drawText the text's centre,
     * and logPaint's RIGHT alignment makes x=width end the header at the right edge.
     */
    public SubcontrolTemplates(Context context, Controller parent) {
        super(context, parent);

        namePaint = new TextPaint();
        namePaint.setTextSize(16);
        namePaint.setTypeface(Typeface.DEFAULT);
        namePaint.setColor(Color.WHITE);
        namePaint.setAntiAlias(true);

        phonePaint = new TextPaint();
        phonePaint.setTextSize(13);
        phonePaint.setTypeface(Typeface.DEFAULT);
        phonePaint.setColor(Color.LTGRAY);
        phonePaint.setAntiAlias(true);

        timePaint = new TextPaint();
        timePaint.setTextSize(13);
        timePaint.setTypeface(Typeface.DEFAULT);
        timePaint.setColor(Color.WHITE);
        timePaint.setAntiAlias(true);

        nameDetailPaint = new TextPaint();
        nameDetailPaint.setTextSize(20);
        nameDetailPaint.setTypeface(Typeface.DEFAULT_BOLD);
        nameDetailPaint.setColor(Color.WHITE);
        nameDetailPaint.setAntiAlias(true);

        phoneDetailPaint = new TextPaint();
        phoneDetailPaint.setTextSize(15);
        phoneDetailPaint.setTypeface(Typeface.DEFAULT);
        phoneDetailPaint.setColor(Color.BLACK);
        phoneDetailPaint.setTextAlign(Paint.Align.CENTER);
        phoneDetailPaint.setAntiAlias(true);

        logPaint = new TextPaint();
        logPaint.setTextSize(13);
        logPaint.setTypeface(Typeface.DEFAULT);
        logPaint.setColor(Color.YELLOW);
        logPaint.setTextAlign(Paint.Align.RIGHT);
        logPaint.setAntiAlias(true);

        loadingPaint = new TextPaint();
        loadingPaint.setTextSize(15);
        loadingPaint.setTypeface(Typeface.DEFAULT);
        loadingPaint.setColor(Color.LTGRAY);
        loadingPaint.setTextAlign(Paint.Align.CENTER);
        loadingPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(0xff666666);

        buttonPaint = new Paint();
        buttonPaint.setColor(0xff0066ff);

        dialArea = new Paint();
        dialArea.setColor(0x7777c1ff);

        pressedButtonPaint = new Paint();
        pressedButtonPaint.setColor(0xffffcc00);

        scrollBarBackgroundPaint = new Paint();
        scrollBarBackgroundPaint.setStrokeWidth(1);
        scrollBarBackgroundPaint.setColor(Color.YELLOW);

        scrollBarPaint = new Paint();
        scrollBarPaint.setStrokeWidth(2);
        scrollBarPaint.setColor(Color.YELLOW);
        scrollBarPaint.setAntiAlias(true);

    }

    @Override
    public void onTouch(ControlTouchEvent event) {
        super.onTouch(event);
        // Action code 0 records the point so refresh can highlight the touched row or button.
        if (event.getAction() == 0) {
            touchY = event.getY();
            touchX = event.getX();
            refresh();
        } else if (event.getAction() == 2) {
            // Action code 2 clears the highlight and re-enables the detail button.
            touchY = -1;
            touchX = -1;
            switching = false;
            refresh();
        } else if (event.getAction() == 1) {
            // The bottom 32 px is the button: an empty template cancels, and any other template is
            // passed to selectMessage.
            if (detailScreen) {
                if (!switching
                        && event.getY() >= getHeight() - 32) {
                    if (canPerformAction("SELECT TEMPLATE or CANCEL")) {
                        parent.playTone(27);
                        if (!TextUtils.isEmpty(messages[entryIndex])) {
                            selectMessage(messages[entryIndex]);
                        } else {
                            cancel();
                        }
                    }
                }
            } else {
                // Each 32-pixel row maps to one index from entryIndex; y / 32 picks the row, and a
                // row below the last template picks nothing.
                if (entryIndex + (event.getY() / 32) < messages.length
                        && !TextUtils.isEmpty(messages[entryIndex + (event.getY() / 32)])) {
                    // For example, with entryIndex 4 and y=70, 70/32 is 2, so template 6 is
                    // chosen. The left 40 px selects it at once.
                    if (event.getX() < 40) {
                        if (canPerformAction("SELECT TEMPLATE")) {
                            selectMessage(messages[entryIndex + (event.getY() / 32)]);
                        }
                    } else if (!switching) {
                        detailScreen = true;
                        touchY = -1;
                        touchX = -1;
                        // The tapped row becomes the shown template, and refresh runs before
                        // switching is raised.
                        entryIndex = entryIndex + event.getY() / 32;
                        refresh();
                        switching = true;
                    }
                }
            }
        }
    }

    @Override
    public void onSwipe(int direction) {
        super.onSwipe(direction);
        if ((direction == 3 && detailScreen)
                || (direction == 2 && !detailScreen)) {
            detailScreen = !detailScreen;
            parent.vibrate(100, 0, 1);
            refresh();
        } else if (detailScreen) {
            if (direction == 0) {
                if (entryIndex < messages.length - 1) {
                    entryIndex++;
                    parent.vibrate(100, 0, 1);
                    refresh();
                }
            } else if (direction == 1) {
                if (entryIndex > 0) {
                    entryIndex--;
                    parent.vibrate(100, 0, 1);
                    refresh();
                }
            }
        } else {
            if (direction == 0) {
                // With 10 templates, entryIndex 4 moves to 8 because 8 <= 9, and from 8 it stays
                // put because 12 > 9.
                if (entryIndex + 4 <= messages.length - 1) {
                    entryIndex += 4;
                    parent.vibrate(100, 0, 1);
                    refresh();
                }
            } else if (direction == 1) {
                // Paging back clamps at 0, so entryIndex 8 goes to 4 and entryIndex 3 goes to 0.
                if (entryIndex > 0) {
                    if (entryIndex > 4) {
                        entryIndex = entryIndex - 4;
                    } else {
                        entryIndex = 0;
                    }
                    parent.vibrate(100, 0, 1);
                    refresh();
                }
            }
        }
    }

    @Override
    void refresh() {
        int width = getWidth();
        int height = getHeight();
        background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        background.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        canvas = new Canvas(background);
        canvas.drawColor(Color.BLACK);
        if (!detailScreen) {
            // Rows beyond the last template are skipped. A touched row is tinted by buttonPaint
            // when x < 40 and by pressedButtonPaint otherwise.
            for (int i = 0; i < 4; i++) {
                if (entryIndex + i < messages.length) {
                    if ((touchY >= i * 32) && (touchY <= i * 32 + 31)) {
                        if (touchX < 40) {
                            canvas.drawRect(0, i * 32, width, i * 32 + 31,
                                    buttonPaint);
                        } else {
                            canvas.drawRect(0, i * 32, width, i * 32 + 31,
                                    pressedButtonPaint);
                        }
                    }
                    String message = messages[entryIndex + i];
                    // An empty template shows the no_message text and gets no select strip.
                    if (TextUtils.isEmpty(message)) {
                        canvas.drawText(context.getText(R.string.no_message) + "", 2,
                                i * 32 + 16, namePaint);
                    } else {
                        canvas.drawRect(0, i * 32 + 1, 40, i * 32 + 31,
                                dialArea);
                        canvas.drawText(message,
                                2, i * 32 + 16, namePaint);
                    }
                    // The separator runs to x=128, not to width.
                    canvas.drawLine(0, i * 32 + 32, 128, i * 32 + 32, linePaint);
                }
            }
            // scrollbar
            canvas.drawLine(width - 1, 0, width - 1, height,
                    scrollBarBackgroundPaint);
            // scrollerSize is the height split by whole pages of four. For example, height 128
            // with 10 templates gives 2 pages and a 64-px bar.
            int scrollableScreens = messages.length / 4;
            int scrollerSize = height / scrollableScreens;
            // When the last page is visible the bar sits at the bottom. Otherwise its top is
            // ((entryIndex+3)/4)*scrollerSize, so entryIndex 0 gives 0 and entryIndex 4 gives
            // 7/4=1, which is 64 px.
            if (entryIndex + 4 >= messages.length) {
                canvas.drawLine(width - scrollBarPaint.getStrokeWidth(), height
                                - scrollerSize, width - scrollBarPaint.getStrokeWidth(),
                        height, scrollBarPaint);
            } else {
                int topPos = ((entryIndex + 3) / 4) * scrollerSize;
                canvas.drawLine(width - scrollBarPaint.getStrokeWidth(),
                        topPos, width - scrollBarPaint.getStrokeWidth(), topPos
                                + scrollerSize, scrollBarPaint);
            }
        } else {
            // Keeps entryIndex on the last template so the lookups below stay in range.
            if (entryIndex >= messages.length)  {
                entryIndex = messages.length - 1;
            }
            // The right-aligned header shows the 1-based position, such as "3/10".
            canvas.drawText(context.getText(R.string.templates_num) + " "+
                            (entryIndex + 1) + "/" + messages.length,
                    width, 16, logPaint);
            // Placeholders are replaced before display, and the button state below depends on the
            // replaced text.
            String text = parent.replaceTemplates(messages[entryIndex]);

            // The text panel is height-56 tall and drawn at y=20. That leaves 20 px for the header
            // and 36 px below, where the 32-px button sits.
            Bitmap textBitmap = Bitmap.createBitmap(width, height - 56,
                    Bitmap.Config.ARGB_8888);
            textBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
            Canvas textCanvas = new Canvas(textBitmap);
            textCanvas.drawColor(Color.DKGRAY);

            // The TextView is laid out by hand and drawn straight into the panel canvas without
            // being placed in any view tree.
            TextView textView = new TextView(context);
            textView.setTextSize(10);
            textView.setTextColor(Color.WHITE);

            textView.layout(0, 0, width, height - 56);
            textView.setText(text);
            textView.draw(textCanvas);

            canvas.drawBitmap(textBitmap, 0, 20, null);
            // A touch in the bottom 32 px draws the button pressed. The label is send_sms when a
            // recipient exists and choose_template otherwise.
            if (!TextUtils.isEmpty(text) && touchY >= height - 32) {
                canvas.drawRect(0, height - 32, width, height,
                        pressedButtonPaint);
                CharSequence actionString;
                if (parent.hasRecepient()) {
                    actionString = context.getText(R.string.send_sms);
                } else {
                    actionString = context.getText(R.string.choose_template);
                }
                canvas.drawText(actionString.toString(),
                        width / 2, height - 10, phoneDetailPaint);
            } else {
                if (!TextUtils.isEmpty(text)) {
                    canvas.drawRect(0, height - 32, width, height,
                            buttonPaint);
                    CharSequence actionString;
                    if (parent.hasRecepient()) {
                        actionString = context.getText(R.string.send_sms);
                    } else {
                        actionString = context.getText(R.string.choose_template);
                    }
                    canvas.drawText(actionString.toString(),
                            width / 2, height - 10, phoneDetailPaint);
                } else {
                    // An empty template gets a cancel button filled with phonePaint's light grey.
                    canvas.drawRect(0, height - 32, width, height,
                            phonePaint);
                    canvas.drawText(context.getText(android.R.string.cancel)
                                    + "", width / 2, height - 10,
                            phoneDetailPaint);
                }
            }
        }

        // The frame is passed to the parent for display.
        parent.show(background);
    }

    @Override
    int getHeight() {
        return SubcontrolWriter.getSupportedControlHeight(context);
    }

    @Override
    int getWidth() {
        return SubcontrolWriter.getSupportedControlWidth(context);
    }
}
