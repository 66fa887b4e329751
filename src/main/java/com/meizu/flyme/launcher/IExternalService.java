/*
 * Binder interface for the requests other apps make of the launcher. They can run an external
 * request, read the theme name, text color configuration and a screenshot, register an
 * ExternalCallback, set a color transition progress, and set an enabled flag. Every call is
 * two-way. The launcher subclasses ExternalStub, whose onTransact reads the arguments, calls the
 * method, and writes a no-exception marker and any result into the reply. Proxy waits for that
 * reply, rethrows any reported exception, then reads the result. Codes and argument order must
 * match on both sides.
 */
package com.meizu.flyme.launcher;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What other apps may ask of the launcher through ExternalService.
 */
public interface IExternalService extends IInterface {
    String DESCRIPTOR = "com.meizu.flyme.launcher.IExternalService";

    void handleExternalRequest() throws RemoteException;

    String getThemeName() throws RemoteException;

    Bundle getTextColorConfig() throws RemoteException;

    void setExternalCallback(ExternalCallback callback) throws RemoteException;

    void setColorTransitionProgress(float progress) throws RemoteException;

    void setExternalEnabled(boolean enabled) throws RemoteException;

    Bundle takeScreenshot() throws RemoteException;

    abstract class ExternalStub extends Binder implements IExternalService {
        /**
         * Codes are numbered in declaration order. The range check in onTransact spans
         * HANDLE_EXTERNAL_REQUEST to TAKE_SCREENSHOT, and the switch's default handles
         * TAKE_SCREENSHOT, so a new code must widen the check and get its own case.
         */
        static final int HANDLE_EXTERNAL_REQUEST = IBinder.FIRST_CALL_TRANSACTION;
        static final int GET_THEME_NAME = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int GET_TEXT_COLOR_CONFIG = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int SET_EXTERNAL_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int SET_COLOR_TRANSITION_PROGRESS = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int SET_EXTERNAL_ENABLED = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TAKE_SCREENSHOT = IBinder.FIRST_CALL_TRANSACTION + 6;

        public ExternalStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IExternalService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from this process returns its own local object, while a remote binder gets
            // a Proxy; a null binder gives null.
            return local instanceof IExternalService ? (IExternalService) local : new Proxy(binder);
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
            // Codes outside these seven are passed to Binder's default handling.
            if (code < HANDLE_EXTERNAL_REQUEST || code > TAKE_SCREENSHOT) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            // Calls that return a value write the marker and the result, then return at once. Void
            // calls break to the shared marker after the switch, so every reply starts with
            // exactly one marker.
            switch (code) {
                case HANDLE_EXTERNAL_REQUEST:
                    handleExternalRequest();
                    break;
                case GET_THEME_NAME:
                    reply.writeNoException();
                    reply.writeString(getThemeName());
                    return true;
                case GET_TEXT_COLOR_CONFIG:
                    reply.writeNoException();
                    // writeTypedObject writes a presence flag before the Bundle, so a null Bundle
                    // reaches the Proxy as null through readTypedObject.
                    reply.writeTypedObject(getTextColorConfig(), 0);
                    return true;
                case SET_EXTERNAL_CALLBACK:
                    // A null binder from the caller becomes a null callback, because asInterface
                    // returns null for it.
                    setExternalCallback(ExternalCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case SET_COLOR_TRANSITION_PROGRESS:
                    setColorTransitionProgress(data.readFloat());
                    break;
                case SET_EXTERNAL_ENABLED:
                    // The boolean travels as an int, and any nonzero value reads as true.
                    setExternalEnabled(data.readInt() != 0);
                    break;
                default:
                    reply.writeNoException();
                    reply.writeTypedObject(takeScreenshot(), 0);
                    return true;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IExternalService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Sends a blocking call and returns the reply with its exception marker already
             * checked; readException rethrows an exception the launcher reported. The request
             * parcel is recycled here in every case, and the caller must read and then recycle the
             * reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    data.recycle();
                }
                return reply;
            }

            /**
             * Starts a request with the interface token that enforceInterface in ExternalStub
             * checks.
             */
            private static Parcel request() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void handleExternalRequest() throws RemoteException {
                call(HANDLE_EXTERNAL_REQUEST, request()).recycle();
            }

            @Override
            public String getThemeName() throws RemoteException {
                Parcel reply = call(GET_THEME_NAME, request());
                String name = reply.readString();
                reply.recycle();
                return name;
            }

            @Override
            public Bundle getTextColorConfig() throws RemoteException {
                Parcel reply = call(GET_TEXT_COLOR_CONFIG, request());
                Bundle config = reply.readTypedObject(Bundle.CREATOR);
                reply.recycle();
                return config;
            }

            @Override
            public void setExternalCallback(ExternalCallback callback) throws RemoteException {
                Parcel data = request();
                // A null callback is sent as a null binder.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(SET_EXTERNAL_CALLBACK, data).recycle();
            }

            @Override
            public void setColorTransitionProgress(float progress) throws RemoteException {
                Parcel data = request();
                data.writeFloat(progress);
                call(SET_COLOR_TRANSITION_PROGRESS, data).recycle();
            }

            @Override
            public void setExternalEnabled(boolean enabled) throws RemoteException {
                Parcel data = request();
                // Written as 1 or 0, matching the nonzero test in onTransact.
                data.writeInt(enabled ? 1 : 0);
                call(SET_EXTERNAL_ENABLED, data).recycle();
            }

            @Override
            public Bundle takeScreenshot() throws RemoteException {
                Parcel reply = call(TAKE_SCREENSHOT, request());
                Bundle screenshot = reply.readTypedObject(Bundle.CREATOR);
                reply.recycle();
                return screenshot;
            }
        }
    }
}
