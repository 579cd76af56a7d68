/*
 * Stand-in for the market licensing library (not served by any registry here): the binder
 * interface of the market's licensing service, written out as its interface compiler would: the
 * proxy that calls the market, and the stub a service in this process (the stand-in) extends.
 */
package com.android.vending.licensing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILicensingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.licensing.ILicensingService";

    void checkLicense(long nonce, String packageName, ILicenseResultListener listener) throws RemoteException;

    /**
     * This stub has no onTransact, so calls through a proxy never reach checkLicense; generated
     * stubs dispatch them.
     */
    abstract class Stub extends Binder implements ILicensingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILicensingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILicensingService ? (ILicensingService) local : new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ILicensingService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void checkLicense(long nonce, String packageName, ILicenseResultListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(nonce);
                    data.writeString(packageName);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(FIRST_CALL_TRANSACTION, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
