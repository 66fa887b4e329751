/*
 * Serves the launcher's SQLite database as a ContentProvider and seeds, upgrades, backs up and
 * restores its layout rows. Generic query, insert, update and delete calls turn a URI into a table
 * through UriParams, which swaps the favorites and screen tables for their guest copies while
 * guest mode is on, and notify observers unless the URI says otherwise. DatabaseHelper owns the
 * schema and keeps in-memory counters for item, screen and activity ids; every insert path must
 * take an id from those counters first, because insertRow refuses rows without _id. loadWorkspace
 * fills an empty or changed database from a layout file or a bundled XML resource, then normalizes
 * folder categories and titles. openAssetFile drives backup and restore: backups are JSON written
 * by BackupJsonHelper, and restores empty favorites and screens before
 * DatabaseHelper.restoreBackupItems rebuilds them in one transaction.
 */
package com.meizu.flyme.launcher;

import android.app.SearchManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.meizu.flyme.compat.LauncherActivityInfoCompat;
import com.meizu.flyme.compat.LauncherAppsCompat;
import com.meizu.flyme.compat.UserHandleCompat;
import com.meizu.flyme.debug.DebugConfig;
import com.meizu.flyme.launcher.apprecord.storage.AppsRecorderDb;
import com.meizu.flyme.launcher.event.DeskBackupEvent;
import com.meizu.flyme.layout.FolderEntry;
import com.meizu.flyme.layout.FolderItemEntry;
import com.meizu.flyme.layout.HotseatEntry;
import com.meizu.flyme.layout.LayoutXmlHandler;
import com.meizu.flyme.layout.ShortcutEntry;
import com.meizu.flyme.layout.WidgetEntry;
import com.meizu.flyme.peek.PeekApplication;
import com.meizu.flyme.peek.PeekMenu;
import com.meizu.flyme.reflect.FlymeReflectUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * onCreate registers the instance with LauncherContext, and restoreBackupItems reaches
 * hasShortcutForIntent through that registration, so the provider must be created before any
 * restore runs.
 */
public class LauncherProvider extends ContentProvider {

    /**
     * Set by the version-14 upgrade step and read once by consumeUpgradeFlag, which clears it.
     * Static, so the static DatabaseHelper class can set it from onUpgrade.
     */
    private static boolean upgradedFromOldDatabase = false;
    /**
     * Name of the privacy favorites table; it gets the same columns as favorites and is created by
     * onCreate or by the version-17 upgrade step when missing.
     */
    static String privacyFavoritesTable = "privacy_favorites";
    /**
     * Observers of this URI are told by DatabaseHelper.notifyFavoritesChanged after a new database
     * has deleted the widget host.
     */
    static final Uri appWidgetResetUri =
            Uri.parse("content://com.meizu.flyme.launcher.settings/appWidgetReset");
    /**
     * Another provider's favorites, read by readHometoolsItems and cleared by
     * restoreHometoolsItems once every row has been copied here.
     */
    public static final Uri favoritesUri =
            Uri.parse("content://com.meizu.flyme.hometools.settings/favorites");

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * MESSAGE_RESTORE is paired with favorites/backup and makes openAssetFile write a backup;
     * IMPORT_RESTORE, paired with favorites/restore, starts a restore from a pipe and, through
     * update, also carries its finish signal.
     */
    private static final int MESSAGE_RESTORE = 1;
    private static final int IMPORT_RESTORE = 2;
    /**
     * LOCAL_BACKUP and LOACL_RESTORE work on files at fixed FeatureFlags locations and hand no
     * descriptor back to the caller.
     */
    private static final int LOCAL_BACKUP = 3;
    private static final int LOACL_RESTORE = 4;

    /**
     * Guest table names, assigned in the static block; UriParams.mapLegacyTable, DatabaseHelper
     * and the id allocators all read them.
     */
    static String guestFavoritesTable;
    static String guestWorkspaceScreensTable;
    /**
     * Table of activity messages, whose _id column is TEXT; ensureActivityTable creates it when it
     * is missing.
     */
    static String activityMsgTable;
    /**
     * Path of the launcher's folder on external storage, fixed once when the class loads.
     */
    private static final String externalDataDir;

    static {
        // Only these paths under the settings authority produce a code; calls made with another
        // authority or path never reach the backup and restore branches.
        uriMatcher.addURI("com.meizu.flyme.launcher.settings","favorites/backup",MESSAGE_RESTORE);
        uriMatcher.addURI("com.meizu.flyme.launcher.settings","favorites/restore",IMPORT_RESTORE);
        uriMatcher.addURI("com.meizu.flyme.launcher.settings","favorites/localbackup",LOCAL_BACKUP);
        uriMatcher.addURI("com.meizu.flyme.launcher.settings","favorites/localrestore",LOACL_RESTORE);
        guestFavoritesTable = "guest_favorites";
        guestWorkspaceScreensTable = "guest_workspaceScreens";
        activityMsgTable = "activity_msg";
        // Built from the external storage root, ending in a slash so that file names can be
        // appended directly.
        externalDataDir = Environment.getExternalStorageDirectory() + "/Android/data/com.meizu.flyme.launcher/";
    }

    /**
     * Created in onCreate; every read and write below goes through its single writable database.
     */
    private DatabaseHelper dbHelper;

    /**
     * Writes diagnostics only when a LauncherContext already exists and its dump helper is
     * enabled; otherwise the dump stays empty.
     */
    @Override
    public void dump(FileDescriptor fd, PrintWriter writer, String[] args){
        LauncherContext context = LauncherContext.peekInstance();
        if(context != null && context.getDumpHelper().isEnabled()) {
            context.getDumpHelper().dump("", fd, writer, args);
        }
    }

    /**
     * Building DatabaseHelper opens the database at once, because its constructor calls
     * getWritableDatabase to seed the id counters, so schema creation or upgrade runs here rather
     * than on the first query.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        dbHelper = new DatabaseHelper(context);
        // Registered after dbHelper is set, so code reaching the provider through LauncherContext
        // finds the helper ready.
        LauncherContext.setLauncherProvider(this);
        return true;
    }

    /**
     * UriParams turns an id URI into an _id selection, so a URI with an id yields the item type
     * and a bare table URI the directory type. Example: .../favorites/5 gives
     * vnd.android.cursor.item/favorites, and in guest mode the suffix is guest_favorites. URIs
     * with any other segment count throw IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        UriParams params = new UriParams(uri, null, null);
        return TextUtils.isEmpty(params.selection) ?
                "vnd.android.cursor.dir/" + params.tableName : "vnd.android.cursor.item/" + params.tableName;
    }

    /**
     * Reads from the table named by the URI's first path segment, or one row when a second segment
     * holds an id; an id combined with a selection throws UnsupportedOperationException.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // The table name is expected to be the first of the URI's path elements.
        UriParams params = new UriParams(uri, selection, selectionArgs);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The table name comes from the caller's URI, so it is quoted as an identifier instead of
        // being pasted raw into the FROM clause.
        qb.setTables(quoteTable(params.tableName));

        // Reads also use the writable database, so query and the write paths share the same
        // SQLiteDatabase object.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor result = qb.query(db, projection, params.selection, params.selectionArgs,
                null /* groupBy */, null /* having */, sortOrder);
        // Setting the caller's URI as the notification URI lets a later notifyUriChanged on that
        // same URI refresh the returned cursor.
        result.setNotificationUri(getContext().getContentResolver(), uri);

        return result;
    }

    /**
     * Every row must carry an _id chosen by the caller, normally from DatabaseHelper's allocators;
     * without one a RuntimeException is thrown before anything is written. Returns the SQLite row
     * id, or -1 when db.insert fails, for example on a duplicate primary key.
     */
    private static long insertRow(DatabaseHelper helper, SQLiteDatabase db, String table, String nullColumnHack, ContentValues initialValues) {
        if (initialValues.containsKey("_id")) {
            if (!initialValues.containsKey("_id")) {
                throw new RuntimeException("Error: attempting to add workscreen without specifying an id");
            }

            return db.insert(table, nullColumnHack, initialValues);
        }
        throw new RuntimeException("Error: attempting to add item without specifying an id");
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it, the SQL rule for quoted
     * identifiers. Example: a name a"b becomes "a""b".
     */
    private static String quoteTable(String table) {
        return "\"" + table.replace("\"", "\"\"") + "\"";
    }

    /**
     * Builds the item URI for id and lets UriParams turn it into a table and an _id selection, so
     * guest mode sends the delete to the guest table as well.
     */
    private static void deleteItem(SQLiteDatabase db, long id) {
        Uri uri = LauncherSettings.Favorites.getContentUri(id, false);
        UriParams params = new UriParams(uri, null, null);
        db.delete(params.tableName, params.selection, params.selectionArgs);
    }

    /**
     * Only one-segment URIs are accepted; UriParams(Uri) throws for any other shape. The modified
     * stamp is written into the caller's ContentValues before the insert.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri result = null;

        UriParams params = new UriParams(uri);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        stampModified(initialValues);
        // Fails with a RuntimeException when the values hold no _id, so callers must allocate one
        // first.
        long rowId = insertRow(dbHelper, db, quoteTable(params.tableName), null, initialValues);
        // db.insert returns -1 on failure, so result stays null and nobody is notified; on success
        // the new row's URI is both returned and notified.
        if (rowId > 0) {
            result = ContentUris.withAppendedId(uri, rowId);

            notifyUriChanged(result);
        }

        return result;
    }

    /**
     * Either every row is committed or none is: all inserts share one transaction, which is marked
     * successful only after the loop.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        UriParams params = new UriParams(uri);
        int numValues = values.length;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < numValues; i++) {
                stampModified(values[i]);
                // Returning here skips setTransactionSuccessful, so the finally block rolls back
                // the rows inserted so far and the caller gets 0. A missing _id throws instead,
                // which rolls back the same way.
                if (insertRow(dbHelper, db, quoteTable(params.tableName), null, values[i]) < 0) {
                    return 0;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // One notification covers the whole batch, sent on the table URI after the commit.
        notifyUriChanged(uri);
        // Counts the input array, which equals the rows written because any failure already
        // returned 0 above.
        return values.length;
    }

    /**
     * A URI with an id deletes that row only; otherwise the caller's selection applies, and a null
     * selection deletes every row of the mapped table.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        UriParams params = new UriParams(uri, selection, selectionArgs);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = db.delete(quoteTable(params.tableName), params.selection, params.selectionArgs);
        // Observers hear of the change only when at least one row went away.
        if (count > 0) {
            notifyUriChanged(uri);
        }
        return count;
    }

    /**
     * Handles three cases in order: values that mention one particular package literal are logged
     * and dropped, a restore URI may report the end of a restore, and any other URI updates its
     * table. Returns the affected row count, 1 for a reported finish, and 0 otherwise.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {


        // A null values gives an empty string here, skips the package check and reaches the table
        // branch, where db.update rejects empty values inside the catch and 0 is returned.
        String valuesString =  values != null ? values.toString(): "";
        int count = 0;
        // Any values whose text contains this package literal are logged and never written, so
        // such an update always returns 0.
        if(valuesString.contains("com.google.android.googlequicksearchbox")){
            Log.d("LauncherProvider", "update values: " + valuesString);
        }else {
            switch (uriMatcher.match(uri)) {
                // A restore URI only reports completion: with finished=true it posts a
                // DeskBackupEvent and returns 1; without it nothing happens and 0 comes back. The
                // database is not touched in either case.
                case IMPORT_RESTORE:
                    boolean finished = uri.getBooleanQueryParameter("finished", false);
                    if (finished) {
                        Log.i("LauncherProvider", "finish deskbackup");
                        EventBus.getDefault().post(new DeskBackupEvent(getContext(),false,true));
                        count = 1;
                    }
                    break;
                default:
                    // Uses the caller's selection for a bare table URI or an _id selection for an
                    // id URI; a URI with the wrong number of segments throws here, outside the
                    // catch below.
                    UriParams params = new UriParams(uri, selection, selectionArgs);

                    if (values != null) {
                        // Stamping adds a modified column to the caller's values, so every
                        // successful update also refreshes that timestamp.
                        stampModified(values);
                    }
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // Any database exception, such as an unknown column, is logged and reported as
                    // zero rows, so a failed update and a no-op update both return 0.
                    try {
                        count = db.update(quoteTable(params.tableName), values, params.selection, params.selectionArgs);
                    } catch (Exception e) {
                        Log.w("LauncherProvider", "fail to update db ..e=" + e);
                        count = 0;
                    }
                    if (count > 0) {
                        notifyUriChanged(uri);
                    }
                    break;
            }
        }
        return count;
    }

    /**
     * Tells the observers of the URI, which include cursors whose notification URI is the table.
     * A missing notify parameter counts as true; any other value than "true" sends nothing.
     */
    private void notifyUriChanged(Uri uri) {
        String notify = uri.getQueryParameter("notify");
        if (notify == null || "true".equals(notify)) {
            if (DebugConfig.enabled) Log.d("LauncherProvider", "sendNotify " + uri);
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * Set the "modified" field to the current system time.
     */
    private void stampModified(ContentValues values) {
        values.put("modified", System.currentTimeMillis());
    }

    /**
     * Delegates to allocateItemId, which also reads the current favorites table, so each call
     * costs one full scan of that table.
     */
    public long newItemId() {
        return this.dbHelper.allocateItemId();
    }

    /**
     * Stores maxId + 1, so the next newItemId starts its candidate at maxId + 2. Example:
     * setMaxItemId(10) leaves 11, and the next allocation tries 12.
     */
    public void setMaxItemId(long maxId){
        this.dbHelper.setMaxItemId(maxId);
    }

    /**
     * Delegates to allocateScreenId, which reads the current screens table to skip an id already
     * in use.
     */
    public long newScreenId() {
        return this.dbHelper.allocateScreenId();
    }

    /**
     * A plain in-memory counter that never reads the table. It starts from the largest
     * activity_msg _id found when the helper was built, or from 0 when that read failed.
     */
    public long newActivityId() {
        return this.dbHelper.allocateActivityId();
    }

    /**
     * Unlike setMaxItemId, stores maxId unchanged, so the next newScreenId tries maxId + 1.
     */
    public void setMaxScreenId(long maxId){
        this.dbHelper.setMaxScreenId(maxId);
    }

    /**
     * Reports whether an upgrade or a layout load happened since the last call, from either the
     * static flag set during onUpgrade or the preference that markUpgradedFromOld writes. Both are
     * cleared, so a second call returns false until one of them is set again.
     */
    public synchronized boolean consumeUpgradeFlag(){
        String spName = LauncherContext.getSharedPreferencesKey();
        SharedPreferences prefs = getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        boolean upgraded = upgradedFromOldDatabase;
        upgradedFromOldDatabase = false;

        // The preference outlives the process, unlike the static flag, so a load done in an
        // earlier process is still reported here.
        if (prefs.getBoolean("UPGRADED_FROM_OLD_DATABASE", false)) {
            upgraded = true;
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("UPGRADED_FROM_OLD_DATABASE");
            editor.apply();
        }
        return upgraded;
    }


    /**
     * Writes the layout described by the given launcher xml file into the favorites table.
     */
    public void importFavoritesXml(File file) {

        // The stream is closed in the finally block whatever happens; the reader wrapping it is
        // closed only on the success path.
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);

            List<ShortcutEntry> shortcuts;
            List<WidgetEntry> widgets;
            List<FolderEntry> folderItems;
            List<HotseatEntry> deep;
            StringBuffer buffer = new StringBuffer();
            String line;
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            // Lines are joined without separators, so the XML must not depend on line breaks, for
            // example inside text content. The reader decodes with the platform default charset.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }


            String bt = buffer.toString();

            LayoutXmlHandler handler = new LayoutXmlHandler();

            // Parsing finishes before any row is written, so a SAXException ends the method, after
            // its trace is printed, without this method writing anything.
            Xml.parse(bt, handler);
            widgets = handler.getWidgets();
            shortcuts = handler.getShortcuts();
            folderItems = handler.getFolders();
            // International builds adjust the parsed layout before writing: one search widget may
            // switch to another installed package's provider, and a preset folder from
            // FeatureFlags is appended when it has items.
            if (FeatureFlags.IS_INTERNATIONAL) {

                // Only widgets whose provider matches the listed package and class, ignoring case,
                // are switched, and only when the replacement package is installed.
                if (FeatureFlags.isRussiaVersion()) {

                    Log.d("LauncherProvider", "parseXmlAndWriteDB isRussiaVersion true");
                    for (WidgetEntry shortcut : widgets) {
                        if (shortcut != null && (shortcut.component.getPackageName().equalsIgnoreCase("com.google.android.googlequicksearchbox")
                                && shortcut.component.getClassName().
                                equalsIgnoreCase("com.google.android.googlequicksearchbox.SearchWidgetProvider")
                                && FeatureFlags.isPackageInstalled(this.getContext(),"com.android.chrome"))) {
                            shortcut.component.setPackageName("com.android.chrome");
                            shortcut.component.setClassName("org.chromium.chrome.browser.searchwidget.SearchWidgetProvider");
                        }
                    }
                }

                // The preset folder joins the parsed folders, so it is written and marks the grid
                // like any folder from the file.
                FolderEntry searchInput = FeatureFlags.getPresetFolder(LauncherContext.getInstance().getContext());
                if(searchInput.items != null && searchInput.items.size() > 0){
                    folderItems.add(searchInput);
                }

            }


            // Hotseat entries are read after the international changes, which do not touch them.
            deep = handler.getHotseatItems();
            PackageManager packageManager = dbHelper.context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // One ContentValues serves every row; each loop clears it first because the add
            // helpers put their own columns into it.
            ContentValues initialValues = new ContentValues();
            List<String> activityPackageNames = new ArrayList<String>();
            DeviceProfile profile = LauncherContext.getInstance().getDynamicGrid().getDeviceProfile();
            // Marks taken cells on screen "1" only, indexed [column][row]; addMissingApps later
            // fills the free ones. isCorrectCell turns true once any item marks a cell there, and
            // only then are missing apps added.
            boolean[][] occupied = new boolean[(int) profile.numColumns][(int) profile.numRows];
            boolean isCorrectCell = false;
            for (int i = 0; i < widgets.size(); i++) {
                WidgetEntry item = widgets.get(i);
                initialValues.clear();
                // -100 is the container written for items placed directly on a screen; hotseat
                // entries below use -101.
                initialValues.put("container", -100);
                initialValues.put("screen", item.position.getScreen());
                initialValues.put("cellX", item.position.getCellX());
                initialValues.put("cellY", item.position.getCellY());

                // A widget whose receiver cannot be resolved, even under its canonical package
                // name, is skipped with a log line. Widgets never mark cells in occupied.
                if (!dbHelper.addReceiverItem(dbHelper.getWritableDatabase(), item, packageManager, initialValues)) {
                    Log.i("LauncherProvider", "--->parse wrong xml");
                }
            }

            for (int i = 0; i < shortcuts.size(); i++) {
                ShortcutEntry item = shortcuts.get(i);
                initialValues.clear();
                initialValues.put("container", -100);
                initialValues.put("screen", item.position.getScreen());
                initialValues.put("cellX", item.position.getCellX());
                initialValues.put("cellY", item.position.getCellY());
                // An entry carrying an icon is written as an itemType 1 shortcut with a fixed
                // title and the default_appcenter drawable, without checking the package; other
                // entries must resolve to an installed activity.
                if (item.component.getIcon() != null) {
                    dbHelper.addAppCenterShortcut(dbHelper.getWritableDatabase(), item, mainIntent, initialValues);
                } else {
                    dbHelper.addAppShortcut(dbHelper.getWritableDatabase(), item, packageManager, mainIntent, initialValues);
                }

                // The package is recorded even when the add failed, so addMissingApps will not
                // place that package again.
                activityPackageNames.add(item.component.getPackageName());

                // Screen "1" shortcuts mark their cell only when the package is installed. cellX
                // and cellY must be numeric and inside the grid; otherwise valueOf or the array
                // access throws, and since only IO and SAX exceptions are caught, that exception
                // leaves this method.
                if (TextUtils.equals(item.position.getScreen(), "1")) {
                    if (isPackageInstalled(getContext(), item.component.getPackageName())) {
                        occupied[Integer.valueOf(item.position.getCellX())][Integer.valueOf(item.position.getCellY())] = true;
                        isCorrectCell = true;
                    }
                }
            }
            for (int i = 0; i < folderItems.size(); i++) {
                String folderLanguage = "";
                List<Long> folderItemArray = new ArrayList<>();
                FolderEntry item = folderItems.get(i);
                initialValues.clear();
                initialValues.put("container", -100);
                initialValues.put("screen", item.position.getScreen());
                initialValues.put("cellX", item.position.getCellX());
                initialValues.put("cellY", item.position.getCellY());
                String folderName = item.getTitle();
                String systemTools = getContext().getString(R.string.system_tools);
                // A title equal to either of the first two literals becomes the
                // R.string.system_tools text; otherwise "Tools" becomes R.string.tools_folder,
                // "Games" or the other literal becomes R.string.game_folder, and any other title
                // is kept. Example: a folder titled "Tools" is stored with the localized tools
                // name.
                if ((!TextUtils.equals(folderName, "Flyme Tools") || TextUtils.equals(folderName, systemTools)) &&
                        (!TextUtils.equals(folderName, "系统工具") || TextUtils.equals(folderName, systemTools))) {
                    if (TextUtils.equals("Tools", folderName)) {
                        folderLanguage = getContext().getString(R.string.tools_folder);
                    } else if (TextUtils.equals("Games", folderName) || TextUtils.equals("游戏", folderName)) {
                        folderLanguage = getContext().getString(R.string.game_folder);
                    } else {
                        folderLanguage = folderName;
                    }
                } else {
                    folderLanguage = systemTools;
                }
                initialValues.put("title", folderLanguage);
                // The folder is inserted before its contents so that each item can use the new id
                // as its container.
                long newId = dbHelper.addFolder(dbHelper.getWritableDatabase(), initialValues);
                for (int j = 0; j < item.items.size(); j++) {
                    FolderItemEntry fItem = item.items.get(j);
                    initialValues.clear();
                    initialValues.put("container", newId);
                    // Items that do not resolve to an installed activity return -1 and are left
                    // out of folderItemArray; their package is still recorded below.
                    long id = dbHelper.addFavoriteItem(dbHelper.getWritableDatabase(), fItem, packageManager, mainIntent, initialValues);
                    if (id >= 0) {
                        folderItemArray.add(id);
                    }
                    activityPackageNames.add(fItem.getPackageName());
                }

                // A folder left with fewer than two items is removed along with its only item, if
                // any. Example: of three listed apps only one is installed, so both the folder row
                // and that app's row are deleted.
                if (folderItemArray.size() < 2 && newId >= 0) {
                    deleteItem(dbHelper.getWritableDatabase(), newId);
                    if (folderItemArray.size() > 0) {
                        deleteItem(dbHelper.getWritableDatabase(), folderItemArray.get(0));
                    }
                }
                // A folder on screen "1" marks its cell even when it was just deleted above, so
                // addMissingApps leaves that cell empty.
                if (TextUtils.equals(item.position.getScreen(), "1")) {
                    occupied[Integer.valueOf(item.position.getCellX())][Integer.valueOf(item.position.getCellY())] = true;
                    isCorrectCell = true;
                }
            }

            for (int i = 0; i < deep.size(); i++) {
                HotseatEntry item = deep.get(i);
                initialValues.clear();
                // -101 is the container written for hotseat entries; their screen and cell values
                // come straight from the file.
                initialValues.put("container", -101);
                initialValues.put("screen", item.position.getScreen());
                initialValues.put("cellX", item.position.getCellX());
                initialValues.put("cellY", item.position.getCellY());
                // The entry must resolve to an installed activity; a failure is logged inside
                // addActivityItem and the row is skipped.
                dbHelper.addActivityItem(dbHelper.getWritableDatabase(), item, packageManager, mainIntent, initialValues);
                activityPackageNames.add(item.component.getPackageName());
            }

            // Missing apps are added only if the file placed something on screen "1"; a layout
            // with nothing there adds no extra apps.
            if (isCorrectCell) {
                addMissingApps(activityPackageNames, occupied);
            }
            if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Lists every launcher activity the PackageManager reports, minus components hidden by
     * FeatureFlags, components GuestModeManager hides, and every activity of the com.android.stk
     * package. Returns an empty list when the query finds nothing.
     */
    public List<ComponentName> getLauncherActivities(Context context) {
        List<ComponentName> activityComponentNames = new ArrayList<ComponentName>();

        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        final long qiaTime;
        // Timing is measured only when LauncherModel.DEBUG_LOADERS is on; otherwise qiaTime stays
        // 0 and is never read.
        if (LauncherModel.DEBUG_LOADERS)
            qiaTime = SystemClock.uptimeMillis();
        else
            qiaTime = 0;

        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        if (LauncherModel.DEBUG_LOADERS) {
            long diff = SystemClock.uptimeMillis() - qiaTime;
            Log.d("LauncherProvider", "queryIntentActivities took " + diff + "ms");
            Log.i("LauncherProvider", "queryIntentActivities got " + apps.size() + " apps=" + apps);
        }
        if (apps == null || apps.isEmpty()) return activityComponentNames;
        for (int i = 0; i < apps.size(); i++) {
            ResolveInfo resolveInfo = apps.get(i);
            // Built from the owning application's package name and the activity's class name.
            ComponentName component = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

            if(!FeatureFlags.isHiddenComponent(component) &&
               !GuestModeManager.getInstance(context).isHidden(component) &&
               !TextUtils.equals(component.getPackageName(), "com.android.stk")) {

                if (LauncherModel.DEBUG_LOADERS)
                    Log.d("LauncherProvider", "PackageName=" + component.getPackageName());


                activityComponentNames.add(component);
            }

        }

        return activityComponentNames;
    }

    /**
     * Gives each listed component whose package is not yet placed a free cell on screen "1", in
     * list order, and marks that cell in occupied. Packages are compared, not components, and
     * placed packages are not added to activityPackageNames here, so a package with two new
     * launcher activities gets two items. When the grid fills up, the items found so far are
     * returned.
     */
    private List<ShortcutEntry> buildNewAppItems(List<String> activityPackageNames, List<ComponentName> componentNames, boolean[][] occupied) {
        List<ShortcutEntry> newAppItems = new ArrayList<ShortcutEntry>();
        int beginPos = 0;
        for (int i = 0; i < componentNames.size(); i++) {
            ComponentName componentName = componentNames.get(i);
            if (activityPackageNames.contains(componentName.getPackageName())) {
                Log.i("LauncherProvider", componentName.getPackageName() + " has in db, no need to add");
                continue;
            }
            // Searching from the row of the last placed cell loses nothing: the scan is row-major,
            // so every cell before that one was already found taken. Example: with row 0 full and
            // (2,1) free, the first app lands at (2,1) and the next search starts in row 1.
            int[] cell = findFreeCell(occupied,beginPos);
            if(cell == null) return newAppItems;
            ShortcutEntry newAppItem = new ShortcutEntry();
            newAppItem.component.setPackageName(componentName.getPackageName());
            newAppItem.component.setClassName(componentName.getClassName());
            newAppItem.position.setScreen("1");
            newAppItem.position.setCellX(Integer.toString(cell[0]));
            newAppItem.position.setCellY(Integer.toString(cell[1]));
            newAppItems.add(newAppItem);
            occupied[cell[0]][cell[1]] = true;
            beginPos = cell[1];
        }
        return newAppItems;
    }

    /**
     * Adds up to 15 launcher apps that the imported layout did not place, sorted with
     * LauncherModel.ShortcutNameComparator, as shortcuts in free cells of screen "1".
     */
    private void addMissingApps(List<String> activityPackageNames, boolean[][] occupied) {
        ContentValues initialValues = new ContentValues();
        Context context = dbHelper.context;
        List<ComponentName> componentNames = getLauncherActivities(context);
        // gap compares counts, not sets: activityPackageNames holds one entry per written item,
        // including duplicates and packages that failed to add. Example: 40 launcher activities
        // and 30 recorded names give 10, so apps are added; 50 and 30 give 20, which is only
        // logged.
        int gap = componentNames.size() - activityPackageNames.size();
        if (gap <= 15 && gap > 0) {
            final long qiaTime;
            if (LauncherModel.DEBUG_LOADERS)
                qiaTime = SystemClock.uptimeMillis();
            else
                qiaTime = 0;
            Collections.sort(componentNames, new LauncherModel.ShortcutNameComparator());
            if (LauncherModel.DEBUG_LOADERS) {
                long diff = SystemClock.uptimeMillis() - qiaTime;
                Log.i("LauncherProvider", "sort took " + diff + "ms");
            }
            List<ShortcutEntry> otherFolderEntrys = null;
            otherFolderEntrys = buildNewAppItems(activityPackageNames, componentNames, occupied);
            // buildNewAppItems never returns null, and it can return more than 15 items when many
            // packages are missing despite a small gap; in that case nothing is written.
            if (otherFolderEntrys == null || otherFolderEntrys.size() > 15) {
                return;
            }
            PackageManager packageManager = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            int size = otherFolderEntrys.size();
            for (int i = 0; i < size; i++) {
                ShortcutEntry item = otherFolderEntrys.get(i);
                initialValues.clear();
                initialValues.put("container", -100);
                initialValues.put("screen", item.position.getScreen());
                initialValues.put("cellX", item.position.getCellX());
                initialValues.put("cellY", item.position.getCellY());
                if (item.component.getIcon() != null) {
                    dbHelper.addAppCenterShortcut(dbHelper.getWritableDatabase(), item, mainIntent, initialValues);
                } else {
                    dbHelper.addAppShortcut(dbHelper.getWritableDatabase(), item, packageManager, mainIntent, initialValues);
                }
            }
        } else {
            Log.i("LauncherProvider", "allApps - dbApps = " + gap);
        }
    }

    /**
     * Scans rows from startY down, and each row from column 0, returning the first free cell as
     * {x, y}, or null when none is left. occupied is indexed [x][y] and must have at least one
     * column.
     */
    private int[] findFreeCell(boolean[][] occupied, int startY){
        int hCell = occupied.length;
        int vCell = occupied[0].length;
        for (int y = startY; y < vCell; y++) {
            for (int x = 0; x < hCell; x++) {
                if (occupied[x][y] == false) {
                    return new int[]{x, y};

                }
            }
        }
        return null;
    }

    /**
     * Renders the file's last-modified time to the second in the default time zone; loadWorkspace
     * stores it with the file size to detect a changed layout file.
     */
    private String formatFileTime(File file) {
        Calendar cal = Calendar.getInstance();
        long time = file.lastModified();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        cal.setTimeInMillis(time);
        return formatter.format(cal.getTime());
    }

    /**
     * Chooses where the workspace layout comes from and writes it, in this order: a one-shot sort
     * file on international builds, a launcher XML file on international builds, a layout file for
     * an empty database, then a bundled XML resource. Synchronized on the provider, so concurrent
     * calls run one after another.
     */
    public synchronized void loadWorkspace(int defaultWorkspaceResId) {
        int workspaceResourceId;
        String spName = LauncherContext.getSharedPreferencesKey();
        SharedPreferences sp = getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        if(FeatureFlags.IS_INTERNATIONAL){
            String filePath = FeatureFlags.SORT_LAUNCHER_XML_PATH;
            File file = new File(filePath);
            // The sort file replaces the whole favorites table and is deleted afterwards, so it
            // applies once. This branch returns early, skipping the activity table check, the
            // hometools import and the change notification done at the end.
            if(file.exists()){
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try {
                    // Only the delete is inside the transaction; importFavoritesXml writes row by
                    // row afterwards, so an interrupted import leaves the rows written so far.
                    db.delete("favorites", null, null);
                    db.setTransactionSuccessful();
                }finally {
                    db.endTransaction();
                }
                importFavoritesXml(file);
                // Sets UPGRADED_FROM_OLD_DATABASE and clears EMPTY_DATABASE_CREATED, so
                // consumeUpgradeFlag reports the load and the empty-database branch below does not
                // run.
                dbHelper.markUpgradedFromOld();

                // Ordered so the category column exists before folders get categories, and
                // categories are set before titles are derived from them.
                ensureCategoryColumn("favorites");
                updateFolderCategories("favorites");
                updateFolderTitles(getContext(), false, false, -1, -1, "favorites");

                boolean delete = file.delete();
                if(!delete){
                    Log.e("LauncherProvider", "sort remove launcher.xml Fail");
                }else {
                    Log.e("LauncherProvider", "sort remove launcher.xml success");
                }
                 return;
            }
        }

        String filePath = FeatureFlags.LAUNCHER_XML_PATH;
        File file = new File(filePath);
        // The file is reimported only when its size or second-precision modification time differs
        // from the pair stored after the last import. Example: stored 2048 bytes and the file now
        // has 2100, so favorites is emptied and reloaded.
        if (file.exists() && FeatureFlags.IS_INTERNATIONAL) {
            long file_size = file.length();
            String fileTime = formatFileTime(file);
            long spfile_size = sp.getLong("file_size", 0);
            String spfileTime = sp.getString("file_modifyTime", "");
            if(file_size != spfile_size || !fileTime.equals(spfileTime)){
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.beginTransaction();
                try{
                    db.delete("favorites", null, null);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                importFavoritesXml(file);
                dbHelper.markUpgradedFromOld();
                // The new size and time are saved after the import, so the next call sees the file
                // as unchanged.
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("file_size", file_size);
                editor.putString("file_modifyTime", fileTime);
                editor.apply();
                ensureCategoryColumn("favorites");
                updateFolderCategories("favorites");
                updateFolderTitles(getContext(), false, false, -1, -1, "favorites");
            }else {
                Log.i("LauncherProvider", "--->no modify from launcher.xml");
            }
        }else {
            // EMPTY_DATABASE_CREATED is committed by DatabaseHelper.onCreate and cleared by
            // markUpgradedFromOld, so this load runs once per fresh database. When it is not set,
            // only the shared steps after this block run.
            if (sp.getBoolean("EMPTY_DATABASE_CREATED", false)) {
                // A layout file for the empty database, when present, is used instead of any
                // bundled resource.
                File emptyDbFile = new File(FeatureFlags.EMPTY_DB_LAYOUT_PATH);
                if (emptyDbFile.exists()) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    try {
                        db.delete("favorites", null, null);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                    importFavoritesXml(emptyDbFile);
                    dbHelper.markUpgradedFromOld();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove("EMPTY_DATABASE_CREATED");
                    editor.apply();
                } else {
                    // Resource priority: a nonzero argument first, then the build and device
                    // checks in order, where a saved DEFAULT_WORKSPACE_RESOURCE_ID overrides each
                    // check's own default. Example: on a build where only IS_INTERNATIONAL holds
                    // and nothing is saved, default_workspace_international is used.
                    if (defaultWorkspaceResId != 0) {
                        workspaceResourceId = defaultWorkspaceResId;
                    } else if (FeatureFlags.IS_CHINA_UNICOM) {
                        workspaceResourceId = sp.getInt("DEFAULT_WORKSPACE_RESOURCE_ID", R.xml.default_workspace_china_unicom);
                    } else if (FeatureFlags.IS_CHINA_MOBILE) {
                        workspaceResourceId = sp.getInt("DEFAULT_WORKSPACE_RESOURCE_ID", R.xml.default_workspace_china_cmcc);
                    } else if (FlymeReflectUtils.isM2NoteCDevice()) {
                        workspaceResourceId = sp.getInt("DEFAULT_WORKSPACE_RESOURCE_ID", R.xml.default_workspace_m2notec);
                    } else if (FlymeReflectUtils.isM2CDevice()) {
                        workspaceResourceId = sp.getInt("DEFAULT_WORKSPACE_RESOURCE_ID", R.xml.default_workspace_m2c);
                    } else if (FeatureFlags.IS_INTERNATIONAL) {
                        workspaceResourceId = sp.getInt("DEFAULT_WORKSPACE_RESOURCE_ID", R.xml.default_workspace_international);
                    } else if (FeatureFlags.IS_SHOP_DEMO) {
                        workspaceResourceId = sp.getInt("DEFAULT_WORKSPACE_RESOURCE_ID", R.xml.default_workspace_shop_demo);
                    } else {
                        workspaceResourceId = sp.getInt("DEFAULT_WORKSPACE_RESOURCE_ID", R.xml.default_workspace);
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove("EMPTY_DATABASE_CREATED");
                    // Saved so that later loads without an argument use the same resource.
                    if (defaultWorkspaceResId != 0) {
                        editor.putInt("DEFAULT_WORKSPACE_RESOURCE_ID",
                                defaultWorkspaceResId);
                    }
                    // loadFromXml writes into favorites directly; copyToGuestTable then gives
                    // guest mode the same starting layout with its own widget ids.
                    dbHelper.loadFromXml(dbHelper.getWritableDatabase(), workspaceResourceId);
                    dbHelper.markUpgradedFromOld();
                    dbHelper.copyToGuestTable(dbHelper.getWritableDatabase());
                    // Applied after loading; it removes EMPTY_DATABASE_CREATED, which
                    // markUpgradedFromOld has already set to false.
                    editor.apply();
                }
            }
            // These steps run whenever neither international file branch applies, even when no
            // layout was loaded in this call.
            ensureCategoryColumn("favorites");
            updateFolderCategories("favorites");
            updateFolderTitles(getContext(), false, false, -1, -1, "favorites");
            // Creates activity_msg if it is missing; restoreHometoolsItems then moves rows over
            // from the other provider, and LauncherModel.notifyItemsChanged receives the favorites
            // URI last.
            ensureActivityTable();
            restoreHometoolsItems(getContext());
            LauncherModel.notifyItemsChanged(getContext(), LauncherSettings.Favorites.CONTENT_URI);
        }
    }

    /**
     * Moves rows from the hometools favorites provider into this provider, then clears the source
     * so the move runs once. Nothing happens when the source is empty or unavailable, and the
     * source keeps its rows when they could not all be stored.
     */
    private void restoreHometoolsItems(Context context) {
        ArrayList<ContentValues> list = readHometoolsItems(context);
        if (!list.isEmpty() && writeHometoolsItems(context, list) == list.size()) {
            context.getContentResolver().delete(LauncherProvider.favoritesUri, null, null);
        }
    }

    /**
     * The rows keep the _id read from the source. bulkInsert commits all of them or none, and
     * returns how many it stored.
     */
    private int writeHometoolsItems(Context context, ArrayList<ContentValues> list){
        ContentValues[] contentValues = new ContentValues[list.size()];
        for(int i = 0;i < list.size();i++){
            contentValues[i] = list.get(i);
        }
        return context.getContentResolver().bulkInsert(LauncherSettings.Favorites.CONTENT_URI, contentValues);
    }

    /**
     * Copies each row's layout columns, _id and intent from the other provider into ContentValues;
     * static, so it works without a provider instance. A missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException, and an unavailable provider gives an
     * empty list.
     */
    public static ArrayList<ContentValues> readHometoolsItems(Context context){
        ArrayList<ContentValues> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(favoritesUri, null,null,null,null);
        if(cursor == null){
            Log.e("LauncherProvider", "hometool cursor isn't exist!");
        }else {
            final int titleIndex = cursor.getColumnIndexOrThrow("title");
            final int containerIndex = cursor.getColumnIndexOrThrow("container");
            final int screenIndex = cursor.getColumnIndexOrThrow("screen");
            final int cellXIndex = cursor.getColumnIndexOrThrow("cellX");
            final int cellYIndex = cursor.getColumnIndexOrThrow("cellY");
            final int spanXIndex = cursor.getColumnIndexOrThrow("spanX");
            final int spanYIndex = cursor.getColumnIndexOrThrow("spanY");
            final int itemTypeIndex = cursor.getColumnIndexOrThrow("itemType");
            final int idIndex = cursor.getColumnIndexOrThrow("_id");
            final int intentIndex = cursor.getColumnIndexOrThrow("intent");

            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("title", cursor.getString(titleIndex));
                values.put("container", cursor.getInt(containerIndex));
                values.put("screen", cursor.getInt(screenIndex));
                values.put("cellX", cursor.getInt(cellXIndex));
                values.put("cellY", cursor.getInt(cellYIndex));
                values.put("spanX", cursor.getInt(spanXIndex));
                values.put("spanY", cursor.getInt(spanYIndex));
                values.put("itemType", cursor.getInt(itemTypeIndex));
                values.put("_id", cursor.getLong(idIndex));
                // An intent is copied only when Intent.parseUri accepts it; a row with an
                // unreadable intent is still added, just without the intent column.
                try {
                    String intentString = cursor.getString(intentIndex);
                    if(Intent.parseUri(intentString, 0) != null) {
                        values.put("intent", intentString);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                list.add(values);
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Build a query string that will match any row where the column matches
     * anything in the values list.
     */
    static String buildOrClause(String column, int[] values) {
        StringBuilder selectWhere = new StringBuilder();
        // Walks the array backwards, so the terms come out in reverse order. Example: ("itemType",
        // {1000, 1002, 1001}) gives itemType=1001 OR itemType=1002 OR itemType=1000; an empty
        // array gives an empty string.
        for (int i = values.length - 1; i >= 0; i--) {
            selectWhere.append(column).append("=").append(values[i]);
            if (i > 0) {
                selectWhere.append(" OR ");
            }
        }
        return selectWhere.toString();
    }

    /**
     * Same as the three-argument form with no cancellation signal.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        return openAssetFile(uri, mode, null);
    }

    /**
     * Returns a readable descriptor for a backup, a writable pipe for a restore, or null for the
     * local backup and restore commands, which work on fixed files. Returns null at once while the
     * launcher's dynamic grid is not set up.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
        AssetFileDescriptor fd = null;
        boolean success = false;
        if(LauncherContext.getInstance().getDynamicGrid() == null){
            Log.d("LauncherProvider","the launcher has not init!");
            return fd;
        }
        int match = uriMatcher.match(uri);
        try {
            switch (match) {
                // favorites/backup collects the current layout, appends an ItemInfo with itemType
                // -1 after it, writes JSON to the app-private launcher_backup.json, and hands back
                // that file opened read-only.
                case MESSAGE_RESTORE:
                    Log.i("LauncherProvider", "--->mzLauncherbackup uri " + uri);
                    OutputStream os = getContext().openFileOutput("launcher_backup.json", Context.MODE_PRIVATE);
                    BackupJsonHelper so = BackupJsonHelper.getInstance();
                    List<ItemInfo> infos = so.collectItems(getContext());
                    ItemInfo info = new ItemInfo();
                    info.itemType = -1;
                    try {
                        infos.add(info);
                        so.writeItems(os, infos);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // toAssetFileDescriptor gets -1, the AssetFileDescriptor value for an unknown
                    // length, so the reader reads the file to its end.
                    fd = toAssetFileDescriptor(ParcelFileDescriptor.open(getContext().getFileStreamPath("launcher_backup.json"), ParcelFileDescriptor.MODE_READ_ONLY), -1);
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // favorites/restore gives the caller the pipe's write end to stream JSON into;
                // BackupPipeTask reads the other end on a pool thread and then restores. A
                // DeskBackupEvent is posted first, and completion is reported separately through
                // update with finished=true.
                case IMPORT_RESTORE:
                    Log.i("LauncherProvider", "--->mzLauncher restore uri " + uri);
                    try {
                        ParcelFileDescriptor[] params = ParcelFileDescriptor.createPipe();
                        Log.i("LauncherProvider","start deskbackup and intercept move app");

                        EventBus.getDefault().post(new DeskBackupEvent(getContext(), true, false));

                        BackupPipeTask task = new BackupPipeTask(params[0]);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Object[]) null);

                        fd = new AssetFileDescriptor(params[1], 0, -1);
                        success = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // favorites/localbackup writes the layout JSON to FeatureFlags.BACKUP_DIR,
                // creating the directory if needed, and returns no descriptor. Unlike
                // favorites/backup, no itemType -1 entry is appended.
                case LOCAL_BACKUP:
                    Log.d("LauncherProvider","local backup");
                    File backupfile = new File(FeatureFlags.BACKUP_DIR + "launcher_backup.json");
                    backupfile.getParentFile().mkdirs();
                    OutputStream output = new FileOutputStream(backupfile);
                    BackupJsonHelper backup = BackupJsonHelper.getInstance();
                    List<ItemInfo> backumsg = backup.collectItems(getContext());
                    try {
                        backup.writeItems(output, backumsg);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }finally {
                        if (output != null)
                            output.close();
                    }
                    break;
                // favorites/localrestore starts LocalRestoreTask and returns null at once; the
                // task posts a DeskBackupEvent when it finishes.
                case LOACL_RESTORE:
                    Log.d("LauncherProvider","local restore");
                    LocalRestoreTask restoreTask = new LocalRestoreTask();
                    restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Object[]) null);
                    break;
                default:
                    // FileNotFoundException is an IOException, so the catch below takes it and the
                    // method returns null instead of throwing to the caller.
                    throw new FileNotFoundException("File does not exist");
            }
            // Also covers the backup case, whose descriptor is set without touching the flag.
            if (fd != null) {
                success = true;
            }
            return fd;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Log.v("LauncherProvider", "openAssetFile uri=" + uri + " mode=" + mode + " success=" + success);
        }

        return fd;
    }

    /**
     * Wraps a non-null descriptor starting at offset 0 with the given length; a null descriptor
     * yields null.
     */
    private AssetFileDescriptor toAssetFileDescriptor(ParcelFileDescriptor fd, long length) {
        return fd != null ? new AssetFileDescriptor(fd, 0, length) : null;
    }

    /**
     * Orders up to three hotseat items by their screen and rewrites their positions.
     */
    public void reorderHotseatItems(String tableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"_id", "intent", "container", "screen"}, null,
                    null, null, null, null);
            int count = 0;
            // Room for four hotseat ids, all starting at -1. A fifth -101 row makes ids[count]
            // throw inside the per-row catch before count grows, so count stops at 4 and the
            // switch below changes nothing.
            long[] ids = new long[4];
            for (int i = 0; i < 4; i++) {
                ids[i] = -1;
            }
            Map<Long, Integer> screens = new HashMap<>();
            int idIndex = cursor.getColumnIndex("_id");
            while (cursor.moveToNext()) {
                try {
                    // Columns are read as strings and parsed, so a row with a null or non-numeric
                    // container or screen is logged and skipped.
                    int container = Integer.parseInt(cursor.getString(cursor.getColumnIndex("container")));
                    int screen = Integer.parseInt(cursor.getString(cursor.getColumnIndex("screen")));
                    if (container == -101) {
                        ids[count] = cursor.getLong(idIndex);
                        screens.put(cursor.getLong(idIndex), screen);
                        count++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("LauncherProvider", "query the db error!");
                }
            }
            ContentValues values = new ContentValues();
            switch (count) {
                // A single hotseat item moves to cellX 0 and screen 0.
                case 1:
                    values.put("cellX", 0);
                    values.put("screen", 0);
                    db.update(tableName, values, "_id=" + ids[0], null);
                    break;
                case 2:
                    // Two items: the one with the smaller screen goes first. Example: screens 5
                    // and 2 give the screen-2 item cellX 0 and screen 0, and the other cellX 1 and
                    // screen 1.
                    if (screens.get(ids[1]) < screens.get(ids[0])) {
                        long temp = ids[1];
                        ids[1] = ids[0];
                        ids[0] = temp;
                    }
                    for (int i = 0; i < 2; i++) {
                        values.put("cellX", i);
                        values.put("screen", i);
                        db.update(tableName, values, "_id=" + ids[i], null);
                    }
                    break;
                case 3:
                    // Three items: a bubble sort by screen, ascending, in which equal screens keep
                    // query order. Each item then gets cellX and screen equal to its new position
                    // 0, 1 or 2.
                    for (int i = 0; i < 3; i++) {
                        for (int j = 1; j < 3 - i; j++) {
                            if (screens.get(ids[j - 1]) > screens.get(ids[j])) {
                                long temp = ids[j - 1];
                                ids[j - 1] = ids[j];
                                ids[j] = temp;
                            }
                        }
                    }
                    for (int i = 0; i < 3; i++) {
                        values.put("cellX", i);
                        values.put("screen", i);
                        db.update(tableName, values, "_id=" + ids[i], null);
                    }
                    break;
                default:
                    break;
            }
            // Marked successful even when rows were skipped by the per-row catch; an exception
            // reaching the outer level rolls the updates back.
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Scans the whole favorites or guest favorites table and returns true at the first stored
     * intent that Intent.filterEquals matches, a comparison that leaves out extras. Unparseable
     * intents are skipped. Takes the caller's database so it can run inside another transaction,
     * as restoreBackupItems does.
     */
    public boolean hasShortcutForIntent(SQLiteDatabase db, Intent intent, boolean guest) {
        String tableName = guest ? guestFavoritesTable : "favorites";
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"intent"}, null, null, null, null, null);
            int intentIndex = cursor.getColumnIndex("intent");
            while (cursor.moveToNext()) {
                String intentString = cursor.getString(intentIndex);
                if (intentString != null) {
                    boolean matches;
                    try {
                        matches = Intent.parseUri(intentString, 0).filterEquals(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v("LauncherProvider", "query(check) the db error!");
                        continue;
                    }
                    if (matches) {
                        return true;
                    }
                }
            }
            return false;
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Looks only at rows with cloneId 0 and decides at the first row whose intent filterEquals the
     * given one: the result is true only if both carry the same "profile" long extra, a missing
     * one counting as 0. Example: the first match stores profile 10 and the query has none, so
     * false comes back even if a later row would match.
     */
    public boolean isIntentInDatabase(Intent intent, boolean guest) {
        boolean found = false;
        if (intent == null) {
            return found;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The transaction only wraps reads; it is marked successful when the loop runs out but not
        // after a match, which changes nothing since no row is written.
        db.beginTransaction();
        String tableName = guest ? guestFavoritesTable : "favorites";
        Cursor cursor = null;
        try {
            cursor = db.query(tableName, new String[]{"intent", "cloneId"}, null, null, null, null, null);
            int intentIndex = cursor.getColumnIndex("intent");
            int cloneIdIndex = cursor.getColumnIndex("cloneId");
            while (true) {
                if (!cursor.moveToNext()) {
                    db.setTransactionSuccessful();
                    break;
                }
                String intentString = cursor.getString(intentIndex);
                int cloneId = cursor.getInt(cloneIdIndex);
                if (intentString != null && cloneId == 0) {
                    try {
                        Intent parsed = Intent.parseUri(intentString, 0);
                        if (parsed.filterEquals(intent)) {
                            found = parsed.getLongExtra("profile", 0L) == intent.getLongExtra("profile", 0L);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v("LauncherProvider", "query(check) the db error!");
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * Deletes every row in the favorites table, never the guest table, whose intent names exactly
     * this component. A row without a component makes getComponent return null; the resulting
     * exception is caught and the row is skipped.
     */
    public void deleteItemsForComponent(ComponentName componentName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            cursor = db.query("favorites", new String[]{"_id", "intent"}, null, null, null, null, null);
            int intentIndex = cursor.getColumnIndex("intent");
            while (cursor.moveToNext()) {
                // _id is read as a string and parsed as an int before it goes into the delete
                // clause.
                int id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));
                String intentString = cursor.getString(intentIndex);
                if (intentString != null) {
                    try {
                        if (Intent.parseUri(intentString, 0).getComponent().equals(componentName)) {
                            db.delete("favorites", "_id=" + id, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("LauncherProvider", "query(check) the db error!");
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Replaces the layout with the backup in one transaction: widget ids are released, favorites
     * and workspaceScreens are emptied, and the items are rebuilt. Any exception rolls all of it
     * back. The table names are fixed whatever the guest mode, so the guest tables are left as
     * they were.
     */
    private void restoreItems(List<ItemInfo> infos, boolean fromLocal) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Must come before the deletes, because it reads appWidgetId from the favorites rows
            // to release those ids from the widget host.
            dbHelper.deleteAppWidgets(db);
            db.delete("favorites", null, null);
            db.delete("workspaceScreens", null, null);
            dbHelper.queryMaxItemId(db);
            Log.i("LauncherProvider",
                    "restoreItems --->\u5220\u9664\u6570\u636e\u5e93\u8868\u5e76\u91cd\u65b0\u6062\u590d");
            // fromLocal true also saves widgets that could not be resolved to
            // no_package_widget.json.
            dbHelper.restoreBackupItems(db, infos, fromLocal);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads backup JSON from the read end of the restore pipe, keeps a copy as
     * launcher_restore.json in the launcher's external data folder, then restores from the parsed
     * items.
     */
    private class BackupPipeTask extends AsyncTask<Object, Object, Object>{
        private final ParcelFileDescriptor pipeDescriptor;

        public BackupPipeTask(ParcelFileDescriptor pipeDescriptor) {
            this.pipeDescriptor = pipeDescriptor;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Log.i("LauncherProvider","--->pipi monitor do in background");
            // The AutoCloseInputStream closes the pipe's read end when the try block exits.
            try (FileInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pipeDescriptor)) {

                List<ItemInfo> infos = BackupJsonHelper.getInstance().readItems(in);

                File deskdir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.meizu.flyme.launcher/");
                File deskbackupfile = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.meizu.flyme.launcher/launcher_restore.json");

                if (!deskdir.exists()){
                    deskdir.mkdirs();
                }

                // Any earlier copy is replaced: an existing file is deleted and recreated, and a
                // missing one is created.
                if (deskbackupfile.exists()){
                    deskbackupfile.delete();
                    deskbackupfile.createNewFile();
                }

                if(!deskbackupfile.exists()){
                    deskbackupfile.createNewFile();
                }

                // restoreItems runs inside the try that opens the copy, so if the copy cannot be
                // opened the restore is skipped; an error while writing the copy is caught
                // separately and the restore still runs.
                try (FileOutputStream out = new FileOutputStream(deskbackupfile)) {
                    BackupJsonHelper so2 = BackupJsonHelper.getInstance();
                    try {

                        so2.writeItems(out, infos);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }

                    restoreItems(infos, false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Restores from the file at FeatureFlags.LOCAL_RESTORE_PATH, then posts the same finish
     * DeskBackupEvent that update posts for favorites/restore.
     */
    private class LocalRestoreTask extends AsyncTask<Object, Object, Object>{

        @Override
        protected Object doInBackground(Object[] params) {
            Log.i("LauncherProvider", "--->LocalRestore do in background");
            try (FileInputStream inputStream = new FileInputStream(FeatureFlags.LOCAL_RESTORE_PATH)) {

                BackupJsonHelper so2 = BackupJsonHelper.getInstance();
                List<ItemInfo> infos = so2.readItems(inputStream);
                for (ItemInfo info : infos) {
                    Log.i("LauncherProvider", "--->title: " + info.title);
                }

                // fromLocal is true, so widgets that do not resolve are written to
                // no_package_widget.json.
                restoreItems(infos, true);

                EventBus.getDefault().post(new DeskBackupEvent(getContext(),false,true));
                Log.i("LauncherProvider", "--->do in background sendBroadcast \u53d1\u9001\u5b8c\u6210\u5e7f\u64ad");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

    /**
     * Turns a provider URI into a table name and a WHERE clause. Example: favorites/42 gives table
     * favorites and selection _id=42, while favorites with a selection keeps that selection.
     */
    static class UriParams {
        public final String tableName;
        public final String selection;
        public final String[] selectionArgs;

        UriParams(Uri uri, String selection, String[] selectionArgs) {
            // One segment: the caller's selection and arguments pass through unchanged, and a null
            // selection matches every row.
            if (uri.getPathSegments().size() == 1) {
                tableName = mapLegacyTable(uri.getPathSegments().get(0));
                this.selection = selection;
                this.selectionArgs = selectionArgs;
            } else if (uri.getPathSegments().size() != 2) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            } else if (!TextUtils.isEmpty(selection)) {
                throw new UnsupportedOperationException(
                        "WHERE clause not supported: " + uri);
            } else {
                tableName = mapLegacyTable(uri.getPathSegments().get(0));
                this.selection = "_id=" + ContentUris.parseId(uri);
                this.selectionArgs = null;
            }
        }

        /**
         * Form used by insert and bulkInsert: exactly one segment and no selection.
         */
        UriParams(Uri uri) {
            if (uri.getPathSegments().size() != 1) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }

            tableName = mapLegacyTable(uri.getPathSegments().get(0));
            this.selection = null;
            this.selectionArgs = null;
        }

        /**
         * In guest mode favorites maps to guest_favorites and workspaceScreens to
         * guest_workspaceScreens; every other name, and every name outside guest mode, stays as
         * given.
         */
        private String mapLegacyTable(String table) {
            if ("favorites".equals(table) && GuestModeManager.isGuestMode()) {
                return guestFavoritesTable;
            }
            if ("workspaceScreens".equals(table) && GuestModeManager.isGuestMode()) {
                return guestWorkspaceScreensTable;
            }
            return table;
        }
    }

    /**
     * Owns launcher.db and the widget host, and keeps counters for the next item, screen and
     * activity ids; -1 means a counter has not been read yet, and the allocators throw in that
     * state.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public final Context context;

        private final AppWidgetHost appWidgetHost;
        private long maxItemId = -1;
        private long maxScreenId = -1;
        private long maxActivityId = -1;
        boolean dirty = false;

        /**
         * Opening the database here runs onCreate or onUpgrade before the counters are read.
         */
        DatabaseHelper(Context context) {
            // Version 19 is the target that onUpgrade walks toward and checks at its end.
            super(context, "launcher.db", null, 19);
            this.context = context;
            // Host id 1024; deleteHost in onCreate and deleteAppWidgets release ids held under it.
            appWidgetHost = new AppWidgetHost(context, 1024);

            // In the case where neither onCreate nor onUpgrade gets called, we read the maxId from
            // the DB here
            if (maxItemId == -1) {
                // The checks always pass, since the field initializers just set -1. Each
                // assignment happens after getWritableDatabase returns, so it replaces the values
                // onCreate sets on a new database with what the tables now hold.
                maxItemId = queryMaxItemId(getWritableDatabase());
            }
            if (maxScreenId == -1) {
                maxScreenId = queryMaxScreenId(getWritableDatabase());
            }
            if (maxActivityId == -1) {
                maxActivityId = queryMaxActivityId(getWritableDatabase());
            }
        }

        /**
         * Tells observers of appWidgetResetUri; called once the widget host has been deleted for a
         * new database.
         */
        private void notifyFavoritesChanged() {
            context.getContentResolver().notifyChange(appWidgetResetUri, null);
        }

        /**
         * Creates the favorites, guest favorites, screens, guest screens, activity message and
         * privacy favorites tables plus AppsRecorderDb's tables. dropAllTables calls it too, so a
         * wiped database is rebuilt the same way.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Starting values for the counters; the constructor replaces them with values read
            // from the tables once the database is open.
            maxItemId = 1;
            maxScreenId = 0;
            createFavoritesTable(db, "favorites");
            createFavoritesTable(db, guestFavoritesTable);
            createScreensTable(db, "workspaceScreens");
            createScreensTable(db, guestWorkspaceScreensTable);
            createActivityTable(db,activityMsgTable);
            createFavoritesTable(db, privacyFavoritesTable);
            AppsRecorderDb.createTables(db);
            // Database was just created, so wipe any previous widgets
            if (appWidgetHost != null) {
                // Widget ids held by this host have no rows in the new tables, so the whole host
                // is deleted.
                appWidgetHost.deleteHost();
                notifyFavoritesChanged();
            }

            // loadWorkspace reads the flag set here to load a layout into the empty database.
            markEmptyDatabaseCreated();
        }

        /**
         * Column set shared by favorites, guest favorites and privacy favorites;
         * copyToGuestTable's SELECT * copy needs favorites and guest favorites to have the same
         * columns in the same order. _id is the primary key, and insertRow expects callers to
         * supply it.
         */
        private void createFavoritesTable(SQLiteDatabase db, String tableName) {

            String sql = "CREATE TABLE " + tableName
                    + " (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,container INTEGER,screen INTEGER,"
                    + "cellX INTEGER,cellY INTEGER,spanX INTEGER,spanY INTEGER,itemType INTEGER,"
                    + "cloneId INTEGER NOT NULL DEFAULT 0,appWidgetId INTEGER NOT NULL DEFAULT -1,"
                    + "isShortcut INTEGER,iconType INTEGER,iconPackage TEXT,iconResource TEXT,icon BLOB,"
                    + "uri TEXT,displayMode INTEGER,appWidgetProvider TEXT,"
                    + "modified INTEGER NOT NULL DEFAULT 0,category TEXT NOT NULL DEFAULT -1);";
            db.execSQL(sql);
        }

        /**
         * _id has no key constraint here, so the table itself does not reject a repeated screen
         * id.
         */
        private void createScreensTable(SQLiteDatabase db, String tableName) {
            String sql = "CREATE TABLE " + tableName + " (" + "_id INTEGER,"
                    + "screenRank INTEGER," + "modified"
                    + " INTEGER NOT NULL DEFAULT 0" + ");";
            db.execSQL(sql);
        }

        /**
         * _id is TEXT in this table. Observers of LauncherSettings.ActivityMessages.CONTENT_URI
         * are told once it exists.
         */
        private void createActivityTable(SQLiteDatabase db, String tableName) {
            String sql = "CREATE TABLE " + tableName
                    + " (_id TEXT,pkg TEXT,icon TEXT,title TEXT,intent TEXT,modified INTEGER NOT NULL DEFAULT 0);";

            db.execSQL(sql);

            context.getContentResolver().notifyChange(LauncherSettings.ActivityMessages.CONTENT_URI, null);
        }

        /**
         * Applied asynchronously; consumeUpgradeFlag reads UPGRADED_FROM_OLD_DATABASE, and
         * loadWorkspace's empty-database load stops once EMPTY_DATABASE_CREATED is false.
         */
        private void markUpgradedFromOld() {
            String spName = LauncherContext.getSharedPreferencesKey();
            final SharedPreferences prefs = context.getSharedPreferences(spName,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("UPGRADED_FROM_OLD_DATABASE", true);
            editor.putBoolean("EMPTY_DATABASE_CREATED", false);
            editor.apply();
        }

        /**
         * The reverse of markUpgradedFromOld, written with commit so the flags are stored before
         * onCreate returns.
         */
        private void markEmptyDatabaseCreated() {
            String spName = LauncherContext.getSharedPreferencesKey();
            SharedPreferences.Editor editor = context.getSharedPreferences(spName,
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("EMPTY_DATABASE_CREATED", true);
            editor.putBoolean("UPGRADED_FROM_OLD_DATABASE", false);
            editor.commit();
        }

        /**
         * Runs every step above the stored version, in order, raising version as it goes. A
         * failing step leaves version where it was, but later steps still run and raise it.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int dataVersion) {
            int version = oldVersion;
            Log.i("LauncherProvider", "db upgrade -> old version: " + oldVersion + ", new version: " + dataVersion);

            // If the ALTER fails, version stays below 3 and allocateWidgetIds is skipped here,
            // though the next step still raises version to 4.
            if (version < 3) {
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE favorites ADD COLUMN appWidgetId INTEGER NOT NULL DEFAULT -1;");
                    db.setTransactionSuccessful();
                    version = 3;
                } catch (SQLException ex) {
                    Log.e("LauncherProvider", ex.getMessage(), ex);
                } finally {
                    db.endTransaction();
                }
                if (version == 3) {
                    allocateWidgetIds(db);
                }
            }
            if (version < 4) {
                version = 4;
            }
            if (version < 6) {
                db.beginTransaction();
                try {
                    // Shifts every favorites row one screen up; if it fails, only this update is
                    // rolled back and upgradeQuickContacts still runs.
                    db.execSQL("UPDATE favorites SET screen=(screen + 1);");
                    db.setTransactionSuccessful();
                } catch (SQLException ex) {
                    Log.e("LauncherProvider", ex.getMessage(), ex);
                } finally {
                    db.endTransaction();
                }

                // When upgradeQuickContacts returns false, version stays below 6, and the next
                // step still runs allocateWidgetIds and sets 7.
                if (upgradeQuickContacts(db)) {
                    version = 6;
                }
            }
            if (version < 7) {
                allocateWidgetIds(db);
                version = 7;
            }
            if (version < 8) {
                normalizeIcons(db);
                version = 8;
            }
            if (version < 9) {
                // maxItemId is -1 when this runs from the constructor's getWritableDatabase, so it
                // is read before loadFromXml allocates ids.
                if (maxItemId == -1) {
                    maxItemId = queryMaxItemId(db);
                }

                // Adds the items of the update_workspace resource to the existing layout.
                loadFromXml(db, R.xml.update_workspace);
                version = 9;
            }
            if (version < 12) {
                upgradeQuickContacts(db);
                version = 12;
            }
            if (version < 13) {
                // The guest table gets the current full column set, then a copy of every favorites
                // row with fresh widget ids.
                createFavoritesTable(db, guestFavoritesTable);
                copyToGuestTable(db);
                version = 13;
            }
            if (version < 14) {
                // Sets the static flag that consumeUpgradeFlag reports, and resets the screen
                // counter for the new, empty screen tables.
                maxScreenId = 0;
                upgradedFromOldDatabase = true;
                createScreensTable(db, "workspaceScreens");
                createScreensTable(db, guestWorkspaceScreensTable);
                version = 14;
            }
            if (version < 15) {
                db.beginTransaction();
                try {
                    // Both ALTERs share one transaction; if either fails, both are rolled back and
                    // version stays below 15.
                    db.execSQL("ALTER TABLE favorites ADD COLUMN appWidgetProvider TEXT;");
                    db.execSQL("ALTER TABLE guest_favorites ADD COLUMN appWidgetProvider TEXT;");
                    db.setTransactionSuccessful();
                    version = 15;
                } catch (SQLException ex) {
                    Log.e("LauncherProvider", ex.getMessage(), ex);
                } finally {
                    db.endTransaction();
                }
            }
            if (version < 16) {
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE favorites ADD COLUMN modified INTEGER NOT NULL DEFAULT 0;");
                    // Screen tables that the version 14 step above created already have the column.
                    if (oldVersion >= 14) {
                        db.execSQL("ALTER TABLE workspaceScreens ADD COLUMN modified INTEGER NOT NULL DEFAULT 0;");
                    }
                    db.execSQL("ALTER TABLE guest_favorites ADD COLUMN modified INTEGER NOT NULL DEFAULT 0;");
                    if (oldVersion >= 14) {
                        db.execSQL("ALTER TABLE guest_workspaceScreens ADD COLUMN modified INTEGER NOT NULL DEFAULT 0;");
                    }
                    db.setTransactionSuccessful();
                    version = 16;
                } catch (SQLException ex) {
                    Log.e("LauncherProvider", ex.getMessage(), ex);
                } finally {
                    db.endTransaction();
                }
            }

            // Checks for cloneId and privacy_favorites first, because either may already exist,
            // and adds only what is missing.
            if (version < 17) {
                boolean hasCloneId = false;
                boolean hasPrivacyTable = false;
                Cursor cursor = null;
                try {
                    // LIMIT 0 returns no rows but still reports the columns, so getColumnIndex
                    // shows whether cloneId exists.
                    cursor = db.rawQuery("SELECT * FROM favorites LIMIT 0", null);
                    if(cursor != null && cursor.getColumnIndex("cloneId") != -1) {
                        hasCloneId = true;
                    }
                } catch (Exception e) {
                    Log.e("LauncherProvider", "check privacy clone error: " + e.getMessage());
                } finally {
                    if(cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                try {
                    // sqlite_master lists the database's tables; a count above 0 means
                    // privacy_favorites exists.
                    cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='privacy_favorites'", null);
                    if(cursor.moveToNext()) {
                        int count = cursor.getInt(0);
                        hasPrivacyTable = count > 0;
                    }
                } catch (Exception e) {
                    Log.e("LauncherProvider", "check privacy clone error: " + e.getMessage());
                } finally {
                    if(cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                db.beginTransaction();
                try {
                    if(!hasCloneId)
                        db.execSQL("ALTER TABLE favorites ADD COLUMN cloneId INTEGER NOT NULL DEFAULT 0;");
                    if(!hasPrivacyTable)
                        createFavoritesTable(db, privacyFavoritesTable);
                    db.setTransactionSuccessful();
                    version = 17;
                } catch (SQLException ex) {
                    Log.e("LauncherProvider", ex.getMessage(), ex);
                } finally {
                    db.endTransaction();
                }
            }

            // Version 19 needs nothing beyond the steps above, so this always sets 19.
            if (version < 19) {

                version = 19;
            }

            // AppsRecorderDb upgrades its own tables from the original and target versions; a
            // false result marks the whole upgrade as failed.
            boolean appsRecordUpdate = AppsRecorderDb.upgrade(db, oldVersion, dataVersion);
            if(!appsRecordUpdate) {
                version = -1;
                Log.e("LauncherProvider", "appsrecorder upgrade faild");
            }

            // Because the step above always sets 19, this drop runs only when
            // AppsRecorderDb.upgrade returned false; every table is then rebuilt empty.
            if (version != 19) {
                Log.w("LauncherProvider", "Destroying all old data.");
                dropAllTables(db);
            }
        }

        /**
         * A lower target version wipes everything and recreates the current schema, which sets
         * EMPTY_DATABASE_CREATED for the next loadWorkspace.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("LauncherProvider", "Database version downgrade from: " + oldVersion + " to " + newVersion + ". Wiping databse.");
            dropAllTables(db);
        }

        /**
         * Drops every table that sqlite_master lists, including AppsRecorderDb's, then calls
         * onCreate, which also deletes the widget host and sets EMPTY_DATABASE_CREATED.
         */
        public void dropAllTables(SQLiteDatabase db) {
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' order by name", null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String tableName = cursor.getString(0);
                        db.execSQL("DROP TABLE IF EXISTS " + tableName);
                        Log.w("LauncherProvider", "drop table " + tableName);
                    }
                } finally {
                    cursor.close();
                }
            }
            onCreate(db);
        }

        /**
         * Rewrites itemType 1 rows whose intent is a view or quick-contact action on a contacts
         * content URI into a QUICK_CONTACT intent with the same data and a resolved MIME type.
         * Returns false only when the cursor is null or an SQLException ends the pass; a bad
         * single row is logged and skipped.
         */
        private boolean upgradeQuickContacts(SQLiteDatabase db) {
            String selectWhere = buildOrClause("itemType", new int[]{1});
            db.beginTransaction();
            Cursor c = null;
            try {
                // Select and iterate through each matching shortcut
                c = db.query("favorites",
                        new String[]{"_id", "intent"},
                        selectWhere, null, null, null, null);

                if (c == null) return false;

                final int idIndex = c.getColumnIndex("_id");
                final int intentIndex = c.getColumnIndex("intent");

                while (c.moveToNext()) {
                    long favoriteId = c.getLong(idIndex);
                    final String intentUri = c.getString(intentIndex);
                    if (intentUri != null) {
                        try {
                            Intent intent = Intent.parseUri(intentUri, 0);
                            Log.d("Home", intent.toString());
                            Uri uri = intent.getData();
                            if (uri != null) {
                                final String data = uri.toString();
                                // Both the action and the data prefix must match; other shortcuts
                                // keep their intent.
                                if ((Intent.ACTION_VIEW.equals(intent.getAction()) ||
                                        "com.android.contacts.action.QUICK_CONTACT".equals(intent.getAction())) &&
                                        (data.startsWith("content://contacts/people/") ||
                                                data.startsWith("content://com.android.contacts/contacts/lookup/"))) {

                                    final Intent newIntent = new Intent("com.android.contacts.action.QUICK_CONTACT");
                                    // New task and clear task flags, plus a boolean extra set to
                                    // true.
                                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    newIntent.putExtra("com.meizu.flyme.launcher.intent.extra.shortcut.INGORE_LAUNCH_ANIMATION", true);
                                    newIntent.setData(uri);
                                    // setDataAndType replaces the data set on the line above with
                                    // the same URI plus the type that resolveType finds through
                                    // the ContentResolver.
                                    newIntent.setDataAndType(uri, newIntent.resolveType(context));
                                    final ContentValues values = new ContentValues();
                                    values.put("intent", newIntent.toUri(0));
                                    db.update("favorites", values,
                                            "_id=" + favoriteId, null);
                                }
                            }
                        } catch (RuntimeException ex) {
                            Log.e("LauncherProvider", "Problem upgrading shortcut", ex);
                        } catch (URISyntaxException e) {
                            Log.e("LauncherProvider", "Problem upgrading shortcut", e);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLException ex) {
                Log.w("LauncherProvider", "Problem while upgrading contacts", ex);
                return false;
            } finally {
                db.endTransaction();
                if (c != null) {
                    c.close();
                }
            }

            return true;
        }

        /**
         * Rebuilds every stored bitmap icon with iconType 1: decodes the blob, passes it through
         * FeatureFlags.createIconBitmap, and writes the flattened result back. A failing row is
         * skipped; the first failure logs its stack trace and later ones one line each.
         */
        private void normalizeIcons(SQLiteDatabase db) {
            Log.d("LauncherProvider", "normalizing icons");

            Cursor c = null;
            SQLiteStatement update = null;
            boolean logged = false;
            db.beginTransaction();
            try {
                // One compiled statement serves every row; the id is bound at index 2 and the blob
                // at index 1.
                update = db.compileStatement("UPDATE favorites SET icon=? WHERE _id=?");
                c = db.rawQuery("SELECT _id, icon FROM favorites WHERE iconType=1", null);

                final int idIndex = c.getColumnIndexOrThrow("_id");
                final int iconIndex = c.getColumnIndexOrThrow("icon");

                while (c.moveToNext()) {
                    long id = c.getLong(idIndex);
                    // A null blob makes data.length throw, which the per-row catch handles.
                    byte[] data = c.getBlob(iconIndex);
                    try {
                        Bitmap bitmap = FeatureFlags.createIconBitmap(
                                BitmapFactory.decodeByteArray(data, 0, data.length),
                                context);
                        if (bitmap != null) {
                            update.bindLong(2, id);
                            data = ItemInfo.flattenBitmap(bitmap);
                            if (data != null) {
                                // A bitmap that flattens to null leaves the row's old icon in
                                // place.
                                update.bindBlob(1, data);
                                update.execute();
                            }
                            bitmap.recycle();
                        }
                    } catch (Exception e) {
                        if (!logged) {
                            Log.e("LauncherProvider", "Failed normalizing icon " + id, e);
                         } else {
                            Log.e("LauncherProvider", "Also failed normalizing icon " + id);
                        }
                        logged = true;
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLException ex) {
                Log.w("LauncherProvider", "Problem while allocating appWidgetIds for existing widgets", ex);
            } finally {
                db.endTransaction();
                if (update != null) {
                    update.close();
                }
                if (c != null) {
                    c.close();
                }
            }
        }

        // Hands out the next item id, skipping past ids that are already in use.
        public synchronized long allocateItemId() {
            // Throws if the counter was never read.
            if (maxItemId < 0) {
                throw new RuntimeException("Error: max item id was not initialized");
            }
            // The candidate is the counter plus one. Example: counter 5 and favorites ids 3, 6 and
            // 9: 6 is taken, so the counter jumps to 9 + 1 = 10. With ids 3 and 9 only, 6 is free
            // and is returned although 9 is larger.
            maxItemId += 1;
            List<Long> idList = new ArrayList<Long>();
            long maxId = -1;
            // Only the table of the current mode is checked; an id in the other favorites table
            // does not count.
            String tableName= GuestModeManager.isGuestMode() ?
                    guestFavoritesTable : "favorites";
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            Cursor cursor = null;
            try{
                cursor = db.query(tableName, new String[]{"_id"},
                        null, null, null, null, null);
                while(cursor.moveToNext()){
                    try {
                        // Ids are parsed with Integer.parseInt, so a value outside the int range
                        // fails and is left out of the check.
                        long id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_id")));
                        idList.add(id);
                    } catch (Exception e){
                        e.printStackTrace();
                        Log.d("LauncherProvider", "query the favorites db error!");
                    }

                }
                db.setTransactionSuccessful();
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                db.endTransaction();
                if(cursor != null){
                    cursor.close();
                }
            }

            // exist turns false when the candidate is already taken; maxId then holds the larger
            // of the candidate and every id read.
            boolean exist = true;
            maxId = maxItemId;
            for(long id:idList){
                if(id == maxItemId)
                    exist = false;
                if(id > maxId)
                    maxId = id;
            }
            if (DebugConfig.enabled) Log.d("LauncherProvider", "the new favorites id = " + maxId + ",the old favites id = " + maxItemId);
            if(!exist)
                maxItemId = maxId + 1;
            return maxItemId;
        }

        /**
         * Stores id + 1; see LauncherProvider.setMaxItemId for the effect on the next allocation.
         */
        public void setMaxItemId(long id){
            maxItemId = id + 1;
        }

        /**
         * Largest _id over favorites, guest favorites and workspaceScreens together, so screen ids
         * also raise the item counter. Throws only when the query returns no row, and all three
         * tables must exist.
         */
        private long queryMaxItemId(SQLiteDatabase db) {
            long id = -1;
            Cursor c = db.rawQuery("SELECT MAX(_id) FROM (SELECT _id FROM favorites UNION SELECT _id FROM guest_favorites UNION SELECT _id FROM workspaceScreens)", null);

            if (c != null && c.moveToNext()) {
                id = c.getLong(0);
            }
            if (c != null) {
                c.close();
            }

            if (id == -1) {
                throw new RuntimeException("Error: could not query max item id");
            }
            return id;
        }

        /**
         * Same scheme as allocateItemId, against the screens table of the current mode. Example:
         * counter 2 and screens 1, 3 and 4 give candidate 3, which is taken, so 5 is returned.
         */
        public long allocateScreenId() {
            if (maxScreenId < 0) {
                throw new RuntimeException("Error: max screen id was not initialized");
            }
            maxScreenId += 1;
            // Holds at most Launcher.MAX_SCREEN_COUNT ids; a further row overflows the array
            // inside the per-row catch and is left out. Unfilled slots stay 0, and since the
            // candidate is at least 1 they never match it.
            long[] idList = new long[Launcher.MAX_SCREEN_COUNT];
            String tableName = GuestModeManager.isGuestMode() ?
                    guestWorkspaceScreensTable : "workspaceScreens";
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, new String[]{"_id"}, null, null, null, null, null);
                int i = 0;
                while (cursor.moveToNext()) {
                    try {
                        idList[i] = Long.parseLong(cursor.getString(cursor.getColumnIndex("_id")));
                        i++;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("LauncherProvider", "query the workscreen db error!");
                    }
                }
                db.setTransactionSuccessful();
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                db.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
            }

            boolean exist = true;
            long maxId = maxScreenId;
            for(long id:idList){
                if(id == maxScreenId)
                    exist = false;
                if(id > maxId)
                    maxId = id;
            }
            if (DebugConfig.enabled) Log.d("LauncherProvider", "the new workscreen id = " + maxId + ",the old workscreen id = " + maxScreenId);
            if(!exist)
                maxScreenId = maxId + 1;
            return maxScreenId;
        }

        /**
         * Stored unchanged, so the next allocation tries id + 1.
         */
        public void setMaxScreenId(long id){
            maxScreenId = id;
        }

        /**
         * Largest _id over both screen tables; throws only when the query returns no row.
         */
        private long queryMaxScreenId(SQLiteDatabase db) {

            long id = -1;
            Cursor c = db.rawQuery("SELECT MAX(_id) FROM (SELECT _id FROM workspaceScreens UNION SELECT _id FROM guest_workspaceScreens)", null);
            if (c != null && c.moveToNext()) {
                id = c.getLong(0);
            }
            if (c != null) {
                c.close();
            }

            if (id == -1) {
                throw new RuntimeException("Error: could not query max screen id");
            }
            return id;
        }

        /**
         * A plain counter: no table is read, unlike the item and screen allocators.
         */
        public long allocateActivityId() {
            if (maxActivityId < 0) {
                throw new RuntimeException("Error: max activity id was not initialized");
            }
            maxActivityId += 1;
            return maxActivityId;
        }

        /**
         * Any failure, including a missing activity_msg table, is printed and gives 0, so the
         * counter starts at 0 or more.
         */
        private long queryMaxActivityId(SQLiteDatabase db) {
            long id =0;
            try {
                Cursor c = db.rawQuery("SELECT MAX(_id) FROM (SELECT _id FROM activity_msg)", null);

                if (c != null && c.moveToNext()) {
                    id = c.getLong(0);
                } else {
                    id = -1;
                }
                if (c != null) {
                    c.close();
                }

                if (id == -1) {
                    throw new RuntimeException("Error: could not query max item id");
                }
            }catch (Exception e){
                e.printStackTrace();
                id = 0;
            }
            return id;
        }

        /**
         * Turns legacy built-in widget rows (itemType 1000, 1001, 1002) into itemType 4 app
         * widgets: each gets a new host id and a size, 4x1 for 1001 and 2x2 otherwise, and is
         * bound to its provider, the search provider for 1001. The row is updated before binding,
         * and binding may be refused. A RuntimeException skips just that row.
         */
        private void allocateWidgetIds(SQLiteDatabase db) {
            AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
            String selectWhere = buildOrClause("itemType", new int[]{1000, 1002, 1001});
            db.beginTransaction();
            Cursor c = null;
            try {
                // Select and iterate through each matching widget
                c = db.query("favorites", new String[] {"_id", "itemType"},
                        selectWhere, null, null, null, null);

                ContentValues values = new ContentValues();
                while (c != null && c.moveToNext()) {
                    long favoriteId = c.getLong(0);
                    int itemType = c.getInt(1);

                    try {
                        int appWidgetId = appWidgetHost.allocateAppWidgetId();
                        values.clear();
                        values.put("itemType", 4);
                        values.put("appWidgetId", appWidgetId);
                        if(itemType == 1001) {
                            values.put("spanX", 4);
                            values.put("spanY", 1);
                        }else {
                            values.put("spanX", 2);
                            values.put("spanY", 2);
                        }
                        db.update("favorites", values, "_id=" + favoriteId, null);
                        if (itemType == 1000) {
                            widgetManager.bindAppWidgetIdIfAllowed(appWidgetId,
                                    new ComponentName("com.android.alarmclock",
                                            "com.android.alarmclock.AnalogAppWidgetProvider"));
                        } else if (itemType == 1002) {
                            widgetManager.bindAppWidgetIdIfAllowed(appWidgetId,
                                    new ComponentName("com.android.camera",
                                            "com.android.camera.PhotoAppWidgetProvider"));
                        } else if (itemType == 1001) {
                            widgetManager.bindAppWidgetIdIfAllowed(appWidgetId,
                                    getSearchWidgetProvider());
                        }
                    } catch (RuntimeException e) {
                        Log.e("LauncherProvider", "Problem allocating appWidgetId", e);
                    }
                }

                db.setTransactionSuccessful();
            } catch (SQLException ex) {
                Log.w("LauncherProvider", "Problem while allocating appWidgetIds for existing widgets", ex);
            } finally {
                db.endTransaction();
                if (c != null) {
                    c.close();
                }
            }

            // Update max item id
            maxItemId = queryMaxItemId(db);
        }

        /**
         * Skips to the first start tag and checks its name; throws XmlPullParserException when
         * there is no start tag or it has another name.
         */
        private static final void beginDocument(XmlPullParser parser, String firstElementName)
                throws XmlPullParserException, IOException {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                ;
            }

            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }

            if (!parser.getName().equals(firstElementName)) {
                throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
                        + ", expected " + firstElementName);
            }
        }

        /**
         * Copies every favorites row into guest favorites, replacing rows with the same _id, then
         * gives each widget row there a freshly allocated host id so copied widgets get their own
         * appWidgetId.
         */
        private void copyToGuestTable(SQLiteDatabase db) {
            // SELECT * relies on both tables having the same columns in the same order.
            db.execSQL("INSERT OR REPLACE INTO guest_favorites SELECT * FROM favorites;");

            Cursor cursor = null;
            try {
                // If the query fails the cursor stays null and the widget ids are left as copied.
                cursor = db.query(false, guestFavoritesTable, null,
                        "itemType=4", null, null, null, null, null);
            } catch (Exception e) {
            }
            if(cursor != null) {
                AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
                final int providerIndex = cursor.getColumnIndex("appWidgetProvider");
                final int idIndex = cursor.getColumnIndex("_id");
                // Any exception in the loop is swallowed, and the id updates are rolled back
                // together.
                db.beginTransaction();
                try {
                    while (cursor.moveToNext()) {
                        int id = appWidgetHost.allocateAppWidgetId();
                        // A row without a readable provider still gets its own id, left unbound.
                        String provider = cursor.getString(providerIndex);
                        ComponentName component = provider == null ? null : ComponentName.unflattenFromString(provider);
                        if (component != null) {
                            widgetManager.bindAppWidgetIdIfAllowed(id, component);
                        }

                        int favoriteId = cursor.getInt(idIndex);
                        ContentValues values = new ContentValues();
                        values.put("appWidgetId", id);
                        db.update(guestFavoritesTable, values, "_id=" + favoriteId, null);
                    }
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    db.endTransaction();
                    cursor.close();
                }
            }
        }

        /**
         * Reads a workspace XML resource whose root is <favorites> and inserts one row per
         * element, returning how many top-level items were added. <include> loads another resource
         * recursively; folders and widgets read their own child elements. A RuntimeException, such
         * as a folder holding something other than favorites or shortcuts, stops the parse but
         * keeps the rows already written.
         */
        private int loadFromXml(SQLiteDatabase db, int workspaceResourceId) {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            ContentValues values = new ContentValues();

            PackageManager packageManager = context.getPackageManager();
            int count = 0;

            try {
                XmlResourceParser parser = context.getResources().getXml(workspaceResourceId);
                AttributeSet attrs = Xml.asAttributeSet(parser);
                beginDocument(parser, "favorites");

                final int depth = parser.getDepth();

                int type;
                // Stops at the end tag of the root element, or at the end of the document.
                while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }

                    boolean added = false;
                    final String name = parser.getName();
                    if ("include".equals(name)) {
                        TypedArray a = context.obtainStyledAttributes(attrs, ResourceStyleables.StyleableIds.Include);
                        final int resId = a.getResourceId(0, 0);
                        // A zero id or a resource including itself is skipped and counts nothing.
                        if (resId == 0 || resId == workspaceResourceId) {
                            Log.w("LauncherProvider", String.format("Skipping <include workspace=0x%08x>", resId));
                        } else {
                            // Items of the included resource add to this file's count.
                            count += loadFromXml(db, resId);
                            // The included items took ids: count on from the largest one.
                            maxItemId = queryMaxItemId(db);
                        }
                        a.recycle();
                        continue;
                    }

                    // Assuming it's a <favorite> at this point
                    TypedArray a = context.obtainStyledAttributes(attrs, ResourceStyleables.StyleableIds.Favorite);

                    // Attribute indexes in this styleable as the code reads them: 0 class, 1
                    // package, 2 container, 3 screen, 4 cellX, 5 cellY, 6 spanX, 7 spanY, 8 icon,
                    // 9 title, 10 uri. container defaults to -100 when absent.
                    long container = -100;
                    if (a.hasValue(2)) {
                        // Read as a string and parsed as a long; a non-numeric value throws
                        // NumberFormatException, a RuntimeException that ends the parse.
                        container = Long.valueOf(a.getString(2));
                    }

                    String screen = a.getString(3);
                    String cellX = a.getString(4);
                    String cellY = a.getString(5);

                    values.clear();
                    values.put("container", container);
                    values.put("screen", screen);
                    values.put("cellX", cellX);
                    values.put("cellY", cellY);

                    // The element name chooses the writer; an unknown name adds nothing but is not
                    // an error.
                    if ("favorite".equals(name)) {
                        long id = addFavoriteFromXml(db, values, a, packageManager, mainIntent);
                        added = id >= 0;
                    } else if ("search".equals(name)) {
                        added = addSearchWidget(db, values);
                    } else if ("clock".equals(name)) {
                        added = addClockWidget(db, values);
                    } else if ("appwidget".equals(name)) {
                        // addWidgetFromXml consumes the widget's child <extra> elements only when
                        // the provider resolves; otherwise the outer loop meets them next and, as
                        // unknown names, they add nothing.
                        added = addWidgetFromXml(parser, attrs, type, db, values, a, packageManager);
                    } else if ("shortcut".equals(name)) {
                        long id = addShortcutFromXml(db, values, a);
                        added = id >= 0;
                    } else if ("folder".equals(name)) {
                        // Index 9 may name a string resource for the title; without one the
                        // default folder name is used.
                        int titleResId = a.getResourceId(9, -1);
                        String folderName = titleResId != -1 ? context.getResources().getString(titleResId) : context.getResources().getString(R.string.default_folder_name);
                        values.put("title", folderName);
                        long newId = addFolder(db, values);
                        added = newId >= 0;
                        ArrayList<Long> folderItems = new ArrayList<Long>();


                        final int folderDepth = parser.getDepth();
                        int folderType;
                        // Reads children until the folder's own end tag; each child is written
                        // with only its container set, so folder items carry no screen or cell.
                        while ((folderType = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > folderDepth) {

                            if (folderType != XmlPullParser.START_TAG) {
                                continue;
                            }

                            final String folder_name = parser.getName();
                            TypedArray ar = context.obtainStyledAttributes(attrs, ResourceStyleables.StyleableIds.Favorite);
                            final long folderContainerId = newId;
                            values.clear();
                            values.put("container", folderContainerId);
                            // When the folder row failed, newId is -1, so even a favorite child
                            // reaches the else branch and throws, ending the parse.
                            if ("favorite".equals(folder_name) && folderContainerId >= 0) {
                                long id = addFavoriteFromXml(db, values, ar, packageManager, mainIntent);
                                if (id >= 0) {
                                    folderItems.add(id);
                                }
                            } else if ("shortcut".equals(folder_name) && folderContainerId >= 0) {
                                long id = addShortcutFromXml(db, values, ar);
                                if (id >= 0) {
                                    folderItems.add(id);
                                }
                            } else {
                                throw new RuntimeException("Folders can contain only shortcuts");
                            }
                            ar.recycle();
                        }

                        // Fewer than two items: the folder row and its single item are deleted and
                        // the folder is not counted. Example: a folder listing two apps of which
                        // one is installed leaves nothing behind.
                        if (folderItems.size() < 2 && newId >= 0) {
                            // Delete the folder
                            deleteItem(db, newId);
                            if (folderItems.size() > 0) {
                                deleteItem(db, folderItems.get(0));
                            }
                            added = false;
                        }
                    }
                    if (added) count++;
                    a.recycle();
                }
            } catch (XmlPullParserException e) {
                Log.w("LauncherProvider", "Got exception parsing favorites.", e);
            } catch (IOException e) {
                Log.w("LauncherProvider", "Got exception parsing favorites.", e);
            } catch (RuntimeException e) {
                Log.w("LauncherProvider", "Got exception parsing favorites.", e);
            }
            // Reads the counter if nothing above needed it yet, so later allocations start from
            // the tables' largest id.
            if (maxItemId == -1) {
                maxItemId = queryMaxItemId(db);
            }
            return count;
        }

        /**
         * Writes a widget from an imported layout entry if its receiver exists under the given or
         * the canonical package name, using the entry's spans. Returns false when a name is
         * missing or the receiver is not found. Spans are parsed with Integer.valueOf, which
         * throws on non-numeric text.
         */
        private boolean addReceiverItem(SQLiteDatabase db, WidgetEntry widgetEntry, PackageManager manager, ContentValues values) {
            boolean added = false;
            boolean allocatedAppWidgets = false;
            String packageName = widgetEntry.component.getPackageName();
            String className = widgetEntry.component.getClassName();
            if (packageName != null && className != null) {
                ComponentName component = new ComponentName(packageName, className);
                try {
                    manager.getReceiverInfo(component, 0);
                } catch (Exception e) {
                    // currentToCanonicalPackageNames maps a renamed package to its current name,
                    // and the lookup is retried once with that result.
                    String[] packages = manager.currentToCanonicalPackageNames(
                            new String[]{packageName});
                    component = new ComponentName(packages[0], className);
                    try {
                        manager.getReceiverInfo(component, 0);
                    } catch (Exception e1) {
                        component = null;
                    }
                }

                allocatedAppWidgets = component != null;
                if (allocatedAppWidgets) {
                    added = addAppWidget(db, values, component,
                            Integer.valueOf(widgetEntry.getSpanX()), Integer.valueOf(widgetEntry.getSpanY()), null);
                }
            }
            return added;
        }

        /**
         * Writes a launchable shortcut for the entry. The class may be swapped for one the package
         * actually lists: with several launcher activities an exact match is kept, otherwise the
         * last one listed; with exactly one, that one; with none, the given class. Example: wanted
         * D among A, B and C gives C. Returns -1 when the activity cannot be resolved or the
         * insert fails.
         */
        private long addAppShortcut(SQLiteDatabase db, ShortcutEntry shortcutEntry, PackageManager manager, Intent intent, ContentValues values) {
            long id = -1;
            ActivityInfo info;
            String packageName = shortcutEntry.component.getPackageName();
            String className = shortcutEntry.component.getClassName();
            String className2 = className;

            List<ResolveInfo> mAllAppsList = null;
            List<LauncherActivityInfoCompat> mAppList = null;
            // International builds query through AppQueryHelper, others through LauncherAppsCompat
            // for the current user; the class choice follows the same rules either way.
            if (FeatureFlags.IS_INTERNATIONAL) {
                mAllAppsList = AppQueryHelper.queryLauncherActivities(this.context, packageName);
                if (mAllAppsList.size() > 1) {
                    for (ResolveInfo appInfo : mAllAppsList) {
                        className2 = appInfo.activityInfo.name;
                        if (className.equals(className2)) {
                            break;
                        } else {
                            Log.d("LauncherProvider", "loadFavorites AppShortcut = " + className);
                        }
                    }
                } else if (mAllAppsList.size() > 0) {
                    for (ResolveInfo appInfo : mAllAppsList) {
                        className2 = appInfo.activityInfo.name;
                        Log.d("LauncherProvider", "loadFavorites AppShortcut = " + className2);
                    }
                }
            } else {
                mAppList = LauncherAppsCompat.getInstance(this.context).getActivityList(packageName, UserHandleCompat.myUserHandle());
                if (mAppList.size() > 1) {
                    for (LauncherActivityInfoCompat appInfo : mAppList) {
                        className2 = appInfo.getComponentName().getClassName();
                        if (className.equals(className2)) {
                            break;
                        } else {
                            Log.i("LauncherProvider", " loadFavoritesAppShortcut = " + className);
                        }
                    }
                } else if (mAppList.size() > 0) {
                    for (LauncherActivityInfoCompat appInfo : mAppList) {
                        className = appInfo.getComponentName().getClassName();
                        Log.d("LauncherProvider", "loadFavoritesAppShortcut = " + className);
                    }
                    className2 = className;
                }
            }

            try {
                ComponentName cn;
                try {
                    cn = new ComponentName(packageName, className2);
                    info = manager.getActivityInfo(cn, 0);
                } catch (PackageManager.NameNotFoundException nnfe) {
                    // Retried once under the canonical package name; a second
                    // NameNotFoundException lands in the outer catch and the method returns -1.
                    String[] packages = manager.currentToCanonicalPackageNames(
                            new String[]{packageName});
                    cn = new ComponentName(packages[0], className2);
                    info = manager.getActivityInfo(cn, 0);
                }
                // The id is taken only after the activity resolved, so failed entries use up no
                // id.
                id = allocateItemId();
                // intent is the caller's shared main intent; its component and flags are
                // overwritten here and captured by toUri, so each row stores its own component.
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                values.put("intent", intent.toUri(0));
                values.put("title", info.loadLabel(manager).toString());
                values.put("itemType", 0);
                values.put("spanX", 1);
                values.put("spanY", 1);
                values.put("_id", id);
                if (insertRow(this, db, "favorites", null, values) < 0) {
                    return -1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("LauncherProvider", "Unable to add favorite: " + packageName +
                        "/" + className2, e);
            }
            return id;
        }

        /**
         * Writes an itemType 1 shortcut to the entry's component without checking that it exists,
         * with a fixed title string and the default_appcenter drawable stored by resource name.
         * Returns -1 when the insert fails.
         */
        private long addAppCenterShortcut(SQLiteDatabase db, ShortcutEntry shortcutEntry, Intent intent, ContentValues values) {
            Resources resources = context.getResources();
            String packageName = shortcutEntry.component.getPackageName();
            String className = shortcutEntry.component.getClassName();
            ComponentName cn = new ComponentName(packageName, className);
            long id = allocateItemId();
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            values.put("intent", intent.toUri(0));
            values.put("title", "\u7cbe\u9009\u5e94\u7528");
            values.put("itemType", 1);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("iconType", 0);
            values.put("iconPackage", context.getPackageName());
            values.put("iconResource",
                    resources.getResourceName(R.drawable.default_appcenter));
            values.put("_id", id);
            return insertRow(this, db, "favorites", null, values) < 0 ? -1 : id;
        }

        /**
         * Writes a hotseat entry's activity as given, with a retry under the canonical package
         * name and no class substitution. Returns -1 when it cannot be resolved or inserted.
         */
        private long addActivityItem(SQLiteDatabase db, HotseatEntry activityItem, PackageManager manager, Intent intent, ContentValues values) {
            long id = -1;
            ActivityInfo info;
            String packageName = activityItem.component.getPackageName();
            String className = activityItem.component.getClassName();
            try {
                ComponentName cn;
                try {
                    cn = new ComponentName(packageName, className);
                    info = manager.getActivityInfo(cn, 0);
                } catch (PackageManager.NameNotFoundException nnfe) {
                    String[] packages = manager.currentToCanonicalPackageNames(
                            new String[]{packageName});
                    cn = new ComponentName(packages[0], className);
                    info = manager.getActivityInfo(cn, 0);
                }
                id = allocateItemId();
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                values.put("intent", intent.toUri(0));
                values.put("title", info.loadLabel(manager).toString());
                values.put("itemType", 0);
                values.put("spanX", 1);
                values.put("spanY", 1);
                values.put("_id", id);
                if (insertRow(this, db, "favorites", null, values) < 0) {
                    return -1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("LauncherProvider", "Unable to add favorite: " + packageName +
                        "/" + className, e);
            }
            return id;
        }

        /**
         * Folder item writer; on non-international builds it swaps the class by the same rules as
         * addAppShortcut, while international builds use the given class as is.
         */
        private long addFavoriteItem(SQLiteDatabase db, FolderItemEntry activityItem, PackageManager manager, Intent intent, ContentValues values) {
            ActivityInfo info;
            long id = -1;
            String packageName = activityItem.getPackageName();
            String className = activityItem.getClassName();
            String className2 = className;
            List<LauncherActivityInfoCompat> mAppList = null;
            if (!FeatureFlags.IS_INTERNATIONAL) {
                mAppList = LauncherAppsCompat.getInstance(this.context).getActivityList(packageName, UserHandleCompat.myUserHandle());
                if (mAppList.size() > 1) {
                    for (LauncherActivityInfoCompat appInfo : mAppList) {
                        className2 = appInfo.getComponentName().getClassName();
                        if (className.equals(className2)) {
                            break;
                        } else {
                            Log.i("LauncherProvider", " loadFavoritesAppShortcut = " + className);
                        }
                    }
                } else if (mAppList.size() > 0) {
                    for (LauncherActivityInfoCompat appInfo : mAppList) {
                        className = appInfo.getComponentName().getClassName();
                        Log.d("LauncherProvider", "loadFavoritesAppShortcut = " + className);
                    }
                    className2 = className;
                }
            }
            try {
                ComponentName cn;
                try {
                    cn = new ComponentName(packageName, className2);
                    info = manager.getActivityInfo(cn, 0);
                } catch (PackageManager.NameNotFoundException nnfe) {
                    String[] packages = manager.currentToCanonicalPackageNames(
                            new String[]{packageName});
                    cn = new ComponentName(packages[0], className2);
                    info = manager.getActivityInfo(cn, 0);
                }
                id = allocateItemId();
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                values.put("intent", intent.toUri(0));
                values.put("title", info.loadLabel(manager).toString());
                values.put("itemType", 0);
                values.put("spanX", 1);
                values.put("spanY", 1);
                values.put("_id", id);
                if (insertRow(this, db, "favorites", null, values) < 0) {
                    return -1;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("LauncherProvider", "Unable to add favorite: " + packageName +
                        "/" + className2, e);
            }
            return id;
        }

        /**
         * Folders are written by addFolderItem, which sets the type, the span and a new id.
         */
        private long addFolder(SQLiteDatabase db, ContentValues values) {
            return addFolderItem(db, values);
        }


        /**
         * Writes a <favorite> element's activity. If it and its canonical retry both fail, one
         * specific dialer class falls back to the dialer's main activity. Returns the new id, or
         * -1.
         */
        private long addFavoriteFromXml(SQLiteDatabase db, ContentValues values, TypedArray a, PackageManager manager, Intent intent) {
            long id = -1;
            ActivityInfo info;
            String packageName = a.getString(1);
            String className = a.getString(0);
            try {
                ComponentName cn;
                try {
                    cn = new ComponentName(packageName, className);
                    info = manager.getActivityInfo(cn, 0);
                } catch (PackageManager.NameNotFoundException nnfe) {
                    String[] packages = manager.currentToCanonicalPackageNames(
                            new String[]{packageName});
                    cn = new ComponentName(packages[0], className);
                    info = manager.getActivityInfo(cn, 0);
                }
                id = allocateItemId();
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                values.put("intent", intent.toUri(0));
                values.put("title", info.loadLabel(manager).toString());
                values.put("itemType", 0);
                values.put("spanX", 1);
                values.put("spanY", 1);
                values.put("_id", id);
                if (insertRow(this, db, "favorites", null, values) < 0) {
                    return -1;
                }
                return id;
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("LauncherProvider", "Unable to add favorite: " + packageName +
                        "/" + className, e);
            }

            // Fall back to the dialer activity when the old contacts launcher is missing
            if (packageName.equals("com.android.dialer")
                    && className.equals("com.android.dialer.ContactsLauncherActivity")) {
                try {
                    ComponentName cn = new ComponentName("com.android.dialer",
                            "com.android.dialer.DialtactsActivity");
                    info = manager.getActivityInfo(cn, 0);
                    id = allocateItemId();
                    intent.setComponent(cn);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    values.put("intent", intent.toUri(0));
                    values.put("title", info.loadLabel(manager).toString());
                    values.put("itemType", 0);
                    values.put("spanX", 1);
                    values.put("spanY", 1);
                    values.put("_id", id);
                    if (insertRow(this, db, "favorites", null, values) < 0) {
                        return -1;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w("LauncherProvider", "Unable to add favorite: " + packageName +
                            "/" + className, e);
                }
            }

            return id;
        }

        /**
         * Adds a workspaceScreens row whose screenRank equals the screen id; a failed insert is
         * only logged. The table name is fixed, so guest mode does not redirect it.
         */
        private void addScreenRow(SQLiteDatabase db, long screenId) {
            ContentValues values = new ContentValues();
            values.put("_id",screenId);
            values.put("screenRank",screenId);
            values.put("modified", System.currentTimeMillis());
            if(insertRow(this,db,"workspaceScreens",null,values) < 0){
                Log.i("LauncherProvider", "-------> add screen error!");
            }
        }

        /**
         * Adds an empty folder at cell (3, 0) with container -101 on the given screen;
         * restoreBackupItems calls it with screen 3. Returns the new id even when the insert
         * failed.
         */
        private long addDefaultFolder(SQLiteDatabase db, long screenId){
            ContentValues values = new ContentValues();
            values.clear();
            values.put("itemType", 2);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("cellX", 3);
            values.put("cellY", 0);
            values.put("screen", screenId);
            values.put("container", -101);
            values.put("title", context.getResources().getString(R.string.default_folder_name));
            long id = allocateItemId();
            values.put("_id", id);
            if(insertRow(this,db,"favorites",null,values) < 0){
                Log.i("LauncherProvider", "-------> add screen error!");
            }
            return id;

        }

        /**
         * Adds an empty folder at cell (3, 3) with container -100 on the given screen;
         * restoreBackupItems uses it to gather items below the grid. Returns the id even when the
         * insert failed.
         */
        private long addFolderAtCell(SQLiteDatabase db, long screenId){
            ContentValues values = new ContentValues();
            values.clear();
            values.put("itemType", 2);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("cellX", 3);
            values.put("cellY", 3);
            values.put("screen", screenId);
            values.put("container", -100);
            values.put("title", context.getResources().getString(R.string.default_folder_name));
            long id = allocateItemId();
            values.put("_id", id);
            if(insertRow(this,db,"favorites",null,values) < 0){
                Log.i("LauncherProvider", "-------> add screen error!");
            }
            return id;

        }

        /**
         * Completes values prepared by ItemInfo.onAddToDatabase: itemType 0, a 1x1 span and a new
         * id replace whatever they held. Returns -1 when the insert fails.
         */
        private long addAppItem(SQLiteDatabase db, ContentValues values) {
            long id = allocateItemId();
            values.put("itemType", 0);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("_id", id);
            return insertRow(this, db, "favorites", null, values) < 0 ? -1 : id;
        }

        /**
         * Unlike the other writers, a row id of 0 also counts as a failure here.
         */
        private long addFolderItem(SQLiteDatabase db, ContentValues values) {
            values.put("itemType", 2);
            values.put("spanX", 1);
            values.put("spanY", 1);
            long id = allocateItemId();
            values.put("_id", id);
            return insertRow(this, db, "favorites", null, values) <= 0 ? -1 : id;
        }

        /**
         * Finds the global search activity's package and returns the first installed widget
         * provider from it, or null when there is no search activity or no such provider.
         */
        private ComponentName getSearchWidgetProvider() {
            SearchManager searchManager =
                    (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
            ComponentName searchComponent = searchManager.getGlobalSearchActivity();
            if (searchComponent == null) return null;
            return findProviderForPackage(searchComponent.getPackageName());
        }

        /**
         * The first match in getInstalledProviders order wins.
         */
        private ComponentName findProviderForPackage(String packageName) {
            final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            final List<AppWidgetProviderInfo> providers = appWidgetManager.getInstalledProviders();
            if (providers != null) {
                final int providerCount = providers.size();
                for (int i = 0; i < providerCount; i++) {
                    ComponentName provider = providers.get(i).provider;
                    if (provider != null && provider.getPackageName().equals(packageName)) {
                        return provider;
                    }
                }
                return null;
            }
            return null;
        }

        /**
         * Adds a 4x1 search widget; false when no provider is found.
         */
        private boolean addSearchWidget(SQLiteDatabase db, ContentValues values) {
            ComponentName cn = getSearchWidgetProvider();
            return cn != null ? addAppWidget(db, values, cn, 4, 1, null) : false;
        }

        /**
         * Adds a 2x2 clock widget with a fixed provider, without checking that it is installed.
         */
        private boolean addClockWidget(SQLiteDatabase db, ContentValues values) {
            ComponentName cn = new ComponentName("com.android.alarmclock",
                    "com.android.alarmclock.AnalogAppWidgetProvider");
            return addAppWidget(db, values, cn, 2, 2, null);
        }

        /**
         * Writes an <appwidget> element: the provider must resolve under the given or canonical
         * package, spans come from attributes 6 and 7 with default 0, and each child <extra>
         * becomes a string in a Bundle. A child of another name, or an extra without key or value,
         * throws and ends the parse.
         */
        private boolean addWidgetFromXml(XmlResourceParser parser, AttributeSet attrs, int type,
                SQLiteDatabase db, ContentValues values, TypedArray a, PackageManager manager)
                throws XmlPullParserException, IOException {

            String packageName = a.getString(1);
            String className = a.getString(0);

            if (packageName == null || className == null) {
                return false;
            }

            boolean allocatedAppWidgets = false;
            ComponentName component = new ComponentName(packageName, className);
            try {
                manager.getReceiverInfo(component, 0);
            } catch (Exception e) {
                String[] packages = manager.currentToCanonicalPackageNames(
                        new String[]{packageName});
                component = new ComponentName(packages[0], className);
                try {
                    manager.getReceiverInfo(component, 0);
                } catch (Exception e1) {
                    component = null;
                }
            }

            allocatedAppWidgets = component != null;

            if (allocatedAppWidgets) {

                final int spanX = a.getInt(6, 0);
                final int spanY = a.getInt(7, 0);

                // Read the extras
                Bundle extras = new Bundle();
                int widgetDepth = parser.getDepth();
                while ((type = parser.next()) != XmlPullParser.END_TAG ||
                        parser.getDepth() > widgetDepth) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }

                    TypedArray ea = context.obtainStyledAttributes(attrs,
                            ResourceStyleables.StyleableIds.Extra);
                    if (!"extra".equals(parser.getName())) {
                        throw new RuntimeException("Widgets can contain only extras");
                    }
                    final String key = ea.getString(0);
                    final String value = ea.getString(1);
                    if (key == null || value == null) {
                        throw new RuntimeException("Widget extras must have a key and value");
                    }
                    extras.putString(key, value);
                    ea.recycle();
                }
                return addAppWidget(db, values, component, spanX, spanY, extras);
            }

            return false;
        }

        /**
         * Allocates a host id, writes the widget row with its provider name and a new item id,
         * then binds the id to the provider. Non-empty extras go out in a configure broadcast with
         * the widget id. allocatedAppWidgets is set before binding, so a RuntimeException from the
         * bind or the broadcast still returns true; one from allocation returns false.
         */
        private boolean addAppWidget(SQLiteDatabase db, ContentValues values, ComponentName cn,
                int spanX, int spanY, Bundle extras) {

            boolean allocatedAppWidgets = false;
            final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

            try {
                int appWidgetId = appWidgetHost.allocateAppWidgetId();

                values.put("itemType", 4);
                values.put("spanX", spanX);
                values.put("spanY", spanY);
                values.put("appWidgetId", appWidgetId);
                values.put("appWidgetProvider", cn.flattenToString());
                values.put("_id", allocateItemId());
                insertRow(this, db, "favorites", null, values);

                allocatedAppWidgets = true;

                widgetManager.bindAppWidgetIdIfAllowed(appWidgetId, cn);

                if ((null != extras) && !extras.isEmpty()) {
                    Intent intent = new Intent("com.meizu.flyme.launcher.action.APPWIDGET_DEFAULT_WORKSPACE_CONFIGURE");
                    intent.setComponent(cn);
                    intent.putExtras(extras);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    context.sendBroadcast(intent);
                }
            } catch (RuntimeException ex) {
                Log.e("LauncherProvider", "Problem allocating appWidgetId", ex);
            }

            return allocatedAppWidgets;
        }

        /**
         * Writes a <shortcut> element: it needs a parsable uri (index 10) and both icon (8) and
         * title (9) resources, otherwise -1 comes back before any id is taken. The intent's flags
         * are replaced by FLAG_ACTIVITY_NEW_TASK alone, and the icon is stored by resource name.
         */
        private long addShortcutFromXml(SQLiteDatabase db, ContentValues values, TypedArray a) {
            long id = -1;
            Resources r = context.getResources();

            final int iconResId = a.getResourceId(8, 0);
            final int titleResId = a.getResourceId(9, 0);

            Intent intent;
            String uri = null;
            try {
                uri = a.getString(10);
                intent = Intent.parseUri(uri, 0);
            } catch (URISyntaxException e) {
                Log.w("LauncherProvider", "Shortcut has malformed uri: " + uri);
                return id;
            }

            if (iconResId == 0 || titleResId == 0) {
                Log.w("LauncherProvider", "Shortcut is missing title or icon resource ID");
                return id;
            }

            id = allocateItemId();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            values.put("intent", intent.toUri(0));
            values.put("title", r.getString(titleResId));
            values.put("itemType", 1);
            values.put("spanX", 1);
            values.put("spanY", 1);
            values.put("iconType", 0);
            values.put("iconPackage", context.getPackageName());
            values.put("iconResource", r.getResourceName(iconResId));
            values.put("_id", id);

            if (insertRow(this, db, "favorites", null, values) < 0) {
                return -1;
            }

            return id;
        }

        /**
         * Writes backup items into the emptied favorites table and returns how many top-level
         * items were added. The first pass creates screen rows and the extra folders; the second
         * inserts the items. lastRow is the last row index of the current grid. Items below that
         * row came from a taller grid and are collected in one folder per screen.
         */
        public int restoreBackupItems(SQLiteDatabase db, List<ItemInfo> backupInfos, boolean fromLocal) {
            PackageManager packageManager = context.getPackageManager();

            ContentValues values = new ContentValues();
            // Widgets whose receiver cannot be resolved; written to no_package_widget.json when
            // fromLocal is true.
            List<ItemInfo> unresolvedWidgets = new ArrayList<>();

            // Screens that already got a desktop row, and screens that got an overflow folder
            long[] desktopScreens = new long[10];
            long[] folderScreens = new long[10];
            // -1 marks an empty slot. Each array holds 10 screens; an 11th distinct desktop or
            // overflow screen overflows the index, and the exception leaves this method so
            // restoreItems rolls back.
            for (int i = 0;i < 10;i++){
                folderScreens[i] = -1;
                desktopScreens[i] = -1;
            }

            // Keys are strings. In overflowFolderIds, the key is the slot index in folderScreens; in
            // hotseatFolderIds, it is always "3".
            final Map<String, Long> overflowFolderIds = new HashMap<String, Long>();
            final Map<String, Long> hotseatFolderIds = new HashMap<String, Long>();

            // Turns true once a hotseat folder exists; the second pass then sends hotseat items at
            // cellX 3 or 4 into it.
            boolean isHotseatContainer = false;
            int desktopScreenCount = 0;
            int overflowFolderCount = 0;
            // Example: with 5 rows, lastRow is 4, so an item at cellY 5 goes into its screen's
            // overflow folder.
            int lastRow = (int) LauncherContext.getInstance().getDynamicGrid().getDeviceProfile().numRows - 1;

            // First pass: create screen rows and the folders that collect overflowing items
            for (ItemInfo info : backupInfos) {
                boolean hasOverflowFolder = false;

                // Items with container -1 are skipped in both passes.
                if (info.container == -1) {
                    Log.w("LauncherProvider", "info.container == -1, continue");
                    continue;
                }

                // Each hotseat item at cellX 4 adds another hotseat folder on screen 3;
                // hotseatFolderIds keeps only the last folder's id.
                if (info.container == -101 && info.cellX == 4) {
                    long hotseatFolderId = addDefaultFolder(db, 3);
                    hotseatFolderIds.put(String.valueOf(3), hotseatFolderId);

                    isHotseatContainer = true;
                }

                // Items below the grid need an overflow folder on their screen; one folder is made
                // per screen, at cell (3, 3).
                if(info.cellY > lastRow){
                    for (int n = 0;n < 10;n ++){
                        if(folderScreens[n] == info.screen){
                            hasOverflowFolder = true;
                            break;
                        }
                    }

                    if(!hasOverflowFolder){
                        long folderId = addFolderAtCell(db,info.screen);
                        folderScreens[overflowFolderCount] = info.screen;
                        overflowFolderIds.put(String.valueOf(overflowFolderCount),folderId);
                        overflowFolderCount++;
                    }
                }
                // Each screen holding a desktop item (container -100) gets one workspaceScreens
                // row; items in folders or the hotseat add none.
                boolean hasScreenRow = false;
                for (int n = 0;n < 10;n ++){
                    if (desktopScreens[n] == info.screen) {
                        hasScreenRow = true;
                    }
                }

                if (!hasScreenRow && info.container == -100) {
                    addScreenRow(db, info.screen);
                    desktopScreens[desktopScreenCount] = info.screen;
                    desktopScreenCount++;
                }
            }

            // Second pass: writes the items, counting each top-level item that was added.
            int count = 0;
            for (ItemInfo info : backupInfos) {
                values.clear();
                int type = info.itemType;

                if (info.container == -1) {
                    Log.w("LauncherProvider", "info.container == -1, continue...");
                    continue;
                }

                boolean added;
                // Application shortcut: remap an old component, resolve it to an installed
                // launcher activity, move it into an overflow or hotseat folder if needed, skip it
                // if the table already has that component, then insert.
                if (type == 0) {
                    LauncherShortcutInfo shortcutItem = (LauncherShortcutInfo) info;
                    Log.w("LauncherProvider", "restore title=" + shortcutItem.title);
                    ComponentName componentName = shortcutItem.intent.getComponent();
                    String packageName = componentName.getPackageName();
                    String className = componentName.getClassName();
                    // remapLegacyIntent returns a new MAIN intent in the LAUNCHER category holding
                    // only the component, so extras and flags from the backup are dropped.
                    shortcutItem.intent = remapLegacyIntent(packageName, className);
                    ComponentName remapped = shortcutItem.intent.getComponent();
                    final ComponentName replaceComponentName = resolveComponentName(packageManager, remapped);
                    // null means the package is installed but has no launcher activity; the item
                    // is dropped.
                    if(replaceComponentName == null){
                        Log.i("LauncherProvider","replaceComponentName is null :" + shortcutItem);
                        continue;
                    }
                    if (!replaceComponentName.equals(remapped)) {
                        Log.i("LauncherProvider", "new replacement ComponentName for :" + shortcutItem);
                        shortcutItem.intent.setComponent(replaceComponentName);
                        // packageName keeps the backup's package while className follows the
                        // replacement; the duplicate check below compares both.
                        className = replaceComponentName.getClassName();
                    }

                    // Also catches cell (lastRow, lastRow). These items go into the screen's overflow
                    // folder only if one was created in the first pass; otherwise they keep their
                    // container.
                    if(shortcutItem.cellY > lastRow || (shortcutItem.cellY == lastRow && shortcutItem.cellX == lastRow)) {
                        for (int n = 0;n < 10;n++){
                            if(shortcutItem.screen == folderScreens[n]){
                                shortcutItem.container = overflowFolderIds.get(String.valueOf(n));
                                shortcutItem.spanX = 1;
                                shortcutItem.spanY = 1;
                            }
                        }
                    }

                    // Hotseat items at cellX 3 or 4 go into the hotseat folder when one exists.
                    if(shortcutItem.container == -101
                       && isHotseatContainer
                       && (shortcutItem.cellX == 3 || shortcutItem.cellX == 4)){
                        shortcutItem.container = hotseatFolderIds.get(String.valueOf(3));
                    }

                    // Scans every favorites row for the same package and class; a match means the
                    // app is already in the layout, and the item is skipped.
                    boolean hasExistingShortcut = false;
                    Cursor cursor = db.query("favorites", new String[] {"_id", "intent"},
                            null, null, null, null, null);
                    final int intentIndex = cursor.getColumnIndex("intent");
                    while (cursor.moveToNext()) {
                        final String intentString = cursor.getString(intentIndex);
                        if (intentString != null) {
                            try {
                                Intent compareIntent = Intent.parseUri(intentString, 0);
                                ComponentName component = compareIntent.getComponent();
                                if (TextUtils.equals(component.getPackageName(), packageName) &&
                                        TextUtils.equals(component.getClassName(), className)) {
                                    hasExistingShortcut = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    if(hasExistingShortcut){
                        Log.w("LauncherProvider","restore hasExistingShortcut=" + hasExistingShortcut);
                        continue;
                    }
                    shortcutItem.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shortcutItem.intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    // onAddToDatabase fills values from the item, including the container chosen
                    // above; addAppItem then sets the type, the span and a new id.
                    shortcutItem.onAddToDatabase(values);
                    added = addAppItem(db, values) >= 0;
                } else if (type == 1) {
                    added = false;
                } else if (type == 2) {
                    // Folder: its row is written first so that its items can use the new id; each
                    // app inside is then placed by the rules in the comment below, remapped,
                    // resolved and checked for duplicates.
                    ShortcutItem folder = (ShortcutItem) info;
                    folder.title = TextUtils.isEmpty(folder.title)
                            ? context.getResources().getString(R.string.default_folder_name)
                            : folder.title.toString();
                    final long origScreen = folder.screen;
                    final int folderCellY = folder.cellY;
                    final int folderCellX = folder.cellX;
                    folder.onAddToDatabase(values);
                    long newContainerId = addFolderItem(db, values);

                    added = newContainerId >= 0;

                    ArrayList<Long> folderItems = new ArrayList<Long>();

                    // Only itemType 0 contents are written; other contents are ignored.
                    for (LauncherShortcutInfo shortcutItem : folder.contents) {
                        if (shortcutItem.itemType == 0) {
                            values.clear();
                            // For a folder inside the grid and not at (lastRow, lastRow), items go
                            // into the new folder. The exception is a hotseat folder at cellX 3 or
                            // 4, which hands its items to the hotseat folder when one exists. A
                            // folder outside the grid hands its items to its screen's overflow
                            // folder, or keeps them if that screen has none.
                            if (folderCellY <= lastRow && (folderCellX != lastRow || folderCellY != lastRow)) {
                                if (folder.container == -100) {
                                    shortcutItem.container = newContainerId;
                                } else if (folder.container == -101) {
                                    if (isHotseatContainer) {
                                        if (folder.cellX != 3 && folder.cellX != 4) {
                                            shortcutItem.container = newContainerId;
                                        } else {
                                            shortcutItem.container = hotseatFolderIds.get(String.valueOf(3));
                                        }
                                    } else {
                                        shortcutItem.container = newContainerId;
                                    }
                                }
                            } else {
                                boolean isFolderCreated = false;
                                for (int n = 0;n < 10;n++){
                                    if (origScreen == folderScreens[n]){
                                        shortcutItem.container = overflowFolderIds.get(String.valueOf(n));
                                        isFolderCreated = true;
                                    }
                                }

                                if(!isFolderCreated){
                                    shortcutItem.container = newContainerId;
                                }
                            }

                            ComponentName componentName = shortcutItem.intent.getComponent();
                            shortcutItem.intent = remapLegacyIntent(componentName.getPackageName(), componentName.getClassName());
                            ComponentName remapped = shortcutItem.intent.getComponent();
                            final ComponentName replaceComponentName = resolveComponentName(packageManager, remapped);
                            if(replaceComponentName == null){
                                Log.i("LauncherProvider","folder replaceComponentName is null :" + shortcutItem);
                                continue;
                            }
                            if (!replaceComponentName.equals(remapped)) {
                                Log.i("LauncherProvider", "folder new replacement ComponentName for :" + shortcutItem);
                                shortcutItem.intent.setComponent(replaceComponentName);
                            }
                            shortcutItem.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            shortcutItem.intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            // Reaches this provider through LauncherContext to look for a matching
                            // intent in favorites, on the same database and inside the same
                            // transaction. Items are written only if the folder row exists.
                            if (!LauncherContext.getLauncherProvider().hasShortcutForIntent(db, shortcutItem.intent, false)
                                    && newContainerId >= 0) {
                                shortcutItem.onAddToDatabase(values);
                                long id = addAppItem(db, values);
                                // Only items that landed in this folder count toward keeping it;
                                // items sent to an overflow or hotseat folder do not.
                                if(id >= 0 && shortcutItem.container == newContainerId){
                                    folderItems.add(id);
                                }
                            }
                        }
                    }
                    // A folder whose items all went elsewhere ends with an empty list and is
                    // deleted, while those items stay where they went. Example: a folder below the
                    // grid on a screen that has an overflow folder.
                    if (folderItems.size() < 2 && newContainerId >= 0) {
                        // Delete the folder
                        deleteItem(db, newContainerId);
                        if (folderItems.size() > 0) {
                            deleteItem(db, folderItems.get(0));
                        }
                        added = false;
                    }
                } else if (type == 4) {
                    // Widget: five old provider names are mapped to current ones, widgets below
                    // the grid are dropped, and the provider must resolve and match an installed
                    // provider's size before a row is written.
                    WidgetItem widgetItem = (WidgetItem) info;
                    boolean isWidgetAdded = false;
                    String widgetPackageName = widgetItem.providerName.getPackageName();
                    String widgetClassName = widgetItem.providerName.getClassName();
                    if(widgetPackageName.equals("com.meizu.notepaper") && widgetClassName.equals("com.meizu.notepaper.NotesAppWidgetProvider")){
                        widgetPackageName = "com.meizu.notepaper";
                        widgetClassName = "com.meizu.flyme.notepaper.app.NotesSmallAppWidgetProvider";
                        // isWidgetAdded marks a renamed provider, so the new name is written back
                        // once it resolves.
                        isWidgetAdded = true;
                    }else if (widgetPackageName.equals("com.meizu.weathersearch") && widgetClassName.equals("com.meizu.weathersearch.SearchWidgetProvider")) {
                        widgetPackageName = "com.meizu.flyme.weather";
                        widgetClassName = "com.meizu.flyme.weather.WeatherWidgetProvider";
                        isWidgetAdded = true;
                    }else if (widgetPackageName.equals("com.android.calendar") && widgetClassName.equals("com.android.calendar.widget.CalendarAppWidgetProvider")) {
                        widgetPackageName = "com.android.calendar";
                        widgetClassName = "com.meizu.flyme.calendar.widget.CalendarAppWidgetProvider";
                        isWidgetAdded = true;
                    }else if (widgetPackageName.equals("com.meizu.notepaper") && widgetClassName.equals("com.meizu.flyme.notepaper.NotesSmallAppWidgetProvider")) {
                        widgetPackageName = "com.meizu.notepaper";
                        widgetClassName = "com.meizu.flyme.notepaper.app.NotesSmallAppWidgetProvider";
                        isWidgetAdded = true;
                    }else if (widgetPackageName.equals("com.meizu.notepaper") && widgetClassName.equals("com.meizu.flyme.notepaper.NotesAppWidgetProvider")) {
                        widgetPackageName = "com.meizu.notepaper";
                        widgetClassName = "com.meizu.flyme.notepaper.app.NotesAppWidgetProvider";
                        isWidgetAdded = true;
                    }

                    // Unlike shortcuts, widgets below the grid are not moved into a folder.
                    if (widgetItem.cellY > lastRow) {
                        Log.d("LauncherProvider", "the widget celly is: " + widgetItem.cellY);
                        continue;
                    }

                    ComponentName componentName = new ComponentName(widgetPackageName, widgetClassName);
                    boolean allocatedAppWidgets = true;
                    // The receiver is looked up overflowFolderIds given, then under the canonical package name.
                    // Unresolved widgets are kept in unresolvedWidgets.
                    try {
                        packageManager.getReceiverInfo(componentName, 0);
                    } catch (Exception e) {
                        String[] packages = packageManager.currentToCanonicalPackageNames(
                                new String[]{widgetPackageName});
                        componentName = new ComponentName(packages[0], widgetClassName);
                        allocatedAppWidgets = false;
                        try {
                            packageManager.getReceiverInfo(componentName, 0);
                            allocatedAppWidgets = true;
                        } catch (Exception e1) {
                        }
                    }
                    if (allocatedAppWidgets) {
                        // Only a renamed widget takes the resolved component; an unrenamed widget
                        // keeps its backup providerName even when only the canonical name
                        // resolved.
                        if(isWidgetAdded){
                            widgetItem.providerName = componentName;
                        }

                        // Skipped, not saved as unresolved, when no installed provider has the
                        // backup's size.
                        if (!isWidgetInstalled(widgetItem)) {
                            continue;
                        }
                        widgetItem.onAddToDatabase(values);
                        added = addAppWidget(db, values, widgetItem.providerName, widgetItem.spanX, widgetItem.spanY, null);
                    } else {
                        unresolvedWidgets.add(info);
                        added = false;
                    }
                } else {
                    added = false;
                }
                if (added) {
                    count++;
                }
            }

            // Only a local restore saves unresolved widgets, and the file is overwritten each
            // time.
            if (fromLocal){
                if (unresolvedWidgets.size() > 0){
                    BackupJsonHelper backupHelper = BackupJsonHelper.getInstance();

                    try {
                        OutputStream out = context.openFileOutput("no_package_widget.json", Context.MODE_PRIVATE);
                        backupHelper.writeItems(out,unresolvedWidgets);
                        if (out != null){
                            out.close();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            return count;
        }

        /**
         * True when an installed provider has the widget's component and either is
         * FeatureFlags.WEATHER_WIDGET_CLASS_NAME with minHeight equal to
         * R.dimen.weather_widget_height, or spans exactly the backup's spanX and spanY. Example: a
         * widget backed up as 4x2 whose provider now spans 4x1 gives false.
         */
        private boolean isWidgetInstalled(WidgetItem widgetItem) {
            List<AppWidgetProviderInfo> widgetsMetadata = AppWidgetManager.getInstance(LauncherContext.getInstance().getContext()).getInstalledProviders();
            final int count = widgetsMetadata.size();
            boolean installed = false;
            for (int i = 0; i < count; i++) {
                WidgetProviderInfo info = new WidgetProviderInfo(widgetsMetadata.get(i), null, null);
                // The span is computed for every provider before the component check.
                int[] span = Launcher.getSpanForWidget(LauncherContext.getInstance().getContext(), info);

                if(!info.componentName.equals(widgetItem.providerName)){
                    continue;
                }

                if(TextUtils.equals(widgetItem.providerName.getClassName(), FeatureFlags.WEATHER_WIDGET_CLASS_NAME) &&
                        info.minHeight == (int) LauncherContext.getInstance().getContext().getResources().getDimension(R.dimen.weather_widget_height)){
                    installed = true;
                    break;
                }else if(span[0] == widgetItem.spanX && span[1] == widgetItem.spanY){
                    installed = true;
                    break;
                }
            }

            return installed;
        }

        /**
         * Maps the listed old package and class pairs to their current components; any other pair
         * keeps its component. The result is always a new MAIN intent in the LAUNCHER category
         * holding only the component.
         */
        private Intent remapLegacyIntent(String packageName, String className) {
            Intent intent = null;
            if (packageName.equals("com.android.calculator2")
                    && className.equals("com.android.calculator2.Calculator")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName("com.meizu.flyme.calculator",
                        "com.meizu.flyme.calculator.Calculator"));

            } else if (packageName.equals("com.android.calculator2")
                    && className.equals("com.meizu.flyme.calculator.Calculator")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(
                        new ComponentName("com.meizu.flyme.calculator", "com.meizu.flyme.calculator.Calculator"));

            } else if (packageName.equals("com.android.gallery3d")
                    && className.equals("com.android.gallery3d.app.Gallery")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName("com.meizu.media.gallery",
                        "com.meizu.media.gallery.GalleryActivity"));

            } else if (packageName.equals("com.android.gallery3d")
                    && className.equals("com.android.camera.CameraLauncher")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName("com.meizu.media.camera",
                        "com.meizu.media.camera.CameraLauncher"));

            } else if (packageName.equals("com.meizu.media.music")
                    && className.equals("com.meizu.media.music.MusicMainActivity")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(
                        new ComponentName("com.meizu.media.music", "com.meizu.media.music.MusicActivity"));

            } else if (packageName.equals("com.android.calendar")
                    && className.equals("com.android.calendar.AllInOneActivity")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(
                        new ComponentName("com.android.calendar", "com.meizu.flyme.calendar.AllInOneActivity"));
            }else if (packageName.equals("com.meizu.notepaper")
                    && className.equals("com.meizu.notepaper.NotePaperActivity")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(
                        new ComponentName("com.meizu.notepaper", "com.meizu.flyme.notepaper.app.NotePaperActivity"));
            } else if (packageName.equals("com.meizu.notepaper")
                    && className.equals("com.meizu.flyme.notepaper.NotePaperActivity")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(
                        new ComponentName("com.meizu.notepaper", "com.meizu.flyme.notepaper.app.NotePaperActivity"));
            }else if (packageName.equals("com.android.providers.downloads.ui")
                    && className.equals("com.android.providers.downloads.ui.DownloadList")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(
                        new ComponentName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadActivity"));
            } else if (packageName.equals("com.meizu.mstore")
                    && className.equals("com.meizu.mstore.MStoreMainPlusActivity")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(
                        new ComponentName("com.meizu.mstore", "com.meizu.flyme.appcenter.activitys.AppMainActivity"));
            } else if (packageName.equals("com.meizu.mstore")
                    && className.equals("com.meizu.flyme.appcenter.activitys.AppMainTabActivity")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(
                        new ComponentName("com.meizu.mstore", "com.meizu.flyme.appcenter.activitys.AppMainActivity"));
            } else if (packageName.equals("com.android.alarmclock")
                    && className.equals("com.android.alarmclock.AlarmClock")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(
                        new ComponentName("com.android.alarmclock", "com.meizu.flyme.alarmclock.DeskClock"));
            } else if (packageName.equals("com.android.alarmclock")
                    && className.equals("com.meizu.flyme.alarmclock.AlarmClock")) {
                intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(
                        new ComponentName("com.android.alarmclock", "com.meizu.flyme.alarmclock.DeskClock"));
        }else if (packageName.equals("com.meizu.filemanager")
                && className.equals("com.meizu.filemanager.managefile.FileManagerActivity")) {
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(
                    new ComponentName("com.meizu.filemanager", "com.meizu.flyme.filemanager.activity.HomeActivity"));
        }else if (packageName.equals("com.meizu.filemanager")
                && className.equals("com.meizu.flyme.filemanager.activity.FileManagerActivity")) {
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(
                    new ComponentName("com.meizu.filemanager", "com.meizu.flyme.filemanager.activity.HomeActivity"));
        } else if (packageName.equals("com.android.contacts")
                && className.equals("com.android.contacts.activities.ContactsLauncherActivity")) {
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(
                    new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"));
        }else if (packageName.equals("com.android.email")
                && className.equals("com.android.email.activity.Welcome")){
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName("com.android.email", "com.android.email.activity.EmailActivity"));
        } else if (packageName.equals("com.meizu.flyme.gamecenter")
                && className.equals("com.meizu.flyme.gamecenter.GameMainTabActivity")) {
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName("com.meizu.flyme.gamecenter",
                    "com.meizu.flyme.gamecenter.activity.GameMainActivity"));
        } else if (packageName.equals("com.meizu.safe")
                && className.equals("com.meizu.safe.SecurityCenterActivity")) {
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName("com.meizu.safe","com.meizu.safe.SecurityMainActivity"));
        } else if (packageName.equals("com.android.dialer")
                && className.equals("com.android.dialer.ContactsLauncherActivity")) {
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity"));
        } else {
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(packageName, className));
        }
        return intent;
    }

        // Returns the component itself if it is a launcher activity of its package, otherwise the
        // package's first launcher activity, or null if the package has none.
        private ComponentName resolveComponentName(PackageManager pm, ComponentName cn) {

            // An uninstalled package throws NameNotFoundException and the component comes back
            // unchanged, so the caller keeps the item instead of dropping it.
            try {
                PackageInfo packageInfo = pm.getPackageInfo(cn.getPackageName(), 0);
                if (packageInfo == null) {
                    return cn;
                }
                if (packageInfo == null) return cn;
                Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                mainIntent.setPackage(cn.getPackageName());
                // Launcher activities of this one package only, through setPackage.
                List<ResolveInfo> activities = pm.queryIntentActivities(mainIntent, 0);
                boolean hasExactMatch = false;
                for (ResolveInfo ri : activities) {
                    ComponentName component = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                    if (component.equals(cn)) {
                        hasExactMatch = true;
                        break;
                    }
                }
                if (!hasExactMatch) {
                    if (activities.size() == 0) {
                        return null;
                    } else {
                        // Example: a backup names an activity the package no longer lists, so the
                        // first launcher activity the query returns is used instead.
                        ResolveInfo ri = activities.get(0);
                        return new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
                    }
                } else {
                    return cn;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return cn;
            }
        }

        /**
         * Releases from the host every appWidgetId other than -1 found in favorites; the rows
         * themselves stay. Does nothing without a host.
         */
        public void deleteAppWidgets(SQLiteDatabase db) {
            if (appWidgetHost != null) {
                Cursor c = db.query("favorites", new String[]{"_id", "appWidgetId"}, null, null, null, null, null);
                final int appWidgetIdIndex = c.getColumnIndex("appWidgetId");
                while (c.moveToNext()) {
                    int appWid = c.getInt(appWidgetIdIndex);
                    if(appWid != -1)
                        appWidgetHost.deleteAppWidgetId(appWid);
                }
                if(c != null){
                    c.close();
                }
            }
        }

        /**
         * Builds the peek menu list from R.xml.peek_menu. <application> starts an entry, <pkg>
         * sets its package from its first attribute and starts a new menu list, each <menu> reads
         * title, data, icon and type, </menu> appends it and sets the list, and </application>
         * adds the entry. Other nesting leaves application or the menu list null; the exception is
         * caught as a RuntimeException and the entries finished so far are returned.
         */
        public List<PeekApplication> parsePeekMenu(){
            XmlPullParser parser;
            List<PeekApplication> list = new ArrayList<PeekApplication>();
            PeekApplication application = null;

            List<PeekMenu> menuList = null;
            PeekMenu menu = null;
            try {
                parser = context.getResources().getXml(R.xml.peek_menu);
                int eventType = parser.next();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String nodeName = parser.getName();
                            if(TextUtils.equals(nodeName, "application")){
                                application = new PeekApplication();
                                break;
                            }

                            if(TextUtils.equals(nodeName, "menu")){
                                menu = new PeekMenu();
                                int size = parser.getAttributeCount();
                                if(size > 0){
                                    for (int i = 0;i < size;i ++){
                                        if(TextUtils.equals(parser.getAttributeName(i),"title")){
                                            menu.setTitle(parser.getAttributeValue(i));
                                        }else if(TextUtils.equals(parser.getAttributeName(i),"data")){
                                            menu.setData(parser.getAttributeValue(i));
                                        }else if(TextUtils.equals(parser.getAttributeName(i),"icon")){
                                            menu.setIcon(parser.getAttributeValue(i));
                                        }else if(TextUtils.equals(parser.getAttributeName(i),"type")){
                                            menu.setType(parser.getAttributeValue(i));
                                        }
                                    }
                                }

                                break;
                            }

                           if(TextUtils.equals(nodeName, "pkg")){
                               application.setPackageName(parser.getAttributeValue(0));
                               menuList = new ArrayList<PeekMenu>();
                               break;
                           }

                            break;
                        case XmlPullParser.END_TAG:
                             if(TextUtils.equals(parser.getName(), "application")){
                                 list.add(application);
                                 application = null;
                                 break;
                             }

                            if(TextUtils.equals(parser.getName(), "menu")){
                                menuList.add(menu);
                                application.setMenus(menuList);
                                menu = null;
                                break;
                            }
                            break;
                    }

                    eventType = parser.next();
                }
            }  catch (XmlPullParserException ex) {
                Log.w("LauncherProvider", "Got exception parsing peek data.", ex);
            } catch (IOException e) {
                Log.w("LauncherProvider", "Got exception parsing peek data.", e);
            } catch (RuntimeException e){
                Log.w("LauncherProvider", "Got exception parsing peek data.", e);
            }
            return list;
        }
    }


    /**
     * Parses the resource again on each call; nothing is cached.
     */
    public synchronized List<PeekApplication> getPeekMenuApps(){
        return this.dbHelper.parsePeekMenu();
    }

    /**
     * Creates activity_msg when a query on it fails; createActivityTable notifies its observers.
     */
    private void ensureActivityTable() {
        if(!tableExists(activityMsgTable)){
            Log.i("LauncherProvider","create ActivityTable");
            this.dbHelper.createActivityTable(this.dbHelper.getWritableDatabase(), activityMsgTable);
        }
    }

    /**
     * Adds an INTEGER category column with default -1 when the table has none; the check reads the
     * column names of a full-table query.
     */
    private void ensureCategoryColumn(final String tableName) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        db.beginTransaction();
        Cursor cursor = null;
        try{
            cursor = db.query(tableName, null, null, null, null, null, null);
            int num = cursor.getColumnIndex("category");
            if(num == -1){
                Log.d("LauncherProvider", "checkCategoryExist");
                String sql = "ALTER TABLE " + tableName +" ADD COLUMN category INTEGER NOT NULL DEFAULT -1;";
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
            Log.d("LauncherProvider", "query(check) the db error!");
        } finally {
            db.endTransaction();
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Sets a folder's category from its localized title: R.string.system_tools gives 0,
     * tools_folder 1, game_folder 3, recommend 14 and popular_folder 15. Except for
     * popular_folder, rows whose category is -2 or lower keep it. Example: a folder titled with
     * R.string.tools_folder and category -1 becomes 1.
     */
    private void updateFolderCategories(final String tableName){

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        db.beginTransaction();
        Cursor cursor = null;
        ContentValues contentValues;
        try{
            contentValues = new ContentValues();
            // Only folder rows, itemType 2.
            cursor = db.query(tableName, new String[]{"title", "category", "_id"}, "itemType=?", new String[]{"2"}, null, null, null);
            int titleColumn = cursor.getColumnIndex("title");
            int categoryColumn = cursor.getColumnIndex("category");
            int idColumn = cursor.getColumnIndex("_id");
            while(cursor.moveToNext()){
                String title = cursor.getString(titleColumn);
                int category = cursor.getInt(categoryColumn);
                int id = cursor.getInt(idColumn);
                if(title != null){
                    // The first matching title decides; a row already holding the target category
                    // is not rewritten.
                    if(title.equals(getContext().getResources().getString(R.string.system_tools))
                            && category > -2 && category != 0){
                        Log.d("LauncherProvider", "setFolderCategory");
                        String whereClause = "_id=" + id;
                        contentValues.put("category", 0);
                        db.update(tableName, contentValues, whereClause, null);
                        contentValues.clear();
                    }else if(title.equals(getContext().getResources().getString(R.string.recommend))
                            && category > -2 && category != 14){
                        Log.d("LauncherProvider", "setFolderCategory");
                        String whereClause = "_id=" + cursor.getInt(cursor.getColumnIndex("_id"));
                        contentValues.put("category", 14);
                        db.update(tableName, contentValues, whereClause, null);
                        contentValues.clear();
                    }else if(title.equals(getContext().getResources().getString(R.string.tools_folder))
                            && category > -2 && category != 1){
                        Log.d("LauncherProvider","setFolderCategory Tools");
                        String whereClause = "_id=" + cursor.getInt(cursor.getColumnIndex("_id"));
                        contentValues.put("category", 1);
                        db.update(tableName, contentValues, whereClause, null);
                        contentValues.clear();
                    }else if (title.equals(getContext().getResources().getString(R.string.game_folder))
                    && category > -2 && category != 3){
                        Log.d("LauncherProvider","setFolderCategory Game");
                        String whereClause = "_id=" + cursor.getInt(cursor.getColumnIndex("_id"));
                        contentValues.put("category", 3);
                        db.update(tableName, contentValues, whereClause, null);
                        contentValues.clear();
                    }else if (title.equals(getContext().getResources().getString(R.string.popular_folder))
                            && category != 15){
                        Log.d("LauncherProvider","setFolderCategory");
                        String whereClause = "_id=" + cursor.getInt(cursor.getColumnIndex("_id"));
                        contentValues.put("category", 15);
                        db.update(tableName, contentValues, whereClause, null);
                        contentValues.clear();
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("LauncherProvider", "setFolderCategory query(check) the db error!");
        } finally {
            db.endTransaction();
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * With updateCategory and pinyin both false, retitles every folder to the localized name of
     * its category. With updateCategory or pinyin set, it instead writes category to the single
     * folder whose _id is id. That update runs once per folder row with a title, so nothing
     * happens when there is no such row.
     */
    public void updateFolderTitles(final Context context, boolean updateCategory, boolean pinyin, long id, int category, final String tableName) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        Cursor cursor = null;
        try {
            String title;
            String oldTitle;
            ContentValues titleValues = null;
            cursor = db.query(tableName,
                    new String[]{"category", "title", "_id"},
                    "itemType=?", new String[]{"2"}, null, null, null);
            final int titleColumn = cursor.getColumnIndex("title");
            final int categoryColumn = cursor.getColumnIndex("category");
            final int idColumn = cursor.getColumnIndex("_id");
            while(cursor.moveToNext()) {
                oldTitle = cursor.getString(titleColumn);
                if (oldTitle != null) {
                    final int currentCategory = cursor.getInt(categoryColumn);
                    // Titles are rewritten only when neither update flag is set.
                    if(!updateCategory && !pinyin){
                        String whereClause = "_id=" + cursor.getInt(idColumn);
                        title = null;
                        // International builds handle only categories -1, 0, 1 and 3. The -1 case
                        // computes a title but issues no update; for the others an unchanged title
                        // skips the row.
                        if(FeatureFlags.IS_INTERNATIONAL){

                            switch (currentCategory){
                                case -1:
                                    if(!oldTitle.equals("Google"))
                                        title = context.getResources().getString(R.string.default_folder_name);
                                    else
                                        title = oldTitle;
                                    break;
                                case 0:
                                    title = context.getResources().getString(R.string.system_tools);
                                    if(TextUtils.equals(title,oldTitle) || title == null){
                                        // continue applies to the while loop, so the row is
                                        // skipped, including the category updates below.
                                        continue;
                                    }
                                    if(titleValues == null){
                                        titleValues = new ContentValues();
                                    }
                                    titleValues.put("title",title);
                                    db.update(tableName,titleValues,whereClause, null);
                                    break;
                                case 1:
                                    title = context.getResources().getString(R.string.tools_folder);
                                    if(TextUtils.equals(title,oldTitle) || title == null){
                                        continue;
                                    }
                                    if(titleValues == null){
                                        titleValues = new ContentValues();
                                    }
                                    titleValues.put("title",title);
                                    db.update(tableName,titleValues,whereClause, null);
                                    break;
                                case 3:
                                    title = context.getResources().getString(R.string.game_folder);
                                    if(TextUtils.equals(title,oldTitle) || title == null){
                                        continue;
                                    }
                                    if(titleValues == null){
                                        titleValues = new ContentValues();
                                    }
                                    titleValues.put("title",title);
                                    db.update(tableName,titleValues,whereClause, null);
                                    break;
                                default:
                                    break;
                            }
                        }else {
                            // Other builds map categories -1 to 15 to localized names; any other
                            // category leaves title null and the row is skipped. Example: category
                            // 3 gives R.string.game_folder, written only if it differs from the
                            // stored title.
                            switch (currentCategory) {
                                case -1:
                                    title = context.getResources().getString(R.string.default_folder_name);
                                    break;
                                case 0:
                                    title = context.getResources().getString(R.string.system_tools);
                                    break;
                                case 1:
                                    title = context.getResources().getString(R.string.tools_folder);
                                    break;
                                case 2:
                                    title = context.getResources().getString(R.string.read_folder);
                                    break;
                                case 3:
                                    title = context.getResources().getString(R.string.game_folder);
                                    break;
                                case 4:
                                    title = context.getResources().getString(R.string.recreation_folder);
                                    break;
                                case 5:
                                    title = context.getResources().getString(R.string.social_network_folder);
                                    break;
                                case 6:
                                    title = context.getResources().getString(R.string.life_folder);
                                    break;
                                case 7:
                                    title = context.getResources().getString(R.string.shopping_folder);
                                    break;
                                case 8:
                                    title = context.getResources().getString(R.string.navigation_folder);
                                    break;
                                case 9:
                                    title = context.getResources().getString(R.string.education_folder);
                                    break;
                                case 10:
                                    title = context.getResources().getString(R.string.productivity_folder);
                                    break;
                                case 11:
                                    title = context.getResources().getString(R.string.health_folder);
                                    break;
                                case 12:
                                    title = context.getResources().getString(R.string.finance_folder);
                                    break;
                                case 13:
                                    title = context.getResources().getString(R.string.other_folder);
                                    break;
                                case 14:
                                    title = context.getResources().getString(R.string.recommend);
                                    break;
                                case 15:
                                    title = context.getResources().getString(R.string.popular_folder);
                                    break;
                                default:
                                    break;
                            }

                            if(TextUtils.equals(title,oldTitle) || title == null){
                                continue;
                            }
                            if(titleValues == null){
                                titleValues = new ContentValues();
                            }
                            titleValues.put("title",title);
                            db.update(tableName,titleValues,whereClause, null);
                        }
                    }
                    // updateCategory and pinyin issue the same update, so with both set it is
                    // written twice for each row.
                    if(updateCategory){
                        final String whereClause = "_id=" + id;
                        final ContentValues values = new ContentValues();
                        values.put("category",category);
                        db.update(tableName,values,whereClause,null);
                    }

                    if(pinyin){
                        final String whereClause = "_id=" + id;
                        final ContentValues values = new ContentValues();
                        values.put("category",category);
                        db.update(tableName,values,whereClause,null);
                    }

                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            e.printStackTrace();
            Log.d("LauncherProvider", "query(check) the db error!");
        } finally {
            db.endTransaction();
            if(cursor != null){
                cursor.close();
            }
        }
    }


    /**
     * True when a query on the table succeeds; an exception, such as for a missing table, gives
     * false.
     */
    private boolean tableExists(String tableName) {
        Cursor cursor = null;
        boolean isTable = false;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        try {
            cursor = db.query(tableName, null, null, null, null, null, null);
            if (cursor == null) {
                return isTable;
            }

            isTable = true;

            return isTable;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("LauncherProvider", "query(check) the activity table db error!");
            return isTable;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True when the PackageManager knows the package; NameNotFoundException gives false.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo != null;
    }
}
