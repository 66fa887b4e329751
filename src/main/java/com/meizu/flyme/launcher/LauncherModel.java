package com.meizu.flyme.launcher;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.net.URISyntaxException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The launcher's items as the favorites provider holds them: the desktop and hotseat items, each
 * folder with its contents.
 */
public class LauncherModel {
    public static final boolean DEBUG_LOADERS = false;
    /** Packages that have a clone on the home screen. */
    public static final Set<String> clonedPackages = new HashSet<>();

    private final ArrayList<ItemInfo> items = new ArrayList<>();

    /**
     * Replaces the model's items with the favorites rows.
     */
    public synchronized void loadFavorites(Context context) {
        items.clear();
        items.addAll(loadItems(context));
        if (DEBUG_LOADERS) Log.d("LauncherModel", "loaded " + items);
    }

    public synchronized List<ItemInfo> getItems() {
        return new ArrayList<>(items);
    }

    /**
     * Reads the favorites rows: the top-level items in screen and cell order, each folder holding
     * its items. Type 0 and 1 become shortcuts, 2 folders and 4 widgets; rows of other types and
     * items of a folder that is not there are left out.
     */
    static List<ItemInfo> loadItems(Context context) {
        List<ItemInfo> topLevel = new ArrayList<>();
        Map<Long, ShortcutItem> folders = new HashMap<>();
        List<LauncherShortcutInfo> inFolders = new ArrayList<>();
        Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI, null,
                null, null, "container, screen, cellY, cellX, _id");
        if (c == null) {
            return topLevel;
        }
        try {
            while (c.moveToNext()) {
                int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
                ItemInfo item;
                if (itemType == 0 || itemType == 1) {
                    LauncherShortcutInfo shortcut = new LauncherShortcutInfo();
                    String intent = c.getString(c.getColumnIndexOrThrow("intent"));
                    try {
                        shortcut.intent = intent != null ? Intent.parseUri(intent, 0) : null;
                    } catch (URISyntaxException e) {
                        Log.w("LauncherModel", "bad intent " + intent);
                    }
                    shortcut.cloneId = c.getInt(c.getColumnIndexOrThrow("cloneId"));
                    item = shortcut;
                } else if (itemType == 2) {
                    item = new ShortcutItem();
                } else if (itemType == 4) {
                    WidgetItem widget = new WidgetItem();
                    String provider = c.getString(c.getColumnIndexOrThrow("appWidgetProvider"));
                    widget.providerName = provider != null ? ComponentName.unflattenFromString(provider) : null;
                    widget.appWidgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
                    item = widget;
                } else {
                    continue;
                }
                item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
                item.itemType = itemType;
                item.container = c.getLong(c.getColumnIndexOrThrow("container"));
                item.screen = c.getLong(c.getColumnIndexOrThrow("screen"));
                item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
                item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
                item.title = c.getString(c.getColumnIndexOrThrow("title"));
                if (item instanceof ShortcutItem) {
                    folders.put(item.id, (ShortcutItem) item);
                }
                if (item.container >= 0 && item instanceof LauncherShortcutInfo) {
                    inFolders.add((LauncherShortcutInfo) item);
                } else if (item.container < 0) {
                    topLevel.add(item);
                }
            }
        } finally {
            c.close();
        }
        for (LauncherShortcutInfo shortcut : inFolders) {
            ShortcutItem folder = folders.get(shortcut.container);
            if (folder != null) {
                folder.contents.add(shortcut);
            }
        }
        return topLevel;
    }

    /** Removes the shortcuts in container that carry the intent's shortcut_id. */
    public void removeShortcutById(Intent intent, int container, int cloneId) {
        final String id = intent.getStringExtra("shortcut_id");
        removeShortcuts(container, cloneId, s -> id != null && id.equals(s.intent.getStringExtra("shortcut_id")));
    }

    /** Removes the shortcuts in container whose intent equals this one, extras aside. */
    public void removeShortcutByIntent(Intent intent, int container, int cloneId) {
        removeShortcuts(container, cloneId, s -> intent.filterEquals(s.intent));
    }

    /** Removes the shortcuts in container that start the component. */
    public void removeShortcutByComponent(ComponentName component, int container, int cloneId) {
        removeShortcuts(container, cloneId, s -> component != null && component.equals(s.intent.getComponent()));
    }

    private synchronized void removeShortcuts(int container, int cloneId, Predicate<LauncherShortcutInfo> matches) {
        Predicate<ItemInfo> removed = item -> item instanceof LauncherShortcutInfo
                && item.container == container && ((LauncherShortcutInfo) item).cloneId == cloneId
                && ((LauncherShortcutInfo) item).intent != null && matches.test((LauncherShortcutInfo) item);
        items.removeIf(removed);
        for (ItemInfo item : items) {
            if (item instanceof ShortcutItem) {
                ((ShortcutItem) item).contents.removeIf(removed);
            }
        }
    }

    /**
     * Before an item's row is deleted: the items of a folder go with it.
     */
    public static void prepareItemDeletion(ContentResolver resolver, long id) {
        resolver.delete(LauncherSettings.Favorites.CONTENT_URI, "container=?",
                new String[]{Long.toString(id)});
    }

    /**
     * Tells the observers of uri that the items behind it changed.
     */
    public static void notifyItemsChanged(Context context, Uri uri) {
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Orders components by their activity's label, as the current locale sorts text; components
     * that cannot be found sort by class name.
     */
    public static class ShortcutNameComparator implements Comparator<ComponentName> {
        private final PackageManager packageManager =
                LauncherContext.getInstance().getContext().getPackageManager();
        private final Collator collator = Collator.getInstance();
        private final Map<ComponentName, String> labels = new HashMap<>();

        @Override
        public int compare(ComponentName a, ComponentName b) {
            return collator.compare(label(a), label(b));
        }

        private String label(ComponentName component) {
            String label = labels.get(component);
            if (label == null) {
                try {
                    label = packageManager.getActivityInfo(component, 0).loadLabel(packageManager).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    label = component.getClassName();
                }
                labels.put(component, label);
            }
            return label;
        }
    }
}
