/*
 * A strip of workspace page previews that acts as a drop target while an item is dragged.
 * onDragOver hit-tests the drag point against the cells of the current preview page, enlarges the
 * hovered cell, and restarts a 500 ms timer. When the timer fires, the main workspace scrolls to
 * that cell's page. On drop, the item is handed to the workspace for the page stored in the cell's
 * tag, where -1 marks a cell that is not a page. Drops are enabled only for drags that started in
 * the workspace or a folder. bind must run before any drag, because it supplies the launcher,
 * workspace and drag controller.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.meizu.flyme.debug.DebugConfig;

public class PreviewWorkspace extends PagedView  implements DropTarget, DragController.DragListener, DragMonitor
{
    private static final String TAG = "Launcher.PreviewWorkspace";
    private Workspace workspace;
    private Launcher launcher;
    private DragController dragController;
    /**
     * Cell under the drag point from the last onDragOver, or null; its Integer tag is a page
     * index, with -1 meaning not a drop page.
     */
    private FrameLayout hoverPage;
    private boolean fromWorkspace = false;
    private float[] dragPosition = new float[2];
    /**
     * Page index for the hovered cell, computed as cell index plus currentPage * 4; the scroll
     * timer reads it.
     */
    private int hoverCellIndex = 0;
    private Rect hitRect = new Rect();
    private View highlightedView         = null;
    private View previousHighlightedView = null;
    /**
     * Delay timer rather than an animator: once 500 ms pass without the hover changing,
     * PageScrollListener scrolls the workspace.
     */
    private DelayTimer scaleAnimator     = new DelayTimer();

    public PreviewWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        markContentReady();
        this.fadeAdjacentPages = false;
        this.scaleAdjacentPages = false;
        this.currentPage = 0;
    }

    @Override
    public void refreshPages(){}

    @Override
    public void refreshPageItems(int page, boolean immediate) {}

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction)
  {
      if (DebugConfig.DEBUG) Log.d(TAG, "onDragStart");
      // Drop enablement is decided once per drag here and cleared in onDragEnd.
      if (!(source instanceof Workspace) && !(source instanceof Folder)) {
          fromWorkspace = false;
      }else{
          fromWorkspace = true;
      }
  }

    @Override
    public void onDragEnd() {
        if (DebugConfig.DEBUG) Log.d(TAG, "onDragEnd");
        fromWorkspace = false;
    }

    @Override
    public boolean isDropEnabled() {
        return fromWorkspace;
    }

    @Override
    public void onDrop(DragObject dragObject)
    {
        if (DebugConfig.DEBUG){
            Log.d(TAG, "onDrop");
        }

        // Cells tagged -1 are ignored, so such a drop changes nothing here.
        if (hoverPage != null && (int)hoverPage.getTag() != -1)
        {
            int pageIndex = (int)hoverPage.getTag();
            if (workspace.getScreenIdForPage(pageIndex) == -201L)
            {
                // commitEmptyScreen runs before the item is placed, so it is in effect when the
                // drop below goes to that page.
                workspace.commitEmptyScreen();
            }

            // Shortcuts and widgets take the new-item path; any other drag info is moved with
            // dropOnPage.
            if (dragObject.dragInfo instanceof ShortcutItem || dragObject.dragInfo instanceof WidgetItem)
            {
                workspace.dropNewItemOnPage(dragObject, pageIndex);
            }
            else
            {
                workspace.dropOnPage(dragObject, pageIndex);
            }
        }
    }

    @Override
    public void onDragEnter(DragObject dragObject) {
        if (DebugConfig.DEBUG) Log.d(TAG, "onDragEnter");

        // Takes over drag monitoring while the drag is over this view; onDragExit gives it back to
        // the workspace.
        this.dragController.setDragMonitor((DragMonitor)this);
        this.scaleAnimator.setListener(new PageScrollListener());
        // If the hover stays on one cell for 500 ms, the workspace scrolls to that cell's page.
        this.scaleAnimator.schedule(500L);
        if (highlightedView != null)
        {
            highlightedView.setScaleX(1.1f);
            highlightedView.setScaleY(1.1f);
        }
        launcher.getPreviewBar().onDragEnter();
    }

    @Override
    public void onDragOver(DragObject dragObject)
    {
        if (DebugConfig.DEBUG) Log.d(TAG, "onDragOver");

        // The x coordinate comes from the drag controller, not from dragObject.x.
        dragPosition = computeDragPosition(this.dragController.getDragX(), dragObject.y, dragObject.xOffset,dragObject.yOffset, dragObject.dragView, dragPosition);

        LinearLayout currentPreviewPage = getCurrentPreviewPage();
        hoverPage = hitTestCell((int)dragPosition[0], (int)dragPosition[1], currentPreviewPage);

        // A miss (null) leaves highlightedView unchanged, so the last hovered cell stays enlarged
        // until another cell is hit.
        if ((hoverPage != null) && ((int)hoverPage.getTag() != -1))
        {
            highlightedView = hoverPage;
        } else {
            if ((hoverPage != null) && ((int)hoverPage.getTag() == -1))
            {
                highlightedView = null;
            }
        }

        // When the highlight moves to another cell, the old one shrinks back and the timer
        // restarts, so scrolling needs a fresh 500 ms on the new cell.
        if ((previousHighlightedView != null) && (previousHighlightedView != highlightedView))
        {
            if (highlightedView != null)
            {
                highlightedView.setScaleX(1.1f);
                highlightedView.setScaleY(1.1f);
            }
            previousHighlightedView.setScaleX(1.0f);
            previousHighlightedView.setScaleY(1.0f);

            scaleAnimator.cancel();
            scaleAnimator.schedule(500L);
        }

        // First hit after entering with no highlight: enlarge it without touching the timer.
        if ((previousHighlightedView == null) && (highlightedView != null))
        {
            highlightedView.setScaleX(1.1f);
            highlightedView.setScaleY(1.1f);
        }
        previousHighlightedView = highlightedView;
    }

    @Override
    public void onDragExit(DragObject dragObject)
    {
        if (DebugConfig.DEBUG) Log.d(TAG, "onDragExit");

        if (highlightedView != null)
        {
            highlightedView.setScaleX(1.0f);
            highlightedView.setScaleY(1.0f);
        }

        if (previousHighlightedView != null)
        {
            previousHighlightedView.setScaleX(1.0f);
            previousHighlightedView.setScaleY(1.0f);
        }

        scaleAnimator.cancel();
        // Hands drag monitoring back to the workspace.
        this.dragController.setDragMonitor((DragMonitor)this.workspace);
    }

    @Override
    public void onFlingToDelete(DragObject dragObject, int mX, int mY, PointF v)
    {
        if (DebugConfig.DEBUG) Log.d(TAG, "onFlingToDelete");
    }

    @Override
    public boolean acceptDrop(DragObject dragObject)
    {
        if (DebugConfig.DEBUG) Log.d(TAG, "acceptDrop");

        // A hovered page is accepted only if the workspace accepts the drop on that page's screen.
        if (hoverPage != null)
        {
            int pageIndex = (Integer)hoverPage.getTag();
            long screenId = workspace.getScreenIdForPage(pageIndex);
            if (!workspace.acceptsDropOnScreen(dragObject, screenId))
            {
                return false;
            }
        }

        if (hoverPage == null)
        {
            Log.d(TAG, "acceptDrop CurrentScaledPageView is null");
            // With the drop guard on, folder drags are refused without notifying the workspace,
            // and new shortcuts or widgets go through rejectNewItemDrop. Everything else uses
            // rejectDrop.
            if(FeatureFlags.dropGuardSupported && FeatureFlags.dropGuardEnabled){
                if (dragObject.dragSource instanceof Folder){
                    return false;
                }else if (dragObject.dragInfo instanceof ShortcutItem || dragObject.dragInfo instanceof WidgetItem){
                    this.workspace.rejectNewItemDrop(dragObject);
                    return false;
                }
            }
            this.workspace.rejectDrop(dragObject);
            return false;
        }
        else
        {
            // A cell tagged -1 is rejected the same way as hovering over no cell.
            if ((hoverPage != null) && ((int)this.hoverPage.getTag() == -1))
            {
                if(FeatureFlags.dropGuardSupported && FeatureFlags.dropGuardEnabled){
                    if (dragObject.dragSource instanceof Folder){
                        return false;
                    }else if (dragObject.dragInfo instanceof ShortcutItem || dragObject.dragInfo instanceof WidgetItem){
                        this.workspace.rejectNewItemDrop(dragObject);
                        return false;
                    }
                }
                this.workspace.rejectDrop(dragObject);
                return false;
            }
        }
        // Reached only for a hovered cell whose tag is not -1 and whose screen accepts the drop.
        return true;
    }

    @Override
    public void getDropTargetRect(Rect outRect){
        launcher.getDragLayer().getDescendantRect(this, outRect);
    }

    /**
     * Example: dragX 100 with offset 10 gives 110. dragY 500 with offset 20 and yOffset 30 gives
     * 490, and a drag region 80 tall adds 40, giving 530. The passed array is reused to avoid
     * allocation.
     */
    protected float[] computeDragPosition(int dragX, int dragY, int xOffset, int yOffset, DragViewInfo dragViewInfo, float[] outDragPos)
  {
    if (outDragPos == null)
      outDragPos = new float[2];
    int offsetX = getResources().getDimensionPixelSize(R.dimen.dragViewOffsetX);
    int offsetY = getResources().getDimensionPixelSize(R.dimen.dragViewOffsetY);
    dragX += offsetX;
    dragY += offsetY - yOffset;
    outDragPos[0] = dragX;
    outDragPos[1] = (dragY + dragViewInfo.getDragRegion().height() / 2);
    return outDragPos;
  }

    private LinearLayout getCurrentPreviewPage(){
        return (LinearLayout)getChildAt(this.currentPage);
    }

    /**
     * Returns the first visible cell containing the point, or null. Example: screen width 1080,
     * page 1, cell width 270, i = 2 spans 1620..1890, and x = 600 shifted to 1680 hits it, so
     * hoverCellIndex becomes 2 + 4 = 6. The top and bottom come from the cell's own hit rect.
     */
    private FrameLayout hitTestCell(int x, int y, LinearLayout page)
  {
    int i = 0;
    while (true)
    {
      FrameLayout cell;
      if (i < page.getChildCount())
      {
        cell = (FrameLayout)page.getChildAt(i);
        cell.getHitRect(this.hitRect);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Cells are laid out horizontally; shift the rect by the pages scrolled past.
        this.hitRect.left = (width * currentPage + cell.getWidth() * i);
        this.hitRect.right = (width * currentPage + cell.getWidth() * (i + 1));
        if ((this.hitRect.contains(x + currentPage * width, y)) && (cell.getVisibility() == View.VISIBLE))
        {
          hoverCellIndex = (i + currentPage * 4);
          return cell;
        }
      }
      else
      {
        cell = null;
        return cell;
      }
      i++;
    }
  }

    @Override
    public boolean onEnterScrollArea(int x, int y, int direction)
    {
        return true;
    }

    @Override
    public boolean onExitScrollArea()
    {
        return false;
    }

    /**
     * Must be called before drags reach this view. unbind clears the launcher and workspace but
     * keeps the drag controller.
     */
    public void bind(Launcher launcher, DragController dragController)
    {
        this.launcher   = launcher;
        workspace       = this.launcher.getWorkspace();
        this.dragController = dragController;
    }

    public void unbind()
    {
        workspace = null;
        launcher = null;
    }

    @Override
    protected void onPageSettled(int page)
    {
        if (isPageMoving())
        {
            finishPageMoving();
            // With one page or none, the drawing cache is turned off once paging settles.
            if (getChildCount() <= 1)
                setChildrenDrawingCacheEnabled(false);
        }
        super.onPageSettled(page);
    }

    @Override
    protected void onPageMovingStart()
    {
        if (canAnimatePages())
            setChildrenLayersEnabled(true);
        super.onPageMovingStart();
    }

    @Override
    protected void onPageMovingEnd()
    {
        if (canAnimatePages())
        {
        }
        super.onPageMovingEnd();
    }

    public boolean canAnimatePages() {
        return true;
    }

    /**
     * Fired by scaleAnimator after the hover delay; scrolls the main workspace to the hovered
     * page.
     */
    class PageScrollListener implements DelayTimer.DelayTimerListener
    {
        @Override
        public void onDelayElapsed(DelayTimer timer)
        {
            PreviewWorkspace.this.workspace.scrollToPage(hoverCellIndex);
        }
    }
}
