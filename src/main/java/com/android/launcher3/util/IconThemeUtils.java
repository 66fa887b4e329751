/*
 * Writes two icon-theme preferences on the background looper: a themed-icon flag is sent to a
 * content provider as an update, and a system-palette value is stored as JSON in a secure setting.
 * Both methods only post the work, so they return before anything is written and callers get no
 * result or error.
 */
package com.android.launcher3.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.meizu.flyme.launcher.component.Dependency;

import org.json.JSONException;
import org.json.JSONObject;

public final class IconThemeUtils {
    private static final String THEME_SETTING = "theme_customization_overlay_packages";
    private static final String ICON_THEMED = "icon_themed";
    private static final String OVERLAY_CATEGORY_SYSTEM_PALETTE = "android.theme.customization.system_palette";
    private static final String PROVIDER_INFO_AUTHORITY = "com.meizu.flyme.launcher.grid_control";
    private static final String COL_ICON_THEMED_VALUE = "boolean_value";

    private IconThemeUtils() {
    }

    public static void setThemedIconEnabled(final Context context, boolean enabled) {
        Dependency.get(Dependency.BG_LOOPER).post(() -> {
            ContentValues values = new ContentValues();
            values.put(COL_ICON_THEMED_VALUE, enabled);
            Uri uri = new Uri.Builder().scheme("content").authority(PROVIDER_INFO_AUTHORITY).appendPath(ICON_THEMED).build();
            context.getContentResolver().update(uri, values, null, null);
        });
    }

    public static void storeIconTheme(final Context context, final Object newValue) {
        Dependency.get(Dependency.BG_LOOPER).post(() -> {
            JSONObject newJsonValue = new JSONObject();
            // If the put fails, only a stack trace is printed and the empty object is still
            // written below; a null newValue also leaves the object empty.
            try {
                newJsonValue.put(OVERLAY_CATEGORY_SYSTEM_PALETTE, newValue);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            // The whole setting is replaced by this single-key object, so other keys stored there
            // before are not kept.
            Settings.Secure.putString(context.getContentResolver(), THEME_SETTING, newJsonValue.toString());
        });
    }
}
