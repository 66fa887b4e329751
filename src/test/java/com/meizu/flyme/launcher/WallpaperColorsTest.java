/*
 * Checks WallpaperObserver, which returns an average colour value for a region of the wallpaper
 * given as fractions. A static wallpaper is expected to be sampled after the change broadcast,
 * asynchronously, so the test polls the static colorsReady flag; a live wallpaper is expected to
 * wait until the launcher is resumed. Because the flag is static, each test clears it before
 * acting.
 */
package com.meizu.flyme.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.meizu.flyme.wallpapercolor.WallpaperObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WallpaperColorsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Black above, white below: rows 0 to 4 of the 11 sampled rows black, 5 to 10 white. */
    private static Bitmap twoColours() {
        Bitmap bitmap = Bitmap.createBitmap(110, 110, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // clipRect limits the black fill to the top 50 of 110 rows, so the white drawn first stays
        // below.
        canvas.clipRect(0, 0, 110, 50);
        canvas.drawColor(Color.BLACK);
        return bitmap;
    }

    private static void waitUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for at most 200 tries, about two seconds, and returns quietly on
        // timeout; callers assert the condition afterwards.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }

    /** The host's part: a live wallpaper is set (Robolectric only reports one it can parse). */
    private static void setLiveWallpaper() throws Exception {
        // allocateInstance makes a WallpaperInfo without running its constructor; the object is
        // written into the shadow's static field so the manager reports a live wallpaper.
        Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object info = ((sun.misc.Unsafe) field.get(null)).allocateInstance(WallpaperInfo.class);
        ReflectionHelpers.setStaticField(ShadowWallpaperManager.class, "wallpaperInfo", info);
    }

    @Test
    public void aStaticWallpaperIsSampledAtOnceIntoRegions() throws Exception {
        WallpaperObserver observer = Robolectric.buildActivity(Launcher.class).setup().get().wallpaperObserver;
        WallpaperObserver.colorsReady = false;
        // no wallpaper yet: no grid
        assertEquals(0, observer.getAverageColor(0f, 0f, 1f, 1f));

        WallpaperManager.getInstance(context).setBitmap(twoColours());
        context.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        ShadowLooper.idleMainLooper();
        waitUntil(() -> WallpaperObserver.colorsReady);
        assertTrue(WallpaperObserver.colorsReady);
        // The region ending at 0.4 lies in the black half and the one starting at 0.6 in the white
        // half, so they read 0 and 255 within a tolerance of 3.
        assertEquals(0, observer.getAverageColor(0f, 0f, 0.4f, 1f), 3);
        assertEquals(255, observer.getAverageColor(0.6f, 0f, 1f, 1f), 3);
        // empty and inverted regions
        assertEquals(-1, observer.getAverageColor(0.5f, 0f, 0.5f, 1f));
        assertEquals(-1, observer.getAverageColor(0f, 1f, 1f, 0f));
    }

    @Test
    public void aLiveWallpaperIsSampledOnlyOnceTheLauncherIsResumed() throws Exception {
        WallpaperManager.getInstance(context).setBitmap(twoColours());
        setLiveWallpaper();
        WallpaperObserver.colorsReady = false;
        // Only create runs here; after 300 ms of real sleep no sampling has started and the work
        // waits for resume.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).create();
        Launcher launcher = controller.get();
        Thread.sleep(300);
        assertFalse(WallpaperObserver.colorsReady);
        assertTrue(launcher.hasPendingResumeWork());

        controller.start().resume();
        // Advances the looper clock by 300 ms so delayed tasks posted on resume run, then waits
        // for the sampling.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        waitUntil(() -> WallpaperObserver.colorsReady);
        assertTrue(WallpaperObserver.colorsReady);
        assertFalse(launcher.hasPendingResumeWork());
        assertEquals(255, launcher.wallpaperObserver.getAverageColor(0.6f, 0f, 1f, 1f), 3);
    }
}
