package eir.writer.email;

import android.app.Application;
import android.content.ContentValues;
import android.preference.PreferenceManager;

import com.android.vending.licensing.LicensingServiceStandIn;
import com.sonyericsson.extras.liveware.extension.util.WatchHost;

import eir.writer.email.standin.ContactsProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Test helper: the phone (contacts, settings, licence service) and the watch host around the extension. */
class Watch {
    static final int[] FIRST = {128, 128};
    static final int[] SECOND = {220, 176};

    final Application app = RuntimeEnvironment.getApplication();
    final ContactsProviderStandIn contacts;
    final WatchHost host;

    Watch(int[] size) throws Exception {
        // the accessor is one per process; each test is a new process here
        Field instance = SdkAccessor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LicensingServiceStandIn.wire(app);
        contacts = Robolectric.setupContentProvider(ContactsProviderStandIn.class, "com.android.contacts");
        host = new WatchHost(app, EmailExtensionService.class, size[0], size[1]);
    }

    Watch pref(String key, String value) {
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

    void addContact(long id, String name, String nameAlt, String email, String accountName, String accountType) {
        ContentValues row = new ContentValues();
        row.put("contact_id", id);
        row.put("display_name", name);
        row.put("display_name_alt", nameAlt);
        row.put("data1", email);
        row.put("data4", name);
        row.put("mimetype", ContactsProviderStandIn.EMAIL);
        row.put("lookup", "lookup" + id);
        row.put("account_name", accountName);
        row.put("account_type", accountType);
        contacts.add(row);
    }
}
