/*
 * Stand-in for the market licensing library (not served by any registry here): shared preferences
 * whose values are kept obfuscated.
 */
package com.android.vending.licensing;

import android.content.SharedPreferences;

import java.security.GeneralSecurityException;

public class PreferenceObfuscator {
    private final SharedPreferences mPreferences;
    private final Obfuscator mObfuscator;
    private SharedPreferences.Editor mEditor;

    public PreferenceObfuscator(SharedPreferences sp, Obfuscator o) {
        mPreferences = sp;
        mObfuscator = o;
    }

    public void putString(String key, String value) {
        if (mEditor == null) {
            mEditor = mPreferences.edit();
        }
        mEditor.putString(key, mObfuscator.obfuscate(value, key));
    }

    /** The stored value, or the default when there is none or it can't be read. */
    public String getString(String key, String defValue) {
        String value = mPreferences.getString(key, null);
        if (value == null) {
            return defValue;
        }
        try {
            return mObfuscator.unobfuscate(value, key);
        } catch (GeneralSecurityException e) {
            return defValue;
        }
    }

    public void commit() {
        if (mEditor != null) {
            mEditor.commit();
            mEditor = null;
        }
    }
}
