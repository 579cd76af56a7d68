/*
 * Supplies two locales and receives arrays of spelling suggestion strings.
 */
package eir.writer.email;

import java.util.Locale;

public interface SpellingSuggestionsReceiver {
    public Locale getFirstLocale();
    public Locale getSecondLocale();
    public void pushResults(String[] res);
}
