/*
 * Forwards IIccoaMessageListener.handleMessage over a Hub by packing header, body and bodyLength
 * into a bundle with a "method" entry and calling transfer. Transport failures and unknown-method
 * failures are translated into Hub exceptions.
 */
package com.ixnelia.easyshare.comm.api;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.ixnelia.hub.Hub;
import com.ixnelia.hub.HubRemoteException;
import com.ixnelia.hub.HubTargetException;

public final class IIccoaMessageListenerProxy implements IIccoaMessageListener {
    private final Hub hub;
    private final Gson gson = new Gson();

    public IIccoaMessageListenerProxy(Hub hub) {
        this.hub = hub;
    }

    @Override
    public void handleMessage(byte[] header, byte[] body, int bodyLength) {
        Bundle in = new Bundle();
        Bundle out = new Bundle();
        in.putString("method", "handleMessage");
        in.putByteArray("header", header);
        in.putByteArray("body", body);
        // bodyLength is sent as given, so the receiver gets it even when it differs from
        // body.length, and a null body is stored as null.
        in.putInt("bodyLength", bodyLength);
        try {
            hub.transfer(in, out);
        } catch (RemoteException e) {
            throw new HubRemoteException(e);
        } catch (UnsupportedOperationException e) {
            if ("target method not found".equals(e.getMessage())) {
                throw new HubTargetException("target method not found");
            } else {
                throw e;
            }
        }
    }
}
