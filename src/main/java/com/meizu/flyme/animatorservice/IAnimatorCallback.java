/*
 * Carries the lock screen's unlock events to the launcher over Binder. A sender wraps the
 * launcher's binder with Stub.asInterface, and Proxy sends each method as a one-way transaction.
 * The launcher subclasses Stub, and onTransact turns each incoming code back into the matching
 * method call. Both ends must agree on the transaction codes and on which calls carry a float.
 * Because the calls are one-way, the sender does not wait and gets no reply back.
 */
package com.meizu.flyme.animatorservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the lock screen tells the launcher while it unlocks (one-way calls).
 */
public interface IAnimatorCallback extends IInterface {
    String DESCRIPTOR = "com.meizu.flyme.animatorservice.IAnimatorCallback";

    void onAnimationUpdate(float factor) throws RemoteException;

    void onFingerprintUnlock() throws RemoteException;

    void onSlideProgress(float progress) throws RemoteException;

    void hideLauncher() throws RemoteException;

    void showLauncher() throws RemoteException;

    abstract class Stub extends Binder implements IAnimatorCallback {
        /**
         * Codes are numbered in declaration order from FIRST_CALL_TRANSACTION. The range check in
         * onTransact spans the first to the last of them, and the switch's default handles
         * showLauncher. A new code must therefore widen that check and get its own case.
         */
        static final int TRANSACTION_onAnimationUpdate = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onFingerprintUnlock = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onSlideProgress = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_hideLauncher = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_showLauncher = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * When the binder lives in this process, its own local object is returned, so calls skip
         * parcelling. Otherwise a Proxy is returned, which sends them. A null binder gives null.
         */
        public static IAnimatorCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IAnimatorCallback ? (IAnimatorCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION asks which interface this binder implements, and answering
            // with DESCRIPTOR lets the other side check it.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's five are left to Binder's default handling.
            if (code < TRANSACTION_onAnimationUpdate || code > TRANSACTION_showLauncher) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the parcel was not written for this DESCRIPTOR, before
            // any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onAnimationUpdate:
                    // A float is read only for the two codes whose Proxy method writes one.
                    onAnimationUpdate(data.readFloat());
                    break;
                case TRANSACTION_onFingerprintUnlock:
                    onFingerprintUnlock();
                    break;
                case TRANSACTION_onSlideProgress:
                    onSlideProgress(data.readFloat());
                    break;
                case TRANSACTION_hideLauncher:
                    hideLauncher();
                    break;
                // Only TRANSACTION_showLauncher reaches the default, since the range check above
                // has already turned away every other code.
                default:
                    showLauncher();
                    break;
            }
            // No reply is written, because the Proxy sends with a null reply parcel.
            return true;
        }

        private static class Proxy implements IAnimatorCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends one one-way call: the interface token, then the float when value is not null.
             * The value is boxed so that null can mean no argument. The parcel is recycled even
             * when transact throws.
             */
            private void call(int code, Float value) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (value != null) {
                        data.writeFloat(value);
                    }
                    // FLAG_ONEWAY returns as soon as the call is queued, so no reply parcel is
                    // needed.
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onAnimationUpdate(float factor) throws RemoteException {
                call(TRANSACTION_onAnimationUpdate, factor);
            }

            @Override
            public void onFingerprintUnlock() throws RemoteException {
                call(TRANSACTION_onFingerprintUnlock, null);
            }

            @Override
            public void onSlideProgress(float progress) throws RemoteException {
                call(TRANSACTION_onSlideProgress, progress);
            }

            @Override
            public void hideLauncher() throws RemoteException {
                call(TRANSACTION_hideLauncher, null);
            }

            @Override
            public void showLauncher() throws RemoteException {
                call(TRANSACTION_showLauncher, null);
            }
        }
    }
}
