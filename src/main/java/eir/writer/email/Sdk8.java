/*
 * Extends the SDK 5–7 accessor with the alternate display-name column available from SDK 8. init
 * first loads accounts through the parent, then probes whether the provider accepts
 * display_name_alt, and that result is what orderByLastNameAvailable reports. loadAllContacts
 * picks one of six orderings and, when the alternate name is requested, reads it as the contact
 * name. The account filter and tone handling come unchanged from Sdk5_7.
 */
package eir.writer.email;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

class Sdk8 extends Sdk5_7 {
     // SDK 8
    private static final String ALT_DISPLAY_NAME = "display_name_alt";
    /**
     * Private copy that hides the parent's projection; loadAllContacts reads position 10 as the
     * alternate name and position 12 as photo_id by index.
     */
    private static final String[] PROJECTION = new String[] {
        "contact_id",
        "display_name",
        "data2",
        "data1",
        "data3",
        "is_primary",
        "lookup",
        "last_time_contacted",
        "times_contacted",
        "starred",
        ALT_DISPLAY_NAME,
        "account_name",
        "photo_id"
    };
    private static final String SORT_BY_LAST_TIME_CONTACTED =
        "last_time_contacted DESC" + 
        ", data4 COLLATE UNICODE" +
        ", is_super_primary DESC" +
        ", is_primary DESC" +
        ", data2 ASC";
    /**
     * The _ALT orderings replace data4 with the alternate display name, so the sort follows the
     * name being shown.
     */
    private static final String SORT_BY_LAST_TIME_CONTACTED_ALT =
        "last_time_contacted DESC" + 
        ", " + ALT_DISPLAY_NAME + " COLLATE UNICODE" +
        ", is_super_primary DESC" +
        ", is_primary DESC" +
        ", data2 ASC";
    private static final String SORT_BY_NAME =
        "data4 COLLATE UNICODE" +
        ", is_super_primary DESC" +
        ", is_primary DESC" +
        ", data2 ASC";
    private static final String SORT_BY_NAME_ALT =
        ALT_DISPLAY_NAME + " COLLATE UNICODE" +
        ", is_super_primary DESC" +
        ", is_primary DESC" +
        ", data2 ASC";
    private static final String SORT_BY_POPULARITY =
        "starred DESC" +
        ", times_contacted DESC" + 
        ", data4 COLLATE UNICODE" +
        ", is_super_primary DESC" +
        ", is_primary DESC" +
        ", data2 ASC";
    private static final String SORT_BY_POPULARITY_ALT =
        "starred DESC" +
        ", times_contacted DESC" +
        ", " + ALT_DISPLAY_NAME + " COLLATE UNICODE" +
        ", is_super_primary DESC" +
        ", is_primary DESC" +
        ", data2 ASC";
    private static final String SELECTION =
        "mimetype='vnd.android.cursor.item/email_v2'";
    
    /**
     * Starts true; only a failed probe in init sets it to false.
     */
    private boolean altNameAvailable = true;    
    
    @Override
    void init() {
        super.init();
        // The probe asks only for the alternate column. A provider without that column throws, and
        // a cursor that does come back is closed at once.
        try {
            Cursor probe = context.getContentResolver().query(  
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,  
                    new String[] { ALT_DISPLAY_NAME },
                    null,  
                    null,  
                    null);
            if (probe != null) {
                probe.close();
            }
        } catch (Exception e) {
            altNameAvailable = false;
        }
    }
    
    @Override
    List<ContactData> loadAllContacts(Boolean... params) {
        boolean orderByName = params[0];
        boolean orderByPopularity = params[1];
        // Callers must pass three flags here, or the array access throws. For example, (false,
        // true, true) picks SORT_BY_POPULARITY_ALT and takes names from column 10.
        boolean useAltName = params[2];
        @SuppressWarnings("deprecation")
        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder;
        if (useAltName) {
            if (orderByName) {
                sortOrder = SORT_BY_NAME_ALT;
            } else if (orderByPopularity) {
                sortOrder = SORT_BY_POPULARITY_ALT;
            } else {
                sortOrder = SORT_BY_LAST_TIME_CONTACTED_ALT;
            }
        } else {
            if (orderByName) {
                sortOrder = SORT_BY_NAME;
            } else if (orderByPopularity) {
                sortOrder = SORT_BY_POPULARITY;
            } else {
                sortOrder = SORT_BY_LAST_TIME_CONTACTED;
            }
        }
        Cursor cursor = contentResolver.query(  
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,  
            PROJECTION,
            SELECTION + getAccountsQuery(),  
            null,  
            sortOrder);
            
        List<ContactData> contacts;
        // Rows are handled as in the parent: a null cursor gives an empty list, a read failure
        // keeps the rows read so far, and the cursor is always closed.
        if (cursor != null) {
            int l = cursor.getCount();
            contacts = new ArrayList<ContactData>(l);
            try {
                while (cursor.moveToNext()) {
                    ContactData contact = new ContactData();
                    contact.contactId = cursor.getLong(0);
                    if (useAltName) {
                        contact.name = cursor.getString(10);
                    } else {
                        contact.name = cursor.getString(1);
                    }
                    contact.lookupKey = cursor.getString(6);
                    contact.logDate = cursor.getLong(7);
                    contact.starred = cursor.getInt(9);
                    contact.photoId = cursor.getLong(12);
                    contact.email = cursor.getString(3);
                    contacts.add(contact);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        } else {
            contacts = new ArrayList<ContactData>(0);
        }
        return contacts;
    }

    @Override
    boolean orderByLastNameAvailable() {
        // Reflects the probe run in init.
        return altNameAvailable;
    }
}
