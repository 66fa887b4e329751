/*
 * Callbacks Camp invokes when a sentry is added and on every report.
 */
package com.ixnelia.easyshare.api.sdk;

import com.ixnelia.hub.Hub;

/**
 * Sentry 用于监听对端的安装情况
 */
public interface Sentry {

    void onInstalled(Hub hub);

    void onUninstalled();

    void release();
}
