/*
 * Stand-in for the market licensing library (not served by any registry here): the fields of the
 * data the licensing service signs, "code|nonce|package|versionCode|..." with more fields after.
 */
package com.android.vending.licensing;

public class ResponseData {
    public int responseCode;
    public int nonce;
    public String packageName;
    public String versionCode;

    /** Throws IllegalArgumentException (a NumberFormatException too) when the text is not of that form. */
    public static ResponseData parse(String responseData) {
        String[] fields = responseData.split("\\|", -1);
        // Four fields suffice here; the library requires six.
        if (fields.length < 4) {
            throw new IllegalArgumentException("Wrong number of fields: " + responseData);
        }
        ResponseData data = new ResponseData();
        data.responseCode = Integer.parseInt(fields[0]);
        data.nonce = Integer.parseInt(fields[1]);
        data.packageName = fields[2];
        data.versionCode = fields[3];
        return data;
    }
}
