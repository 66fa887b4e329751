/*
 * Binder interface through which the launcher tells a registered app when it resumes and when it
 * is touched. The app subclasses Stub to receive the calls. The launcher wraps the app's binder
 * with Stub.asInterface, and the resulting Proxy sends each call one-way, with no arguments and no
 * reply.
 */
package com.meizu.flyme.launcher;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback an app hands to ExternalService to hear what the launcher does.
 */
public interface ExternalCallback extends IInterface {
    String DESCRIPTOR = "com.meizu.flyme.launcher.ExternalCallback";

    void onLauncherResume() throws RemoteException;

    void onLauncherTouched() throws RemoteException;

    abstract class Stub extends Binder implements ExternalCallback {
        /**
         * Both ends must number these codes the same way, and onTransact accepts only these two.
         */
        static final int ON_LAUNCHER_RESUME = IBinder.FIRST_CALL_TRANSACTION;
        static final int ON_LAUNCHER_TOUCHED = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ExternalCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from this process returns its own local object, while a remote binder gets
            // a Proxy.
            return local instanceof ExternalCallback ? (ExternalCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != ON_LAUNCHER_RESUME && code != ON_LAUNCHER_TOUCHED) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the caller wrote a different interface token.
            data.enforceInterface(DESCRIPTOR);
            if (code == ON_LAUNCHER_RESUME) {
                onLauncherResume();
            } else {
                onLauncherTouched();
            }
            // Nothing is written back, because the Proxy sends one-way with a null reply.
            return true;
        }

        private static class Proxy implements ExternalCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends only the interface token as a one-way transaction, and recycles the parcel
             * even if transact throws.
             */
            private void call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onLauncherResume() throws RemoteException {
                call(ON_LAUNCHER_RESUME);
            }

            @Override
            public void onLauncherTouched() throws RemoteException {
                call(ON_LAUNCHER_TOUCHED);
            }
        }
    }
}
