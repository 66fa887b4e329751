/*
 * Fades the app surfaces of a remote animation to transparent in step with a ValueAnimator. The
 * constructor wraps the app and wallpaper targets in a RemoteAnimationTargets built for closing
 * mode. Each animator update builds one SurfaceControl transaction, changes alpha on every
 * filtered app leash, then applies it.
 */
package com.android.quickstep.util;

import android.animation.ValueAnimator;
import android.view.RemoteAnimationTarget;
import android.view.SurfaceControl;

import com.android.quickstep.RemoteAnimationTargets;

/**
 * Fades out the remote animation app targets as the animation progresses.
 */
public class RemoteFadeOutAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    private final RemoteAnimationTargets mTarget;
    private boolean mFirstFrame = true;

    public RemoteFadeOutAnimationListener(RemoteAnimationTarget[] apps,
            RemoteAnimationTarget[] wallpapers) {
        mTarget = new RemoteAnimationTargets(apps, wallpapers, new RemoteAnimationTarget[0],
                RemoteAnimationTarget.MODE_CLOSING);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction();
        // Runs once, on the first update: every unfiltered app leash is shown, and opening ones
        // are set fully opaque.
        if (mFirstFrame) {
            for (RemoteAnimationTarget target : mTarget.unfilteredApps) {
                transaction.show(target.leash);
                if (target.mode == RemoteAnimationTarget.MODE_OPENING) {
                    transaction.setAlpha(target.leash, 1);
                }
            }
            mFirstFrame = false;
        }
        // Alpha falls as the animated fraction rises, e.g. fraction 0.25 gives alpha 0.75 and the
        // end gives 0.
        final float alpha = 1.0f - valueAnimator.getAnimatedFraction();
        for (RemoteAnimationTarget target : mTarget.apps) {
            transaction.setAlpha(target.leash, alpha);
        }
        transaction.apply();
    }
}
