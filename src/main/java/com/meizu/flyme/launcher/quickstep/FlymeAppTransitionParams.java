/*
 * Holds the fixed values of one app transition: the remote animation targets, x and y offsets,
 * icon and window scales, crop and corner radius values, and three bounds rectangles. Every field
 * is final and is set once in the constructor.
 */
package com.meizu.flyme.launcher.quickstep;

import android.graphics.RectF;

import com.android.quickstep.RemoteAnimationTargets;

public class FlymeAppTransitionParams {
    public final RemoteAnimationTargets targets;
    public final float dX;
    public final float dY;
    public final float initialIconScale;
    public final float icon2WindowScale;
    public final float targetWindowCrop;
    public final float squaredTargetWindowCrop;
    public final float initialIconRadius;
    public final float targetWindowRadius;
    public final RectF launcherIconBounds = new RectF();
    public final RectF initialWindowBounds = new RectF();
    public final RectF targetWindowBounds = new RectF();

    public FlymeAppTransitionParams(RemoteAnimationTargets targets, float dX, float dY, float initialIconScale, float icon2WindowScale, float targetWindowCrop, float squaredTargetWindowCrop, float initialIconRadius, float targetWindowRadius, RectF appIconFromLauncherIcon, RectF from, RectF to) {
        this.targets = targets;
        this.dX = dX;
        this.dY = dY;
        this.initialIconScale = initialIconScale;
        this.icon2WindowScale = icon2WindowScale;
        this.targetWindowCrop = targetWindowCrop;
        this.squaredTargetWindowCrop = squaredTargetWindowCrop;
        this.initialIconRadius = initialIconRadius;
        this.targetWindowRadius = targetWindowRadius;
        // The passed rectangles are copied into rects owned here, so later changes the caller
        // makes do not alter these bounds.
        launcherIconBounds.set(appIconFromLauncherIcon);
        initialWindowBounds.set(from);
        targetWindowBounds.set(to);
    }
}
