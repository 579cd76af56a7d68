/*
 * Stand-in for the smart-extension utility library (not served by any registry here).
 */
package com.sonyericsson.extras.liveware.extension.util;

import android.content.ContentResolver;
import android.content.Context;

public class ExtensionUtils {
    /** The android.resource:// URI of a resource of this package. */
    public static String getUriString(final Context context, final int resourceId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId;
    }
}
