/*
 * Replays IIccoaListener callbacks that arrive as bundles through a Hub stub on a local listener.
 * adapt dispatches on the "method" entry, reads each argument from the key IIccoaListenerProxy
 * writes, and then passes the call to MainThread.post.
 */
package com.ixnelia.easyshare.comm.api;

import android.os.Bundle;

import com.google.gson.Gson;
import com.ixnelia.hub.Hub;
import com.ixnelia.hub.MainThread;

public final class IIccoaListenerAdapter extends Hub.Stub {
    private final Gson gson = new Gson();
    private final IIccoaListener adaptee;

    public IIccoaListenerAdapter(IIccoaListener adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void transfer(Bundle in, Bundle out) {
        in.setClassLoader(this.getClass().getClassLoader());
        adapt(in, out);
    }

    public void adapt(Bundle in, Bundle out) {
        String method = in.getString("method");
        if ("onConnectEvent".equals(method)) {
            int event = in.getInt("event");
            // The nested bundle is a Parcelable read, so it depends on the class loader set in
            // transfer.
            Bundle data = in.getParcelable("data");
            String message = in.getString("message");
            MainThread.post(() -> adaptee.onConnectEvent(event, data, message));
        } else if ("onError".equals(method)) {
            // onError's first argument travels under "event", the same key onConnectEvent uses,
            // and errorCode travels under "code".
            int error = in.getInt("event");
            int errorCode = in.getInt("code");
            String message = in.getString("message");
            MainThread.post(() -> adaptee.onError(error, errorCode, message));
        } else {
            throw new UnsupportedOperationException("target method not found");
        }
    }
}
