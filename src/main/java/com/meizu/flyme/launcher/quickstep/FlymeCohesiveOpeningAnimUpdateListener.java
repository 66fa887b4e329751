/*
 * Drives the app-opening window animation that grows a launcher icon into its app window.
 * installCohesiveProp registers six interpolated values: offset, icon scale, alpha, cropped size
 * and corner radius. Each onUpdate frame turns them into a surface matrix, crop, alpha and radius
 * for the opening targets, plus a matching rect for the launcher-side animation factory. That rect
 * is also recorded with the interrupt helper every frame, so a later install can restart from
 * where an interrupted opening stopped, via getFloatProp. updateCohesivePropEndPoints retargets
 * the running values while keeping their starts, and because mParams is shared,
 * installCohesiveProp must run before the first onUpdate.
 */
package com.meizu.flyme.launcher.quickstep;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.RemoteAnimationTarget;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.Interpolators;
import com.android.quickstep.MultiStateCallback;
import com.android.quickstep.util.SurfaceTransaction;
import com.android.quickstep.util.SurfaceTransactionApplier;
import com.meizu.flyme.launcher.LauncherDebugConfig;
import com.meizu.flyme.launcher.anim.FlymeInterpolators;
import com.meizu.flyme.launcher.quickstep.util.FlymeMultiValueUpdateListener;

public class FlymeCohesiveOpeningAnimUpdateListener extends FlymeMultiValueUpdateListener {
    private static final String TAG = "MzAppTsUpdateListener";

    /**
     * Keys under which installCohesiveProp and updateCohesivePropEndPoints register each animated
     * value in the base listener, and under which onUpdate reads it back.
     */
    private static final int FLOAT_PROP_DX = 1;
    private static final int FLOAT_PROP_DY = 2;
    private static final int FLOAT_PROP_ICON_SCALE_TO_FIT_SCREEN = 3;
    private static final int FLOAT_PROP_WINDOW_ALPHA = 4;
    private static final int FLOAT_PROP_WINDOW_CROPPED_SIZE = 5;
    private static final int FLOAT_PROP_WINDOW_RADIUS = 6;
    private static final int FLOAT_PROP_NAV_FADE_OUT = 7;
    private static final int FLOAT_PROP_NAV_FADE_IN = 8;
    private final DeviceProfile mDeviceProfile;
    /**
     * Reused for every target on every frame; setScale at the start of each pass discards the
     * previous contents.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Drag layer offset, added only when computing the surface translation; the rect handed to the
     * factory and the interrupt helper leaves it out.
     */
    private final int mDragLayerLeft;
    private final int mDragLayerTop;
    /**
     * When not identity, maps launcher coordinates into the window's coordinate space, and
     * onUpdate rebuilds the surface matrix and crop through it.
     */
    private final Matrix mHomeToWindowPositionMap;
    /**
     * Set by installCohesiveProp or updateCohesivePropEndPoints; onUpdate dereferences it, so it
     * must be set before the first frame.
     */
    private FlymeAppTransitionParams mParams;
    private final FlymeAppTransitionAnimFactory mAppTransitionAnimFactory;
    private final SurfaceTransactionApplier mSurfaceApplier;
    private final FlymeAppTransitionInterruptHelper mInterruptHelper;
    /**
     * Read here only for the warning logged when an interrupt has no recorded window params.
     */
    private final MultiStateCallback mInterruptStates;

    public FlymeCohesiveOpeningAnimUpdateListener(int dragLayerLeft, int dragLayerTop, DeviceProfile dp,
                                          Matrix homeToWindowPositionMap, FlymeAppTransitionAnimFactory appTransitionAnimFactory,
                                          SurfaceTransactionApplier surfaceApplier,
                                          FlymeAppTransitionInterruptHelper interruptHelper) {
        mDragLayerLeft = dragLayerLeft;
        mDragLayerTop = dragLayerTop;
        mDeviceProfile = dp;
        mHomeToWindowPositionMap = homeToWindowPositionMap;
        mAppTransitionAnimFactory = appTransitionAnimFactory;
        mSurfaceApplier = surfaceApplier;
        mInterruptHelper = interruptHelper;
        mInterruptStates = interruptHelper.getStateCallback();
    }

    @Override
    public void onUpdate(float percent, boolean initOnly) {
        final float dX = getFloatPropValue(FLOAT_PROP_DX);
        final float dY = getFloatPropValue(FLOAT_PROP_DY);
        final float scaleToFitScreen = getFloatPropValue(FLOAT_PROP_ICON_SCALE_TO_FIT_SCREEN);
        final float windowAlpha = getFloatPropValue(FLOAT_PROP_WINDOW_ALPHA);
        final float windowSize = getFloatPropValue(FLOAT_PROP_WINDOW_CROPPED_SIZE);
        final float cornerRadius = getFloatPropValue(FLOAT_PROP_WINDOW_RADIUS);
        RectF launcherIconBounds = mParams.launcherIconBounds;
        RectF initialWindowBounds = mParams.initialWindowBounds;
        RectF targetWindowBounds = mParams.targetWindowBounds;

        float scale;
        float scaleDown;
        float windowWidth;
        float windowHeight;
        // The icon's size once grown by the animated scale; the window is fitted to this width.
        final float originalWidth = launcherIconBounds.width() * scaleToFitScreen;
        final float originalHeight = launcherIconBounds.height() * scaleToFitScreen;
        // Only one window dimension animates: in vertical-bar layout the width follows the cropped
        // size and the height stays at the initial height, otherwise the width stays fixed and the
        // height follows the cropped size.
        if (mDeviceProfile.isVerticalBarLayout()) {
            windowWidth = windowSize;
            windowHeight = initialWindowBounds.height();
        } else {
            windowWidth = initialWindowBounds.width();
            windowHeight = windowSize;
        }

        // Uniform scale that makes the window exactly as wide as the grown icon, so fullWidth
        // equals originalWidth and positionWindowX comes out zero.
        scale = (float) originalWidth / windowWidth;
        scaleDown = (float) originalHeight / windowHeight;

        float fullHeight = windowHeight * scale;
        float fullWidth = windowWidth * scale;

        float shrinkFullWidth = fullWidth - originalWidth;
        float shrinkFullHeight = fullHeight - originalHeight;

        // Half the overflow on each side, used to center the scaled window over the icon. Example:
        // icon 100x100, scaleToFitScreen 2, window 1080 wide with cropped height 1200 gives scale
        // about 0.185 and fullHeight about 222.2, so positionWindowY is about 11.1 and the window
        // starts 11.1 px above the grown icon.
        float positionWindowX = shrinkFullWidth / 2;
        float positionWindowY = shrinkFullHeight / 2;

        // Icon rect in drag-layer coordinates, moved by the animated offset and grown about its
        // center; its top-left minus the centering offsets becomes the window's translation.
        RectF floatingIconViewStartBounds = new RectF(launcherIconBounds);
        floatingIconViewStartBounds.offset(mDragLayerLeft, mDragLayerTop);

        floatingIconViewStartBounds.offset(dX, dY);
        Utilities.scaleRectFAboutCenter(floatingIconViewStartBounds, scaleToFitScreen);

        final float transX0 = floatingIconViewStartBounds.left - positionWindowX;
        final float transY0 = floatingIconViewStartBounds.top - positionWindowY;

        //for launcher animation
        RectF floatingIcon2RectF = new RectF();
        // Same rect without the drag layer offset, widened by the centering offsets to cover the
        // whole scaled window; this is what the factory animates and what the interrupt helper
        // records.
        floatingIcon2RectF.set(launcherIconBounds);
        floatingIcon2RectF.offset(dX, dY);
        Utilities.scaleRectFAboutCenter(floatingIcon2RectF, scaleToFitScreen);
        floatingIcon2RectF.left = floatingIcon2RectF.left - positionWindowX;
        floatingIcon2RectF.top = floatingIcon2RectF.top - positionWindowY;
        floatingIcon2RectF.right = floatingIcon2RectF.right + positionWindowX;
        floatingIcon2RectF.bottom = floatingIcon2RectF.bottom + positionWindowY;

        // Initialization only positions the launcher-side animation; no surface transaction is
        // built or applied.
        if (initOnly) {
            //init
            mAppTransitionAnimFactory.update(floatingIcon2RectF, percent, windowAlpha, cornerRadius * scale);
            return;
        }

        RemoteAnimationTarget[] targets = this.mParams.targets.unfilteredApps;
        int targetMode = this.mParams.targets.targetMode;
        SurfaceTransaction transaction = new SurfaceTransaction();

        // Every target is visited; only those whose mode equals targetMode are moved, scaled and
        // cropped, while the rest only follow windowAlpha.
        for (int i = targets.length - 1; i >= 0; i--) {
            RemoteAnimationTarget target = targets[i];
            if (target.mode == targetMode) {
                mMatrix.setScale(scale, scale);
                mMatrix.postTranslate(transX0, transY0);
                // Crop in the window's own coordinates, anchored at the top-left: the full initial
                // extent in the fixed dimension and the animated size in the other.
                RectF mCrop = new RectF(0, 0, windowWidth, windowHeight);
                Rect mRectCrop = new Rect();

                // Records this frame's rect, alpha and radius so that an interrupted opening can
                // resume from them through getFloatProp.
                mInterruptHelper.updateWindowParams(-1, target.taskId, target.mode, Utilities.getWindowPackage(target), windowAlpha, cornerRadius, floatingIcon2RectF);
                // The factory receives the radius multiplied by scale, matching the scaled units
                // of floatingIcon2RectF, whereas the surface below gets the unscaled radius
                // together with the scaling matrix.
                mAppTransitionAnimFactory.update(floatingIcon2RectF, percent, windowAlpha, cornerRadius * scale);

                // With an extra mapping, the window's scaled initial bounds are pushed through it
                // and the matrix is rebuilt to fill that rect from the target's screen-space
                // bounds; the crop is mapped the same way and rounded.
                if (!mHomeToWindowPositionMap.isIdentity()) {
                    RectF tmp = new RectF();
                    mMatrix.mapRect(tmp, initialWindowBounds);
                    mHomeToWindowPositionMap.mapRect(tmp, tmp);
                    mMatrix.setRectToRect(new RectF(target.screenSpaceBounds), tmp, Matrix.ScaleToFit.FILL);

                    mHomeToWindowPositionMap.mapRect(tmp, mCrop);
                    tmp.round(mRectCrop);

                    if (LauncherDebugConfig.DEBUG_GESTURE_ANIM) {
                        Log.i(TAG, "mCrop = " + mCrop
                                + " targetCrop = " + mRectCrop
                                + " mMatrix = " + mMatrix.toShortString());
                    }
                } else {
                    // Without a mapping the crop is only rounded to whole pixels.
                    mCrop.round(mRectCrop);
                }

                transaction.forSurface(target.leash)
                        .setMatrix(mMatrix)
                        .setAlpha(windowAlpha)
                        .setWindowCrop(mRectCrop)
                        .setCornerRadius(cornerRadius);
            } else {
                transaction.forSurface(target.leash).setAlpha(windowAlpha);
            }
        }
        // All surface changes of this frame go out in one scheduled transaction.
        mSurfaceApplier.scheduleApply(transaction);
    }

    /**
     * canUseWorkspaceView picks the squared crop as the starting cropped size, otherwise the
     * window starts at its target crop; alpha and offset start at zero unless an interrupt
     * overrides them.
     */
    public void installCohesiveProp(FlymeAppTransitionParams params, boolean canUseWorkspaceView, long duration) {
        mParams = params;
        float from_dX = 0f;
        float from_dY = 0f;
        float from_icon_scale = params.initialIconScale;
        float from_window_alpha = 0f;
        float from_window_crop = canUseWorkspaceView ? params.squaredTargetWindowCrop : params.targetWindowCrop;
        float from_window_radius = params.initialIconRadius;

        // After an interrupted opening, all six start values come from the last recorded window
        // state, so the new animation continues from where the old one stopped; with no record it
        // logs a warning and keeps the defaults.
        boolean fromInterrupt = mInterruptHelper.hasOpeningAnimInterrupted();
        if (fromInterrupt) {
            FlymeAppTransitionInterruptHelper.WindowParams windowParams = mInterruptHelper.getLatestWindowParams();
            if (windowParams != null) {
                AppTransitionFloatProp fTransitionProp = getFloatProp(windowParams, params.launcherIconBounds, params.initialWindowBounds);
                from_dX = fTransitionProp.dX;
                from_dY = fTransitionProp.dY;
                from_icon_scale = fTransitionProp.iconScale;
                from_window_alpha = fTransitionProp.windowAlpha;
                from_window_crop = fTransitionProp.windowCroppedSize;
                from_window_radius = fTransitionProp.windowCornerRadius;
            } else {
                Log.w(TAG, "[interrupt] installOpeningProp: anim interrupt, but float prop is null! state = " + mInterruptStates.getState());
            }
        }

        // Offset, scale and cropped size share the given duration and interpolator, while alpha
        // reaches 1 over 40 and the radius moves linearly over 60, whatever the duration.
        FlymeFloatProp dXFloatProp = new FlymeFloatProp(from_dX, params.dX, 0, duration, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_4);
        FlymeFloatProp dYFloatProp = new FlymeFloatProp(from_dY, params.dY, 0, duration, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_4);
        FlymeFloatProp iconScaleProp = new FlymeFloatProp(from_icon_scale, params.icon2WindowScale, 0, duration, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_4);
        FlymeFloatProp windowAlphaProp = new FlymeFloatProp(from_window_alpha, 1f, 0, 40, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_2);
        FlymeFloatProp windowSizeFloatProp = new FlymeFloatProp(from_window_crop, params.targetWindowCrop, 0, duration, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_4);
        FlymeFloatProp cornerRadiusFloatProp = new FlymeFloatProp(from_window_radius, params.targetWindowRadius, 0, 60, Interpolators.LINEAR);

        addProperty(FLOAT_PROP_DX, dXFloatProp);
        addProperty(FLOAT_PROP_DY, dYFloatProp);
        addProperty(FLOAT_PROP_ICON_SCALE_TO_FIT_SCREEN, iconScaleProp);
        addProperty(FLOAT_PROP_WINDOW_ALPHA, windowAlphaProp);
        addProperty(FLOAT_PROP_WINDOW_CROPPED_SIZE, windowSizeFloatProp);
        addProperty(FLOAT_PROP_WINDOW_RADIUS, cornerRadiusFloatProp);
    }

    /**
     * Retargets the running values: each property is removed and re-added with its old start and
     * the end points taken from params. It needs installCohesiveProp to have registered all six
     * properties first, because it reads mStart from each removed one.
     */
    public void updateCohesivePropEndPoints(FlymeAppTransitionParams params, long duration) {
        mParams = params;

        FlymeFloatProp fromDXFloatProp = removeProperty(FLOAT_PROP_DX);
        FlymeFloatProp fromDYFloatProp = removeProperty(FLOAT_PROP_DY);
        FlymeFloatProp from_icon_scale = removeProperty(FLOAT_PROP_ICON_SCALE_TO_FIT_SCREEN);
        FlymeFloatProp from_window_alpha = removeProperty(FLOAT_PROP_WINDOW_ALPHA);
        FlymeFloatProp from_window_crop = removeProperty(FLOAT_PROP_WINDOW_CROPPED_SIZE);
        FlymeFloatProp from_window_radius = removeProperty(FLOAT_PROP_WINDOW_RADIUS);

        FlymeFloatProp dXFloatProp = new FlymeFloatProp(fromDXFloatProp.mStart, params.dX, 0, duration, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_4);
        FlymeFloatProp dYFloatProp = new FlymeFloatProp(fromDYFloatProp.mStart, params.dY, 0, duration, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_4);
        FlymeFloatProp iconScaleProp = new FlymeFloatProp(from_icon_scale.mStart, params.icon2WindowScale, 0, duration, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_4);
        FlymeFloatProp windowAlphaProp = new FlymeFloatProp(from_window_alpha.mStart, 1, 0, 40, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_2);
        FlymeFloatProp windowSizeFloatProp = new FlymeFloatProp(from_window_crop.mStart, params.targetWindowCrop, 0, duration, FlymeInterpolators.MZ_COMMOM_INTERPOLATOR_4);
        FlymeFloatProp cornerRadiusFloatProp = new FlymeFloatProp(from_window_radius.mStart, params.targetWindowRadius, 0, 60, Interpolators.LINEAR);

        addProperty(FLOAT_PROP_DX, dXFloatProp);
        addProperty(FLOAT_PROP_DY, dYFloatProp);
        addProperty(FLOAT_PROP_ICON_SCALE_TO_FIT_SCREEN, iconScaleProp);
        addProperty(FLOAT_PROP_WINDOW_ALPHA, windowAlphaProp);
        addProperty(FLOAT_PROP_WINDOW_CROPPED_SIZE, windowSizeFloatProp);
        addProperty(FLOAT_PROP_WINDOW_RADIUS, cornerRadiusFloatProp);
    }

    /**
     * Inverts onUpdate's geometry on a recorded rect. Example: a recorded rect 200 wide and 222.2
     * tall centered at (540, 800), an icon 100x100 centered at (300, 1500) and an initial window
     * width of 1080 give scale 5.4, a crop of 1080 by 1200, iconScale 2, dX 240 and dY -700.
     */
    public AppTransitionFloatProp getFloatProp(FlymeAppTransitionInterruptHelper.WindowParams windowParams, RectF launcherIconBounds, RectF initialWindowBounds) {
        float scale = initialWindowBounds.width() / windowParams.currentRectF.width();
        RectF currentRectF = windowParams.currentRectF;
        float windowAlpha = windowParams.alpha;
        RectF windowCrop = new RectF(currentRectF);
        // Scaling about the center and moving to the origin gives a crop whose width equals the
        // initial window width and whose height is the recorded height in window units.
        Utilities.scaleRectFAboutCenter(windowCrop, scale);
        windowCrop.offsetTo(0, 0);

        RectF windowBounds = new RectF(currentRectF);
        // For a rect recorded by onUpdate this equals the scaleToFitScreen used then, since that
        // rect is as wide as the grown icon.
        float iconScale = windowBounds.width() / launcherIconBounds.width();
        // The recorded rect has no drag layer offset, as onUpdate builds it.
        float windowCenterX = windowBounds.centerX();
        float windowCenterY = windowBounds.centerY();
        // Scaling about the center keeps the center, so the center difference is the offset
        // onUpdate applied.
        float dX = windowCenterX - launcherIconBounds.centerX();
        float dY = windowCenterY - launcherIconBounds.centerY();
        return new AppTransitionFloatProp(
                dX,
                dY,
                iconScale,
                windowAlpha,
                // the size onUpdate animates: the width in vertical-bar layout, else the height
                mDeviceProfile.isVerticalBarLayout() ? windowCrop.width() : windowCrop.height(),
                windowParams.cornerRadius
        );
    }

    /**
     * Start values recovered from a recorded window state, one field per animated property, which
     * installCohesiveProp uses as its from values.
     */
    public static class AppTransitionFloatProp {
        public final float dX;
        public final float dY;
        public final float iconScale;
        public final float windowAlpha;
        public final float windowCroppedSize;
        public final float windowCornerRadius;

        public AppTransitionFloatProp(float dX, float dY, float iconScale, float windowAlpha, float windowCroppedSize, float windowCornerRadius) {
            this.dX = dX;
            this.dY = dY;
            this.iconScale = iconScale;
            this.windowAlpha = windowAlpha;
            this.windowCroppedSize = windowCroppedSize;
            this.windowCornerRadius = windowCornerRadius;
        }
    }
}
