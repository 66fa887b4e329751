/*
 * Drives the workspace through an unlock. prepareUnlockAnimation hides it at alpha 0 and 85%
 * scale, showLauncher animates it back to full over 300 ms with deceleration, and
 * resetUnlockAnimation restores it at once. Each step reports to the UnlockStateListener, which
 * must be set before any of them. The workspace last prepared or shown is kept so a reset can
 * restore it.
 */
package com.meizu.flyme.animatorservice;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.meizu.flyme.launcher.Launcher;

/**
 * The workspace fades in and grows from 85% to its size as the lock screen goes.
 */
public class UnlockAnimator implements AnimatorController {
    private static final float START_SCALE = 0.85f;
    private static final long DURATION = 300;

    private UnlockStateListener listener;
    private View workspace;

    @Override
    public void setUnlockStateListener(UnlockStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void prepareUnlockAnimation(Launcher launcher) {
        workspace = launcher.getWorkspace();
        // Stops an animation still running on the workspace, so it cannot keep changing the values
        // set below.
        workspace.animate().cancel();
        workspace.setAlpha(0f);
        workspace.setScaleX(START_SCALE);
        workspace.setScaleY(START_SCALE);
        listener.onAnimationPrepared();
    }

    @Override
    public void showLauncher(Launcher launcher) {
        final View view = launcher.getWorkspace();
        workspace = view;
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION)
                .setInterpolator(new DecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // view.animate() returns the same animator for a view each time, so the
                        // listener is cleared here; otherwise it would also fire at the end of
                        // later animations.
                        view.animate().setListener(null);
                        listener.onAnimationShown();
                    }
                }).start();
    }

    /** May be called off the launcher's thread: the view is restored on it. */
    @Override
    public void resetUnlockAnimation() {
        final View view = workspace;
        if (view != null) {
            view.post(() -> {
                view.animate().cancel();
                view.setAlpha(1f);
                view.setScaleX(1f);
                view.setScaleY(1f);
            });
        }
        // The listener hears of the reset at once, before the posted restore has run.
        listener.onAnimationReset();
    }
}
