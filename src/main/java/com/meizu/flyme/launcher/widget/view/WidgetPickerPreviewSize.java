/*
 * Computes pixel sizes for widget previews in a picker, converting dp constants once in the
 * constructor through the Flyme device profile. One path maps a widget's spans to a fixed preview
 * box, widening widgets that fill a narrow grid and shrinking tall ones. The other path gives
 * recommended cell sizes in two shapes, a wide one and a near-square one, derived from the screen
 * width. Every size is final, so values are fixed at construction.
 */
package com.meizu.flyme.launcher.widget.view;

import android.util.Size;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.model.WidgetItem;
import com.meizu.flyme.launcher.deviceprofile.FlymeDeviceProfile;

public class WidgetPickerPreviewSize {

    /**
     * Preview widths and heights in pixels for each span count; a span of four or more, or below
     * one, uses the span-4 value.
     */
    private final int mCellSize1x1;
    private final int mCellSizeSpanX1;
    private final int mCellSizeSpanX2;
    private final int mCellSizeSpanX3;
    private final int mCellSizeSpanX4;

    private final int mCellSizeSpanY1;
    private final int mCellSizeSpanY2;
    private final int mCellSizeSpanY3;
    private final int mCellSizeSpanY4;

    private final int mCellMoreItemNormalHeight;
    private final int mCellMorItemMaxHeight;
    /**
     * Recommended cell sizes in pixels. The 4x2 pair serves widgets wider than two spans and the
     * 2x2 pair serves the rest, as chosen in getRecommendCellSpanSize.
     */
    private final int mReCellHorizontalPadding;
    private final int mReCell4x2SpanXSize;
    private final int mReCell4x2SpanYSize;
    private final int mReCell2x2SpanXSize;
    private final int mReCell2x2SpanYSize;

    private final DeviceProfile mDeviceProfile;

    private static final int CELL_SIZE_1X1 = 90;
    private static final int CELL_SIZE_X_1 = 60;
    private static final int CELL_SIZE_X_2 = 160;
    private static final int CELL_SIZE_X_3 = 250;
    private static final int CELL_SIZE_X_4 = 340;
    private static final int CELL_SIZE_Y_1 = 60;
    private static final int CELL_SIZE_Y_2 = 168;
    private static final int CELL_SIZE_Y_3 = 276;
    private static final int CELL_SIZE_Y_4 = 384;
    private static final int CELL_MORE_ITEM_NORMAL_HEIGHT = 260;
    private static final int CELL_MORE_ITEM_MAX_HEIGHT = 380;
    private static final int RE_CELL_HORIZONTAL_PADDING = 16; //dp
    private static final int RE_CELL_HORIZONTAL_INNER_PADDING = 10; //dp



    public WidgetPickerPreviewSize(DeviceProfile deviceProfile) {
        mDeviceProfile = deviceProfile;
        FlymeDeviceProfile flymeDeviceProfile = deviceProfile.getFlymeDp();
        mCellSize1x1 = flymeDeviceProfile.dpToPx(CELL_SIZE_1X1); //single widget max size
        mCellSizeSpanX1 = flymeDeviceProfile.dpToPx(CELL_SIZE_X_1);
        mCellSizeSpanX2 = flymeDeviceProfile.dpToPx(CELL_SIZE_X_2);
        mCellSizeSpanX3 = flymeDeviceProfile.dpToPx(CELL_SIZE_X_3);
        mCellSizeSpanX4 = flymeDeviceProfile.dpToPx(CELL_SIZE_X_4);

        mCellSizeSpanY1 = flymeDeviceProfile.dpToPx(CELL_SIZE_Y_1);
        mCellSizeSpanY2 = flymeDeviceProfile.dpToPx(CELL_SIZE_Y_2);
        mCellSizeSpanY3 = flymeDeviceProfile.dpToPx(CELL_SIZE_Y_3);
        mCellSizeSpanY4 = flymeDeviceProfile.dpToPx(CELL_SIZE_Y_4);
        mCellMoreItemNormalHeight = flymeDeviceProfile.dpToPx(CELL_MORE_ITEM_NORMAL_HEIGHT);
        mCellMorItemMaxHeight = flymeDeviceProfile.dpToPx(CELL_MORE_ITEM_MAX_HEIGHT);
        mReCellHorizontalPadding = flymeDeviceProfile.dpToPx(RE_CELL_HORIZONTAL_PADDING);
        // The width math runs in dp and only the results are converted, so both padding constants
        // stay in dp. For example, a 360 dp screen gives a 4x2 cell 360 - 32 - 20 = 308 dp wide
        // and, at the fixed ratio, 152 dp high after truncation.
        int screenDpWidth = flymeDeviceProfile.pxToDp(deviceProfile.widthPx);
        final int reCell4x2SpanXSizeDp = (int) (screenDpWidth - 2 * RE_CELL_HORIZONTAL_PADDING
                - RE_CELL_HORIZONTAL_INNER_PADDING * 2);
        final int reCell4x2SpanYSizeDp = (int) (reCell4x2SpanXSizeDp * 0.494117647058824f); //长宽比：4x2
        mReCell4x2SpanXSize = flymeDeviceProfile.dpToPx(reCell4x2SpanXSizeDp);
        mReCell4x2SpanYSize = flymeDeviceProfile.dpToPx(reCell4x2SpanYSizeDp);

        // Half of the padded width, minus both inner paddings, in integer dp; on a 360 dp screen
        // this is (360 - 32) / 2 - 20 = 144 dp wide and 144 * 1.05 = 151 dp high after truncation.
        final int reCell2x2SpanXSizeDp = (screenDpWidth
                - 2 * RE_CELL_HORIZONTAL_PADDING) / 2 - RE_CELL_HORIZONTAL_INNER_PADDING * 2;
        final int reCell2x2SpanYSizeDp = (int) (reCell2x2SpanXSizeDp * 1.05f); //长宽比：2x2
        mReCell2x2SpanXSize = flymeDeviceProfile.dpToPx(reCell2x2SpanXSizeDp);
        mReCell2x2SpanYSize = flymeDeviceProfile.dpToPx(reCell2x2SpanYSizeDp);
    }

    public Size getRecommendCellSpanSize(int spanX) {
        // A span of two or fewer, zero included, gets the square 2x2 cell; anything wider gets the
        // 4x2 cell.
        final boolean isWidget2x2 = spanX <= 2;
        final int spanXSize = isWidget2x2 ? mReCell2x2SpanXSize :  mReCell4x2SpanXSize;
        final int spanYSize = isWidget2x2 ? mReCell2x2SpanYSize :  mReCell4x2SpanYSize;
        return new Size(spanXSize, spanYSize);
    }

    public int getReCellHorizontalPadding() {
        return mReCellHorizontalPadding;
    }
    /**
     * @return The default maximum height allowed for the view.
     */
    public int getCellMoreItemMaxHeight() {
        return mCellMorItemMaxHeight;
    }

    /**
     * @return The default height for a view, to fit between three and four items.
     */
    public int getCellMoreItemNormalHeight() {
        return mCellMoreItemNormalHeight;
    }

    private Size getMaxCellSize(int spanX, int spanY) {
        // A 1x1 widget gets its own square box rather than the span-1 width and height.
        if (spanX == 1 && spanY == 1) {
            return new Size(mCellSize1x1, mCellSize1x1);
        }
        int previewWidth;
        switch (spanX) {
            case 1:
                previewWidth = mCellSizeSpanX1;
                break;
            case 2:
                previewWidth = mCellSizeSpanX2;
                break;
            case 3:
                previewWidth = mCellSizeSpanX3;
                break;
            // A span of four or more, and any value below one, falls to the span-4 size; heights
            // follow the same rule below.
            default:
                previewWidth = mCellSizeSpanX4;
                break;
        }
        int previewHeight;
        switch (spanY) {
            case 1:
                previewHeight = mCellSizeSpanY1;
                break;
            case 2:
                previewHeight = mCellSizeSpanY2;
                break;
            case 3:
                previewHeight = mCellSizeSpanY3;
                break;
            default:
                previewHeight = mCellSizeSpanY4;
                break;

        }
        //对于4x4及以上尺寸，需要做下处理，防止过大的widget占满屏幕
        if (spanY >= 4) {
            // The compound assignment multiplies as a float and truncates back to int; for
            // example, a 1152 px height becomes 921 px.
            previewWidth *= 0.8f;
            previewHeight *= 0.8f;
        }
        return new Size(previewWidth, previewHeight);
    }

    /**
     * 计算获取 {@link WidgetItem} 的最大显示尺寸
     * @param widgetItem 小部件列表数据模型
     */
    public Size getMaxCellSize(WidgetItem widgetItem) {
        int spanX = widgetItem.spanX;
        int spanY = widgetItem.spanY;
        // A widget spanning all columns of a narrow grid is previewed with 4 horizontal spans
        if (this.mDeviceProfile != null) {
            // For example, on a 3-column grid a 3x2 widget is sized as 4x2 and takes the span-4
            // width, while a 3x2 widget on a 4-column grid keeps span 3.
            if (spanX == mDeviceProfile.inv.numColumns) {
                if (spanX < 4) {
                    spanX = 4;
                }
            }
        }
        return getMaxCellSize(spanX, spanY);
    }
}
