/*
 * Removes launcher shortcuts in response to shortcut-uninstall and unclone broadcasts. Matching
 * rows are deleted from the favorites provider, and then the in-memory model is updated. A request
 * that arrives while queueing is on, or before the launcher is ready, is held in a static list.
 * flushQueuedUninstalls later replays that list in arrival order, and queueUninstalls switches
 * queueing on. onReceiveLocal skips the queue and runs the removal on the launcher's UI thread.
 * Each removal runs while holding the LauncherContext instance's lock, and the queue and its flag
 * are static state shared by every caller.
 */
package com.meizu.flyme.launcher;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.meizu.flyme.launcher.clone.util.SpecialAppChecker;
import com.meizu.flyme.tracker.ShortcutTracker;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;

public class UninstallShortcutReceiver extends BroadcastReceiver {
    /**
     * Once set, this stays true until flushQueuedUninstalls clears it, so new requests keep
     * queueing behind older ones even after the launcher is ready.
     */
    private static boolean queueEnabled = false;
    /**
     * Held requests, drained in insertion order by flushQueuedUninstalls.
     */
    private static ArrayList<PendingUninstall> pendingUninstalls = new ArrayList<>();

    /**
     * Wraps the received broadcast intent so it can be stored and replayed later.
     */
    private static class PendingUninstall {
        Intent intent;

        public PendingUninstall(Intent intent) {
            this.intent = intent;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The clone id is read here only for logging; removeShortcut reads the clone id again from
        // the nested shortcut intent.
        int cloneId = intent.getIntExtra("Flyme_MultiLauncherID", 0);
        Log.i("Launcher.USReceiver", "receive uninstall " + intent.toString() + " clone = " + cloneId);
        handleUninstall(context, intent);
    }

    /**
     * In-process entry point that ignores the queue and the ready check, but drops the request
     * with an error log if no launcher instance exists.
     */
    public static void onReceiveLocal(final Context context, final Intent intent) {
        if (LauncherApplication.launcher == null) {
            Log.e("Launcher.USReceiver", "onReceiveLocal error : mLauncher == null");
            return;
        }
        Log.i("Launcher.USReceiver", "local receive uninstall " + intent.toString());
        LauncherApplication.launcher.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UninstallShortcutReceiver.handleUninstallNow(context, intent);
            }
        });
    }

    /**
     * Any other action is ignored without a log. A matching pending install is removed from the
     * shared-preferences install queue whether the removal runs now or is queued.
     */
    public static void handleUninstall(Context context, Intent intent) {
        if ("com.meizu.flyme.launcher.action.UNINSTALL_SHORTCUT".equals(intent.getAction()) || "com.meizu.flyme.action.UNCLONE_APP".equals(intent.getAction())) {
            InstallShortcutReceiver.removeFromInstallQueue(context.getSharedPreferences(LauncherContext.getSharedPreferencesName(), 0), null, intent);
            PendingUninstall pendingUninstall = new PendingUninstall(intent);
            // Queue the request while queueing is on or the launcher is not ready yet
            if (queueEnabled || LauncherApplication.launcher == null || !LauncherApplication.launcher.ready) {
                // Setting the flag also in the not-ready case keeps later requests queueing until
                // the flush.
                queueEnabled = true;
                pendingUninstalls.add(pendingUninstall);
                return;
            }
            processPendingUninstall(context, pendingUninstall);
        }
    }

    /**
     * Same action filter and install-queue cleanup as handleUninstall, but it always processes at
     * once.
     */
    public static void handleUninstallNow(Context context, Intent intent) {
        if ("com.meizu.flyme.launcher.action.UNINSTALL_SHORTCUT".equals(intent.getAction()) || "com.meizu.flyme.action.UNCLONE_APP".equals(intent.getAction())) {
            InstallShortcutReceiver.removeFromInstallQueue(context.getSharedPreferences(LauncherContext.getSharedPreferencesName(), 0), null, intent);
            processPendingUninstall(context, new PendingUninstall(intent));
        }
    }

    static void queueUninstalls() {
        queueEnabled = true;
    }

    /**
     * Does nothing while queueing is off. Each entry is removed only after it is processed, so an
     * exception leaves it and later entries in the list.
     */
    static void flushQueuedUninstalls(Context context) {
        if (queueEnabled) {
            queueEnabled = false;
            Iterator<PendingUninstall> it = pendingUninstalls.iterator();
            while (it.hasNext()) {
                processPendingUninstall(context, it.next());
                it.remove();
            }
        }
    }

    private static void processPendingUninstall(Context context, PendingUninstall pendingUninstall) {
        Intent intent = pendingUninstall.intent;
        // Provider deletes and model updates happen under the LauncherContext monitor, serialising
        // them with other code that locks the same instance.
        synchronized (LauncherContext.getInstance()) {
            removeShortcut(context, intent);
        }
    }

    private static void removeShortcut(Context context, Intent intent) {
        Intent shortcutIntent = (Intent) intent.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        String name = intent.getStringExtra("android.intent.extra.shortcut.NAME");
        // With the default of true, every matching row is deleted; with false, the scan stops
        // after the first deleted match.
        boolean duplicate = intent.getBooleanExtra("duplicate", true);
        boolean deleteByIntent = intent.getBooleanExtra("delete_by_intent", false);
        boolean deleteAllSameComponent = intent.getBooleanExtra("delete_all_shortcut_same_componentname", false);
        String shortcutId = intent.getStringExtra("shortcut_id");
        if (shortcutIntent == null) {
            return;
        }
        // Copies the request's shortcut id into the target intent, which is what is later passed
        // to the model removal.
        shortcutIntent.putExtra("shortcut_id", shortcutId);
        int cloneId = shortcutIntent.getIntExtra("Flyme_MultiLauncherID", 0);
        boolean isClone = SpecialAppChecker.isClone(cloneId);
        Log.i("Launcher.USReceiver",
                "unistall " + (shortcutIntent.getComponent() != null ? shortcutIntent.getComponent().getPackageName() : null)
                + " cloneId = " + cloneId
                + " deleteAllShortCut=" + deleteAllSameComponent + " byIntent=" + deleteByIntent);
        // A non-clone request without a name stops here, even in intent or component mode where
        // the name is not part of the query.
        if (name == null && !isClone) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        boolean changed = false;
        // Holds the container of the last deleted exact match and is passed to the model removal;
        // it stays 0 if only same-component rows were deleted.
        int container = 0;
        try {
            if (!isClone) {
                if (deleteByIntent) {
                    // Intent mode matches stored URI strings that are exactly equal to toUri(0) of
                    // the target.
                    cursor = contentResolver.query(LauncherSettings.Favorites.CONTENT_URI,
                            new String[]{"_id", "intent", "itemType", "container"}, "intent=?",
                            new String[]{shortcutIntent.toUri(0)}, null);
                } else if (deleteAllSameComponent) {
                    // Component mode fetches every row with itemType 1, and each row's component
                    // is compared below.
                    cursor = contentResolver.query(LauncherSettings.Favorites.CONTENT_URI,
                            new String[]{"_id", "intent", "itemType", "container", "cloneId"},
                            "itemType=?", new String[]{String.valueOf(1)}, null);
                } else {
                    // The default mode matches rows by title equal to the shortcut name.
                    cursor = contentResolver.query(LauncherSettings.Favorites.CONTENT_URI,
                            new String[]{"_id", "intent", "container"}, "title=?",
                            new String[]{name}, null);
                }
            } else {
                // Clones are matched by clone id, so every row is checked
                cursor = contentResolver.query(LauncherSettings.Favorites.CONTENT_URI,
                        new String[]{"_id", "intent", "itemType", "container", "cloneId"}, null, null, null);
            }
            if (cursor == null) {
                return;
            }
            int intentIndex = cursor.getColumnIndexOrThrow("intent");
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            int containerIndex = cursor.getColumnIndexOrThrow("container");
            // getColumnIndex returns -1 when the column is not in the projection. cloneId is
            // projected only by the component and clone queries, and itemType by all but the
            // title query.
            int cloneIdIndex = cursor.getColumnIndex("cloneId");
            int itemTypeIndex = cursor.getColumnIndex("itemType");
            while (cursor.moveToNext()) {
                try {
                    if (cursor.getString(intentIndex) == null) {
                        continue;
                    }
                    Intent rowIntent = Intent.parseUri(cursor.getString(intentIndex), 0);
                    // A row counts as the requested shortcut if it carries the same non-empty
                    // shortcut_id, or if filterEquals matches, which ignores extras. For example,
                    // rows with ids "a" and "b" but the same action and component both match.
                    if ((TextUtils.isEmpty(shortcutId) || !shortcutId.equals(rowIntent.getStringExtra("shortcut_id")))
                            && !shortcutIntent.filterEquals(rowIntent)) {
                        // Not the requested shortcut, but it may share its component
                        if (deleteAllSameComponent && SpecialAppChecker.canDeleteAll(cloneId)
                                && cursor.getInt(itemTypeIndex) == 1
                                && shortcutIntent.getComponent() != null
                                && shortcutIntent.getComponent()
                                .equals(Intent.parseUri(cursor.getString(intentIndex), 0).getComponent())) {
                            long id = cursor.getLong(idIndex);
                            Uri uri = LauncherSettings.Favorites.getContentUri(id, false);
                            // Item deletion is prepared by id before the provider row is deleted.
                            LauncherModel.prepareItemDeletion(contentResolver, id);
                            contentResolver.delete(uri, null, null);
                            changed = true;
                        }
                        // Non-matching rows never reach the break, so they cannot end the scan.
                        continue;
                    }
                    // When clone ids are projected, the row's clone id must equal the request's;
                    // for example, request 0 and row 2 means the row is skipped.
                    if (cloneIdIndex != -1 && cloneId != cursor.getInt(cloneIdIndex)) {
                        continue;
                    }
                    if (cloneIdIndex != -1 || !SpecialAppChecker.isClone(cloneId)) {
                        container = cursor.getInt(containerIndex);
                        long id = cursor.getLong(idIndex);
                        Uri uri = LauncherSettings.Favorites.getContentUri(id, false);
                        LauncherModel.prepareItemDeletion(contentResolver, id);
                        contentResolver.delete(uri, null, null);
                        changed = true;
                        // When duplicate is true the scan continues; otherwise control falls to
                        // the break below.
                        if (duplicate) {
                            continue;
                        }
                    }
                } catch (URISyntaxException e) {
                    // Rows whose stored intent cannot be parsed are skipped.
                    continue;
                }
                // Reached after a matched row when duplicate is false, or when the clone check
                // above blocked the deletion.
                break;
            }
        } catch (IllegalArgumentException e) {
            // For example, a missing column from getColumnIndexOrThrow ends the scan, and rows
            // already deleted still count as changed.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The model is updated only if at least one row was deleted. It is updated by id when a
        // shortcut id was given, else by intent in intent mode, else by component.
        if (changed) {
            LauncherContext launcherContext = LauncherContext.getInstance();
            if (!TextUtils.isEmpty(shortcutId)) {
                launcherContext.getModel().removeShortcutById(shortcutIntent, container, cloneId);
            } else if (deleteByIntent) {
                launcherContext.getModel().removeShortcutByIntent(shortcutIntent, container, cloneId);
            } else {
                launcherContext.getModel().removeShortcutByComponent(shortcutIntent.getComponent(), container, cloneId);
            }
            // Removing a clone also drops its package from clonedPackages.
            if (SpecialAppChecker.isClone(cloneId) && shortcutIntent.getComponent() != null) {
                LauncherModel.clonedPackages.remove(shortcutIntent.getComponent().getPackageName());
            }
            if (LauncherConfig.showUninstallToast) {
                // name may be null here for clone requests.
                Toast.makeText(context, context.getString(R.string.shortcut_uninstalled, name), Toast.LENGTH_SHORT)
                        .show();
            } else {
                Log.d("Launcher.USReceiver", "shortcut uninstalled");
            }
            // Uses the component's package, falling back to the intent's explicit package.
            String packageName;
            if (shortcutIntent.getComponent() != null) {
                packageName = shortcutIntent.getComponent().getPackageName();
            } else {
                packageName = shortcutIntent.getPackage();
            }
            String appExtra = shortcutIntent.getStringExtra("EXTRA_APP");
            // Removal is tracked only when a package is known; the flag is 1 only when both that
            // package and that action match, and 0 otherwise.
            if (!TextUtils.isEmpty(packageName)) {
                // Last argument flags WeChat shortcuts
                ShortcutTracker.getInstance()
                        .onShortcutRemoved(name, packageName, appExtra,
                        "com.tencent.mm".equals(packageName)
                        && "com.tencent.mm.action.WX_SHORTCUT".equals(shortcutIntent.getAction()) ? 1 : 0);
            }
        }
    }
}
