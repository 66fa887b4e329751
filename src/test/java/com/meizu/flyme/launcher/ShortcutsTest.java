/*
 * Exercises the launcher's shortcut paths under Robolectric: pin requests confirmed or cancelled
 * in AddItemActivity, a repeated install broadcast, and uninstall broadcasts matched by name, by
 * intent or by component. Tests set up a Launcher first and check results both in the favorites
 * provider and in the model held by LauncherContext. After every broadcast the main looper is
 * idled so the receiver has run before anything is asserted.
 */
package com.meizu.flyme.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.flyme.launcher.shortcut.AddItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The activity named by every pin request and targeted by the view and send intents of the
     * uninstall tests.
     */
    private final ComponentName compose = new ComponentName("com.example.mail", "com.example.mail.Compose");

    /**
     * Reads titles from the provider for rows with container -100, ordered by _id, so duplicate
     * rows show up as repeated entries.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(LauncherSettings.Favorites.CONTENT_URI,
                new String[]{"title"}, "container=-100", null, "_id")) {
            while (c.moveToNext()) {
                titles.add(c.getString(0));
            }
        }
        return titles;
    }

    /**
     * Applies the same container filter to the model's items, showing whether a change reached
     * memory as well as the database.
     */
    private static List<String> modelTitles() {
        List<String> titles = new ArrayList<>();
        for (ItemInfo item : LauncherContext.getInstance().getModel().getItems()) {
            if (item.container == -100) titles.add(String.valueOf(item.title));
        }
        return titles;
    }

    /** An app's pin request, as LauncherApps hands it to the launcher. */
    private Intent pinRequest(String id, boolean systemApp, boolean[] accepted) throws Exception {
        // Installs the package so createPackageContext can find it; the system flag decides
        // whether AddItemActivity asks for confirmation at all.
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.mail";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.flags = systemApp ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(app);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context.createPackageContext(app.packageName, 0), id)
                .setShortLabel("Compose").setLongLabel("Compose mail").setActivity(compose)
                .setIcon(Icon.createWithBitmap(bitmap)).setIntent(new Intent(Intent.ACTION_SEND)).build();
        // Answers the launcher's calls on the request: hands back the shortcut built above and
        // records in accepted[0] that accept was called, which is how the tests tell confirm from
        // cancel.
        IPinItemRequest inner = new IPinItemRequest.Default() {
            @Override
            public ShortcutInfo getShortcutInfo() {
                return shortcut;
            }

            @Override
            public boolean accept(android.os.Bundle options) {
                accepted[0] = true;
                return true;
            }
        };
        return new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST,
                new LauncherApps.PinItemRequest(inner, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT));
    }

    /**
     * Addressed to this app's own package and carrying the intent and title to match; callers add
     * extras to pick the matching mode.
     */
    private Intent uninstall(Intent shortcut, String name) {
        return new Intent("com.meizu.flyme.launcher.action.UNINSTALL_SHORTCUT").setPackage(context.getPackageName())
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut).putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
    }

    private void send(Intent intent) {
        context.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void confirmingAPinRequestInstallsTheShortcut() throws Exception {
        Robolectric.buildActivity(Launcher.class).setup();
        boolean[] accepted = {false};
        AddItemActivity activity = Robolectric.buildActivity(AddItemActivity.class, pinRequest("compose", false, accepted)).setup().get();
        // The dialog shows the long label, not the short label Compose.
        assertEquals("Compose mail", ((TextView) activity.findViewById(R.id.add_item_app_name)).getText().toString());
        assertTrue(((ImageView) activity.findViewById(R.id.add_item_app_image)).getDrawable() != null);

        // Confirming must accept the request, finish the activity and write the shortcut to both
        // provider and model.
        activity.findViewById(R.id.add_item_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertTrue(accepted[0]);
        assertTrue(titles().contains("Compose mail"));
        assertTrue(modelTitles().contains("Compose mail"));

        // another shortcut of the same activity gets its own row; the same one again does not
        for (String id : new String[]{"draft", "compose"}) {
            activity = Robolectric.buildActivity(AddItemActivity.class, pinRequest(id, false, accepted)).setup().get();
            activity.findViewById(R.id.add_item_ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        // draft adds a second row for the same activity while compose is already present, so the
        // title appears twice, not three times.
        assertEquals(2, java.util.Collections.frequency(titles(), "Compose mail"));
    }

    @Test
    public void cancellingInstallsNothingAndSystemAppsSkipTheScreen() throws Exception {
        Robolectric.buildActivity(Launcher.class).setup();
        int before = titles().size();
        boolean[] accepted = {false};
        AddItemActivity activity = Robolectric.buildActivity(AddItemActivity.class, pinRequest("compose", false, accepted)).setup().get();
        activity.findViewById(R.id.add_item_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(accepted[0]);
        assertEquals(before, titles().size());

        // accepted is reused: the cancel left it false, so true below can only come from this
        // request, which finishes during setup with no click.
        activity = Robolectric.buildActivity(AddItemActivity.class, pinRequest("compose", true, accepted)).setup().get();
        assertTrue(activity.isFinishing());
        ShadowLooper.idleMainLooper();
        assertTrue(accepted[0]);
        assertTrue(titles().contains("Compose mail"));
    }

    @Test
    public void anInstallBroadcastAddsOneRowOnce() {
        Robolectric.buildActivity(Launcher.class).setup();
        int before = titles().size();
        Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setComponent(compose))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mail");
        InstallShortcutReceiver.sendInstallBroadcast(context, install);
        ShadowLooper.idleMainLooper();
        // The second identical broadcast must not add a row, so the count rises by exactly one.
        InstallShortcutReceiver.sendInstallBroadcast(context, install);
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, titles().size());
    }

    /**
     * Writes a row straight into the provider; tests that check the model reload it with
     * loadFavorites. cellX is id modulo 4, so ids 100 to 104 get cells 0, 1, 2, 3 and 0.
     */
    private void insertShortcut(long id, String title, Intent intent, int cloneId) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("itemType", 1);
        v.put("container", -100);
        v.put("screen", 3);
        v.put("cellX", (int) id % 4);
        v.put("cellY", 0);
        v.put("title", title);
        v.put("intent", intent.toUri(0));
        v.put("cloneId", cloneId);
        context.getContentResolver().insert(LauncherSettings.Favorites.CONTENT_URI, v);
    }

    @Test
    public void uninstallBroadcastsRemoveByNameIntentAndComponent() {
        Robolectric.buildActivity(Launcher.class).setup();
        Intent view = new Intent(Intent.ACTION_VIEW).setComponent(compose);
        Intent send = new Intent(Intent.ACTION_SEND).setComponent(compose);
        Intent other = new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName("com.example.notes", "com.example.notes.Main"));
        insertShortcut(100, "Read", view, 0);
        insertShortcut(101, "Write", send, 0);
        insertShortcut(102, "Notes", other, 0);
        insertShortcut(103, "Read", view, 2);
        LauncherContext.getInstance().getModel().loadFavorites(context);
        List<String> start = titles();

        // a request that matches no row changes nothing
        send(uninstall(new Intent(Intent.ACTION_VIEW).setComponent(new ComponentName("x.y", "x.y.Z")), "Read"));
        // That request named Read but an unknown component, so a matching title alone removes
        // nothing.
        assertEquals(start, titles());

        // by name
        send(uninstall(other, "Notes"));
        assertFalse(titles().contains("Notes"));
        assertFalse(modelTitles().contains("Notes"));
        assertEquals("Shortcut \"Notes\" was removed.", ShadowToast.getTextOfLatestToast());

        // by intent
        send(uninstall(send, "Write").putExtra("delete_by_intent", true));
        // With delete_by_intent the row whose stored intent equals send is the one removed.
        assertFalse(titles().contains("Write"));
        assertFalse(modelTitles().contains("Write"));

        // every shortcut of the component, but not the clone's
        insertShortcut(104, "Write", send, 0);
        LauncherContext.getInstance().getModel().loadFavorites(context);
        // The component flag removes every row aimed at compose whatever its action: Write row 104
        // and Read row 100 go, while Read row 103, with cloneId 2, stays, leaving one Read.
        send(uninstall(view, "Read").putExtra("delete_all_shortcut_same_componentname", true));
        assertFalse(titles().contains("Write"));
        assertFalse(modelTitles().contains("Write"));
        assertEquals(1, java.util.Collections.frequency(titles(), "Read"));
        assertEquals(1, java.util.Collections.frequency(modelTitles(), "Read"));
    }

    @Test
    public void anUninstallWaitsUntilTheLauncherIsReady() {
        Intent view = new Intent(Intent.ACTION_VIEW).setComponent(compose);
        insertShortcut(100, "Read", view, 0);
        // No Launcher exists yet, so the request is held and the row survives delivery.
        send(uninstall(view, "Read"));
        assertTrue(titles().contains("Read"));
        // Setting up the launcher carries out the held request with no further broadcast or
        // idling.
        Robolectric.buildActivity(Launcher.class).setup();
        assertFalse(titles().contains("Read"));
    }
}
