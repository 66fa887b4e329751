/*
 * Chooses and builds the view shown as the drag preview for a globally dragged widget.
 * createDragPreviewProvider picks the align-widget provider only when the item is a widget and
 * counts as a Flyme align widget; otherwise it falls back to the DragView-based provider. The
 * align provider ignores the item info and scale and wraps the drawable through
 * getDragPreviewFromDrawable.
 */
package com.meizu.flyme.launcher.dragndrop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.android.launcher3.dragndrop.DragView;
import com.android.launcher3.model.data.ItemInfo;
import com.meizu.flyme.launcher.view.DragWidgetImageWrapper;
import com.meizu.flyme.launcher.widget.BaseFlymeAppWidgetHostView;

public interface GlobalDragPreviewProvider {
    GlobalDragPreviewProvider DEFAULT_WIDGET_PROVIDER = DragView::getViewFromDrawableMz;

    GlobalDragPreviewProvider DEFAULT_ALIGN_WIDGET_PROVIDER =
            (context, drawable, dragInfo, scale) -> GlobalDragPreviewProvider.getDragPreviewFromDrawable(context, drawable, true);

    View onCreateDragPreview(Context context, Drawable drawable, ItemInfo info, float scale);

    static GlobalDragPreviewProvider createDragPreviewProvider(Context context, GlobalDragWidgetInfo dragInfo) {
        // Both conditions must hold; a non-widget item never reaches the align-widget check.
        final boolean isAlignWidget = dragInfo.isWidgetItemInfo()
                && BaseFlymeAppWidgetHostView.isFlymeAlignWidget(context, dragInfo);
        return isAlignWidget ? DEFAULT_ALIGN_WIDGET_PROVIDER : DEFAULT_WIDGET_PROVIDER;
    }

    static View getDragPreviewFromDrawable(Context context, Drawable drawable, boolean isWidget) {
        ImageView iv;
        // A true flag gives a plain ImageView, while false gives the DragWidgetImageWrapper
        // subclass; either way the drawable is set directly on the view.
        if (isWidget) {
            iv = new ImageView(context);
        } else {
            iv = new DragWidgetImageWrapper(context);
        }
        iv.setImageDrawable(drawable);
        return iv;
    }
}
