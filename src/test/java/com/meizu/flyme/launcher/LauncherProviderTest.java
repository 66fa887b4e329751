/*
 * Robolectric tests for LauncherProvider, driven through the ContentResolver. They cover queries,
 * writes and MIME types on table and row URIs, the taking of rows from a hometools provider
 * registered at favoritesUri's authority, and an upgrade from a hand-built version 13 database.
 * They also cover bulk-insert atomicity, the default layout at launcher start, the preload
 * broadcast, peek menus, folder titles by category, hotseat renumbering, lookup and deletion by
 * component, and the filtering of launcher activities. provider() makes sure the provider has been
 * created before a test calls its methods directly.
 */
package com.meizu.flyme.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.meizu.flyme.peek.PeekApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherProviderTest {
    private static final Uri FAVORITES = LauncherSettings.Favorites.CONTENT_URI;
    private static final ComponentName SETTINGS =
            new ComponentName("com.meizu.flyme.launcher", "com.meizu.flyme.launcher.Settings");
    private static final ComponentName LAUNCHER =
            new ComponentName("com.meizu.flyme.launcher", "com.meizu.flyme.launcher.Launcher");

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Log output from Robolectric goes to standard output, so provider logs appear with the
        // test output.
        ShadowLog.stream = System.out;
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    /**
     * cellY is always 0 and no span is set. The intent is stored as its toUri(0) form only when
     * one is given.
     */
    private static ContentValues row(long id, int itemType, long container, long screen, int cellX,
            String title, Intent intent) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", 0);
        values.put("title", title);
        if (intent != null) {
            values.put("intent", intent.toUri(0));
        }
        return values;
    }

    private List<String> titles(String selection) {
        List<String> titles = new ArrayList<>();
        // The selection is raw SQL, and rows are ordered by _id.
        try (Cursor c = resolver.query(FAVORITES, new String[]{"title"}, selection, null, "_id")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    private LauncherProvider provider() {
        // The selection "0" matches no rows, but the query forces the provider to be created,
        // after which LauncherContext returns it.
        resolver.query(FAVORITES, null, "0", null, null).close();
        return LauncherContext.getLauncherProvider();
    }

    @Test
    public void queryInsertUpdateDeleteAndGetTypeWorkOnTableAndRowUris() {
        List<Uri> changes = new ArrayList<>();
        // notifyForDescendants is true, so changes reported on row URIs such as favorites/100
        // reach this observer too.
        resolver.registerContentObserver(FAVORITES, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changes.add(uri);
            }
        });
        Uri inserted = resolver.insert(FAVORITES, row(100, 0, -100, 1, 0, "A", null));
        // The returned URI is the table URI with the inserted _id appended.
        assertEquals(Uri.withAppendedPath(FAVORITES, "100"), inserted);
        // The table URI has the directory type and a row URI the item type.
        assertEquals("vnd.android.cursor.dir/favorites", resolver.getType(FAVORITES));
        assertEquals("vnd.android.cursor.item/favorites", resolver.getType(inserted));

        ContentValues title = new ContentValues();
        title.put("title", "B");
        assertEquals(1, resolver.update(inserted, title, null, null));
        assertEquals(List.of("B"), titles("_id=100"));

        assertEquals(1, resolver.delete(inserted, null, null));
        assertTrue(titles("_id=100").isEmpty());
        // each change reaches the observers of the table
        assertEquals(3, changes.size());
    }

    /** The hometools app's favorites provider, which the launcher empties once it took the rows. */
    public static class HometoolsProvider extends ContentProvider {
        /**
         * Each ContentValues becomes one cursor row over the fixed columns; a key that is missing,
         * such as spanX here, reads as null.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = {"_id", "title", "intent", "container", "screen", "cellX", "cellY", "spanX", "spanY", "itemType"};
            MatrixCursor cursor = new MatrixCursor(columns);
            for (ContentValues row : rows) {
                Object[] values = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The selection is ignored: every row is removed and the count returned, and the test
            // reads that as the rows having been taken.
            int count = rows.size();
            rows.clear();
            return count;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void hometoolsItemsLeaveTheirSourceOnlyOnceTheyAreStored() {
        // Registered under favoritesUri's authority, so the launcher's import reads this provider.
        HometoolsProvider source = Robolectric.setupContentProvider(HometoolsProvider.class,
                LauncherProvider.favoritesUri.getAuthority());
        Intent settings = new Intent(Intent.ACTION_MAIN).setComponent(SETTINGS);
        resolver.insert(FAVORITES, row(700, 0, -100, 1, 0, "kept", settings));
        // The source's row 700 has the same _id as the local "kept" row, while row 701 is free.
        source.rows.add(row(700, 0, -100, 2, 0, "clash", settings));
        source.rows.add(row(701, 0, -100, 2, 1, "torch", settings));
        LauncherProvider provider = provider();

        // one id is taken: nothing is stored, and the source keeps both rows
        provider.loadWorkspace(0);
        // Both source rows are still there, so the delete ran only because the store succeeded.
        assertEquals(2, source.rows.size());
        assertEquals(List.of("kept"), titles("_id>=700"));

        // With the clashing row gone, the next load stores "torch" and empties the source.
        source.rows.remove(0);
        provider.loadWorkspace(0);
        assertTrue(source.rows.isEmpty());
        assertEquals(List.of("kept", "torch"), titles("_id>=700"));
    }

    @Test
    public void aVersion13DatabaseTakesNewRowsAfterTheUpgrade() {
        // Builds launcher.db by hand with both tables at version 13, before the provider opens it,
        // so the provider has to upgrade it.
        File file = context.getDatabasePath("launcher.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        String columns = " (_id INTEGER PRIMARY KEY,title TEXT,intent TEXT,container INTEGER,screen INTEGER,"
                + "cellX INTEGER,cellY INTEGER,spanX INTEGER,spanY INTEGER,itemType INTEGER,"
                + "appWidgetId INTEGER NOT NULL DEFAULT -1,isShortcut INTEGER,iconType INTEGER,"
                + "iconPackage TEXT,iconResource TEXT,icon BLOB,uri TEXT,displayMode INTEGER);";
        old.execSQL("CREATE TABLE favorites" + columns);
        old.execSQL("CREATE TABLE guest_favorites" + columns);
        old.setVersion(13);
        old.close();

        assertNotNull(resolver.insert(FAVORITES, row(800, 0, -100, 1, 0, "new", null)));
        // Only the new row is present; the upgrade adds no rows of its own.
        assertEquals(List.of("new"), titles(null));
    }

    @Test
    public void bulkInsertIsAllOrNothing() {
        ContentValues[] good = {row(200, 0, -100, 1, 0, "x", null), row(201, 0, -100, 1, 1, "y", null)};
        // A batch with no conflicts stores every row and returns their count.
        assertEquals(2, resolver.bulkInsert(FAVORITES, good));
        ContentValues noId = row(0, 0, -100, 1, 2, "z", null);
        noId.remove("_id");
        ContentValues[] bad = {row(202, 0, -100, 1, 3, "w", null), noId};
        // The batch with a row missing its _id throws, and row 202 from the same batch is not kept
        // either.
        try {
            resolver.bulkInsert(FAVORITES, bad);
        } catch (RuntimeException expected) {
            // a row without _id is refused
        }
        ContentValues[] duplicate = {row(203, 0, -100, 1, 3, "v", null), row(200, 0, -100, 1, 0, "x", null)};
        // A batch repeating _id 200 returns 0, and its new row 203 is not stored.
        assertEquals(0, resolver.bulkInsert(FAVORITES, duplicate));
        // Only the first batch's rows remain, so neither failed batch left a partial write.
        assertEquals(List.of("x", "y"), titles("_id>=200"));
    }

    @Test
    public void newDatabaseGetsTheDefaultLayoutWhenTheLauncherStarts() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // ready is set once the launcher has started.
        assertTrue(launcher.ready);
        List<ItemInfo> items = LauncherContext.getInstance().getModel().getItems();
        ShortcutItem folder = null;
        int hotseat = 0;
        for (ItemInfo item : items) {
            // The last ShortcutItem seen is taken as the folder, and the checks below expect it to
            // hold two items.
            if (item instanceof ShortcutItem) folder = (ShortcutItem) item;
            if (item.container == -101) hotseat++;
        }
        assertEquals(4, items.size());
        assertNotNull(folder);
        assertEquals(context.getString(R.string.system_tools), folder.title.toString());
        assertEquals(2, folder.contents.size());
        assertEquals(2, hotseat);
        // the system tools folder gets its category when the layout loads
        try (Cursor c = resolver.query(FAVORITES, new String[]{"category"}, "itemType=2", null, null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
    }

    @Test
    public void preloadReceiverLoadsTheNamedLayoutIncludesAndAll() throws Exception {
        provider();
        context.sendBroadcast(new Intent("com.android.launcher3.action.PRELOAD_WORKSPACE")
                .setPackage(context.getPackageName())
                .putExtra("com.android.launcher3.action.EXTRA_WORKSPACE_NAME",
                        "default_workspace_international"));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The layout loads off the main thread, so the test polls up to 50 times at 100 ms for a
        // row on screen 2.
        for (int i = 0; i < 50 && titles("screen=2").isEmpty(); i++) {
            Thread.sleep(100);
        }
        // the included default layout, then the favorite after the include
        assertEquals(1, titles("screen=2").size());
        assertEquals(7, titles(null).size());
    }

    @Test
    public void peekMenusAreReadFromTheResource() {
        // The resource lists a single peek app, whose first menu is titled Settings.
        List<PeekApplication> apps = provider().getPeekMenuApps();
        assertEquals(1, apps.size());
        assertEquals("com.meizu.flyme.launcher", apps.get(0).getPackageName());
        assertEquals("Settings", apps.get(0).getMenus().get(0).getTitle());
    }

    @Test
    public void folderTitlesFollowTheirCategories() {
        LauncherProvider provider = provider();
        resolver.insert(FAVORITES, row(300, 2, -100, 1, 0, "old", null));
        ContentValues category = new ContentValues();
        category.put("category", 3);
        // The category is set through a row update before the titles are refreshed.
        resolver.update(Uri.withAppendedPath(FAVORITES, "300"), category, null, null);
        // With updateCategory false, the titles are rewritten from the stored categories, and
        // category 3 gives the game_folder string.
        provider.updateFolderTitles(context, false, false, -1, -1, "favorites");
        assertEquals(List.of(context.getString(R.string.game_folder)), titles("_id=300"));

        // updateCategory set: the category of the given folder is written instead
        provider.updateFolderTitles(context, true, false, 300, 5, "favorites");
        try (Cursor c = resolver.query(FAVORITES, new String[]{"category"}, "_id=300", null, null)) {
            c.moveToFirst();
            assertEquals(5, c.getInt(0));
        }
    }

    @Test
    public void hotseatItemsAreRenumberedByScreen() {
        LauncherProvider provider = provider();
        // The hotseat rows are inserted with screens 5, 2 and 3. Renumbering in screen order gives
        // a=0, b=1 and c=2.
        resolver.insert(FAVORITES, row(400, 0, -101, 5, 5, "c", null));
        resolver.insert(FAVORITES, row(401, 0, -101, 2, 2, "a", null));
        resolver.insert(FAVORITES, row(402, 0, -101, 3, 3, "b", null));
        provider.reorderHotseatItems("favorites");
        assertEquals(List.of("a", "b", "c"), sortedTitles("container=-101"));
    }

    /**
     * Asserts that each row's screen and cellX both equal its position in screen order. For
     * example, the third row must have screen 2 and cellX 2.
     */
    private List<String> sortedTitles(String selection) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = resolver.query(FAVORITES, new String[]{"title", "screen", "cellX"}, selection, null, "screen")) {
            int i = 0;
            while (c.moveToNext()) {
                assertEquals(i, c.getInt(1));
                assertEquals(i++, c.getInt(2));
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    @Test
    public void intentsAreFoundAndDeletedByComponent() {
        LauncherProvider provider = provider();
        Intent settings = new Intent(Intent.ACTION_MAIN).setComponent(SETTINGS);
        resolver.insert(FAVORITES, row(500, 0, -100, 1, 0, "s", settings));
        ContentValues clone = row(501, 0, -100, 1, 1, "clone", new Intent(Intent.ACTION_MAIN).setComponent(LAUNCHER));
        clone.put("cloneId", 1);
        resolver.insert(FAVORITES, clone);

        assertTrue(provider.isIntentInDatabase(settings, false));
        // Adding a profile extra makes the intent differ from the stored one, so it is not found.
        assertFalse(provider.isIntentInDatabase(settings.putExtra("profile", 10L), false));
        // clone rows do not count
        assertFalse(provider.isIntentInDatabase(new Intent(Intent.ACTION_MAIN).setComponent(LAUNCHER), false));
        // A null intent is reported as not found.
        assertFalse(provider.isIntentInDatabase(null, false));

        // Only row 500, which has the settings component, is removed; the clone row names the
        // launcher component.
        provider.deleteItemsForComponent(SETTINGS);
        assertEquals(List.of("clone"), titles("_id>=500"));
    }

    @Test
    public void launcherActivitiesLeaveOutHiddenComponents() {
        // Three activities are registered for MAIN/LAUNCHER: an ordinary app, the launcher's own
        // Settings and the stk activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ComponentName component : new ComponentName[]{new ComponentName("com.example.app", "com.example.app.Main"),
                SETTINGS, new ComponentName("com.android.stk", "com.android.stk.StkLauncherActivity")}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = component.getPackageName();
            info.activityInfo.name = component.getClassName();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = component.getPackageName();
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(main, info);
        }
        // Only the ordinary app comes back; Settings and the stk activity are left out.
        assertEquals(List.of(new ComponentName("com.example.app", "com.example.app.Main")),
                provider().getLauncherActivities(context));
    }
}
