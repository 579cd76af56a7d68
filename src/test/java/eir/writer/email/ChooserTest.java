/*
 * Drives the chooser through the watch host with a fixed set of phone contacts. The tests check
 * which contact each key press and swipe selects, which part of it is highlighted, where the mail
 * goes, and how contacts sort under each ordering preference. Each test starts a control behind
 * the licence with startBehindLicence and reads the current match from the controller's delegate.
 */
package eir.writer.email;


import eir.writer.email.standin.AuthenticatorStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Choosing the recipient from the phone's contacts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AuthenticatorStandIn.class)
public class ChooserTest {
    /**
     * Receives the mails the extension sends, so onlyMessage can check the recipient of the one
     * message sent.
     */
    @Rule
    public final Watch.MailServer mail = new Watch.MailServer();

    /** Key centres of the first watch's chooser: '1' to '9', then '-', '0', '@'. */
    private static final int[][] KEY1 = {{20, 40}, {63, 40}, {106, 40}, {20, 65}, {63, 65}, {106, 65},
            {20, 90}, {63, 90}, {106, 90}};
    /**
     * Key centres of the second watch's chooser for '1' to '9', laid out like KEY1 on the 220x176
     * screen.
     */
    private static final int[][] KEY2 = {{36, 54}, {109, 54}, {182, 54}, {36, 89}, {109, 89}, {182, 89},
            {36, 124}, {109, 124}, {182, 124}};

    /**
     * Characters key '2' matches; a highlighted span must be one of them.
     */
    private static final String KEY_2 = "2ABCabc\u0410\u0411\u0412\u0413\u0430\u0431\u0432\u0433";

    /**
     * Seven contacts: one belongs to the account named in the "acc" preference, one has no name,
     * and the rest belong to the sender's account; contact 1 is contacted five times and contact 3
     * is starred, which sets the popular order.
     */
    private static Watch phone(int[] size) throws Exception {
        Watch w = new Watch(size).sender("me@gmail.com").pref("second_language", "RU").pref("init_screen", "1")
                .pref("acc", "work@corp.example;com.corp");
        w.account("work@corp.example", "com.corp");
        w.addContact(1, "Anna Smith", "Smith, Anna", "anna@x.org", "me@gmail.com", "com.google");
        w.addContact(2, "Bob Jones", "Jones, Bob", "bob@y.org", "me@gmail.com", "com.google");
        w.addContact(3, "\u0411\u043e\u0440\u0438\u0441 \u041f\u0435\u0442\u0440\u043e\u0432",
                "\u041f\u0435\u0442\u0440\u043e\u0432, \u0411\u043e\u0440\u0438\u0441", "boris@r.ru",
                "me@gmail.com", "com.google");
        w.addContact(4, "\u00c9mile Zola", "Zola, \u00c9mile", "emile@z.org", "me@gmail.com", "com.google");
        w.addContact(5, "Carl Bauer", "Bauer, Carl", "carl@corp.org", "work@corp.example", "com.corp");
        w.addContact(6, "JD Salinger", "Salinger, JD", "jd@s.net", "me@gmail.com", "com.google");
        w.addContact(7, null, null, "uma@x.org", "me@gmail.com", "com.google");
        w.contacts.update(android.provider.ContactsContract.Data.CONTENT_URI, values("times_contacted", 5),
                "contact_id = ?", new String[] {"1"});
        w.contacts.update(android.provider.ContactsContract.Data.CONTENT_URI, values("starred", 1),
                "contact_id = ?", new String[] {"3"});
        return w;
    }

    private static android.content.ContentValues values(String key, int value) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(key, value);
        return values;
    }

    /**
     * Throws ClassCastException when the delegate is not a chooser, so call it only while one is
     * shown.
     */
    private static ContactData match(Controller c) {
        return ((AbstractChooser) c.delegate()).currentMatch();
    }

    /**
     * The part of the name with address that the chooser marks as matching the typed keys.
     */
    private static String highlighted(ContactData contact) {
        return contact.nameWithAddress().substring(contact.spanStart, contact.spanEnd);
    }

    @Test
    public void firstWatchFindsContactsByKeysStepsThroughThemAndSendsToTheChosenOne() throws Exception {
        Watch w = phone(Watch.FIRST);
        Controller c = w.startBehindLicence();
        w.host.tap(63, 53); // 'A' on the writer
        w.host.touch(1, 63, 20);
        assertTrue(c.delegate() instanceof SubcontrolChooser);
        w.host.tap(KEY1[1][0], KEY1[1][1]); // '2': A B C, and Cyrillic A B V G
        // Under the default order the starred contact comes before the most contacted one.
        assertEquals("\u0411\u043e\u0440\u0438\u0441 \u041f\u0435\u0442\u0440\u043e\u0432", match(c).name);
        assertTrue(KEY_2.contains(highlighted(match(c))));
        w.host.swipe(0);
        assertEquals("Anna Smith", match(c).name);
        assertTrue(KEY_2.contains(highlighted(match(c))));
        w.host.swipe(0);
        assertEquals("Bob Jones", match(c).name);
        w.host.swipe(0);
        // Swiping past the last match keeps it selected.
        assertEquals("Bob Jones", match(c).name); // the filtered account's Carl Bauer never shows
        w.host.swipe(1);
        w.host.swipe(2); // delete
        w.host.tap(KEY1[7][0], KEY1[7][1]); // '8': T U V, a contact with no name by its address
        // A contact with no name is listed by its address alone, and the highlight falls on the
        // first letter of the address.
        assertEquals(" <uma@x.org>", match(c).nameWithAddress());
        assertEquals("u", highlighted(match(c)));
        w.host.swipe(2);
        w.host.tap(KEY1[2][0], KEY1[2][1]); // '3': D E F and their extended Latin letters
        assertEquals("\u00c9mile Zola", match(c).name);
        w.host.swipe(0);
        assertEquals("\u00c9mile Zola", match(c).name); // a letter inside a word, JD's D, is no match
        w.host.tap(KEY1[2][0], KEY1[2][1]);
        // Two presses of '3' match no contact, so there is no current match.
        assertNull(match(c));
        w.host.swipe(2);
        w.host.touch(1, 63, 14);
        mail.onlyMessage("emile@z.org");
    }

    @Test
    public void secondWatchChoosesThroughItsMenuAndGoesBackToTheWriter() throws Exception {
        Watch w = phone(Watch.SECOND);
        Controller c = w.startBehindLicence();
        w.host.touch(2, 109, 76); // 'A' on the writer
        w.host.menuItem(1);
        assertTrue(c.delegate() instanceof SubcontrolChooser2);
        // Key event 1, 7 leaves the chooser for the writer, and menu item 1 opens the chooser
        // again.
        w.host.key(1, 7);
        assertTrue(c.delegate() instanceof SubcontrolWriter2);
        w.host.menuItem(1);
        w.host.touch(2, KEY2[2][0], KEY2[2][1]); // '3'
        assertEquals("\u00c9mile Zola", match(c).name);
        w.host.key(1, 8);
        w.host.menuItem(0); // send
        mail.onlyMessage("emile@z.org");
    }

    @Test
    public void contactsComeInTheChosenOrder() throws Exception {
        Watch w = phone(Watch.FIRST);
        w.contacts.update(android.provider.ContactsContract.Data.CONTENT_URI, values("last_time_contacted", 100),
                "contact_id = ?", new String[] {"2"});
        // Each row is the sort preference, the alt_name flag and the three names expected in turn
        // after '2'; RECENT puts contact 2 first because only it has last_time_contacted set.
        String[][] orders = {
            {"POP", "false", "\u0411\u043e\u0440\u0438\u0441 \u041f\u0435\u0442\u0440\u043e\u0432", "Anna Smith", "Bob Jones"},
            {"NAME", "false", "Anna Smith", "Bob Jones", "\u0411\u043e\u0440\u0438\u0441 \u041f\u0435\u0442\u0440\u043e\u0432"},
            {"NAME", "true", "Jones, Bob", "Smith, Anna", "\u041f\u0435\u0442\u0440\u043e\u0432, \u0411\u043e\u0440\u0438\u0441"},
            {"RECENT", "false", "Bob Jones", "Anna Smith", "\u0411\u043e\u0440\u0438\u0441 \u041f\u0435\u0442\u0440\u043e\u0432"}};
        for (String[] order : orders) {
            w.pref("contacts_sort", order[0]).prefBoolean("alt_name", Boolean.parseBoolean(order[1]));
            Controller c = w.startBehindLicence();
            c.setMessageContents("");
            w.host.tap(KEY1[1][0], KEY1[1][1]);
            for (int i = 2; i < 5; i++) {
                assertEquals(order[0] + order[1], order[i], match(c).name);
                w.host.swipe(0);
            }
            // Stopping the control lets the next pass start a new one that reads the changed
            // preferences.
            w.host.send(new android.content.Intent(
                    com.sonyericsson.extras.liveware.extension.util.HostProtocol.CONTROL_STOP));
        }
    }
}
