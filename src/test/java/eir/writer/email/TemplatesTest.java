/*
 * Checks template choice on both watch sizes, and that placeholders are filled from the contact's
 * name only in the sent mail. phone() gives the sender account and contact 1, Anna, with an email
 * row and a structured-name row. On the first watch the extension draws a paged list and a detail
 * screen itself; on the second it hands the host a list layout and a gallery and picks through the
 * host's menu. Each body is read back from the mail rule's server after the chooser step.
 */
package eir.writer.email;

import android.content.Intent;

import com.sonyericsson.extras.liveware.extension.util.HostProtocol;
import com.sonyericsson.extras.liveware.extension.util.WatchHost;

import eir.writer.email.standin.AuthenticatorStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Templates on the watch, with the recipient's name put in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AuthenticatorStandIn.class)
public class TemplatesTest {
    @Rule
    public final Watch.MailServer mail = new Watch.MailServer();


    /**
     * addName supplies the display and given names the placeholders take; addContact supplies the
     * address the mail goes to.
     */
    private static Watch phone(int[] size) throws Exception {
        Watch w = new Watch(size).sender("me@gmail.com");
        w.addContact(1, "Anna Smith", "Smith, Anna", "anna@x.org", "me@gmail.com", "com.google");
        w.addName(1, "Anna Smith", "Anna", "Smith");
        return w;
    }

    @Test
    public void firstWatchPagesOpensAndPicksATemplateWithTheNameReplaced() throws Exception {
        // Only templates 1 and 10 hold text, so rows 2 to 9 are empty and don't open.
        Watch w = phone(Watch.FIRST).pref("template1", "Hello %name")
                .pref("template10", "Dear %given %\u0444\u0430\u043c");
        Controller c = w.startBehindLicence();
        // With nothing written, the top touch opens the templates rather than the chooser.
        w.host.touch(1, 63, 20);
        SubcontrolTemplates templates = (SubcontrolTemplates) c.delegate();
        w.host.touch(2, 80, 40);
        w.host.touch(1, 80, 40); // template 2 is empty
        assertFalse(templates.detailScreen);
        // The top row is template 1, so its detail screen opens at entryIndex 0.
        w.host.touch(1, 80, 10);
        assertTrue(templates.detailScreen);
        assertEquals(0, templates.entryIndex);
        w.host.swipe(3);
        w.host.swipe(0);
        assertEquals(4, templates.entryIndex);
        w.host.swipe(0);
        w.host.touch(2, 80, 40);
        w.host.touch(1, 80, 40); // opens template 10
        w.host.swipe(3); // the list from template 10 on, three rows
        w.host.touch(1, 80, 110); // the blank row below the last template
        assertFalse(templates.detailScreen);
        // No recipient is set, so picking goes on to the chooser; the sent body then starts "Dear
        // Anna Smith", with the placeholders replaced.
        w.host.touch(1, 20, 10); // picks template 10 at once
        assertTrue(c.delegate() instanceof SubcontrolChooser);
        w.host.tap(63, 40);
        w.host.touch(1, 63, 14);
        String body = mail.onlyMessage("anna@x.org").getContent().toString();
        assertTrue(body.startsWith("Dear Anna Smith\r\n"));
    }

    @Test
    public void secondWatchHandsTheHostItsListAndGallery() throws Exception {
        Watch w = phone(Watch.SECOND).pref("template1", "Hi %name").pref("template3", "Call me, %given");
        Controller c = w.startBehindLicence();
        w.host.touch(1, 109, 30);
        // The host draws this list: the extension sends the layout and a count of 2, just the
        // non-empty templates, so position 1 is template 3.
        assertEquals(R.layout.list_layout, last(w, HostProtocol.SHOW_LAYOUT).getIntExtra(HostProtocol.EXTRA_LAYOUT, 0));
        assertEquals(2, last(w, HostProtocol.LIST_COUNT).getIntExtra(HostProtocol.EXTRA_COUNT, 0));
        w.host.requestListItem(R.id.listView, 1);
        Intent item = last(w, HostProtocol.LIST_ITEM);
        assertEquals(R.layout.list_item, item.getIntExtra(HostProtocol.EXTRA_LAYOUT, 0));
        // The list shows the template as written; %given is filled in only in the sent mail.
        assertEquals("Call me, %given",
                WatchHost.bundles(item, HostProtocol.EXTRA_LAYOUT_DATA).get(0).getString(HostProtocol.EXTRA_TEXT));
        w.host.listItemClick(R.id.listView, 1, 0);
        assertEquals(R.layout.gallery_layout, last(w, HostProtocol.SHOW_LAYOUT).getIntExtra(HostProtocol.EXTRA_LAYOUT, 0));
        assertEquals(1, last(w, HostProtocol.LIST_POSITION).getIntExtra(HostProtocol.EXTRA_POSITION, 0));
        w.host.requestListItem(R.id.gallery, 1);
        assertEquals(R.layout.gallery_item, last(w, HostProtocol.LIST_ITEM).getIntExtra(HostProtocol.EXTRA_LAYOUT, 0));
        // Key 8 opens the host menu, and item 1 uses the template, moving on to
        // SubcontrolChooser2.
        w.host.key(1, 8);
        w.host.menuItem(1); // use template
        assertTrue(c.delegate() instanceof SubcontrolChooser2);
        // A release on the first chooser row picks Anna and menu item 0 sends, so %given becomes
        // "Anna".
        w.host.touch(2, 109, 54);
        w.host.menuItem(0);
        String body = mail.onlyMessage("anna@x.org").getContent().toString();
        assertTrue(body.startsWith("Call me, Anna\r\n"));
    }

    @Test
    public void secondWatchWithNoTemplatesShowsAPlaceholderThatPicksNothing() throws Exception {
        Watch w = phone(Watch.SECOND);
        Controller c = w.startBehindLicence();
        w.host.touch(1, 109, 30);
        // With no templates the list still has a row at position 0, the "No templates"
        // placeholder.
        w.host.requestListItem(R.id.listView, 0);
        assertEquals("No templates", WatchHost.bundles(last(w, HostProtocol.LIST_ITEM),
                HostProtocol.EXTRA_LAYOUT_DATA).get(0).getString(HostProtocol.EXTRA_TEXT));
        w.host.listItemClick(R.id.listView, 0, 1);
        w.host.listItemClick(R.id.listView, 0, 0);
        w.host.key(1, 8);
        w.host.touch(1, 109, 170);
        // Neither clicks on the placeholder nor key 8 or a touch bring up a menu; the delegate
        // stays SubcontrolTemplates2 until key 7 returns to the writer.
        assertEquals(0, w.host.received(HostProtocol.SHOW_MENU).size());
        assertTrue(c.delegate() instanceof SubcontrolTemplates2);
        w.host.key(1, 7);
        assertTrue(c.delegate() instanceof SubcontrolWriter2);
    }

    /**
     * The latest intent with that action; throws if the host got none.
     */
    private static Intent last(Watch w, String action) {
        List<Intent> intents = w.host.received(action);
        return intents.get(intents.size() - 1);
    }
}
