/*
 * Robolectric tests for two bound services. Each service is built and bound in process through
 * onBind and asInterface, so every AIDL call runs on the test thread. The external service
 * supplies a screenshot, the theme name and text colours, reports launcher resume and touch to a
 * registered callback, and switches workspace visibility and colour progress. The animator
 * service's hide and show calls drive the UnlockAnimationHelper singleton and the workspace alpha;
 * the looper is idled after each call so that posted work runs.
 */
package com.meizu.flyme.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.meizu.flyme.animatorservice.IAnimatorCallback;
import com.meizu.flyme.animatorservice.MzAnimatorService;
import com.meizu.flyme.animatorservice.UnlockAnimationHelper;
import com.meizu.flyme.launcher.color.manager.ColorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BoundServicesTest {
    /**
     * Each call builds a fresh service instance from an empty intent.
     */
    private static IExternalService external() {
        IBinder binder = Robolectric.buildService(ExternalService.class, new Intent()).create().get()
                .onBind(new Intent());
        return IExternalService.ExternalStub.asInterface(binder);
    }

    private static IAnimatorCallback animator() {
        IBinder binder = Robolectric.buildService(MzAnimatorService.class).create().get().onBind(new Intent());
        return IAnimatorCallback.Stub.asInterface(binder);
    }

    private static void touch(Launcher launcher) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10,10), with the down time equal to the event time.
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void externalServiceAnswersAndReachesTheLauncher() throws Exception {
        IExternalService service = external();
        // Before any launcher exists, the screenshot is null.
        assertNull(service.takeScreenshot());
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "theme_name", "ocean");
        assertEquals("ocean", service.getThemeName());
        // With the static isLight set, the text colour is DARK_TEXT and the bundle reports
        // isLight.
        LauncherApplication.isLight = true;
        Bundle colors = service.getTextColorConfig();
        assertEquals(ColorManager.DARK_TEXT, colors.getInt("textViewColor"));
        assertTrue(colors.getBoolean("isLight"));

        List<String> calls = new ArrayList<>();
        service.setExternalCallback(new ExternalCallback.Stub() {
            @Override
            public void onLauncherResume() {
                calls.add("resume");
            }

            @Override
            public void onLauncherTouched() {
                calls.add("touched");
            }
        });
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        Launcher launcher = controller.get();
        // A callback registered before the launcher starts gets the resume from setup().
        assertEquals(List.of("resume"), calls);

        touch(launcher);
        // After the first touch, the screenshot bundle holds a bitmap of positive width.
        Bitmap shot = service.takeScreenshot().getParcelable("screenshot");
        assertTrue(shot.getWidth() > 0);
        touch(launcher);
        touch(launcher);
        // The loop waits up to a second for a second call. The extra 100 ms lets any later calls
        // arrive before the check, which expects three touches to give a single "touched".
        for (int i = 0; i < 50 && calls.size() < 2; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(100);
        assertEquals(List.of("resume", "touched"), calls);

        service.setExternalEnabled(true);
        // Enabling external mode hides the workspace, and handleExternalRequest makes it visible
        // again.
        assertEquals(View.INVISIBLE, launcher.getWorkspace().getVisibility());
        service.handleExternalRequest();
        assertEquals(View.VISIBLE, launcher.getWorkspace().getVisibility());
        service.setColorTransitionProgress(0.5f);
        // The progress is stored on the launcher as given, here 0.5.
        assertEquals(0.5f, launcher.colorTransitionProgress, 0f);
    }

    @Test
    public void hideThenShowPlaysTheUnlockAnimationOnTheWorkspace() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // One second of looper time passes after setup before the unlock calls start.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        UnlockAnimationHelper helper = UnlockAnimationHelper.getInstance();
        IAnimatorCallback callback = animator();
        callback.hideLauncher();
        ShadowLooper.idleMainLooper();
        assertFalse(helper.isStateIdle());
        // Hiding leaves the helper out of idle and sets the workspace alpha to 0.
        assertEquals(0f, launcher.getWorkspace().getAlpha(), 0f);

        callback.showLauncher();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1f, launcher.getWorkspace().getAlpha(), 0f);
        // Showing brings the alpha back to 1 within a second of looper time, and the helper is
        // still not idle afterwards.
        assertFalse(helper.isStateIdle());

        // a failing check resets instead
        launcher.isTransitioning = true;
        // While the launcher is transitioning, hide returns the helper to idle and the alpha stays
        // 1. The flag is cleared afterwards for the next steps.
        callback.hideLauncher();
        ShadowLooper.idleMainLooper();
        assertTrue(helper.isStateIdle());
        assertEquals(1f, launcher.getWorkspace().getAlpha(), 0f);
        launcher.isTransitioning = false;

        LauncherApplication.animationScale = 0f;
        // With an animation scale of 0, hide resets the helper at once, before any looper idling.
        // The scale is set back to 1 so later hides animate.
        callback.hideLauncher();
        assertTrue(helper.isStateIdle());
        LauncherApplication.animationScale = 1f;

        // prepared, then a fingerprint unlock completes it on the launcher's thread
        callback.hideLauncher();
        ShadowLooper.idleMainLooper();
        // The fingerprint unlock brings the hidden workspace back to alpha 1 within a second of
        // looper time.
        callback.onFingerprintUnlock();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1f, launcher.getWorkspace().getAlpha(), 0f);
    }

    @Test
    public void hideResetsWhenTheLauncherIsGoneOrNotResumed() throws Exception {
        // With no launcher, hide resets the helper; a paused launcher gives the same reset and
        // keeps its alpha at 1.
        animator().hideLauncher();
        assertTrue(UnlockAnimationHelper.getInstance().isStateIdle());
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
        controller.pause();
        animator().hideLauncher();
        ShadowLooper.idleMainLooper();
        assertTrue(UnlockAnimationHelper.getInstance().isStateIdle());
        assertEquals(1f, controller.get().getWorkspace().getAlpha(), 0f);
    }
}
