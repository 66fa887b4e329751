/*
 * Replays handleMessage calls that arrive as bundles through a Hub stub on a local
 * IIccoaMessageListener. Arguments are read under the keys IIccoaMessageListenerProxy writes, and
 * the call is passed to MainThread.post.
 */
package com.ixnelia.easyshare.comm.api;

import android.os.Bundle;

import com.google.gson.Gson;
import com.ixnelia.hub.Hub;
import com.ixnelia.hub.MainThread;

public final class IIccoaMessageListenerAdapter extends Hub.Stub {
    private final Gson gson = new Gson();
    private final IIccoaMessageListener adaptee;

    public IIccoaMessageListenerAdapter(IIccoaMessageListener adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void transfer(Bundle in, Bundle out) {
        in.setClassLoader(this.getClass().getClassLoader());
        adapt(in, out);
    }

    public void adapt(Bundle in, Bundle out) {
        String method = in.getString("method");
        if ("handleMessage".equals(method)) {
            byte[] header = in.getByteArray("header");
            // The interface names this argument bytes, but the wire key is "body", which matches
            // the proxy.
            byte[] body = in.getByteArray("body");
            int bodyLength = in.getInt("bodyLength");
            MainThread.post(() -> adaptee.handleMessage(header, body, bodyLength));
        } else {
            throw new UnsupportedOperationException("target method not found");
        }
    }
}
