/*
 * Drives the keypad writers of both watches through the host and reads the text back from the
 * delegate's input. Keys are multi-tap, so repeated taps on one key step through its letters;
 * touches on the top bar switch keyboards or caps or go on, swipe 2 deletes the last character and
 * swipe 3 adds a space. The tests also check the second watch's host menu, that the wrapped
 * preview shows each character once, and that spelling suggestions fed through
 * Sdk14.onGetSuggestions can be accepted.
 */
package eir.writer.email;

import android.content.Intent;
import android.os.Bundle;
import android.view.textservice.SuggestionsInfo;

import com.sonyericsson.extras.liveware.extension.util.HostProtocol;
import com.sonyericsson.extras.liveware.extension.util.WatchHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing on the keypad of both watches, and spelling suggestions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WriterTest {
    /** Key centres of the first watch's grid, keys '1' to '9'. */
    private static final int[][] KEY1 = {{20, 53}, {63, 53}, {106, 53}, {20, 83}, {63, 83}, {106, 83},
            {20, 113}, {63, 113}, {106, 113}};
    /**
     * Key centres of the second watch's 220 by 176 grid, rows 40 pixels apart against the first
     * watch's 30.
     */
    private static final int[][] KEY2 = {{36, 76}, {109, 76}, {182, 76}, {36, 116}, {109, 116}, {182, 116},
            {36, 156}, {109, 156}, {182, 156}};

    /**
     * The first watch gets a press and then a release for each key.
     */
    private static void tap1(WatchHost host, int key) {
        host.tap(KEY1[key - 1][0], KEY1[key - 1][1]);
    }

    /**
     * The second watch's keys act on the release alone, so only action 2 is sent.
     */
    private static void tap2(WatchHost host, int key) {
        host.touch(2, KEY2[key - 1][0], KEY2[key - 1][1]);
    }

    /**
     * Throws ClassCastException once the delegate is no longer a writer, for example the chooser.
     */
    private static String input(Controller controller) {
        return ((AbstractWriter) controller.delegate()).input.toString();
    }

    @Test
    public void firstWatchWritesBothLanguagesDigitsPunctuationAndGoesOnToTheChooser() throws Exception {
        Watch w = new Watch(Watch.FIRST).pref("default.account", "me@gmail.com")
                .pref("first_language", "DE").pref("second_language", "RU");
        Controller c = w.startBehindLicence();
        tap1(w.host, 2);
        tap1(w.host, 2);
        assertEquals("\u0411", input(c));
        w.host.tap(115, 20); // keyboards: digits
        // On the digits keyboard key 9 steps on to 0, so two taps add a single "0".
        tap1(w.host, 9);
        tap1(w.host, 9);
        assertEquals("\u04110", input(c));
        w.host.tap(115, 20); // keyboards: first language
        tap1(w.host, 4);
        tap1(w.host, 4);
        // Caps makes the next letter capital: two taps on key 4 gave "h", and key 5 now gives "J".
        w.host.tap(10, 20); // caps
        tap1(w.host, 5);
        assertEquals("\u04110hJ", input(c));
        // One tap on key 1 gives ".".
        tap1(w.host, 1);
        for (int i = 0; i < 4; i++) {
            tap1(w.host, 2);
        }
        assertEquals("\u04110hJ.\u00c4", input(c));
        // Swipe 2 deletes the last letter and swipe 3 appends a space in its place.
        w.host.swipe(2);
        w.host.swipe(3);
        assertEquals("\u04110hJ. ", input(c));
        // The taps above make the extension send more than ten VIBRATE intents to the host.
        assertTrue(w.host.received(HostProtocol.VIBRATE).size() > 10);
        // With text written, the top touch leaves the writer for the chooser.
        w.host.touch(1, 63, 20);
        assertTrue(c.delegate() instanceof SubcontrolChooser);
    }

    @Test
    public void secondWatchWritesAndOffersTemplatesAndTheChooser() throws Exception {
        Watch w = new Watch(Watch.SECOND).pref("default.account", "me@gmail.com");
        Controller c = w.startBehindLicence();
        // With nothing written, a top touch opens the templates; key 7 goes back to the writer.
        w.host.touch(1, 109, 30);
        assertTrue(c.delegate() instanceof SubcontrolTemplates2);
        w.host.key(1, 7);
        assertTrue(c.delegate() instanceof SubcontrolWriter2);
        w.host.key(1, 8);
        // With empty input the menu has one item; after writing it has two, "Choose recipient" and
        // "Templates".
        assertEquals(1, menu(w).size());
        tap2(w.host, 2);
        tap2(w.host, 2);
        tap2(w.host, 3);
        // Two taps on key 2 give "B", capital at the start; key 3 adds "d" and key 1 adds ".",
        // giving "Bd.".
        tap2(w.host, 1);
        assertEquals("Bd.", input(c));
        w.host.swipe(2);
        w.host.swipe(3);
        assertEquals("Bd ", input(c));
        w.host.key(1, 8);
        List<Bundle> menu = menu(w);
        assertEquals("Choose recipient", menu.get(0).getString("menuItemText"));
        assertEquals("Templates", menu.get(1).getString("menuItemText"));
        w.host.menuItem(menu.get(0).getInt("menuItemId"));
        assertTrue(c.delegate() instanceof SubcontrolChooser2);
    }

    /**
     * The items of the latest SHOW_MENU the host got.
     */
    private static List<Bundle> menu(Watch w) {
        List<Intent> menus = w.host.received(HostProtocol.SHOW_MENU);
        return WatchHost.bundles(menus.get(menus.size() - 1), HostProtocol.EXTRA_MENU_ITEMS);
    }

    /** Legacy graphics record the drawn text, and measure a character as one pixel wide. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void theLongTextPreviewShowsEachCharacterOnceOnLinesThatFit() throws Exception {
        // Runs on both sizes; with each character one pixel wide, a preview line holds at most
        // width characters.
        for (int[] size : new int[][] {Watch.FIRST, Watch.SECOND}) {
            AbstractWriter writer = (AbstractWriter) new Watch(size).pref("default.account", "me@gmail.com")
                    .startBehindLicence().delegate();
            int width = size[0];
            // three lines at 13px, the second one exactly one character too wide or not; four at 10px
            for (int length : new int[] {2 * width + 1, 2 * width + 9, 3 * width + 1}) {
                // Letters a to z repeated, so a dropped or doubled character changes the joined
                // lines.
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    text.append((char) ('a' + i % 26));
                }
                // The input is set directly, and refresh() redraws the preview on the writer's
                // canvas.
                writer.input = new StringBuilder(text);
                writer.refresh();
                ShadowCanvas canvas = shadowOf(writer.canvas);
                StringBuilder shown = new StringBuilder();
                for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
                    ShadowCanvas.TextHistoryEvent line = canvas.getDrawnTextEvent(i);
                    // Only text drawn with the digitsText paint belongs to the preview; other
                    // drawn text is skipped.
                    if (line.paint == writer.digitsText) {
                        assertTrue(line.text.length() <= width);
                        shown.append(line.text);
                    }
                }
                // The lines joined in order must give back the whole text, with nothing dropped or
                // shown twice.
                assertEquals(text.toString(), shown.toString());
            }
        }
    }

    @Test
    public void spellingSuggestionsAreShownSteppedThroughAndAccepted() throws Exception {
        Watch w = new Watch(Watch.FIRST).pref("default.account", "me@gmail.com");
        Controller c = w.startBehindLicence();
        // Taps on keys 4 and 3 start a word for the suggestions to replace.
        tap1(w.host, 4);
        tap1(w.host, 3);
        ((Sdk14) c.sdkAccessor).onGetSuggestions(new SuggestionsInfo[] {
            new SuggestionsInfo(0, new String[] {"Gdansk", "Gdynia"})});
        // The suggestion bar puts more than ten pixels of colour 0xFFFFCC00 into the top strip.
        assertTrue(Pixels.count(w.host.lastScreen(), 0xFFFFCC00, 30, 0, 100, 14) > 10);
        w.host.swipe(1);
        // A tap at the top accepts the suggestion on show in place of the word, then clears the
        // suggestions and their colour from the screen.
        w.host.tap(63, 5);
        assertEquals("Gdansk", input(c));
        assertNull(((AbstractWriter) c.delegate()).spellingSuggestions);
        assertEquals(0, Pixels.count(w.host.lastScreen(), 0xFFFFCC00, 30, 0, 100, 14));
        // A separator at index 0 stays when the word after it is replaced.
        for (int i = 0; i < 6; i++) {
            // Six deletions remove the six letters of "Gdansk"; swipe 3 then leaves a single space
            // at index 0.
            w.host.swipe(2);
        }
        w.host.swipe(3);
        tap1(w.host, 4);
        ((Sdk14) c.sdkAccessor).onGetSuggestions(new SuggestionsInfo[] {
            new SuggestionsInfo(0, new String[] {"Gdansk"})});
        w.host.tap(63, 5);
        // Only the word after the space is replaced, so the input reads " Gdansk".
        assertEquals(" Gdansk", input(c));
    }
}
