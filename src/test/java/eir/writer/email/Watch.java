package eir.writer.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.preference.PreferenceManager;

import com.android.vending.licensing.LicensingServiceStandIn;
import com.sonyericsson.extras.liveware.extension.util.WatchHost;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import eir.writer.email.standin.ContactsProviderStandIn;

import jakarta.mail.internet.MimeMessage;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the phone (contacts, settings, licence service) and the watch host around the extension. */
class Watch {
    /**
     * Display width and height, in pixels, of the two watches.
     */
    static final int[] FIRST = {128, 128};
    static final int[] SECOND = {220, 176};

    final Application app = RuntimeEnvironment.getApplication();
    final ContactsProviderStandIn contacts;
    final WatchHost host;

    Watch(int[] size) throws Exception {
        // Reset first, so no accessor from an earlier test carries over.
        resetAccessor();
        LicensingServiceStandIn.wire(app);
        contacts = Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        host = new WatchHost(app, EmailExtensionService.class, size[0], size[1]);
    }

    /** The accessor is one per process; each test is a new process here. */
    static void resetAccessor() throws Exception {
        Field instance = SdkAccessor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    Watch pref(String key, String value) {
        // commit() writes at once, so the value is there before the control reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
        return this;
    }

    Watch prefBoolean(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
        return this;
    }

    Controller controller() {
        return (Controller) host.control();
    }

    /** Starts the control; once the licence service has refused, the test's own step lets it in. */
    Controller startBehindLicence() {
        host.start();
        Controller controller = controller();
        controller.licenced = true;
        controller.onResume();
        return controller;
    }

    Account account(String name, String type) {
        Account account = new Account(name, type);
        shadowOf(AccountManager.get(app)).addAccount(account);
        return account;
    }

    /** The sender's Google account with a token that has gone stale, and the default sender. */
    Watch sender(String name) {
        // Stored under the token type that the settings screen also uses. "stale" is not the
        // server's password, so a fresh token must be fetched.
        AccountManager.get(app).setAuthToken(account(name, "com.google"), "oauth2:https://mail.google.com/", "stale");
        return pref("default.account", name);
    }

    /**
     * Gmail's SMTP server stand-in on a loopback port, GMailSenderOAth pointed at it; it takes
     * me@gmail.com's first fresh token.
     */
    static class MailServer extends ExternalResource {
        GreenMail server;

        @Override
        protected void before() {
            // A free port on each run, so runs don't clash on a fixed one.
            server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
            server.start();
            // The password is the one token the server accepts for this user.
            server.setUser("me@gmail.com", "me@gmail.com", "me@gmail.com-token-1");
            // These are process-wide properties; they point the sender at this loopback server.
            System.setProperty("mail.smtp.host", "127.0.0.1");
            System.setProperty("mail.smtp.port", Integer.toString(server.getSmtp().getPort()));
        }

        @Override
        protected void after() {
            server.stop();
        }

        /** The one message the server got, after checking it went to that recipient. */
        MimeMessage onlyMessage(String recipient) throws Exception {
            MimeMessage[] sent = server.getReceivedMessages();
            assertEquals(1, sent.length);
            // Only the first recipient is checked.
            assertEquals(recipient, sent[0].getAllRecipients()[0].toString());
            return sent[0];
        }
    }

    /** The contact's structured name: display, given, family. */
    void addName(long id, String display, String given, String family) {
        ContentValues row = new ContentValues();
        // data1 to data3 hold the display, given and family names in structured-name rows.
        row.put("contact_id", id);
        row.put("data1", display);
        row.put("data2", given);
        row.put("data3", family);
        row.put("mimetype", ContactsProviderStandIn.NAME);
        // Uses the same lookup key as addContact, so both rows belong to one contact.
        row.put("lookup", "lookup" + id);
        contacts.add(row);
    }

    void addContact(long id, String name, String nameAlt, String email, String accountName, String accountType) {
        ContentValues row = new ContentValues();
        row.put("contact_id", id);
        row.put("display_name", name);
        row.put("display_name_alt", nameAlt);
        // In email rows, data1 is the address and data4 the display name.
        row.put("data1", email);
        row.put("data4", name);
        row.put("mimetype", ContactsProviderStandIn.EMAIL);
        row.put("lookup", "lookup" + id);
        row.put("account_name", accountName);
        row.put("account_type", accountType);
        contacts.add(row);
    }
}
