/*
 * Stand-in for the market licensing library (not served by any registry here): turns stored
 * values into text that can't be read or changed without the key they were written under.
 */
package com.android.vending.licensing;

import java.security.GeneralSecurityException;

public interface Obfuscator {

    String obfuscate(String original, String key);

    /** Throws when the text was not written by this obfuscator under that key. */
    String unobfuscate(String obfuscated, String key) throws GeneralSecurityException;
}
