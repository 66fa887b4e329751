/*
 * Receives ICastListener callbacks that arrive as bundles through a Hub stub and replays them on a
 * local ICastListener. transfer sets the bundle's class loader and hands off to adapt. adapt picks
 * the callback by its "method" string, rebuilds each argument from the keys ICastListenerProxy
 * writes (LinkDevice values as Gson JSON), and passes the call to MainThread.post.
 */
package com.ixnelia.easyshare.comm.api;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnelia.easyshare.api.bean.LinkDevice;
import com.ixnelia.hub.Hub;
import com.ixnelia.hub.MainThread;

import java.lang.reflect.Type;

public final class ICastListenerAdapter extends Hub.Stub {
    private final Gson gson = new Gson();
    private final ICastListener adaptee;

    public ICastListenerAdapter(ICastListener adaptee) {
        this.adaptee = adaptee;
    }

    @Override
    public void transfer(Bundle in, Bundle out) {
        // Set before any read because a Bundle unparcels lazily on first access and needs a class
        // loader to resolve Parcelable classes.
        in.setClassLoader(this.getClass().getClassLoader());
        adapt(in, out);
    }

    public void adapt(Bundle in, Bundle out) {
        String method = in.getString("method");
        if ("onCastingTaskIdChange".equals(method)) {
            Type type = new TypeToken<LinkDevice>() {
            }.getType();
            String deviceStr = in.getString("device");
            // A missing "device" key leaves deviceStr null, and Gson returns null for null input,
            // so the listener then receives a null device.
            LinkDevice device = gson.fromJson(deviceStr, type);
            int taskId = in.getInt("taskId");
            String pkg = in.getString("pkg");
            MainThread.post(() -> adaptee.onCastingTaskIdChange(device, taskId, pkg));
        } else if ("onError".equals(method)) {
            int errorCode = in.getInt("errorCode");
            MainThread.post(() -> adaptee.onError(errorCode));
        } else if ("onCastingAppTerminated".equals(method)) {
            Type type = new TypeToken<LinkDevice>() {
            }.getType();
            String linkDeviceStr = in.getString("linkDevice");
            LinkDevice linkDevice = gson.fromJson(linkDeviceStr, type);
            MainThread.post(() -> adaptee.onCastingAppTerminated(linkDevice));
        } else {
            throw new UnsupportedOperationException("target method not found");
        }
    }
}
