/*
 * Stand-in for the market licensing library (not served by any registry here): the binder
 * interface through which the licensing service answers, written out as its interface compiler
 * would: the stub that receives the answer.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicenseResultListener extends IInterface {
    String DESCRIPTOR = "com.android.vending.licensing.ILicenseResultListener";

    void verifyLicense(int responseCode, String signedData, String signature) throws RemoteException;

    abstract class Stub extends Binder implements ILicenseResultListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            verifyLicense(data.readInt(), data.readString(), data.readString());
            return true;
        }
    }
}
