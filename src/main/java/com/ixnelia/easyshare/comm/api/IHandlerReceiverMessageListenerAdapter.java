/*
 * Replays handleMessage calls that arrive as bundles through a Hub stub on a local
 * IHandlerReceiverMessageListener. adapt reads header, body and bodyLength from the keys
 * IHandlerReceiverMessageListenerProxy writes and passes the call to MainThread.post. Any other
 * "method" value throws UnsupportedOperationException.
 */
package com.ixnelia.easyshare.comm.api;

import android.os.Bundle;

import com.google.gson.Gson;
import com.ixnelia.hub.Hub;
import com.ixnelia.hub.MainThread;

public final class IHandlerReceiverMessageListenerAdapter extends Hub.Stub {
    private final Gson gson = new Gson();
    private final IHandlerReceiverMessageListener adaptee;

    public IHandlerReceiverMessageListenerAdapter(IHandlerReceiverMessageListener adaptee) {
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
            byte[] body = in.getByteArray("body");
            // A missing "bodyLength" reads as 0, and nothing here checks it against body.length.
            int bodyLength = in.getInt("bodyLength");
            MainThread.post(() -> adaptee.handleMessage(header, body, bodyLength));
        } else {
            throw new UnsupportedOperationException("target method not found");
        }
    }
}
