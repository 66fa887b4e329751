/*
 * Checks under Robolectric that a HOME intent resolves to Launcher, and that building that
 * activity leaves it recorded as the application's active launcher with its workspace shown.
 */
package com.meizu.flyme.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {
    @Test
    public void homeResolvesToLauncherWhichResumesWithItsWorkspace() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(home, 0);
        assertEquals(Launcher.class.getName(), info.activityInfo.name);

        // setup drives the activity through create, start and resume, so the checks below see it
        // resumed.
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home).setup().get();
        assertSame(launcher, LauncherApplication.activeLauncher);
        assertTrue(launcher.getWorkspace().isShown());
    }
}
