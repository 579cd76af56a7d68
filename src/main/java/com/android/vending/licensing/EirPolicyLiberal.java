package com.android.vending.licensing;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * License-checking policy that caches the last server response and allows
 * use unless the server explicitly denied the license.
 */
public class EirPolicyLiberal implements Policy {
    private static final String PREFS_FILE   = "eir.dialer.micro.epf";
    private static final String PREF_LAST_RESPONSE = "lr";
    private static final String PREF_LAST_RESPONSE_TIME = "lrt";

    // Check again every hour
    private static final long RECHECK_INTERVAL_MILLIS = 3600000l;

    private long lastResponseTime = 0;
    private LicenseResponse lastResponse;
    private PreferenceObfuscator preferences;

    /**
     * @param context The context for the calling application
     * @param obfuscator An Obfuscator used to obfuscate data in
     *   SharedPreferences.
     */
    public EirPolicyLiberal(Context context, Obfuscator obfuscator) {
        SharedPreferences sp = context.getSharedPreferences(
                PREFS_FILE, Context.MODE_PRIVATE);
        preferences = new PreferenceObfuscator(sp, obfuscator);
        // With nothing stored the response starts as RETRY, which cachedLicence() treats as
        // allowed.
        lastResponse = LicenseResponse.valueOf(
                preferences.getString(PREF_LAST_RESPONSE,
                        LicenseResponse.RETRY.toString()));
        String lastResponseTimeString = preferences.getString(PREF_LAST_RESPONSE_TIME, "0");
        try{
        	lastResponseTime = Long.valueOf(lastResponseTimeString);
        }
        catch (Exception e) {
        	lastResponseTime = 0L;
        }
    }

    /**
     * Report the response code from the license server.
     * The response is always kept in memory; only non-retry responses are
     * stored together with the time they arrived.
     *
     * @param response The result from validating the nonce.
     * @param rawData The raw server data. Ignored
     */
    public void processServerResponse(LicenseResponse response,
            ResponseData rawData) {

    	// Set before the RETRY test, so a retry replaces a cached NOT_LICENSED in memory and
    	// cachedLicence() allows use for this instance. The stored value keeps the last non-retry
    	// answer, which comes back on the next construction.
    	lastResponse = response;
        if (response != LicenseResponse.RETRY) {
            lastResponseTime = System.currentTimeMillis();
            preferences.putString(PREF_LAST_RESPONSE, response.toString());
            preferences.putString(PREF_LAST_RESPONSE_TIME, Long.toString(lastResponseTime));
            preferences.commit();
        }
    }

    /**
     * Check if the cached license is valid
     * @return true if the last server response was licensed or a retry
     */
    public boolean cachedLicence() {
        // Starts true so RETRY allows use, including the RETRY default when nothing is stored.
        // Only LICENSED is true; NOT_LICENSED and any other value deny.
        boolean cachedLicenseValid = true;

        if (lastResponse == LicenseResponse.LICENSED) {
            cachedLicenseValid = true;
        } else if (lastResponse == LicenseResponse.NOT_LICENSED) {
            cachedLicenseValid = false;
        } else if (lastResponse != LicenseResponse.RETRY) {
            cachedLicenseValid = false;
        } // Allow if we could not connect to the server

        return cachedLicenseValid;
    }

    /**
     * Check if this library should reattempt to fetch the license for this
     * device on the server.
     * @return true if the library should reattempt the license check
     */
    public boolean shouldCheckAgain() {
        // A RETRY never updates the time, so checks keep being requested until a non-retry answer
        // arrives. 3600000 ms is one hour.
        return lastResponseTime == 0 || lastResponseTime < System.currentTimeMillis()
        	- RECHECK_INTERVAL_MILLIS;
    }

}
