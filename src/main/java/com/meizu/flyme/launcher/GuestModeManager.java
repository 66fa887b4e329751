package com.meizu.flyme.launcher;

import android.content.ComponentName;
import android.content.Context;

import com.meizu.flyme.reflect.FlymeReflectUtils;

import java.util.Collections;
import java.util.Set;

/**
 * Guest mode: the launcher runs for a user other than the owner, and the owner may hide apps
 * from guests (kept in the launcher's preferences as flattened component names).
 */
public class GuestModeManager {
    private static GuestModeManager instance;

    private final Context context;

    private GuestModeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GuestModeManager getInstance(Context context) {
        if (instance == null) {
            instance = new GuestModeManager(context);
        }
        return instance;
    }

    public static boolean isGuestMode() {
        return FlymeReflectUtils.isGuestUser();
    }

    public boolean isHidden(ComponentName component) {
        if (!isGuestMode()) {
            return false;
        }
        Set<String> hidden = context.getSharedPreferences(LauncherContext.getSharedPreferencesKey(),
                Context.MODE_PRIVATE).getStringSet("guest_hidden_components", Collections.emptySet());
        return hidden.contains(component.flattenToString());
    }
}
