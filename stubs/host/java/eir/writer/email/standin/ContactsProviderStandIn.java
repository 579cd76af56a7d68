/*
 * Test-side stand-in for the phone's contacts provider (authority com.android.contacts): data rows
 * (email and structured-name rows) in SQLite. data/emails answers from the email rows only, as the
 * phone's provider does.
 */
package eir.writer.email.standin;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.Arrays;

public class ContactsProviderStandIn extends TableProvider {
    public static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    public static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;

    @Override
    protected String[] schema() {
        return new String[] {"CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT,"
                + " display_name_alt TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
                + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, lookup TEXT,"
                + " last_time_contacted INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0,"
                + " starred INTEGER DEFAULT 0, account_name TEXT, account_type TEXT, photo_id INTEGER DEFAULT 0)"};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Any further segments, such as emails/filter/<text>, are ignored here; the contacts
        // provider filters by that text.
        if (uri.getPathSegments().size() > 1 && "emails".equals(uri.getPathSegments().get(1))) {
            selection = (selection == null ? "" : "(" + selection + ") AND ") + "mimetype = ?";
            args = args == null ? new String[1] : Arrays.copyOf(args, args.length + 1);
            args[args.length - 1] = EMAIL;
        }
        return super.query(uri, projection, selection, args, sortOrder);
    }

    /** Adds a row to the data table. */
    public void add(ContentValues row) {
        insert(ContactsContract.Data.CONTENT_URI, row);
    }
}
