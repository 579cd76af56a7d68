/*
 * Stand-in for the smart-extension utility library (not served by any registry here): what an
 * extension tells the host when it registers.
 */
package com.sonyericsson.extras.liveware.extension.util.registration;

import android.content.ContentValues;

public abstract class RegistrationInformation {
    /** The extension does not use that API. */
    public static final int API_NOT_REQUIRED = 0;

    public abstract int getRequiredWidgetApiVersion();

    public abstract int getRequiredNotificationApiVersion();

    public abstract int getRequiredControlApiVersion();

    public abstract int getTargetControlApiVersion();

    public abstract boolean controlInterceptsBackButton();

    public abstract int getRequiredSensorApiVersion();

    public abstract boolean isDisplaySizeSupported(int width, int height);

    public abstract ContentValues getExtensionRegistrationConfiguration();
}
