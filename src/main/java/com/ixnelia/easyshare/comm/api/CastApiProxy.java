/*
 * Implements CastApi on the calling side by packing each call into a Bundle, passing it to a Hub
 * through transfer, and reading the reply Bundle afterwards. Every method follows the same steps:
 * fresh in and out bundles, the method name plus the "component" and "ability" keys, one key per
 * argument, the transfer, and a read of "result" decoded the way CastApiAdapter encoded it.
 * Listener arguments are sent as binder adapters, and lists and objects as Gson JSON. setHub must
 * be called before any other method, since every call goes through the hub field.
 */
package com.ixnelia.easyshare.comm.api;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnelia.easyshare.api.bean.IConnectDeviceListener;
import com.ixnelia.easyshare.api.bean.IConnectDeviceListenerAdapter;
import com.ixnelia.easyshare.api.bean.LinkDevice;
import com.ixnelia.easyshare.comm.database.CarBean;
import com.ixnelia.hub.Hub;
import com.ixnelia.hub.HubRemoteException;
import com.ixnelia.hub.HubTargetException;

import java.lang.reflect.Type;
import java.util.List;

public final class CastApiProxy implements CastApi {
  /**
   * Not set by a constructor; until setHub runs, any API call fails with a NullPointerException at
   * hub.transfer.
   */
  private Hub hub;
  /**
   * Shared by every method for encoding the setKeepLive list and decoding JSON results.
   */
  private final Gson gson = new Gson();

  /**
   * Replaces the hub used by every later call; calls already in progress keep the reference they
   * read.
   */
  public void setHub(Hub hub) {
    this.hub = hub;
  }

  @Override
  public LinkDevice getSelfDevice() {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "getSelfDevice");
    // Every request carries "component" "cast" and "ability" "abilityCast" along with the method
    // name; CastApiAdapter.adapt reads only the method and argument keys.
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    try {
      // The reply is read from outBundle only after transfer returns, so each method's result
      // depends on transfer having filled it by then.
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      // RemoteException is a checked exception and none of the CastApi methods here declare it, so
      // it is rethrown wrapped in HubRemoteException.
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      // Only an UnsupportedOperationException with exactly the message CastApiAdapter uses for an
      // unknown operation is absorbed; any other one is rethrown unchanged.
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    // The reply is JSON text and must be decoded with the same shape CastApiAdapter encoded; the
    // TypeToken fixes that shape to a single LinkDevice.
    Type type = new TypeToken<LinkDevice>() {
    }.getType();
    // When no "result" key was written, getString returns null and Gson's fromJson returns null
    // for null input, so the method returns null.
    String json = outBundle.getString("result");
    LinkDevice result = gson.fromJson(json, type);
    return result;
  }

  @Override
  public List<LinkDevice> getListDevice(String abilityName) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "getListDevice");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    // Sent under "abilityName", the key CastApiAdapter reads for getListDevice.
    inBundle.putString("abilityName", abilityName);
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    // The TypeToken subclass keeps the LinkDevice element type, so Gson builds LinkDevice objects
    // rather than generic maps.
    Type type = new TypeToken<List<LinkDevice>>() {
    }.getType();
    String json = outBundle.getString("result");
    List<LinkDevice> result = gson.fromJson(json, type);
    return result;
  }

  @Override
  public void startActivityOnTargetDevice(String deviceId, Intent intent) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "startActivityOnTargetDevice");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    inBundle.putString("deviceId", deviceId);
    // The Intent is sent as a Parcelable, matching the getParcelable call on the receiving side;
    // nothing is read back because the operation returns nothing.
    inBundle.putParcelable("intent", intent);
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
  }

  @Override
  public boolean isAppCanCast(String deviceId, String pkg) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "isAppCanCast");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    inBundle.putString("deviceId", deviceId);
    inBundle.putString("pkg", pkg);
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    // getBoolean yields false when "result" is absent, so a reply without a value reads as false.
    boolean result = outBundle.getBoolean("result");
    return result;
  }

  @Override
  public List<String> getCastingApp(String deviceId) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "getCastingApp");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    inBundle.putString("deviceId", deviceId);
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    Type type = new TypeToken<List<String>>() {
    }.getType();
    String json = outBundle.getString("result");
    // Yields null when the reply had no "result" string.
    List<String> result = gson.fromJson(json, type);
    return result;
  }

  @Override
  public int getCastingTaskId(String deviceId, String pkg) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "getCastingTaskId");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    inBundle.putString("deviceId", deviceId);
    inBundle.putString("pkg", pkg);
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    // getInt yields 0 when "result" is absent.
    int result = outBundle.getInt("result");
    return result;
  }

  @Override
  public int getCastingTaskId() {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    // The method name differs from the Java name so the receiver can tell the overloads apart; it
    // must stay equal to the branch key in CastApiAdapter.
    inBundle.putString("method", "getCastingTaskId2");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    int result = outBundle.getInt("result");
    return result;
  }

  @Override
  public void addCastListener(ICastListener listener, String pkg) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "addCastListener");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    // A null listener writes no "listener" key, so the receiving side gets a null binder and
    // passes a null listener on.
    if (listener != null) {
      // The listener is wrapped in a binder adapter so it can be carried in the Bundle;
      // CastApiAdapter turns it back into a listener through Hub.Stub.asInterface.
      ICastListenerAdapter adapter = new ICastListenerAdapter(listener);
      inBundle.putBinder("listener", adapter);
    }
    inBundle.putString("pkg", pkg);
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
  }

  @Override
  public boolean setKeepLive(String castType, String pkg, List<String> listPkg) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "setKeepLive");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    inBundle.putString("castType", castType);
    inBundle.putString("pkg", pkg);
    // Gson encodes a null list as the text "null", and an empty list as "[]", so both states
    // survive the trip.
    String listPkgJson = gson.toJson(listPkg);
    inBundle.putString("listPkg", listPkgJson);
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    // Reads false if the reply holds no "result" entry.
    boolean result = outBundle.getBoolean("result");
    return result;
  }

  @Override
  public List<String> getKeepLivePkgs() {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "getKeepLivePkgs");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    Type type = new TypeToken<List<String>>() {
    }.getType();
    String json = outBundle.getString("result");
    // A reply without "result" makes this return null rather than an empty list.
    List<String> result = gson.fromJson(json, type);
    return result;
  }

  @Override
  public void removeCastListener(ICastListener listener) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "removeCastListener");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    if (listener != null) {
      // A fresh adapter object is built on every call, so the binder sent here is a different
      // object from the one sent when this listener was added.
      ICastListenerAdapter adapter = new ICastListenerAdapter(listener);
      inBundle.putBinder("listener", adapter);
    }
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
  }

  @Override
  public void addConnectDeviceListener(IConnectDeviceListener listener, String pkg) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "addConnectDeviceListener");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    if (listener != null) {
      // Same wrapping as addCastListener, using the adapter type for connect-device listeners.
      IConnectDeviceListenerAdapter adapter = new IConnectDeviceListenerAdapter(listener);
      inBundle.putBinder("listener", adapter);
    }
    inBundle.putString("pkg", pkg);
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
  }

  @Override
  public void removeConnectDeviceListener(IConnectDeviceListener listener) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "removeConnectDeviceListener");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    if (listener != null) {
      // As in removeCastListener, removal sends a newly built adapter rather than the one created
      // when the listener was added.
      IConnectDeviceListenerAdapter adapter = new IConnectDeviceListenerAdapter(listener);
      inBundle.putBinder("listener", adapter);
    }
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
  }

  @Override
  public int iccoaSendCarMessage(byte[] header, byte[] body, int bodyLength) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "iccoaSendCarMessage");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    // header and body go as raw byte arrays and bodyLength as a separate int; no check here ties
    // bodyLength to body.length.
    inBundle.putByteArray("header", header);
    inBundle.putByteArray("body", body);
    inBundle.putInt("bodyLength", bodyLength);
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    int result = outBundle.getInt("result");
    return result;
  }

  @Override
  public int registerIHandleReceiveMessageListener(String packageName, IHandlerReceiverMessageListener listener) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "registerIHandleReceiveMessageListener");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    // packageName is written before the listener, but Bundle keys are unordered, so the order of
    // these puts has no effect.
    inBundle.putString("packageName", packageName);
    if (listener != null) {
      IHandlerReceiverMessageListenerAdapter adapter = new IHandlerReceiverMessageListenerAdapter(listener);
      inBundle.putBinder("listener", adapter);
    }
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    int result = outBundle.getInt("result");
    return result;
  }

  @Override
  public int registerIccoaListener(IIccoaListener listener) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "registerIccoaListener");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    if (listener != null) {
      // A null listener leaves the "listener" key unset, and the receiver then registers a null
      // listener.
      IIccoaListenerAdapter adapter = new IIccoaListenerAdapter(listener);
      inBundle.putBinder("listener", adapter);
    }
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    int result = outBundle.getInt("result");
    return result;
  }

  @Override
  public int unRegisterIccoaListener(IIccoaListener listener) {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "unRegisterIccoaListener");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    if (listener != null) {
      // Unregistering sends a new adapter object, as the other removal methods do.
      IIccoaListenerAdapter adapter = new IIccoaListenerAdapter(listener);
      inBundle.putBinder("listener", adapter);
    }
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    int result = outBundle.getInt("result");
    return result;
  }

  @Override
  public int getCurrentConnectStatus() {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    // No arguments are sent; only the method name and the routing keys.
    inBundle.putString("method", "getCurrentConnectStatus");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    int result = outBundle.getInt("result");
    return result;
  }

  @Override
  public int iccoastop() {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    // The method name is lower case, "iccoastop", and must match the receiver's branch key
    // character for character.
    inBundle.putString("method", "iccoastop");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    int result = outBundle.getInt("result");
    return result;
  }

  @Override
  public List<CarBean> getAllCar() {
    Bundle inBundle = new Bundle();
    Bundle outBundle = new Bundle();
    inBundle.putString("method", "getAllCar");
    inBundle.putString("component", "cast");
    inBundle.putString("ability", "abilityCast");
    try {
      hub.transfer(inBundle, outBundle);
    } catch (RemoteException e) {
      throw new HubRemoteException(e);
    } catch (UnsupportedOperationException e) {
      if ("target method not found".equals(e.getMessage())) {
        // a missing remote method is tolerated; the caller gets the default result
        new HubTargetException("target method not found");
      } else {
        throw e;
      }
    }
    // The element type CarBean must match what the receiver serialized, or Gson fills only the
    // fields whose names agree.
    Type type = new TypeToken<List<CarBean>>() {
    }.getType();
    String json = outBundle.getString("result");
    List<CarBean> result = gson.fromJson(json, type);
    return result;
  }
}
