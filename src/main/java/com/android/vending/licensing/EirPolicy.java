package com.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * License-checking policy that caches the last non-retry server response
 * and asks for a new check once the cached response is older than the
 * recheck interval.
 */
public class EirPolicy implements Policy {
    /**
     * Data lives in its own preferences file, so this policy's cached response and time are kept
     * apart from any other policy's.
     */
    private static final String PREFS_FILE   = "eir.dialer.epf";
    private static final String PREF_LAST_RESPONSE = "lr";
    private static final String PREF_LAST_RESPONSE_TIME = "lrt";

    // Check again every 4 days
    private static final long RECHECK_INTERVAL_MILLIS = 345600000l;

    private long lastResponseTime = 0;
    private LicenseResponse lastResponse;
    private PreferenceObfuscator preferences;

    /**
     * @param context The context for the calling application
     * @param obfuscator An Obfuscator used to obfuscate data in
     *   SharedPreferences.
     */
    public EirPolicy(Context context, Obfuscator obfuscator) {
        // Import old values
        SharedPreferences sp = context.getSharedPreferences(
                PREFS_FILE, Context.MODE_PRIVATE);
        preferences = new PreferenceObfuscator(sp, obfuscator);
        // A missing stored response defaults to RETRY, so before the server first answers the
        // license counts as not cached.
        lastResponse = LicenseResponse.valueOf(
                preferences.getString(PREF_LAST_RESPONSE,
                        LicenseResponse.RETRY.toString()));
        String lastResponseTimeString = preferences.getString(PREF_LAST_RESPONSE_TIME, "0");
        // A stored time that does not parse as a long falls back to 0, which makes
        // shouldCheckAgain() ask for a new check.
        try{
        	lastResponseTime = Long.valueOf(lastResponseTimeString);
        }
        catch (Exception e) {
        	lastResponseTime = 0L;
        }
    }

    /**
     * Report the response code from the license server.
     * Retry responses are ignored; any other response is stored together
     * with the time it arrived.
     *
     * @param response The result from validating the nonce.
     * @param rawData The raw server data. Ignored
     */
    public void processServerResponse(LicenseResponse response,
            ResponseData rawData) {
        // RETRY leaves the cached response and its time untouched, so a failed connection neither
        // changes the license nor restarts the interval.
        if (response != LicenseResponse.RETRY) {
            lastResponseTime = System.currentTimeMillis();
            lastResponse = response;
            preferences.putString(PREF_LAST_RESPONSE, response.toString());
            preferences.putString(PREF_LAST_RESPONSE_TIME, Long.toString(lastResponseTime));
            preferences.commit();
        }
    }

    /**
     * Check if the cached license is valid
     * @return true if the last server response was licensed
     */
    public boolean cachedLicence() {
        return lastResponse == LicenseResponse.LICENSED;
    }

    /**
     * Check if this library should reattempt to fetch the license for this
     * device on the server.
     * @return true if the library should reattempt the license check
     */
    public boolean shouldCheckAgain() {
        // A time of 0 means no non-retry answer was ever stored or it could not be read, so a
        // check is always due.
        return lastResponseTime == 0 || lastResponseTime < System.currentTimeMillis()
        	- RECHECK_INTERVAL_MILLIS;
    }

}
