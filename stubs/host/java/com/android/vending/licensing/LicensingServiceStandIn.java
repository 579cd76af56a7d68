/*
 * Test-side stand-in for the market's licensing service: it answers every check as not licensed.
 * It holds no market key, so its answer can't pass the checker's verification either.
 */
package com.android.vending.licensing;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import static org.robolectric.Shadows.shadowOf;

public class LicensingServiceStandIn extends ILicensingService.Stub {
    private static final int NOT_LICENSED = 0x1;

    public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
            throws RemoteException {
        // Always answers not licensed and unsigned; the real service signs its responses.
        listener.verifyLicense(NOT_LICENSED,
                NOT_LICENSED + "|" + nonce + "|" + packageName + "|1|0|" + System.currentTimeMillis(), "");
    }

    /** Makes Robolectric connect the checker's bind to this service. */
    public static void wire(Application application) {
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ILicensingService.DESCRIPTOR).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "LicensingService"), new LicensingServiceStandIn());
    }
}
