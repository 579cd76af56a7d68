package com.android.vending.licensing;

/**
 * Decides from the licensing service's answers whether the application may be used, and when the
 * service is to be asked again.
 */
public interface Policy {

    /** The checker's reading of the licensing service's answer. */
    enum LicenseResponse {
        LICENSED,
        NOT_LICENSED,
        RETRY
    }

    /**
     * rawData is null unless the answer was signed and verified.
     */
    void processServerResponse(LicenseResponse response, ResponseData rawData);

    boolean cachedLicence();

    boolean shouldCheckAgain();
}
