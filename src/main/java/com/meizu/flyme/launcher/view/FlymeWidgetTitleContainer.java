package com.meizu.flyme.launcher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.meizu.flyme.launcher.workspace.PreviewWorkspaceDrawFilter;

/**
 * 底部标题容器
 */
public class FlymeWidgetTitleContainer extends FrameLayout {

    public FlymeWidgetTitleContainer(Context context) {
        super(context);
    }

    public FlymeWidgetTitleContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlymeWidgetTitleContainer(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FlymeWidgetTitleContainer(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Under a PreviewWorkspaceDrawFilter, children are drawn only when FLAG_DRAW_ICON_TEXT is set;
     * otherwise every child is skipped, so the container shows nothing in that preview. On any
     * other canvas the children draw normally.
     */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

        if (canvas.getDrawFilter() instanceof PreviewWorkspaceDrawFilter) {
            PreviewWorkspaceDrawFilter filter = (PreviewWorkspaceDrawFilter) canvas.getDrawFilter();

            if ((filter.flags & PreviewWorkspaceDrawFilter.FLAG_DRAW_ICON_TEXT) != 0) {
                // 应该绘制全部元素
                return super.drawChild(canvas, child, drawingTime);
            }

            // 不绘制任何元素
            return false;
        }

        return super.drawChild(canvas, child, drawingTime);
    }
}
