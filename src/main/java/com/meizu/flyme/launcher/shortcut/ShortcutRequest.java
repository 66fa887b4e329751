package com.meizu.flyme.launcher.shortcut;

import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;

/**
 * An app's request to pin a shortcut (LauncherApps.PinItemRequest).
 */
public class ShortcutRequest {
    private final LauncherApps.PinItemRequest request;

    private ShortcutRequest(LauncherApps.PinItemRequest request) {
        this.request = request;
    }

    /** The request that the CONFIRM_PIN_SHORTCUT intent carries, or null. */
    public static ShortcutRequest fromIntent(Intent intent) {
        LauncherApps.PinItemRequest request = intent.getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST);
        return request != null ? new ShortcutRequest(request) : null;
    }

    /** The type of a request to pin a shortcut. */
    public static int expectedCode() {
        return LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT;
    }

    public int code() {
        return request.getRequestType();
    }

    public ShortcutInfo shortcutInfo() {
        return request.getShortcutInfo();
    }

    /** Tells the app that its shortcut is pinned. */
    public boolean complete() {
        return request.accept();
    }
}
