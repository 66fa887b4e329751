/*
 * Handles a broadcast naming a workspace layout: the name is resolved to an XML resource id, and
 * the launcher provider loads that workspace on a new background thread.
 */
package com.meizu.flyme.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class PreloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final LauncherProvider  provider = LauncherContext.getLauncherProvider();

        // Nothing happens if no provider is registered yet.
        if (provider == null) return;

        final String defaultWorkspaceResourceName = intent
                .getStringExtra("com.android.launcher3.action.EXTRA_WORKSPACE_NAME");
        // A missing or empty extra gives id 0, and getIdentifier also returns 0 when no such XML
        // resource exists in the package.
        final int workspaceResId = !TextUtils
                .isEmpty(defaultWorkspaceResourceName) ? context.getResources().
                getIdentifier(defaultWorkspaceResourceName, "xml", "com.meizu.flyme.launcher") : 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                provider.loadWorkspace(workspaceResId);
            }
        }).start();
    }
}
