/*
 * Stands in for a remote IConnectDeviceListener: each call packs its arguments into a Bundle under
 * "method", "device" (as Gson JSON) and "state", then sends it through hub.transfer for
 * IConnectDeviceListenerAdapter on the other side to unpack. Equality follows the hub's binder.
 */
package com.ixnelia.easyshare.api.bean;

import android.os.Bundle;

import com.google.gson.Gson;
import com.ixnelia.hub.Hub;

public final class IConnectDeviceListenerProxy implements IConnectDeviceListener {

    private final Hub hub;
    private final Gson gson = new Gson();

    public IConnectDeviceListenerProxy(Hub hub) {
        this.hub = hub;
    }

    /**
     * Proxies of one remote listener are equal, so a removal finds the proxy that was added.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof IConnectDeviceListenerProxy && ((IConnectDeviceListenerProxy) o).hub.asBinder().equals(hub.asBinder());
    }

    @Override
    public int hashCode() {
        // Hashes the same binder that equals compares, keeping hash-based collections consistent
        // with equals.
        return hub.asBinder().hashCode();
    }

    @Override
    public void onConnectStateChange(LinkDevice device, int state) {
        Bundle inBundle = new Bundle();
        Bundle outBundle = new Bundle();
        inBundle.putString("method", "onConnectStateChange");
        String deviceJson = gson.toJson(device);
        inBundle.putString("device", deviceJson);
        inBundle.putInt("state", state);
        // Any exception from the transfer is printed and swallowed, so the caller never sees a
        // delivery failure; outBundle is not read afterwards.
        try {
            hub.transfer(inBundle, outBundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
