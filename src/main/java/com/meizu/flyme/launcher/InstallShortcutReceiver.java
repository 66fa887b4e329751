/*
 * Turns shortcut-install broadcasts into one-cell shortcut rows in the favorites provider, placed
 * on the first free desktop cell, and then reloads the model. If no ready Launcher exists,
 * onReceive instead stores the request as a JSON string in a string set in the launcher's shared
 * preferences. The Launcher's load step later calls flushInstallQueue, which clears that set and
 * installs each entry through the same install path. removeFromInstallQueue filters the same set,
 * and install skips any intent the provider already reports.
 */
package com.meizu.flyme.launcher;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

/**
 * Adds the shortcut of an INSTALL_SHORTCUT broadcast (name, intent, icon) to the first free
 * desktop cell, unless the same intent is already there. While the launcher is not ready the
 * requests wait in the launcher's preferences.
 */
public class InstallShortcutReceiver extends BroadcastReceiver {
    static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * Each entry in this string set is a JSON object holding name, intent as a URI string and,
     * optionally, icon as Base64 PNG bytes.
     */
    private static final String QUEUE_KEY = "apps_to_install";

    @Override
    public void onReceive(Context context, Intent data) {
        if (!ACTION_INSTALL_SHORTCUT.equals(data.getAction())) {
            return;
        }
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        // Requests without a shortcut intent or with an empty name are ignored and never queued.
        if (intent == null || TextUtils.isEmpty(name)) {
            return;
        }
        Bitmap icon = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Launcher launcher = LauncherApplication.launcher;
        // The static launcher is null before the activity is created and after it is destroyed.
        // ready turns true only after the favorites are loaded, so requests arriving outside that
        // window are queued.
        if (launcher == null || !launcher.ready) {
            queue(context, name, intent, icon);
        } else {
            install(context, name, intent, icon);
        }
    }

    /** Sends the request to this launcher's receiver. */
    public static void sendInstallBroadcast(Context context, Intent data) {
        // The copy leaves the caller's intent unchanged, and setting the package limits delivery
        // to receivers in this app.
        context.sendBroadcast(new Intent(data).setPackage(context.getPackageName()));
    }

    /**
     * Drops the waiting requests of the package, when one is given, and those for the intent that
     * data carries as its shortcut intent.
     */
    public static void removeFromInstallQueue(SharedPreferences prefs, String packageName, Intent data) {
        Intent shortcut = data != null ? data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT) : null;
        Set<String> kept = new HashSet<>();
        for (String entry : prefs.getStringSet(QUEUE_KEY, new HashSet<>())) {
            try {
                Intent queued = Intent.parseUri(new JSONObject(entry).getString("intent"), 0);
                String queuedPackage = queued.getComponent() != null
                        ? queued.getComponent().getPackageName() : queued.getPackage();
                // A queued intent's package comes from its component when it has one, otherwise
                // from its explicit package. Intents are compared with filterEquals, so extras are
                // ignored.
                if ((packageName != null && packageName.equals(queuedPackage))
                        || (shortcut != null && shortcut.filterEquals(queued))) {
                    continue;
                }
            } catch (JSONException | URISyntaxException e) {
                // Entries that cannot be parsed are skipped and so are dropped, because only
                // entries that reach kept are written back.
                continue;
            }
            kept.add(entry);
        }
        prefs.edit().putStringSet(QUEUE_KEY, kept).apply();
    }

    /** Installs the waiting requests; the launcher calls this once it is ready. */
    static void flushInstallQueue(Context context) {
        SharedPreferences prefs = prefs(context);
        Set<String> queued = prefs.getStringSet(QUEUE_KEY, new HashSet<>());
        // The key is cleared before installing, so a request that install rejects (already
        // present, or no room) is not retried later.
        prefs.edit().remove(QUEUE_KEY).apply();
        for (String entry : queued) {
            try {
                JSONObject json = new JSONObject(entry);
                Bitmap icon = null;
                if (json.has("icon")) {
                    byte[] png = Base64.decode(json.getString("icon"), Base64.DEFAULT);
                    // decodeByteArray yields null for bytes it cannot decode, and the shortcut is
                    // then installed without an icon.
                    icon = BitmapFactory.decodeByteArray(png, 0, png.length);
                }
                install(context, json.getString("name"), Intent.parseUri(json.getString("intent"), 0), icon);
            } catch (JSONException | URISyntaxException e) {
                Log.w("InstallShortcutReceiver", "dropped a bad request", e);
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(LauncherContext.getSharedPreferencesKey(), Context.MODE_PRIVATE);
    }

    private static void queue(Context context, String name, Intent intent, Bitmap icon) {
        try {
            JSONObject json = new JSONObject().put("name", name).put("intent", intent.toUri(0));
            if (icon != null) {
                json.put("icon", Base64.encodeToString(ItemInfo.flattenBitmap(icon), Base64.DEFAULT));
            }
            SharedPreferences prefs = prefs(context);
            // The stored set is copied before adding, because the set getStringSet returns must
            // not be modified. An identical JSON string collapses into the existing entry.
            Set<String> queued = new HashSet<>(prefs.getStringSet(QUEUE_KEY, new HashSet<>()));
            queued.add(json.toString());
            prefs.edit().putStringSet(QUEUE_KEY, queued).apply();
        } catch (JSONException e) {
            Log.w("InstallShortcutReceiver", "cannot queue " + name, e);
        }
    }

    private static void install(Context context, String name, Intent intent, Bitmap icon) {
        LauncherProvider provider = LauncherContext.getLauncherProvider();
        // This duplicate check is made against the provider's database, taking the guest-mode flag
        // into account.
        if (provider.isIntentInDatabase(intent, GuestModeManager.isGuestMode())) {
            Log.d("InstallShortcutReceiver", name + " is already on the home screen");
            return;
        }
        int[] cell = findFreeCell(context);
        if (cell == null) {
            Log.w("InstallShortcutReceiver", "no room for " + name);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("_id", provider.newItemId());
        // Following ItemInfo's field notes, itemType 1 marks a shortcut and container -100 the
        // desktop. The shortcut always takes one cell.
        values.put("itemType", 1);
        values.put("title", name);
        values.put("intent", intent.toUri(0));
        values.put("container", -100);
        values.put("screen", cell[0]);
        values.put("cellX", cell[1]);
        values.put("cellY", cell[2]);
        values.put("spanX", 1);
        values.put("spanY", 1);
        if (icon != null) {
            values.put("iconType", 1);
            values.put("icon", ItemInfo.flattenBitmap(FeatureFlags.createIconBitmap(icon, context)));
        }
        context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, values);
        // The model is reloaded from the provider so it includes the new row.
        LauncherContext.getInstance().getModel().loadFavorites(context);
    }

    /** {screen, x, y} of the first free desktop cell, screens from 1, rows from the top. */
    private static int[] findFreeCell(Context context) {
        DeviceProfile grid = LauncherContext.getInstance().getDynamicGrid().getDeviceProfile();
        int columns = (int) grid.numColumns;
        int rows = (int) grid.numRows;
        // Screen indexes run from 0 to MAX_SCREEN_COUNT. Index 0 is marked but never searched,
        // because the search starts at screen 1.
        boolean[][][] taken = new boolean[Launcher.MAX_SCREEN_COUNT + 1][columns][rows];
        try (Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"screen", "cellX", "cellY", "spanX", "spanY"}, "container=?",
                new String[]{"-100"}, null)) {
            while (c != null && c.moveToNext()) {
                int screen = c.getInt(0);
                // Spans below 1 count as one cell, and cells off the grid are ignored. An item at
                // 2,1 with span 2x2 marks (2,1), (3,1), (2,2) and (3,2).
                for (int x = c.getInt(1); x < c.getInt(1) + Math.max(1, c.getInt(3)); x++) {
                    for (int y = c.getInt(2); y < c.getInt(2) + Math.max(1, c.getInt(4)); y++) {
                        if (screen >= 0 && screen < taken.length && x >= 0 && x < columns && y >= 0 && y < rows) {
                            taken[screen][x][y] = true;
                        }
                    }
                }
            }
        }
        // The search goes by screen, then row, then column. On a 4-column grid whose first row on
        // screen 1 is full, it returns {1, 0, 1}.
        for (int screen = 1; screen < taken.length; screen++) {
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < columns; x++) {
                    if (!taken[screen][x][y]) {
                        return new int[]{screen, x, y};
                    }
                }
            }
        }
        // Null means every cell on screens 1 to MAX_SCREEN_COUNT is taken.
        return null;
    }
}
