/*
 * Runs one licence check at a time. checkAccess either answers from the policy's cache or binds to
 * the licensing service. onServiceConnected then sends a random nonce and the package name, and
 * the reply comes back through ResultListener to finish. finish takes the waiting callback under
 * the lock, unbinds and passes the reply to verify. verify checks signed replies, maps the code to
 * a policy response or an application error, and the callback gets allow or dontAllow from the
 * policy's cached licence.
 */
package com.android.vending.licensing;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Asks the market's licensing service whether this package is licensed, verifies the signed
 * answer against the public key and lets the policy decide. While the policy needs no new check,
 * the cached answer is given without asking.
 */
public class EirLicenseCheckerLiberal implements ServiceConnection {
    /**
     * Codes the licensing service reports; only 0x0 to 0x2 come with signed data, and only those
     * are verified.
     */
    private static final int LICENSED = 0x0;
    private static final int NOT_LICENSED = 0x1;
    private static final int LICENSED_OLD_KEY = 0x2;
    private static final int ERROR_NOT_MARKET_MANAGED = 0x3;
    private static final int ERROR_SERVER_FAILURE = 0x4;
    private static final int ERROR_OVER_QUOTA = 0x5;
    private static final int ERROR_CONTACTING_SERVER = 0x101;
    private static final int ERROR_INVALID_PACKAGE_NAME = 0x102;
    private static final int ERROR_NON_MATCHING_UID = 0x103;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context mContext;
    private final Policy mPolicy;
    private final String mEncodedPublicKey;
    private PublicKey mPublicKey;
    /**
     * The callback still waiting for an answer; finish sets it to null when it takes it, so any
     * later reply is dropped.
     */
    private LicenseCheckerCallback mCallback;
    /**
     * Set anew for each check that binds, and compared with the nonce in the signed data so a
     * reply made for another request is refused.
     */
    private int mNonce;

    public EirLicenseCheckerLiberal(Context context, Policy policy, String encodedPublicKey) {
        mContext = context;
        mPolicy = policy;
        mEncodedPublicKey = encodedPublicKey;
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        if (!mPolicy.shouldCheckAgain()) {
            answer(callback);
            return;
        }
        // The key is parsed on every check that goes to the service; a string that is not Base64
        // makes Base64.decode throw IllegalArgumentException, which ends here as
        // INVALID_PUBLIC_KEY before anything is bound.
        try {
            mPublicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mEncodedPublicKey, Base64.DEFAULT)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.INVALID_PUBLIC_KEY);
            return;
        }
        mCallback = callback;
        mNonce = RANDOM.nextInt();
        Intent intent = new Intent(ILicensingService.DESCRIPTOR).setPackage("com.android.vending");
        boolean bound;
        try {
            bound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            mCallback = null;
            callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.MISSING_PERMISSION);
            return;
        }
        // When the service cannot be bound the policy is told RETRY and the callback is answered
        // at once from the policy's cached licence.
        if (!bound) {
            mCallback = null;
            process(Policy.LicenseResponse.RETRY, null, callback);
        }
    }

    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        ILicensingService service = ILicensingService.Stub.asInterface(binder);
        try {
            // A null interface takes the same RemoteException path, so the check ends as
            // ERROR_CONTACTING_SERVER, which verify maps to RETRY.
            if (service == null) {
                throw new RemoteException("No licensing service");
            }
            service.checkLicense(mNonce, mContext.getPackageName(), new ResultListener());
        } catch (RemoteException e) {
            finish(ERROR_CONTACTING_SERVER, null, null);
        }
    }

    public synchronized void onServiceDisconnected(ComponentName name) {
    }

    private class ResultListener extends ILicenseResultListener.Stub {
        /**
         * Runs on a binder thread; finish is synchronized on the checker, so it waits until
         * checkAccess or onServiceConnected releases the lock.
         */
        public void verifyLicense(int responseCode, String signedData, String signature) {
            finish(responseCode, signedData, signature);
        }
    }

    private synchronized void finish(int responseCode, String signedData, String signature) {
        LicenseCheckerCallback callback = mCallback;
        // A reply after the check has ended, or one for a check whose bind failed, finds no
        // callback and is ignored, so each callback is answered once.
        if (callback == null) {
            return;
        }
        mCallback = null;
        mContext.unbindService(this);
        verify(responseCode, signedData, signature, callback);
    }

    private void verify(int responseCode, String signedData, String signature, LicenseCheckerCallback callback) {
        ResponseData data = null;
        // Signed codes must carry a valid signature over signedData; a null signedData, or
        // anything parse throws as a runtime exception, is caught below and gives dontAllow
        // without telling the policy.
        if (responseCode == LICENSED || responseCode == NOT_LICENSED || responseCode == LICENSED_OLD_KEY) {
            try {
                Signature verifier = Signature.getInstance("SHA1withRSA");
                verifier.initVerify(mPublicKey);
                verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
                if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                    callback.dontAllow();
                    return;
                }
                data = ResponseData.parse(signedData);
            } catch (GeneralSecurityException | RuntimeException e) {
                callback.dontAllow();
                return;
            }
            // Every signed field must match this request: for example a reply signed with nonce 5
            // when mNonce is 6, or with versionCode "11" when the installed version is 12, is
            // refused.
            if (data.responseCode != responseCode || data.nonce != mNonce
                    || !mContext.getPackageName().equals(data.packageName)
                    || !versionCode().equals(data.versionCode)) {
                callback.dontAllow();
                return;
            }
        }
        // Error codes reach here with data still null, so the policy gets no ResponseData for
        // them; LICENSED_OLD_KEY counts as LICENSED and any unknown code is refused.
        switch (responseCode) {
            case LICENSED:
            case LICENSED_OLD_KEY:
                process(Policy.LicenseResponse.LICENSED, data, callback);
                break;
            case NOT_LICENSED:
                process(Policy.LicenseResponse.NOT_LICENSED, data, callback);
                break;
            case ERROR_SERVER_FAILURE:
            case ERROR_OVER_QUOTA:
            case ERROR_CONTACTING_SERVER:
                process(Policy.LicenseResponse.RETRY, data, callback);
                break;
            case ERROR_NOT_MARKET_MANAGED:
                callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.NOT_MARKET_MANAGED);
                break;
            case ERROR_INVALID_PACKAGE_NAME:
                callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.INVALID_PACKAGE_NAME);
                break;
            case ERROR_NON_MATCHING_UID:
                callback.applicationError(LicenseCheckerCallback.ApplicationErrorCode.NON_MATCHING_UID);
                break;
            default:
                callback.dontAllow();
        }
    }

    /**
     * The policy records the response first, so answer reads the cached licence as updated by it.
     */
    private void process(Policy.LicenseResponse response, ResponseData data, LicenseCheckerCallback callback) {
        mPolicy.processServerResponse(response, data);
        answer(callback);
    }

    private void answer(LicenseCheckerCallback callback) {
        if (mPolicy.cachedLicence()) {
            callback.allow();
        } else {
            callback.dontAllow();
        }
    }

    /**
     * The installed version as a decimal string, to compare with the signed versionCode field.
     */
    private String versionCode() {
        try {
            return Integer.toString(mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
