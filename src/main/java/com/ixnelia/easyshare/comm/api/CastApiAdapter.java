/*
 * Serves the receiving side of cast API calls: adapt reads the operation name from the incoming
 * Bundle, pulls that operation's arguments out by key, calls the wrapped CastApi and writes any
 * return value into the outgoing Bundle under "result". Booleans and ints are stored directly,
 * while objects and lists travel as Gson JSON strings. Listener arguments arrive as IBinder
 * objects and are turned back into listener proxies before the call. Every key read here is one
 * that CastApiProxy writes, so a key renamed on one side must be renamed on the other.
 */
package com.ixnelia.easyshare.comm.api;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnelia.easyshare.api.bean.IConnectDeviceListener;
import com.ixnelia.easyshare.api.bean.IConnectDeviceListenerProxy;
import com.ixnelia.easyshare.api.bean.LinkDevice;
import com.ixnelia.easyshare.comm.database.CarBean;
import com.ixnelia.hub.Hub;

import java.lang.reflect.Type;
import java.util.List;

public final class CastApiAdapter {
  /**
   * The CastApi implementation that does the real work; every branch of adapt delegates to it.
   */
  private final CastApi adaptee;
  /**
   * One Gson instance serves every branch, both for encoding results and for decoding the JSON
   * list argument of setKeepLive.
   */
  private final Gson gson = new Gson();

  public CastApiAdapter(CastApi adaptee) {
    this.adaptee = adaptee;
  }

  /**
   * Works by side effect on outBundle: value-returning operations put their value under "result",
   * and the void ones (startActivityOnTargetDevice and the listener add/remove calls) leave
   * outBundle untouched.
   */
  public void adapt(Bundle inBundle, Bundle outBundle) {
    // If the "method" key is absent this is null, no branch matches because each comparison is
    // written constant-first, and control reaches the UnsupportedOperationException at the end
    // instead of a NullPointerException.
    String method = inBundle.getString("method");
    if ("getSelfDevice".equals(method)) {
      LinkDevice result = adaptee.getSelfDevice();
      String json = gson.toJson(result);
      outBundle.putString("result", json);
    } else if ("getListDevice".equals(method)) {
      String abilityName = inBundle.getString("abilityName");
      List<LinkDevice> result = adaptee.getListDevice(abilityName);
      String json = gson.toJson(result);
      outBundle.putString("result", json);
    } else if ("startActivityOnTargetDevice".equals(method)) {
      String deviceId = inBundle.getString("deviceId");
      // The Intent travels as a Parcelable, unlike every other object argument, which is either a
      // primitive, a String or JSON.
      Intent intent = inBundle.getParcelable("intent");
      adaptee.startActivityOnTargetDevice(deviceId, intent);
    } else if ("isAppCanCast".equals(method)) {
      String deviceId = inBundle.getString("deviceId");
      String pkg = inBundle.getString("pkg");
      boolean result = adaptee.isAppCanCast(deviceId, pkg);
      outBundle.putBoolean("result", result);
    } else if ("getCastingApp".equals(method)) {
      String deviceId = inBundle.getString("deviceId");
      List<String> result = adaptee.getCastingApp(deviceId);
      String json = gson.toJson(result);
      outBundle.putString("result", json);
    } else if ("getCastingTaskId".equals(method)) {
      String deviceId = inBundle.getString("deviceId");
      String pkg = inBundle.getString("pkg");
      int result = adaptee.getCastingTaskId(deviceId, pkg);
      outBundle.putInt("result", result);
    } else if ("getCastingTaskId2".equals(method)) {
      // The key "getCastingTaskId2" selects the no-argument overload, because a Bundle key cannot
      // carry a parameter list to tell overloads apart.
      int result = adaptee.getCastingTaskId();
      outBundle.putInt("result", result);
    } else if ("addCastListener".equals(method)) {
      IBinder listenerProxy = inBundle.getBinder("listener");
      // The listener binder is converted to a Hub and wrapped; when the caller passed a null
      // listener no "listener" key was written, getBinder yields null, and the adaptee receives a
      // null listener.
      Hub hub = Hub.Stub.asInterface(listenerProxy);
      ICastListener listener = null;
      if (hub != null) {
        listener = new ICastListenerProxy(hub);
      }
      String pkg = inBundle.getString("pkg");
      adaptee.addCastListener(listener, pkg);
    } else if ("setKeepLive".equals(method)) {
      String castType = inBundle.getString("castType");
      String pkg = inBundle.getString("pkg");
      // The anonymous TypeToken subclass keeps the List<String> element type, which a plain
      // List.class would lose to erasure.
      Type type = new TypeToken<List<String>>() {
      }.getType();
      String listPkgJson = inBundle.getString("listPkg");
      // A null listener list on the calling side arrives as the JSON text "null", which Gson
      // decodes back to null, so the adaptee sees the same null.
      List<String> listPkg = gson.fromJson(listPkgJson, type);
      boolean result = adaptee.setKeepLive(castType, pkg, listPkg);
      outBundle.putBoolean("result", result);
    } else if ("getKeepLivePkgs".equals(method)) {
      List<String> result = adaptee.getKeepLivePkgs();
      String json = gson.toJson(result);
      outBundle.putString("result", json);
    } else if ("removeCastListener".equals(method)) {
      // Each call wraps the binder in a new proxy, so the listener handed to removeCastListener is
      // never the same object that addCastListener received, but it is equal to it.
      IBinder listenerProxy = inBundle.getBinder("listener");
      Hub hub = Hub.Stub.asInterface(listenerProxy);
      ICastListener listener = null;
      if (hub != null) {
        listener = new ICastListenerProxy(hub);
      }
      adaptee.removeCastListener(listener);
    } else if ("addConnectDeviceListener".equals(method)) {
      IBinder listenerProxy = inBundle.getBinder("listener");
      Hub hub = Hub.Stub.asInterface(listenerProxy);
      IConnectDeviceListener listener = null;
      if (hub != null) {
        listener = new IConnectDeviceListenerProxy(hub);
      }
      String pkg = inBundle.getString("pkg");
      adaptee.addConnectDeviceListener(listener, pkg);
    } else if ("removeConnectDeviceListener".equals(method)) {
      IBinder listenerProxy = inBundle.getBinder("listener");
      Hub hub = Hub.Stub.asInterface(listenerProxy);
      IConnectDeviceListener listener = null;
      if (hub != null) {
        listener = new IConnectDeviceListenerProxy(hub);
      }
      adaptee.removeConnectDeviceListener(listener);
    } else if ("iccoaSendCarMessage".equals(method)) {
      byte[] header = inBundle.getByteArray("header");
      byte[] body = inBundle.getByteArray("body");
      // bodyLength is passed through as sent and is not checked here against the length of body;
      // if the key is missing getInt yields 0.
      int bodyLength = inBundle.getInt("bodyLength");
      int result = adaptee.iccoaSendCarMessage(header, body, bodyLength);
      outBundle.putInt("result", result);
    } else if ("registerIHandleReceiveMessageListener".equals(method)) {
      String packageName = inBundle.getString("packageName");
      IBinder listenerProxy = inBundle.getBinder("listener");
      Hub hub = Hub.Stub.asInterface(listenerProxy);
      IHandlerReceiverMessageListener listener = null;
      if (hub != null) {
        listener = new IHandlerReceiverMessageListenerProxy(hub);
      }
      int result = adaptee.registerIHandleReceiveMessageListener(packageName, listener);
      outBundle.putInt("result", result);
    } else if ("registerIccoaListener".equals(method)) {
      IBinder listenerProxy = inBundle.getBinder("listener");
      Hub hub = Hub.Stub.asInterface(listenerProxy);
      IIccoaListener listener = null;
      if (hub != null) {
        listener = new IIccoaListenerProxy(hub);
      }
      int result = adaptee.registerIccoaListener(listener);
      outBundle.putInt("result", result);
    } else if ("unRegisterIccoaListener".equals(method)) {
      IBinder listenerProxy = inBundle.getBinder("listener");
      Hub hub = Hub.Stub.asInterface(listenerProxy);
      IIccoaListener listener = null;
      if (hub != null) {
        listener = new IIccoaListenerProxy(hub);
      }
      int result = adaptee.unRegisterIccoaListener(listener);
      outBundle.putInt("result", result);
    } else if ("getCurrentConnectStatus".equals(method)) {
      int result = adaptee.getCurrentConnectStatus();
      outBundle.putInt("result", result);
    } else if ("iccoastop".equals(method)) {
      int result = adaptee.iccoastop();
      outBundle.putInt("result", result);
    } else if ("getAllCar".equals(method)) {
      List<CarBean> result = adaptee.getAllCar();
      String json = gson.toJson(result);
      outBundle.putString("result", json);
    } else {
      // CastApiProxy compares the message of this exception to this exact text, so changing the
      // wording changes how the calling side handles an unknown operation.
      throw new UnsupportedOperationException("target method not found");
    }
  }
}
