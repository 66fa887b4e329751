/*
 * Sends ICastListener callbacks over a Hub to an ICastListenerAdapter on the other side. Each
 * callback packs its arguments into a bundle under the keys the adapter reads, adds a "method"
 * entry naming the callback, and calls transfer. The adapter's "target method not found" failure
 * becomes HubTargetException, and RemoteException becomes HubRemoteException. Proxies that wrap
 * the same binder compare equal.
 */
package com.ixnelia.easyshare.comm.api;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.ixnelia.easyshare.api.bean.LinkDevice;
import com.ixnelia.hub.Hub;
import com.ixnelia.hub.HubRemoteException;
import com.ixnelia.hub.HubTargetException;

public final class ICastListenerProxy implements ICastListener {
    private final Hub hub;
    private final Gson gson = new Gson();

    public ICastListenerProxy(Hub hub) {
        this.hub = hub;
    }

    /**
     * Proxies of one remote listener are equal, so a removal finds the proxy that was added.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ICastListenerProxy && ((ICastListenerProxy) o).hub.asBinder().equals(hub.asBinder());
    }

    @Override
    public int hashCode() {
        // Hashes the same binder that equals compares, so equal proxies fall into the same bucket
        // of a HashSet or HashMap.
        return hub.asBinder().hashCode();
    }

    @Override
    public void onCastingTaskIdChange(LinkDevice device, int taskId, String pkg) {
        Bundle in = new Bundle();
        Bundle out = new Bundle();
        in.putString("method", "onCastingTaskIdChange");
        // Gson writes a null device as the JSON text "null", which the adapter parses back to
        // null.
        String deviceStr = gson.toJson(device);
        in.putString("device", deviceStr);
        in.putInt("taskId", taskId);
        in.putString("pkg", pkg);
        try {
            hub.transfer(in, out);
        } catch (RemoteException e) {
            // The method declares no checked exceptions, so HubRemoteException must be unchecked,
            // and callers see transport failures without a throws clause.
            throw new HubRemoteException(e);
        } catch (UnsupportedOperationException e) {
            // Only the exact message thrown by an adapter's unknown-method branch is converted.
            // Any other UnsupportedOperationException is rethrown unchanged.
            if ("target method not found".equals(e.getMessage())) {
                throw new HubTargetException("target method not found");
            } else {
                throw e;
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        Bundle in = new Bundle();
        Bundle out = new Bundle();
        in.putString("method", "onError");
        in.putInt("errorCode", errorCode);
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
    public void onCastingAppTerminated(LinkDevice linkDevice) {
        Bundle in = new Bundle();
        Bundle out = new Bundle();
        in.putString("method", "onCastingAppTerminated");
        String linkDeviceStr = gson.toJson(linkDevice);
        in.putString("linkDevice", linkDeviceStr);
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
