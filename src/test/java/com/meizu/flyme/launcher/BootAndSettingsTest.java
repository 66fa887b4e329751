/*
 * Robolectric tests for the app's broadcast receivers and its Settings screen. Each broadcast is
 * sent to the app's own package and the main looper is idled, so the receivers have run before
 * anything is asserted. Home-package reports are read back from the log under the
 * HomePackageReporter tag. The Settings test walks the activity through stop and resume to show
 * when the boss-icon system setting is read and when it is written.
 */
package com.meizu.flyme.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.provider.Settings.System;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootAndSettingsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private void send(String action) {
        // setPackage keeps delivery inside this app, and idling the main looper runs the matching
        // receiver before send() returns.
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
        ShadowLooper.idleMainLooper();
    }

    private List<String> reported() {
        List<String> reports = new ArrayList<>();
        // Messages come back in logging order, so index 1 is the second report of a test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HomePackageReporter")) {
            reports.add(item.msg);
        }
        return reports;
    }

    @Test
    public void searchClingBroadcastSetsThePref() {
        send("com.meizu.launcher.search.cling");
        assertTrue(FeatureFlags.readBooleanPref(context, "show_search_cling"));
        // A launcher built after the broadcast reads the stored pref into showSearchCling.
        assertTrue(Robolectric.buildActivity(Launcher.class).setup().get().showSearchCling);
    }

    @Test
    public void launcherActionStartsTheLauncherWithLaunchPending() {
        // The receiver starts Launcher and sets the static launchPending; building the activity
        // from that same intent clears the flag.
        send(Launcher.ACTION_LAUNCHER);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), started.getComponent().getClassName());
        assertTrue(LauncherContext.launchPending);
        Robolectric.buildActivity(Launcher.class, started).setup();
        assertFalse(LauncherContext.launchPending);
    }

    @Test
    public void bootAndDateChangeReportTheHomePackageAndRefreshTheDate() {
        send(Intent.ACTION_BOOT_COMPLETED);
        // Boot completed reports this app's own package and stores a data_date entry in the
        // launcher's shared preferences.
        assertEquals(List.of("home package: com.meizu.flyme.launcher"), reported());
        assertTrue(context.getSharedPreferences(LauncherContext.getSharedPreferencesKey(), 0)
                .contains("data_date"));

        // the system chooser: no default home
        shadowOf(context.getPackageManager()).removeActivity(new ComponentName(context, Launcher.class));
        // With the launcher removed and the system ResolverActivity given a HOME/DEFAULT filter,
        // home resolves to the chooser. The date-change broadcast then reports "unSelect" as its
        // second log entry.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            shadowOf(context.getPackageManager()).addIntentFilterForActivity(
                    new ComponentName("android", "com.android.internal.app.ResolverActivity"), home);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        send("notify.launcher.date.change");
        assertEquals("home package: unSelect", reported().get(1));

        shadowOf(context.getPackageManager()).removeActivity(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        // With the chooser removed too, nothing handles home, and the lookup gives null.
        assertNull(BootCompletedReceiver.getHomePackageName(context));
    }

    @Test
    public void settingsShowsAndWritesTheBossIconSetting() throws Exception {
        System.putInt(context.getContentResolver(), "flyme_boss_icon", 1);
        // The check box is checked when flyme_boss_icon is 1.
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class).setup();
        CheckBoxPreference box = (CheckBoxPreference) controller.get().findPreference("change_icon");
        assertTrue(box.isChecked());

        controller.pause().stop();
        System.putInt(context.getContentResolver(), "flyme_boss_icon", 7);
        // A value written while the activity is stopped shows in the box once the activity
        // resumes.
        controller.restart().start().resume();
        // 7 is not 1: unchecked, and left alone when nothing changes
        assertFalse(box.isChecked());
        controller.pause().stop();
        // Stopping with the box unchanged leaves the stored 7 in place instead of writing 0.
        assertEquals(7, System.getInt(context.getContentResolver(), "flyme_boss_icon"));

        controller.restart().start().resume();
        box.setChecked(true);
        controller.pause().stop();
        // Checking the box has written 1 by the time the activity is stopped.
        assertEquals(1, System.getInt(context.getContentResolver(), "flyme_boss_icon"));
    }
}
