/*
 * Lays out an icon cell's children and draws a blurred shadow under the app icon. onLayout centers
 * the icon-layer children horizontally and aligns their bottoms a margin above the bottom edge.
 * Label children start at that same line, and the margin is folder-specific when the parent
 * ShortcutIcon is in a folder. dispatchDraw paints the shadow before the children so it sits
 * behind them. The shadow bitmap is either supplied through setShadowBitmap or built lazily from
 * the icon's bitmap on first draw.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meizu.flyme.launcher.icon.theme.IconThemeManager;

public class ShortcutIconLayout extends FrameLayout {

    private ImageView iconView;
    private boolean shadowEnabled = true;

    /**
     * Shared by all instances: the same paint both extracts the blurred alpha mask in
     * createShadowBitmap and draws it, with blur radius 20.
     */
    public static Paint shadowPaint = new Paint();
    static {
        shadowPaint.setColor(Color.parseColor("#23000000"));
        final BlurMaskFilter blurMaskFilter = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);
        shadowPaint.setMaskFilter(blurMaskFilter);
    }

    public ShortcutIconLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShortcutIconLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
        invalidate();
    }

    /**
     * Filled by extractAlpha with the mask's position relative to the source bitmap, and added to
     * the icon position when drawing.
     */
    int[] shadowOffset = new int[2];
    Bitmap shadowBitmap = null;
    /**
     * Clearing the cache makes the next draw rebuild the shadow from the current icon drawable.
     */
    public void clearShadowBitmap() {
        shadowBitmap = null;
    }

    public void setShadowBitmap(@Nullable ShadowBitmap shadowBitmap) {
        // A null argument keeps the current bitmap and offset; clearShadowBitmap is the way to
        // clear them.
        if (shadowBitmap != null) {
            this.shadowBitmap = shadowBitmap.bitmap;
            this.shadowOffset = shadowBitmap.offset;
        }
    }

    /**
     * Pairs a prepared shadow bitmap with the offset produced when it was extracted; both are
     * stored as given.
     */
    public static class ShadowBitmap {
        final Bitmap bitmap;
        final int[] offset;

        public ShadowBitmap(Bitmap bitmap, int[] offset) {
            this.bitmap = bitmap;
            this.offset = offset;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView)findViewById(R.id.app_icon);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getChildCount();

        final int parentLeft = getPaddingLeft();
        final int parentRight = right - left - getPaddingRight();

        final int parentTop = getPaddingTop();
        final int parentBottom = bottom - top - getPaddingBottom();

        int iconMarginX;
        // Despite its name, iconMarginX is a vertical distance, measured up from the padded bottom
        // edge.
        if (getParent() instanceof ShortcutIcon && ((ShortcutIcon) getParent()).isInFolder()) {
            iconMarginX = getResources().getDimensionPixelOffset(R.dimen.icon_margin_bottom);
        } else {
            iconMarginX = IconThemeManager.getInstance().getIconBottomMargin();
        }

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final FrameLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();

                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();
                int childLeft;
                int childTop;

                final int childId = child.getId();
                if (childId == R.id.frame_text  || childId == R.id.folder_icon_name) {
                    childLeft = parentLeft + lp.leftMargin;
                    // The label's top sits iconMarginX above parentBottom, which is the same line
                    // as the icons' bottom edge, so text starts just below the icon. Example:
                    // parentBottom 200 and margin 40 put the top at 160.
                    childTop = parentBottom - iconMarginX;
                    child.layout(childLeft, childTop , childLeft + width, childTop + height);
                } else if (childId == R.id.app_icon || childId == R.id.preview_background ||
                        childId == R.id.preview_forground_group || childId == R.id.app_icon_background ||
                        childId == R.id.red_point || childId == R.id.red_point_stub) {
                    // Centered in the padded width, then shifted by leftMargin minus rightMargin.
                    // Example: width 200, no padding, child 120, no margins gives left 40; with
                    // parentBottom 200 and margin 40, top is 40, so the bottom is 160. Children
                    // with other ids are not positioned here.
                    childLeft = (parentRight - parentLeft - width) / 2 + parentLeft + lp.leftMargin - lp.rightMargin;
                    childTop = parentBottom - height - iconMarginX;
                    child.layout(childLeft, childTop, childLeft + width, childTop + height);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow needs the icon view, both the per-view and the global flag, a non-edit-mode
        // view and a drawable on the icon.
        if (iconView != null && shadowEnabled && FeatureFlags.iconShadowEnabled && !isInEditMode()) {
            if (iconView.getDrawable() != null) {
                drawIconShadow(canvas, iconView);
            }
        }
        super.dispatchDraw(canvas);
    }

    private void drawIconShadow(final Canvas canvas, ImageView iconView) {
        if (shadowBitmap == null) {
            if (DebugFlags.enabled && Thread.currentThread() == Looper.getMainLooper().getThread()) {
                Log.e("@@@@@@", "renderBitmapShadow in main, please check");
            }
            // Built during drawing when nothing was supplied; the debug log flags this when it
            // happens on the main thread. The icon drawable must be a BitmapDrawable for the cast
            // to succeed.
            shadowBitmap = ShortcutIconLayout.createShadowBitmap(((BitmapDrawable)iconView.getDrawable()).getBitmap(), shadowOffset);
        }
        if (shadowBitmap != null) {
            // Drawn at the icon's top-left plus the extraction offset, with a fixed extra shift
            // downward.
            canvas.drawBitmap(shadowBitmap, iconView.getLeft()+shadowOffset[0], iconView.getTop()+11+shadowOffset[1], shadowPaint);
        }
    }

    public static Bitmap createShadowBitmap(final Bitmap bitmap, final int[] outOffset) {
        // A null bitmap gives null, and drawIconShadow then draws nothing.
        return bitmap == null ? null : bitmap.extractAlpha(shadowPaint, outOffset);
    }

    public int getIconTopMargin() {
        // Top margin is the measured height minus the bottom margin minus the profile's icon size.
        // For example, 200 - 40 - 120 = 40, which matches onLayout's top for a 120px icon.
        int isInFolderMargin = LauncherContext.getInstance().getDynamicGrid().getDeviceProfile().iconSize;
        int height = getMeasuredHeight() - (this.getParent() instanceof ShortcutIcon &&
                ((ShortcutIcon)this.getParent()).isInFolder()?this.getResources().getDimensionPixelOffset(R.dimen.icon_margin_bottom):IconThemeManager.getInstance().getIconBottomMargin());
        return height - isInFolderMargin;
    }

    public int getIconLeftMatgin() {
        int isInFolderMargin = LauncherContext.getInstance().getDynamicGrid().getDeviceProfile().iconSize;

        int width = getMeasuredWidth();
        // Example: width 200 and icon size 120 give a left margin of 40.
        return (width - isInFolderMargin) / 2;
    }
}
