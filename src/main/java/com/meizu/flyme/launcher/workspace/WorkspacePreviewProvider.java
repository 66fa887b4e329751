/*
 * Renders one workspace page's shortcuts and widgets into a half-scale hardware bitmap, drawing
 * through a PreviewWorkspaceDrawFilter set on the canvas.
 */
package com.meizu.flyme.launcher.workspace;

import android.graphics.Bitmap;
import android.graphics.DrawFilter;

import com.android.launcher3.CellLayout;
import com.android.launcher3.ShortcutAndWidgetContainer;
import com.android.launcher3.icons.BitmapRenderer;
import com.meizu.flyme.launcher.MzLauncher;

public class WorkspacePreviewProvider {
    private final MzLauncher mLauncher;
    public WorkspacePreviewProvider(MzLauncher launcher) {
        mLauncher = launcher;
    }

    public Bitmap getPagePreview(int page) {
        // page must be the index of an existing workspace child; otherwise getChildAt returns null
        // and the next call throws.
        CellLayout workspacePage = (CellLayout) mLauncher.getWorkspace().getChildAt(page);
        ShortcutAndWidgetContainer cell = workspacePage.getShortcutsAndWidgets();

        int minPreviewWidth = 50;
        int minPreviewHeight = 500;

        // The size is floored so that a container with no layout size still yields a bitmap; for
        // example, 1080x1920 gives a 540x960 preview, and 0x0 gives 25x250.
        int width = Math.max(cell.getWidth(), minPreviewWidth);
        int height = Math.max(cell.getHeight(), minPreviewHeight);
        float scale = 0.5f;

        float previewWidth = width * scale;
        float previewHeight = height * scale;
        final DrawFilter previewFilter = new PreviewWorkspaceDrawFilter();

        Bitmap cellBitmap = BitmapRenderer.createHardwareBitmap((int) previewWidth, (int) previewHeight,
                c -> {
                    c.setDrawFilter(previewFilter);
                    // Scaling the canvas before dispatchDraw lets the container draw at full size
                    // into the half-size bitmap.
                    c.scale(scale, scale);
                    cell.dispatchDraw(c);
                }
        );
        cell.setAlpha(1.0f);
        cell.destroyDrawingCache();
        return cellBitmap;
    }
}
