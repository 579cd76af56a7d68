/*
 * Registers the email extension with the watch host and, when the host asks for a control,
 * compares its displays with the sizes the two writer layouts support to build a Controller for
 * the matching watch model.
 */
package eir.writer.email;

import com.sonyericsson.extras.liveware.extension.util.ExtensionService;
import com.sonyericsson.extras.liveware.extension.util.control.ControlExtension;
import com.sonyericsson.extras.liveware.extension.util.registration.DeviceInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.DisplayInfo;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationAdapter;
import com.sonyericsson.extras.liveware.extension.util.registration.RegistrationInformation;

/**
 * Extension service that creates the email writer control.
 */
public class EmailExtensionService extends ExtensionService {

    /**
     * The extension key.
     */
    public static final String EXTENSION_KEY = "eir.writer.email.key";

    /**
     * Creates a new instance of the class.
     */
    public EmailExtensionService() {
        super(EXTENSION_KEY);

    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected RegistrationInformation getRegistrationInformation() {
        return new EmailRegistrationInformation(this);
    }

    @Override
    protected boolean keepRunningWhenConnected() {
        // Keeps the service running while a host is connected.
        return true;
    }

    @Override
    public ControlExtension createControlExtension(final String hostAppPackageName) {
        //find out which watch model the display matches
        final int w = SubcontrolWriter.getSupportedControlWidth(this);
        final int h = SubcontrolWriter.getSupportedControlHeight(this);

        final int w2 = SubcontrolWriter2.getSupportedControlWidth(this);
        final int h2 = SubcontrolWriter2.getSupportedControlHeight(this);
        
        // Each display of each device is checked in order and the first size match wins, with the
        // first layout's size tried before the second on each display; a host with no matching
        // display gets an IllegalArgumentException.
        for (DeviceInfo deviceInfo : RegistrationAdapter.getHostApplication(this, hostAppPackageName).getDevices()) {
            for (DisplayInfo displayInfo : deviceInfo.getDisplays()) {
                if (displayInfo.sizeEquals(w, h)) {
                    return new Controller(this, hostAppPackageName, false);
                } else if (displayInfo.sizeEquals(w2, h2)) {
                    return new Controller(this, hostAppPackageName, true);
                }
            }
        }
        
        throw new IllegalArgumentException("No control for: " + hostAppPackageName);
    }

}
