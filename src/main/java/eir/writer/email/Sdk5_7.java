/*
 * Implements the contact, account and tone services for SDK levels 5 through 7 on top of the
 * platform contacts provider and account manager. init loads the device accounts and marks as
 * inactive those listed in the "acc" preference. getAccountsQuery turns the inactive accounts into
 * a SQL filter, and loadAllContacts appends that filter to its email-row selection. The filter is
 * cached in accountsQuery until refreshActiveAccounts clears it, so a reload of accounts reaches
 * queries only after that call. One ToneGenerator is shared; it is created lazily and guarded by
 * toneGeneratorLock.
 */
package eir.writer.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class Sdk5_7 extends SdkAccessor {
    // SDK 5 - 7
    private static final String SELECTION = "mimetype='vnd.android.cursor.item/email_v2'";
    protected static final String SORT_BY_DATA_TYPE = "(CASE mimetype"
        + " WHEN vnd.android.cursor.item/email_v2 THEN 1"
        + " WHEN vnd.android.cursor.item/organization THEN 2"
        + " WHEN vnd.android.cursor.item/email_v2 THEN 3"
        + " WHEN vnd.android.cursor.item/website THEN 4"
        + " WHEN vnd.android.cursor.item/note THEN 5"
        + " WHEN vnd.android.cursor.item/im THEN 6"
        + " WHEN vnd.android.cursor.item/nickname THEN 7"
        + " WHEN vnd.android.cursor.item/postal-address_v2 THEN 8"
        + " WHEN 20 THEN 19"
        + " END) ASC";
    /**
     * Tie-breaker that ends every ordering below: super-primary rows first, then primary rows,
     * then data2 ascending.
     */
    protected static final String SORT_BY_EMAIL_TYPE =
        "is_super_primary DESC" +
        ", is_primary DESC" +
        ", data2 ASC";
    /**
     * Default ordering, used when neither name nor popularity sorting is asked for: most recently
     * contacted first, then data4 with Unicode collation, then the email tie-breaker.
     */
    private static final String SORT_BY_LAST_TIME_CONTACTED =
        "last_time_contacted DESC" +
        ", data4 COLLATE UNICODE" +
        ", is_super_primary DESC" +
        ", is_primary DESC" +
        ", data2 ASC";
    private static final String SORT_BY_NAME =
        "data4 COLLATE UNICODE" +
        ", is_super_primary DESC" +
        ", is_primary DESC" +
        ", data2 ASC";
    /**
     * Starred contacts first, then the most contacted, then the same name and email fallbacks as
     * the other orderings.
     */
    private static final String SORT_BY_POPULARITY =
        "starred DESC" +
        ", times_contacted DESC" +
        ", data4 COLLATE UNICODE" +
        ", is_super_primary DESC" +
        ", is_primary DESC" +
        ", data2 ASC";
    /**
     * The ? is bound to the contact id in getNameOf, so the id is passed as an argument and never
     * spliced into the SQL text.
     */
    private static final String STRUCTURED_NAME_SELECTION =
        "mimetype = 'vnd.android.cursor.item/name' AND contact_id = ? ";
    /**
     * loadAllContacts reads these columns by position, so inserting or reordering entries shifts
     * every index it uses; for example, position 3 is data1, read as the email, and position 12 is
     * photo_id.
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
        "account_name",
        "account_type",
        "photo_id"
    };
    /**
     * Positions 0 to 5 become display, given, middle, family, prefix and suffix in getNameOf, so
     * the order here decides that mapping.
     */
    private static final String[] STRUCTURED_NAME_PROJECTION = new String[] {
        "data1",
        "data2",
        "data5",
        "data3",
        "data4",
        "data6"
    };
    /**
     * One entry per device account, rebuilt by reloadActiveAccounts; getAccounts returns this same
     * array.
     */
    protected AccountData[] accounts;
    /**
     * Cached account filter: null means it is not built yet, and an empty string means no account
     * is inactive.
     */
    private String accountsQuery;
    private ToneGenerator toneGenerator;
    /**
     * Held around each creation, use and release of toneGenerator.
     */
    private Object toneGeneratorLock = new Object();
    
    @Override
    void init() {
        reloadActiveAccounts();
    }
    
    @Override
    @SuppressWarnings("deprecation")
    void reloadActiveAccounts() {
        AccountManager accountManager = AccountManager.get(context);
        Account[] acc = accountManager.getAccounts();
        // The array is sized to the account count before any label lookup, so every account gets
        // an entry even when no authenticator matches its type.
        accounts = new AccountData[acc.length];
        final AuthenticatorDescription[] authDescrs = accountManager.getAuthenticatorTypes();
        final PackageManager pm = context.getPackageManager();
        final String[] disAcc = PreferenceManager.getDefaultSharedPreferences(context).
            getString("acc", "").split(SdkAccessor.PREF_SEPARATOR);
        for (int i = 0; i < acc.length; i++) {
            accounts[i] = new AccountData(acc[i]);
            // The first authenticator whose type equals the account's type supplies the label and
            // icon, and a zero labelId gives an empty label instead of a resource lookup. When
            // none matches, label and iconId keep their AccountData defaults.
            for (int j = 0; j < authDescrs.length; j++) {
                if (authDescrs[j].type.equals(accounts[i].type)) {
                    if (authDescrs[j].labelId != 0) {
                        accounts[i].label = pm.getText(authDescrs[j].packageName,
                                authDescrs[j].labelId, null);
                    } else {
                        accounts[i].label = "";
                    }
                    accounts[i].iconId = authDescrs[j].iconId;
                    break;
                }
            }
            // The preference lists disabled accounts as name;type pairs joined by colons; for
            // example, "n1;t1:n2;t2" disables two accounts. Entries that do not split into exactly
            // two parts are skipped.
            for (int j = 0; j < disAcc.length; j++) {
                String[] accData = disAcc[j].split(SdkAccessor.PREF_SEPARATOR_2);
                if (accData != null && accData.length == 2 && TextUtils.equals(accData[0], accounts[i].name)
                        && TextUtils.equals(accData[1], accounts[i].type)) {
                    accounts[i].active = false;
                }
            }
        }
    }
    
    @Override
    List<ContactData> loadAllContacts(Boolean... params) {
        // Callers must pass at least two flags. Name order wins over popularity, and with both
        // flags false the list is ordered by last contact time.
        boolean orderByName = params[0];
        boolean orderByPopularity = params[1];
        @SuppressWarnings("deprecation")
        ContentResolver contentResolver = context.getContentResolver();
        String sortOrder;
        if (orderByName) {
            sortOrder = SORT_BY_NAME;
        } else if (orderByPopularity) {
            sortOrder = SORT_BY_POPULARITY;
        } else {
            sortOrder = SORT_BY_LAST_TIME_CONTACTED;
        }        
        Cursor cursor = contentResolver.query(  
            ContactsContract.CommonDataKinds.Email.CONTENT_URI,  
            PROJECTION,
            SELECTION + getAccountsQuery(),  
            null,  
            sortOrder);
            
        List<ContactData> contacts;
        // A null cursor gives an empty list rather than null, so callers can iterate the result
        // without a check.
        if (cursor != null) {
            int l = cursor.getCount();
            contacts = new ArrayList<ContactData>(l);
            // If reading a row throws, the stack trace is printed and the rows collected so far
            // are returned; the finally block closes the cursor on every path.
            try {
                while (cursor.moveToNext()) {
                    ContactData contact = new ContactData();
                    contact.contactId = cursor.getLong(0);
                    contact.name = cursor.getString(1);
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
        // These SDK levels offer no alternate display-name column to sort by last name.
        return false;
    }

    @Override
    AccountData[] getAccounts() {
        return accounts;
    }
    
    /**
     * Builds the filter once and caches it. For inactive accounts (a, t) and (b, u) it yields "
     * AND NOT ((account_name='a' AND account_type='t') OR (account_name='b' AND
     * account_type='u'))". The first clause uses the opening parenthesis, each later clause adds "
     * OR (", and the outer closing parenthesis is added only if a clause was written.
     */
    protected String getAccountsQuery() {
        if (accountsQuery == null) {
            accountsQuery = "";
            StringBuilder sb = new StringBuilder(" AND NOT ((");
            boolean isFirst = true;
            for (int i = 0; i < accounts.length; i++) {
                if (!accounts[i].active) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sb.append(" OR (");
                    }
                    // quotes are doubled so the values stay inside the SQL string literals
                    sb.append("account_name").append("='")
                            .append(String.valueOf(accounts[i].name).replace("'", "''")).
                            append("' AND ").append("account_type").append("='").
                            append(String.valueOf(accounts[i].type).replace("'", "''")).append("')");
                }
            }
            // If isFirst is still true, no account is inactive, so the filter stays empty and the
            // selection matches all email rows.
            if (!isFirst) {
                sb.append(")");
                accountsQuery = sb.toString();
            }
        }
        return accountsQuery;
    }
    
    @Override
    void refreshActiveAccounts() {
        // Only clears the cache; the next getAccountsQuery call rebuilds the filter from the
        // current accounts array.
        accountsQuery = null;
    }
    
    @Override
    void setupToneGenerator() {
        synchronized (toneGeneratorLock) {
            if (toneGenerator == null) {
                // If construction throws, the field stays null and playTone plays nothing until a
                // later setup succeeds.
                try {
                    toneGenerator = new ToneGenerator(dtmfOutput, dtmfVolume);
                } catch (RuntimeException e) {
                    toneGenerator = null;
                }
            }
        }
    }
    
    @Override
    void takedownToneGenerator() {
        synchronized (toneGeneratorLock) {
            // Releasing and nulling the generator lets the next playTone build a new one with the
            // current dtmf settings.
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
    }
    
    @Override
    void playTone(int tone, int durationMs) {
        AudioManager audioManager =
                (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        // Silent or vibrate mode plays no tone and creates no generator.
        if ((ringerMode == AudioManager.RINGER_MODE_SILENT)
                || (ringerMode == AudioManager.RINGER_MODE_VIBRATE)) {
            return;
        }
        // This unlocked check only skips the call; setupToneGenerator checks again under the lock,
        // so two callers cannot both create a generator.
        if (toneGenerator == null) {
            setupToneGenerator();
        }
        synchronized (toneGeneratorLock) {
            // Checked again here because a concurrent takedown or a failed setup can leave the
            // field null.
            if (toneGenerator != null) {
                toneGenerator.startTone(tone, durationMs);
            }
        }
    }
    
    @Override
    NameData getNameOf(String lookupKey, long id) {
        @SuppressWarnings("deprecation")
        Cursor nameCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                STRUCTURED_NAME_PROJECTION,
                STRUCTURED_NAME_SELECTION,
                new String[] {String.valueOf(id)},
                null);
        NameData nameData = null;
        if (nameCursor != null) {
            try {
                if (nameCursor.moveToFirst()) {
                    nameData = new NameData();
                    nameData.display = nameCursor.getString(0);
                    nameData.given = nameCursor.getString(1);
                    nameData.middle = nameCursor.getString(2);
                    nameData.family = nameCursor.getString(3);
                    nameData.prefix = nameCursor.getString(4);
                    nameData.suffix = nameCursor.getString(5);
                }
            } catch (Exception e) {
            } finally {
                nameCursor.close();
            }
        }
        return nameData;
    }
    
    // not available on SDK 5-7
    @Override
    void setSpellingSuggestionsReciever(SpellingSuggestionsReceiver receiver) {}
    
    //not available on SDK 5-7
    @Override
    void requestSpellingSuggestions(String text, int sessionIndex) {}
}
