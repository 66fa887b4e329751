/*
 * Base Sentry keeping a flag that onInstalled sets and onUninstalled clears, which isEnable
 * reports; release does nothing.
 */
package com.ixnelia.easyshare.api.sdk;

import com.ixnelia.hub.Hub;

public abstract class Ability implements Sentry {

    private boolean isEnable;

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
