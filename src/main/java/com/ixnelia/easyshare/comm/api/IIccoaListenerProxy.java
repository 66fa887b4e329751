/*
 * Forwards IIccoaListener callbacks over a Hub to an IIccoaListenerAdapter on the other side. Each
 * method fills a bundle with a "method" name and its arguments and then calls transfer.
 * RemoteException maps to HubRemoteException, and the adapter's unknown-method error maps to
 * HubTargetException. Equality follows the wrapped binder, so two proxies for one remote listener
 * match.
 */
package com.ixnelia.easyshare.comm.api;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.ixnelia.hub.Hub;
import com.ixnelia.hub.HubRemoteException;
import com.ixnelia.hub.HubTargetException;

public final class IIccoaListenerProxy implements IIccoaListener {
    private final Hub hub;
    private final Gson gson = new Gson();

    public IIccoaListenerProxy(Hub hub) {
        this.hub = hub;
    }

    /**
     * Proxies of one remote listener are equal, so a removal finds the proxy that was added.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof IIccoaListenerProxy && ((IIccoaListenerProxy) o).hub.asBinder().equals(hub.asBinder());
    }

    @Override
    public int hashCode() {
        // Uses the binder that equals compares, which keeps hashCode consistent with equals.
        return hub.asBinder().hashCode();
    }

    @Override
    public void onConnectEvent(int event, Bundle data, String message) {
        Bundle in = new Bundle();
        Bundle out = new Bundle();
        in.putString("method", "onConnectEvent");
        in.putInt("event", event);
        // The data bundle is nested whole, and the receiving side needs its class loader set
        // before it reads the bundle back.
        in.putParcelable("data", data);
        in.putString("message", message);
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

    @Override
    public void onError(int error, int errorCode, String message) {
        Bundle in = new Bundle();
        Bundle out = new Bundle();
        in.putString("method", "onError");
        // The key names must match IIccoaListenerAdapter: error is sent as "event" and errorCode
        // as "code", not under their parameter names.
        in.putInt("event", error);
        in.putInt("code", errorCode);
        in.putString("message", message);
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
