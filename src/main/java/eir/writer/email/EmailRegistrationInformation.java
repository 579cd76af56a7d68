/*
 * Supplies the registration values the host uses for this extension. The extension needs control
 * API 1 and targets 2, needs no widget, notification or sensor API, and intercepts the back
 * button. A display size is accepted only if it matches a SubcontrolWriter or SubcontrolWriter2
 * size. getExtensionRegistrationConfiguration packs the settings activity, name, key, icons,
 * notification API level and package into ContentValues.
 */
package eir.writer.email;

import android.content.ContentValues;
import android.content.Context;

import com.sonyericsson.extras.liveware.extension.util.ExtensionUtils;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * Registration information for the Email extension.
 */
public class EmailRegistrationInformation extends RegistrationInformation {
    /** Context. */
    final Context mContext;

    /**
     * Create an Email extension's registration information.
     * 
     * @param context
     *            The context.
     */
    protected EmailRegistrationInformation(final Context context) {
        // Every size check and icon lookup goes through mContext, so a null context is rejected
        // here instead of failing later.
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        mContext = context;
    }

    @Override
    public int getRequiredWidgetApiVersion() {
        return API_NOT_REQUIRED;
    }

    @Override
    public int getRequiredNotificationApiVersion() {
        return API_NOT_REQUIRED;
    }

    @Override
    public int getRequiredControlApiVersion() {
        return 1;
    }

    @Override
    public int getTargetControlApiVersion() {
        return 2;
    }

    @Override
    public boolean controlInterceptsBackButton() {
        return true;
    }

    @Override
    public int getRequiredSensorApiVersion() {
        return API_NOT_REQUIRED;
    }

    @Override
    public boolean isDisplaySizeSupported(final int width, final int height) {
        // && binds tighter than ||, so this accepts either writer's exact width and height pair. A
        // width from one writer combined with a height from the other is rejected.
        if (width == SubcontrolWriter.getSupportedControlWidth(mContext)
                && height == SubcontrolWriter.getSupportedControlHeight(mContext) || width == SubcontrolWriter2.getSupportedControlWidth(mContext)
        				&& height == SubcontrolWriter2.getSupportedControlHeight(mContext)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public ContentValues getExtensionRegistrationConfiguration() {
        String icon = ExtensionUtils.getUriString(mContext, R.drawable.icon);
        String icon48 = ExtensionUtils.getUriString(mContext, R.drawable.icon48);

        ContentValues values = new ContentValues();
        // The host opens EmailPreferenceActivity as this extension's settings screen, labelled
        // with menu_settings.
        values.put("configurationActivity",
                EmailPreferenceActivity.class.getName());
        values.put("configurationText",
                mContext.getString(R.string.menu_settings));
        values.put("name",
                mContext.getString(R.string.extension_name));
        values.put("extension_key",
                EmailExtensionService.EXTENSION_KEY);
        // The large icon and the extension icon share one resource; only the 48 px entry uses
        // icon48.
        values.put("iconLargeUri", icon);
        values.put("extensionIconUri", icon);
        values.put("extension48PxIconUri", icon48);
        // The notification API value is API_NOT_REQUIRED, as returned above.
        values.put("notificationApiVersion",
                getRequiredNotificationApiVersion());
        values.put("packageName",
                mContext.getPackageName());
        return values;
    }
}
