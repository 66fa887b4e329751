/*
 * Forwards IHandlerReceiverMessageListener.handleMessage over a Hub. The header and body arrays
 * and bodyLength go into a bundle beside a "method" entry, and transfer delivers the bundle to the
 * adapter on the other side.
 */
package com.ixnelia.easyshare.comm.api;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.ixnelia.hub.Hub;
import com.ixnelia.hub.HubRemoteException;
import com.ixnelia.hub.HubTargetException;

public final class IHandlerReceiverMessageListenerProxy implements IHandlerReceiverMessageListener {
    private final Hub hub;
    private final Gson gson = new Gson();

    public IHandlerReceiverMessageListenerProxy(Hub hub) {
        this.hub = hub;
    }

    @Override
    public void handleMessage(byte[] header, byte[] body, int bodyLength) {
        Bundle in = new Bundle();
        Bundle out = new Bundle();
        in.putString("method", "handleMessage");
        in.putByteArray("header", header);
        in.putByteArray("body", body);
        in.putInt("bodyLength", bodyLength);
        try {
            hub.transfer(in, out);
        } catch (RemoteException e) {
            throw new HubRemoteException(e);
        } catch (UnsupportedOperationException e) {
            // The adapter's "target method not found" error is turned into HubTargetException, so
            // callers can tell an unknown callback apart from other unsupported operations, which
            // pass through as thrown.
            if ("target method not found".equals(e.getMessage())) {
                throw new HubTargetException("target method not found");
            } else {
                throw e;
            }
        }
    }
}
