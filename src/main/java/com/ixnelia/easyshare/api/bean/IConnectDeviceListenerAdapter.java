/*
 * Turns an incoming Hub transfer into a local listener call: the bundle's "method" string selects
 * the call, the "device" string is parsed from JSON into a LinkDevice with Gson, and the "state"
 * int is passed along. It reads the same keys that IConnectDeviceListenerProxy writes, so the two
 * classes must agree on key names.
 */
package com.ixnelia.easyshare.api.bean;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnelia.hub.Hub;
import com.ixnelia.hub.MainThread;

import java.lang.reflect.Type;

public final class IConnectDeviceListenerAdapter extends Hub.Stub {

    private final IConnectDeviceListener adaptee;
    private final Gson gson = new Gson();

    public IConnectDeviceListenerAdapter(IConnectDeviceListener adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void transfer(Bundle inBundle, Bundle outBundle) {
        // Sets this class's loader on the incoming bundle so its contents are unparceled with the
        // classes visible here.
        inBundle.setClassLoader(getClass().getClassLoader());
        adapt(inBundle, outBundle);
    }

    public void adapt(Bundle inBundle, Bundle outBundle) {
        String method = inBundle.getString("method");
        // Only onConnectStateChange is understood; any other or absent method name throws.
        if (!"onConnectStateChange".equals(method)) {
            throw new UnsupportedOperationException("target method not found");
        }
        Type deviceType = new TypeToken<LinkDevice>(){}.getType();
        String deviceJson = inBundle.getString("device");
        LinkDevice device = gson.fromJson(deviceJson, deviceType);
        int state = inBundle.getInt("state");
        // The listener is not called inline but handed to MainThread.post, and outBundle is never
        // written.
        MainThread.post(() -> adaptee.onConnectStateChange(device, state));
    }
}
