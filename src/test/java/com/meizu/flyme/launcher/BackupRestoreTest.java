/*
 * Robolectric tests that reach the launcher's favorites provider through routes appended to its
 * settings authority. The backup route streams the rows as JSON, restore takes JSON on a writable
 * descriptor, and localbackup and localrestore go through files on disk; further tests cover
 * layout import from XML files at first start. Each test seeds rows through the resolver, reads
 * them back through layout(), and checks the DeskBackupEvent posts collected over EventBus. setUp
 * registers this instance as the subscriber, and tearDown unregisters it and resets the static
 * international flag so it cannot reach the next test.
 */
package com.meizu.flyme.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.meizu.flyme.launcher.event.DeskBackupEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.meizu.flyme.launcher.host.ShadowXmlSax;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXmlSax.class)
public class BackupRestoreTest {
    private static final Uri FAVORITES = LauncherSettings.Favorites.CONTENT_URI;
    /**
     * Routes are added as a last path segment, as in AUTHORITY + "backup" or AUTHORITY +
     * "restore?finished=true".
     */
    private static final String AUTHORITY = "content://com.meizu.flyme.launcher.settings/favorites/";

    private Context context;
    private ContentResolver resolver;
    /**
     * Events are kept in post order, so events.get(0) is the first post of a test and
     * events.get(1) the second.
     */
    private final List<DeskBackupEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(DeskBackupEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        FeatureFlags.IS_INTERNATIONAL = false;
    }

    private void startLauncherWithItems() {
        // The launcher starts first, because the file routes give nothing before it has started,
        // as the unknown-routes test shows. The delete then clears whatever the start stored, so
        // only the six rows below remain.
        Robolectric.buildActivity(Launcher.class).setup();
        resolver.delete(FAVORITES, null, null);
        insert(100, 0, -100, 1, 0, 0, "Mail", "com.example.mail/.Main");
        // Row 101 is a folder (type 2). Rows 102 and 103 name it as their container with screen
        // -1, so layout() prints them as "in Work".
        insert(101, 2, -100, 1, 1, 0, "Work", null);
        insert(102, 0, 101, -1, 0, 0, "Notes", "com.example.notes/.Main");
        insert(103, 0, 101, -1, 1, 0, "Docs", "com.example.docs/.Main");
        insert(104, 0, -101, 0, 0, 0, "Phone", "com.example.phone/.Main");
        // The widget row is type 4 and has a null title and no intent. layout() therefore prints
        // it as "null:4:-100/1/0,2".
        ContentValues widget = row(105, 4, -100, 1, 0, 2, null);
        widget.put("appWidgetProvider", "com.example.widgets/.Clock");
        resolver.insert(FAVORITES, widget);
    }

    /**
     * Every row gets a 1x1 span and no intent. insert() adds the intent when it is needed.
     */
    private static ContentValues row(long id, int type, long container, long screen, int x, int y, String title) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("itemType", type);
        v.put("container", container);
        v.put("screen", screen);
        v.put("cellX", x);
        v.put("cellY", y);
        v.put("spanX", 1);
        v.put("spanY", 1);
        v.put("title", title);
        return v;
    }

    private void insert(long id, int type, long container, long screen, int x, int y, String title, String component) {
        ContentValues v = row(id, type, container, screen, x, y, title);
        if (component != null) {
            // The component is unflattened, as in "com.example.mail/.Main", and stored as a
            // MAIN/LAUNCHER intent serialized by toUri(0).
            v.put("intent", new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(ComponentName.unflattenFromString(component)).toUri(0));
        }
        resolver.insert(FAVORITES, v);
    }

    /** Title, kind and place of every row; folder items by their folder's title. */
    private List<String> layout() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver.query(FAVORITES, null, null, null, "title")) {
            while (c.moveToNext()) {
                long container = c.getLong(c.getColumnIndexOrThrow("container"));
                // A negative container is a top-level place, printed as
                // container/screen/cellX,cellY, so Mail gives "Mail:0:-100/1/0,0". A positive
                // container is a folder id, replaced by that folder's title.
                String place = container < 0 ? container + "/" + c.getInt(c.getColumnIndexOrThrow("screen")) + "/"
                        + c.getInt(c.getColumnIndexOrThrow("cellX")) + "," + c.getInt(c.getColumnIndexOrThrow("cellY"))
                        : "in " + folderTitle(container);
                // Concatenating a null title yields "null". Rows come back sorted by title, so two
                // layouts can be compared as plain lists.
                rows.add(c.getString(c.getColumnIndexOrThrow("title")) + ":" + c.getInt(c.getColumnIndexOrThrow("itemType")) + ":" + place);
            }
        }
        return rows;
    }

    private String folderTitle(long id) {
        try (Cursor c = resolver.query(Uri.withAppendedPath(FAVORITES, Long.toString(id)), new String[]{"title"}, null, null, null)) {
            // "?" stands for a folder id that has no row.
            return c.moveToFirst() ? c.getString(0) : "?";
        }
    }

    /** The way another app reaches the provider's file routes. */
    private AssetFileDescriptor openAssetFile(Uri uri, String mode) throws Exception {
        // The client is closed by the try once openAssetFile returns. A null descriptor from the
        // provider is returned as it is, and the tests assert on that.
        try (android.content.ContentProviderClient client = resolver.acquireContentProviderClient(uri)) {
            return client.openAssetFile(uri, mode, null);
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static List<String> modelTitles() {
        List<String> titles = new ArrayList<>();
        // Reads the running launcher's in-memory model, not the database, so it shows whether the
        // launcher has reloaded.
        for (ItemInfo item : LauncherContext.getInstance().getModel().getItems()) {
            titles.add(String.valueOf(item.title));
        }
        return titles;
    }

    private void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about 5 seconds. On timeout it returns quietly and
        // leaves the next assertion to fail.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void backupThenRestoreThroughThePipeGivesTheRowsBack() throws Exception {
        startLauncherWithItems();
        List<String> before = layout();
        String json;
        try (InputStream in = resolver.openInputStream(Uri.parse(AUTHORITY + "backup"))) {
            json = read(in);
        }
        // The JSON itself is the assertion message, so a failure prints what the backup contained.
        assertTrue(json, json.contains("com.example.notes/.Main") && json.contains("\"itemType\":-1"));

        // The table is emptied so that every row seen afterwards must come from the restore.
        resolver.delete(FAVORITES, null, null);
        // The host's pipe is a file here, so the reading task starts once the writer is done.
        List<Runnable> tasks = new ArrayList<>();
        // The executor override queues each AsyncTask's runnable in tasks instead of running it.
        // The queued runnables run at the forEach below.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        AssetFileDescriptor pipe = openAssetFile(Uri.parse(AUTHORITY + "restore"), "w");
        // Opening restore for writing posts the start event before any data is written.
        assertTrue(events.get(0).start);
        // The auto-closing stream closes the descriptor at the end of the try, which ends the JSON
        // that the queued task reads.
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(pipe.getParcelFileDescriptor())) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        tasks.forEach(Runnable::run);
        List<String> expected = new ArrayList<>(before);
        // Because the argument is a String, this is remove(Object), so the widget's line is
        // dropped by value rather than by index.
        expected.remove("null:4:-100/1/0,2"); // the widget's provider is not installed
        assertEquals(expected, layout());
        // only a local restore keeps the widgets that could not be placed
        assertFalse(context.getFileStreamPath("no_package_widget.json").exists());

        ContentValues none = new ContentValues();
        // The finished flag travels as a query parameter with empty values. The update counts 1
        // and posts a second event marked finished.
        assertEquals(1, resolver.update(Uri.parse(AUTHORITY + "restore?finished=true"), none, null, null));
        assertTrue(events.get(1).finished);
        // the running launcher reads the restored favorites
        assertTrue(modelTitles().contains("Mail"));
    }

    @Test
    public void localBackupAndRestoreUseTheBackupFiles() throws Exception {
        startLauncherWithItems();
        // localbackup gives no descriptor, but it writes the backup file at LOCAL_RESTORE_PATH; a
        // length above zero shows it has content.
        assertNull(openAssetFile(Uri.parse(AUTHORITY + "localbackup"), "r"));
        assertTrue(new File(FeatureFlags.LOCAL_RESTORE_PATH).length() > 0);

        resolver.delete(FAVORITES, null, null);
        // localrestore works in the background, so the test waits for its event rather than
        // relying on the return value.
        openAssetFile(Uri.parse(AUTHORITY + "localrestore"), "r");
        waitFor(() -> !events.isEmpty());
        assertTrue(events.get(0).finished);
        // Five of the six seeded rows come back, because the widget is left out. Unlike the pipe
        // restore, its row is kept in no_package_widget.json.
        assertEquals(5, layout().size());
        waitFor(() -> modelTitles().contains("Mail"));
        assertTrue(modelTitles().contains("Mail"));
        assertTrue(context.getFileStreamPath("no_package_widget.json").exists());
    }

    @Test
    public void unknownRoutesAndAnUnstartedLauncherGiveNoFile() throws Exception {
        // Only the provider exists here, with no launcher started, so even the backup route gives
        // null. After the launcher starts, a route the provider does not know still gives null.
        Robolectric.setupContentProvider(LauncherProvider.class, "com.meizu.flyme.launcher.settings");
        assertNull(openAssetFile(Uri.parse(AUTHORITY + "backup"), "r"));
        Robolectric.buildActivity(Launcher.class).setup();
        assertNull(openAssetFile(Uri.parse(AUTHORITY + "other"), "r"));
    }

    /**
     * Installs the package and each activity, labelled by the part after the last dot:
     * "com.example.mail.Inbox" gets "Inbox". It also adds a MAIN/LAUNCHER filter so that a
     * launcher-intent query finds the activity.
     */
    private void installApp(String packageName, String... activities) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        for (int i = 0; i < activities.length; i++) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = packageName;
            activity.name = activities[i];
            activity.nonLocalizedLabel = activities[i].substring(activities[i].lastIndexOf('.') + 1);
            activity.applicationInfo = info.applicationInfo;
            shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            for (String activity : activities) {
                shadowOf(context.getPackageManager()).addIntentFilterForActivity(new ComponentName(packageName, activity), filter);
            }
        } catch (Exception e) {
            // The filter call declares a checked exception, so it is rethrown as an assertion
            // failure.
            throw new AssertionError(e);
        }
    }

    /**
     * Wraps the body in an XML declaration and a <layout> root, after creating the parent
     * directories.
     */
    private static void writeLayout(String path, String body) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<layout>\n" + body + "</layout>\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aNewDatabaseImportsTheEmptyDatabaseLayoutFileAndFillsInMissingApps() throws Exception {
        installApp("com.example.mail", "com.example.mail.Inbox");
        installApp("com.example.notes", "com.example.notes.Notes");
        installApp("com.example.docs", "com.example.docs.Docs");
        installApp("com.example.phone", "com.example.phone.Dialer");
        installApp("com.example.extra", "com.example.extra.Extra");
        // The layout places Mail at 1/0,0, the folder at 1/1,0 and Phone in the hotseat. Extra is
        // left out so that the fill-in of missing apps can be seen.
        writeLayout(FeatureFlags.EMPTY_DB_LAYOUT_PATH,
                "<shortcut packageName=\"com.example.mail\" className=\"com.example.mail.Inbox\" screen=\"1\" cellX=\"0\" cellY=\"0\"/>\n"
                + "<folder title=\"Tools\" screen=\"1\" cellX=\"1\" cellY=\"0\">\n"
                + "<item packageName=\"com.example.notes\" className=\"com.example.notes.Notes\"/>\n"
                + "<item packageName=\"com.example.docs\" className=\"com.example.docs.Docs\"/>\n"
                + "</folder>\n"
                + "<hotseat packageName=\"com.example.phone\" className=\"com.example.phone.Dialer\" screen=\"0\" cellX=\"0\" cellY=\"0\"/>\n");
        try {
            Robolectric.buildActivity(Launcher.class).setup();
        } finally {
            // The file is deleted even if startup throws, so later tests never import it.
            new File(FeatureFlags.EMPTY_DB_LAYOUT_PATH).delete();
        }
        // Extra lands at -100/1/2,0, the cell after Mail at 0,0 and the folder at 1,0. The
        // folder's XML title "Tools" is replaced by the tools_folder string.
        assertEquals(List.of("Dialer:0:-101/0/0,0", "Docs:0:in " + context.getString(R.string.tools_folder),
                "Extra:0:-100/1/2,0", "Inbox:0:-100/1/0,0", "Notes:0:in " + context.getString(R.string.tools_folder),
                context.getString(R.string.tools_folder) + ":2:-100/1/1,0"), layout());
    }

    @Test
    public void internationalBuildsImportTheLayoutFileWhenItChanges() throws Exception {
        // tearDown resets the flag whatever the outcome here.
        FeatureFlags.IS_INTERNATIONAL = true;
        installApp("com.example.mail", "com.example.mail.Inbox");
        writeLayout(FeatureFlags.LAUNCHER_XML_PATH,
                "<shortcut packageName=\"com.example.mail\" className=\"com.example.mail.Inbox\" screen=\"1\" cellX=\"3\" cellY=\"2\"/>\n");
        try {
            Robolectric.buildActivity(Launcher.class).setup();
        } finally {
            new File(FeatureFlags.LAUNCHER_XML_PATH).delete();
        }
        // Only the layout's one shortcut is stored, at its given cell 3,2; no other installed app
        // is added.
        assertEquals(List.of("Inbox:0:-100/1/3,2"), layout());
    }
}
