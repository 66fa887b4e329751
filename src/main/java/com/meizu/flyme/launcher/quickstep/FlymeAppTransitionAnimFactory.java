/*
 * Computes the geometry for an app open or close transition between a launcher icon and a window.
 * The constructor stores the initial window bounds and takes the system corner radius and crop
 * lengths from them. updateTargetWindow can later replace the target bounds, crops and radius.
 * createAppTransitionParams then combines the icon bounds, which depend on the opening flag, with
 * the target window. It produces the translation, scales, crops and radii. The protected getters
 * and the empty setAnimation and update methods are hooks that subclasses can override.
 */
package com.meizu.flyme.launcher.quickstep;

import android.animation.Animator;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Utilities;
import com.android.quickstep.RemoteAnimationTargets;
import com.android.quickstep.util.TaskCornerRadius;
import com.android.systemui.shared.system.QuickStepContract;
import com.meizu.flyme.launcher.anim.FlymeInterpolators;

public class FlymeAppTransitionAnimFactory {
    /**
     * The initial bounds keep the constructor's values, while the target bounds start as a copy
     * and are overwritten by updateTargetWindow.
     */
    private final RectF mInitialWindowBounds = new RectF();
    private final RectF mTargetWindowBounds = new RectF();

    protected final RemoteAnimationTargets mTargets;
    protected final Resources mResources;
    protected final DeviceProfile mDeviceProfile;
    protected final boolean mSupportsRoundedCorners;

    private final int mDragLayerLeft, mDragLayerTop;

    protected final boolean mOpening;

    protected float mTargetWindowRadius;
    protected float mTargetWindowCrop;
    protected float mSquaredWindowCrop;

    public FlymeAppTransitionAnimFactory(RemoteAnimationTargets targets, Resources r,
                                         DeviceProfile dp, RectF initialWindowBounds,
                                         int dragLayerLeft, int dragLayerTop, boolean isOpening) {
        mTargets = targets;
        mResources = r;
        mDeviceProfile = dp;
        mDragLayerLeft = dragLayerLeft;
        mDragLayerTop = dragLayerTop;
        mOpening = isOpening;

        mInitialWindowBounds.set(initialWindowBounds);
        mTargetWindowBounds.set(initialWindowBounds);

        mSupportsRoundedCorners = QuickStepContract.supportsRoundedCornersOnWindows(r);
        mTargetWindowRadius = TaskCornerRadius.getWindowCornerRadius(r);
        final boolean isVerticalBar = dp.isVerticalBarLayout();
        // Crop is the height on a normal layout and the width on a vertical-bar layout, and the
        // squared crop is the other side; for example, 1080x2400 bounds without a vertical bar
        // give crop 2400 and squared crop 1080.
        mTargetWindowCrop = !isVerticalBar ? mTargetWindowBounds.height() : mTargetWindowBounds.width();
        mSquaredWindowCrop = !isVerticalBar ? mTargetWindowBounds.width() : mTargetWindowBounds.height();
    }

    /**
     * Does nothing here.
     */
    public void setAnimation(Animator animator) {}

    public void update(RectF currentRect, float progress, float windowAlpha, float radius) {}

    public void updateTargetWindow(Matrix crop, float radius, RectF clipRect) {
        // mapRect writes the mapped clipRect into the target bounds, but the crops below use the
        // unmapped clipRect.
        crop.mapRect(mTargetWindowBounds, clipRect);
        final boolean isVerticalBar = mDeviceProfile.isVerticalBarLayout();
        mTargetWindowCrop = isVerticalBar ? clipRect.width() : clipRect.height();
        mSquaredWindowCrop = isVerticalBar ? clipRect.height() : clipRect.width();
        // Without rounded-corner support, or in multi-window mode, the previous radius is kept.
        if (mSupportsRoundedCorners && !mDeviceProfile.isMultiWindowMode) {
            mTargetWindowRadius = radius;
        }
    }

    protected RectF getIconBounds() {
        final RectF iconBounds = new RectF();
        if (mOpening) {
            iconBounds.set(mTargetWindowBounds);
            // Opening uses the target window shrunk to 80% about its center, for example 1000x2000
            // becomes 800x1600 with the same center.
            Utilities.scaleRectFAboutCenter(iconBounds, 0.8f);
        } else {
            // Closing uses a box 8% of the available width and height, centered horizontally, with
            // top set equal to left. For example, width 1000 and height 2000 give left 460, right
            // 540, top 460 and bottom 620.
            float iconWidth = mDeviceProfile.availableWidthPx
                    * 0.08f;
            float iconHeight = mDeviceProfile.availableHeightPx
                    * 0.08f;
            iconBounds.left = (mDeviceProfile.availableWidthPx - iconWidth) / 2f;
            iconBounds.top = iconBounds.left;
            iconBounds.right = iconBounds.left + iconWidth;
            iconBounds.bottom = iconBounds.top + iconHeight;
        }
        return iconBounds;
    }

    protected float getIconRadius() {
        if (mOpening) {
            return mTargetWindowRadius;
        } else {
            // The closing radius scales with the icon width.
            return getIconBounds().width() * FlymeInterpolators.DEFAULT_RADIUS_SCALE;
        }
    }

    protected float getInitialIconScale() {
        return 1f;
    }

    public final FlymeAppTransitionParams createAppTransitionParams() {
        RectF launcherIconBounds = new RectF(getIconBounds());
        // For example, a window 1000 wide and an icon 800 wide give a scale of 1.25; a zero-width
        // icon gives infinity.
        float iconToWindowScale = mTargetWindowBounds.width() / launcherIconBounds.width();

        // Subtracting the drag-layer offsets lets the window center be compared with the icon
        // center.
        float targetCenterX = mTargetWindowBounds.centerX() - mDragLayerLeft;
        float targetCenterY = mTargetWindowBounds.centerY() - mDragLayerTop;

        // The translation moves the icon center onto the window center.
        float translateX = targetCenterX - launcherIconBounds.centerX();
        float translateY = targetCenterY - launcherIconBounds.centerY();

        // For a close, getIconRadius calls getIconBounds a second time.
        return new FlymeAppTransitionParams(mTargets, translateX, translateY,
                getInitialIconScale(), iconToWindowScale, mTargetWindowCrop, mSquaredWindowCrop,
                getIconRadius(), mTargetWindowRadius, launcherIconBounds, mInitialWindowBounds,
                mTargetWindowBounds);

    }
}
