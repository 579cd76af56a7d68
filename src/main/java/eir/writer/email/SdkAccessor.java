/*
 * Base of the SDK-specific accessors and holder of the single shared instance, which is chosen by
 * platform level on first use. getInstance sets the context and runs init before returning, so
 * subclasses can rely on context inside init. Besides the abstract contact, account, spelling and
 * tone operations, it stores DTMF settings and records sent SMS messages in the system message
 * store.
 */
package eir.writer.email;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.util.List;

abstract class SdkAccessor {
    /**
     * Separates entries in the disabled-accounts preference; PREF_SEPARATOR_2 separates the name
     * from the type within one entry.
     */
    static final String PREF_SEPARATOR = ":";
    static final String PREF_SEPARATOR_2 = ";";
    
    private static SdkAccessor instance;
    
    protected Context context;
    protected boolean includeCompanyName = false;
    int dtmfOutput = 1;
    int dtmfVolume = 50;
    
    /**
     * Changing either value releases the current generator, so the next playTone recreates it with
     * the new output and volume; identical values keep the existing generator.
     */
    void setDtmfProperties(int output, int volume) {
        if (output != dtmfOutput || volume != dtmfVolume) {
            takedownToneGenerator();
            dtmfOutput = output;
            dtmfVolume = volume;
        }
    }
    
    static synchronized SdkAccessor getInstance(Context context) {
        if (instance == null) {
            // ECLAIR_MR1 is level 7 and ICE_CREAM_SANDWICH is level 14, so levels 5–7 get Sdk5_7,
            // levels 8–13 get Sdk8, and level 14 onward gets Sdk14.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) {
                instance = new Sdk5_7();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                instance = new Sdk8();
            } else {
                instance = new Sdk14();
            }
            // The context is set before init, which reads it. Later calls ignore their context
            // argument and return the first instance.
            instance.context = context;
            instance.init();
        }
        return instance;
    }

    abstract void init();
    
    abstract void setSpellingSuggestionsReciever(SpellingSuggestionsReceiver receiver);

    abstract void requestSpellingSuggestions(String text, int sessionIndex);
    
    abstract List<ContactData> loadAllContacts(final Boolean... params);
    
    abstract boolean orderByLastNameAvailable();

    abstract AccountData[] getAccounts();
    
    abstract void reloadActiveAccounts();
    
    abstract void refreshActiveAccounts();
    
    abstract void setupToneGenerator();
    
    abstract void takedownToneGenerator();
    
    abstract void playTone(int tone, int durationMs);
    
    public void saveSentSms(final String mobile, final String msgText) {
        Uri uri = Uri.parse("content://mms-sms/threadID");
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("recipient", mobile);
        uri = builder.build();
        //Query for thread id
        @SuppressWarnings("deprecation")
        Cursor cursor = context.getContentResolver().query(uri, new String[] { "_id" }, null,
                null, null);

        // Stays 0 when the thread lookup returns no cursor or no row, and that 0 is then stored as
        // thread_id.
        Long threadId = 0L;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    threadId = cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }

        // Log message
        ContentValues values = new ContentValues();
        values.put("address", mobile);
        values.put("body", msgText);
        values.put("thread_id", threadId);

        uri = Uri.parse("content://sms/sent");
        @SuppressWarnings("deprecation")
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.insert(uri, values);
    }
    
    abstract NameData getNameOf(String lookupKey, long id);
}
