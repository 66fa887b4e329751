/*
 * Callback for install events; onUninstalled does nothing unless overridden.
 */
package com.ixnelia.easyshare.sdk;

public interface InstallListener {
  void onInstalled();
  default void onUninstalled(){};
}
