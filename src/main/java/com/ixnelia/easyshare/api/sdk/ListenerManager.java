/*
 * Sentry whose volatile flag follows Hub presence, set by onInstalled and cleared by
 * onUninstalled, so isEnable sees the latest value on any thread.
 */
package com.ixnelia.easyshare.api.sdk;

import com.ixnelia.hub.Hub;

public class ListenerManager implements Sentry {

    private volatile boolean isEnable;

    @Override
    public void onInstalled(Hub hub) {
        isEnable = true;
    }

    @Override
    public void onUninstalled() {
        isEnable = false;
    }

    @Override
    public void release() {
        // noop
    }

    public boolean isEnable() {
        return isEnable;
    }
}
