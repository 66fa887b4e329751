package com.meizu.installer.aidl;

import android.content.pm.IPackageDeleteObserver;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the vendor package installer's binder interface (outside code, not in this tree):
 * the client side that FlymeReflectUtils.deletePackage calls. It sends the request to whatever
 * service the binder belongs to.
 */
public interface IPackageDeleteService extends IInterface {
    /**
     * asInterface returns the in-process implementation when the binder has one, otherwise a Proxy
     * that sends package name, observer binder, flags and user id in one transaction and rethrows
     * any exception written to the reply.
     */
    String DESCRIPTOR = "com.meizu.installer.aidl.IPackageDeleteService";

    void deletePackage(String packageName, IPackageDeleteObserver observer, int flags, int userId)
            throws RemoteException;

    abstract class Stub extends Binder implements IPackageDeleteService {
        static final int TRANSACTION_deletePackage = IBinder.FIRST_CALL_TRANSACTION;

        public static IPackageDeleteService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPackageDeleteService) {
                return (IPackageDeleteService) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements IPackageDeleteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void deletePackage(String packageName, IPackageDeleteObserver observer,
                    int flags, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeStrongBinder(observer != null ? observer.asBinder() : null);
                    data.writeInt(flags);
                    data.writeInt(userId);
                    remote.transact(TRANSACTION_deletePackage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
