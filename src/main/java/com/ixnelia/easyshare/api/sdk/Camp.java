/*
 * Holds a single shared Hub and a list of weakly referenced Sentries. addSentry tells a new sentry
 * the current state at once, and report replaces the hub and re-notifies every live sentry. A null
 * hub counts as uninstalled, so report(null) sends onUninstalled to each one.
 */
package com.ixnelia.easyshare.api.sdk;

import com.ixnelia.hub.Hub;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Camp {

    /**
     * Weak references keep registration from holding sentries alive; cleared entries are removed
     * only while report walks the list.
     */
    private final List<WeakReference<Sentry>> sentries = new ArrayList<>();
    private String pkg;
    private Hub hub;

    public static Camp getInstance() {
        return Holder.INSTANCE;
    }

    private Camp() {

    }

    public void addSentry(Sentry sentry) {
        sentries.add(new WeakReference<>(sentry));
        if (isInstalled()) {
            sentry.onInstalled(hub);
        } else {
            sentry.onUninstalled();
        }
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getPkg() {
        // Returns an empty string rather than null when no package has been set.
        return pkg != null ? pkg : "";
    }

    public void report(Hub hub) {
        this.hub = hub;
        final Iterator<WeakReference<Sentry>> iterator = sentries.iterator();
        while (iterator.hasNext()) {
            final WeakReference<Sentry> ref = iterator.next();
            Sentry sentry = ref.get();
            if (sentry != null) {
                if (isInstalled()) {
                    sentry.onInstalled(hub);
                } else {
                    sentry.onUninstalled();
                }
            } else {
                // Drops a sentry that has been garbage collected so the list does not keep
                // growing.
                iterator.remove();
            }
        }
    }

    public boolean isInstalled() {
        return hub != null;
    }

    /**
     * The nested holder class is initialized on first access, so the instance is created lazily
     * and only once.
     */
    private static class Holder {
        private static final Camp INSTANCE = new Camp();
    }
}
