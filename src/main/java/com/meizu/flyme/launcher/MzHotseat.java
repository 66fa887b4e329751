/*
 * Measures the launcher's hotseat as one row whose column count follows the number of items it
 * currently holds. The item count and horizontal gap are recomputed only while the layout state
 * has no hotseat info or when the shared hotseat-changed flag is raised, and this pass then clears
 * that flag.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MzHotseat extends CellLayout {
    private Launcher launcher;
    public MzHotseat(Context context) {
        this(context, null);
    }

    public MzHotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzHotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be a Launcher; any other context fails this cast.
        launcher = (Launcher) context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (launcher.getLayoutState().hotseatInfo == null || FeatureFlags.sHotseatChanged) {
            itemCount = getShortcutsAndWidgets().getChildCount();
            // The gap is twice the per-item value that FeatureFlags reports for this item count.
            widthGap = FeatureFlags.getHotseatGap(
                    getContext(), itemCount) * 2;
            FeatureFlags.sHotseatChanged = false;
        }

        DeviceProfile grid = LauncherContext.getInstance().getDynamicGrid().getDeviceProfile();

        int hotseatLeft = getPaddingLeft();
        int hotseatRight = getPaddingRight();

        // Initialize sizes
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        int widthSize = width - (hotseatLeft + hotseatRight);
        int heightSize = height - (getPaddingTop() + getPaddingBottom());

        // Cell size is taken from the device profile only when no fixed size is set, and the
        // container is updated only when the size changed.
        if (fixedCellWidth < 0 || fixedCellHeight < 0) {
            int numCellsX = grid.calculateCellWidth(widthSize, countX);
            int numCellsY = grid.calculateCellHeight(heightSize, countY);
            if (numCellsX != cellWidth || numCellsY != cellHeight) {
                cellWidth = numCellsX;
                cellHeight = numCellsY;
                shortcutsAndWidgets.setCellDimensions(cellWidth, cellHeight, widthGap, heightGap, countX, countY);
            }
        }

        int childWidthSize = widthSize;
        int childHeightSize = heightSize;
        int widthPadding = calculateHoriPadding(getContext(), itemCount, cellWidth, 
                widthGap);
        // Update the shortcuts container with the cell size, the gaps
        // between cells and the item count
        shortcutsAndWidgets.setCellDimensions(cellWidth, cellHeight, widthGap, heightGap, itemCount, countY);
        shortcutsAndWidgets.setHoriPadding(widthPadding);

        // Every child is measured to exactly the padded content size, while the hotseat itself
        // reports the full size from the specs.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }
}
