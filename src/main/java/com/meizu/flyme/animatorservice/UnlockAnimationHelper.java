/*
 * Process-wide wrapper around an UnlockAnimator that tracks which phase the unlock animation is
 * in. The animator reports progress through the listener installed in the constructor, which moves
 * animationState between idle, prepared and shown. Callers drive the animator through prepare,
 * show and reset. fixUnlockAnimation uses the tracked state to finish an animation left in the
 * prepared phase.
 */
package com.meizu.flyme.animatorservice;

import android.util.Log;

import com.meizu.flyme.launcher.Launcher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UnlockAnimationHelper {

    @Retention(RetentionPolicy.SOURCE)
    private @interface AnimationState {
    }

    private AnimatorController animator = new UnlockAnimator();
    // 0 = idle, 1 = prepared, 2 = shown
    private @AnimationState
    int animationState = 0;

    private UnlockAnimationHelper() {
        animator.setUnlockStateListener(new UnlockStateListener() {
            @Override
            public void onAnimationPrepared() {
                animationState = 1;
            }

            @Override
            public void onAnimationShown() {
                animationState = 2;
            }

            @Override
            public void onAnimationReset() {
                animationState = 0;
            }
        });
    }

    public static UnlockAnimationHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class defers creating the singleton until getInstance first runs, and JVM class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        static UnlockAnimationHelper instance = new UnlockAnimationHelper();
    }

    public void prepareUnlockAnimation(Launcher launcher) {
        animator.prepareUnlockAnimation(launcher);
    }

    public void showLauncher(Launcher launcher) {
        animator.showLauncher(launcher);
    }

    public void resetUnlockAnimation() {
        animator.resetUnlockAnimation();
    }

    public boolean isStateIdle() {
        return animationState == 0;
    }

    public void fixUnlockAnimation(Launcher launcher) {
        if (animationState == 1) {
            Log.i("UnlockAnimationHelper", "fix unlock animation");
            showLauncher(launcher);
        }
    }

}
