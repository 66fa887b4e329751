/*
 * Runs the launcher's hotseat, a single row of shortcut and folder icons (a column on non-large
 * landscape screens), as both a drag source and a drop target. While an item is dragged over it,
 * the nearest slot is found from the pointer's x, and the other visible icons slide with
 * translation animations to open a gap. The target column for each view is held in pendingCellX
 * and copied into its layout params only when the last animator ends. Layout work is queued in
 * pendingTasks and run one task per posted message, with animationState and busy guarding overlap.
 * When the drag ends, positions that differ from the snapshot taken at drag start are written to
 * LauncherModel, and a broadcast is sent if the set of hotseat packages changed.
 */
package com.meizu.flyme.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.meizu.flyme.debug.DebugConfig;
import com.meizu.flyme.launcher.app.special.SpecialAppChecker;
import com.meizu.flyme.launcher.config.icon.IconThemeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Hotseat extends FrameLayout implements DeleteDropTarget.UninstallListener, DropTarget, DragController.DragListener, DragSource {
    /**
     * Static, so every instance shares it; each constructor overwrites it with the profile's
     * hotseatCount. It caps the number of columns scanned for gaps and the number of slots offered
     * for an insert.
     */
    private static int maxCellCountX;
    private static int cellCountY;
    private ShortcutsContainer shortcutsContainer;
    /**
     * Callback handed to findClosestCell and run once after a shift-for-insert animation finishes;
     * it is cleared at drag start and after it runs.
     */
    private Runnable afterMoveRunnable;
    private Runnable pendingDragRunnable;
    /**
     * View built in onDrop for items coming from the workspace or a folder; the task queued after
     * the drop animation places it into dropCell and shows it.
     */
    private View droppedView;
    private Launcher launcher;
    private CellLayout layout;
    private int hotseatRank;
    /**
     * Set between onUninstallStart and onUninstallEnd; while it is true, completeDrop and
     * doDragEnd are held back.
     */
    private boolean waitingForUninstall;
    private boolean uninstallSucceeded;
    /**
     * Re-runs completeDrop with its original arguments once onUninstallEnd reports the result.
     */
    private Runnable deferredDropRunnable;
    private DragSource dragSource;
    private ItemInfo dragItemInfo;
    private BubbleTextView allAppsBubbleTextView;
    /**
     * The hotseat child being dragged when the drag began in the hotseat (or the item's container
     * is -101); recordOriginalPositions leaves it hidden.
     */
    private View draggedCell;
    /**
     * True once prepareDragAnimation starts sending the drag view back; onDragComplete and
     * onDragExit then leave cleanup to the queued return animation.
     */
    private boolean returningDrag = false;
    /**
     * When true, onAnimationsFinished saves positions to the model after the current relayout.
     */
    private boolean commitAfterRelayout = false;
    /**
     * The same instances are reused on every post; removeCallbacks before each post keeps at most
     * one of each waiting.
     */
    private DropRunnable dropRunnable = new DropRunnable();
    private MoveRunnable moveRunnable = new MoveRunnable();
    /**
     * Keyed by layout params rather than by view; an entry exists from an animator's start until
     * it ends, so an empty map means no cell is moving.
     */
    private HashMap<CellLayout.LayoutParams, Animator> cellAnimators = new HashMap<>();
    /**
     * Target column for each animated view; applied to params and ItemInfo in
     * onAnimationsFinished, then cleared.
     */
    private HashMap<View, Integer> pendingCellX = new HashMap<>();
    /**
     * Last slot computed by findClosestCell during onDragOver; -1 means the hotseat was full.
     */
    public int dragOverCell = -1;
    BubbleTextView allAppsButton = null;
    /**
     * Column of every child at drag start; saveCellPositions writes only the children whose column
     * differs from this.
     */
    HashMap<View, Integer> originalCellX = new HashMap<>();
    /**
     * Number of columns used for layout math; -1 means "not counted yet", so updateCellMetrics
     * recounts the children.
     */
    private int cellCount = -1;
    // 0 idle, 1 drop in progress, 2 drag ended
    private int dragState = 0;
    /**
     * FIFO of layout steps; enqueue adds to it, and runNextPending removes and runs the head in a
     * posted message.
     */
    private ArrayList<Runnable> pendingTasks = new ArrayList<>();
    // 0 idle, 1 shifting for an insert, 2 relayout, 3 returning a dragged cell, 4 waiting for the layout
    private int animationState = 0;
    private boolean keepBusy = false;
    /**
     * Guards findClosestCell so its read of cellCount and its decision to move happen as one step.
     */
    Object lock = new Object();
    /**
     * Retry posted by processPending while the cell layout is still animating.
     */
    private Runnable processPendingRunnable = new Runnable() {
        @Override
        public void run() {
            Hotseat.this.processPending();
        }
    };
    /**
     * True from the start of the drop fly-in until the placement task runs; isBusy reports it.
     */
    private boolean dropAnimating = false;
    /**
     * Slot chosen for the current drop; read later by the queued placement task.
     */
    private int dropCell = -1;
    boolean busy = false;
    /**
     * Debounces slot changes during a drag so the icons shift only after the pointer rests on a
     * slot for a short time.
     */
    DelayTimer delayTimer = new DelayTimer();
    TimerCallback timerCallback = new TimerCallback();
    /**
     * Package list captured at drag start, compared later to decide whether to broadcast.
     */
    private ArrayList<String> hotseatPkgs = null;
    private boolean isLandscape;

    public Hotseat(Context context) {
        this(context, null);
    }

    public Hotseat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Hotseat(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the hotseat size from the global profile before any layout exists, so
        // maxCellCountX is valid for static callers as well.
        maxCellCountX = (int)LauncherAppState.getInstance().getProfileManager().getProfile().hotseatCount;
        cellCountY = 1;
        this.isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        this.delayTimer.setListener(this.timerCallback);
    }

    /**
     * Returns one cell's rect in drag-layer coordinates, moved so that it starts where the cell's
     * content starts. Example: a 120-wide cell with 100-wide content moves right by (120-100)/2 =
     * 10; content larger than the cell gives no negative shift because of the max with 0.
     */
    Rect getCellRect(int cellX, int cellY) {
        Rect rect = new Rect();
        this.layout.cellToRect(cellX, cellY, 1, 1, rect);
        int[] coord = new int[2];
        FeatureFlags.getDescendantCoord(this, this.launcher.getDragLayer(), coord, false);
        rect.offset(coord[0], coord[1]);
        int contentWidth = this.layout.getShortcutsAndWidgets().getCellContentWidth();
        int contentHeight = this.layout.getShortcutsAndWidgets().getCellContentHeight();
        rect.offset((int)Math.max(0.0F, (rect.width() - contentWidth) / 2.0F), (int)Math.max(0.0F, (rect.height() - contentHeight) / 2.0F));
        return rect;
    }

    public static int getHotseatMaxCellCountX() {
        return maxCellCountX;
    }

    /**
     * Must run before any drag callback, because nearly every method dereferences launcher.
     */
    public void setup(Launcher launcher) {
        this.launcher = launcher;
        this.setOnKeyListener(new HotseatKeyListener());
    }

    public CellLayout getLayout() {
        return this.layout;
    }

    /**
     * In landscape, rank counts up from the bottom cell: with 5 rows, cellY 4 is rank 0 and cellY
     * 0 is rank 4; in portrait, rank is the column.
     */
    int getRankForCell(int cellX, int cellY) {
        return this.isLandscape ? this.layout.getCountY() - cellY - 1 : cellX;
    }

    protected int getCellXForRank(int rank) {
        return this.isLandscape ? 0 : rank;
    }

    /**
     * Inverse of getRankForCell in landscape: with 5 rows, rank 0 maps to cellY 5-(0+1) = 4.
     */
    protected int getCellYForRank(int rank) {
        return this.isLandscape ? this.layout.getCountY() - (rank + 1) : 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TitleStyle profile = LauncherAppState.getInstance().getProfileManager().getProfile();
        this.hotseatRank = profile.hotseatRank;
        this.layout = (MzHotseat)this.findViewById(R.id.layout);
        // A vertical 1xN grid is used only on landscape screens that are not large; in every other
        // case the grid is Nx1.
        if(profile.landscape && !profile.isLargeScreen()) {
            this.layout.setGridSize(1, (int)profile.hotseatCount);
        } else {
            this.layout.setGridSize((int)profile.hotseatCount, 1);
        }

        this.layout.setIsHotseat(true);
        // Clears the children inflated from XML and sets cellCount to -1, so the first metrics
        // update recounts.
        this.resetLayout();
    }

    public BubbleTextView getAllAppsButton() {
        return this.allAppsButton;
    }

    public BubbleTextView getmAllAppsBubbleTextView() {
        return this.allAppsBubbleTextView;
    }

    public void setmAllAppsBubbleTextView(BubbleTextView textView) {
        this.allAppsBubbleTextView = textView;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        this.draggedCell = null;
        this.afterMoveRunnable = null;
        this.pendingDragRunnable = null;
        this.returningDrag = false;
        this.pendingTasks.clear();
        this.animationState = 0;
        this.dragState = 0;
        if(!(source instanceof AppsCustomizePagedView)) {
            this.cellCount = this.getShortcutAndWidgetContainer().getChildCount();
            // An empty hotseat counts as one cell so that relayoutCells (which needs cellCount >=
            // 1) and the spacing math never use a column count of zero.
            if(this.cellCount == 0) {
                this.cellCount = 1;
            }

            this.updateCellMetrics(false);
            this.dragSource = source;
            this.dragItemInfo = (ItemInfo)info;
            if(this.dragItemInfo.container == -101L || this.dragSource instanceof Hotseat) {
                this.draggedCell = this.findCellView(this.dragItemInfo.cellX, this.dragItemInfo.cellY, true);
            }

            // Must come after draggedCell is found, so that the dragged icon stays hidden while
            // the others are made visible.
            this.recordOriginalPositions();
        }

        // Later compared by notifyCurrentPkgs when positions are saved.
        this.hotseatPkgs = this.getChildPkgs();
    }

    /**
     * Returns the first child whose span covers (cellX, cellY), in child order; with
     * includeInvisible false, hidden children such as the dragged icon are skipped. Returns null
     * when no child covers the cell.
     */
    public View findCellView(int cellX, int cellY, boolean includeInvisible) {
        int childCount = this.getShortcutAndWidgetContainer().getChildCount();

        for(int index = 0; index < childCount; ++index) {
            View child = this.getShortcutAndWidgetContainer().getChildAt(index);
            if(includeInvisible || child.getVisibility() != View.INVISIBLE) {
                CellLayout.LayoutParams params = (CellLayout.LayoutParams)child.getLayoutParams();
                if(params.cellX <= cellX && cellX < params.cellX + params.spanX && params.cellY <= cellY && cellY < params.cellY + params.spanY) {
                    return child;
                }
            }
        }

        return null;
    }

    @Override
    public void onDragComplete() {
        this.dragState = 2;
        if(!this.returningDrag) {
            if(!this.waitingForUninstall) {
                this.doDragEnd();
            }

            FeatureFlags.skipModelUpdate = false;
        }

    }

    /**
     * Saves right away only when nothing is queued or animating; otherwise the save happens in
     * onAnimationsFinished once the queue drains with dragState 2.
     */
    private void doDragEnd() {
        if(this.pendingTasks.size() == 0 && !this.isBusy()) {
            this.saveCellPositions();
        }

        if(!this.keepBusy) {
            this.busy = false;
        }

        this.resetTimer();
        if(this.launcher != null && this.launcher.getWorkspace() != null) {
            this.launcher.getWorkspace().setDragMode(0);
        } else {
            Log.e("Launcher.Hotseat", (this.launcher == null?"mLauncher":"mLauncher.getWorkspace") + "is null in doDragEnd, cannot setDragMode");
        }

    }

    /**
     * Sends the package broadcast first, then updates each child's position in the layout and
     * writes to the model only the children whose column changed since recordOriginalPositions.
     * Setting FeatureFlags.skipModelUpdate suppresses all writes.
     */
    private void saveCellPositions() {
        this.notifyCurrentPkgs();
        ShortcutsContainer container = this.layout.getShortcutsAndWidgets();

        for(int index = 0; index < container.getChildCount(); ++index) {
            this.layout.updateChildPosition(container.getChildAt(index));
            ItemInfo info = (ItemInfo)container.getChildAt(index).getTag();
            CellLayout.LayoutParams params = (CellLayout.LayoutParams)container.getChildAt(index).getLayoutParams();
            // Only items that moved are written back to the model
            if((this.originalCellX == null || !this.originalCellX.containsKey(container.getChildAt(index)) || this.originalCellX.get(container.getChildAt(index)) != params.cellX) && !FeatureFlags.skipModelUpdate) {
                LauncherModel.updateItemPosition(this.launcher, info, -101L, params.cellX, params.cellX, params.cellY);
                this.launcher.getWorkspace().moveItemTo(info, -101L);
            }
        }

    }

    /**
     * A null view is ignored, so the map never holds a null key.
     */
    void setPendingCellX(View view, int cellX) {
        if(view != null) {
            this.pendingCellX.put(view, cellX);
        }
    }

    /**
     * Takes a fresh snapshot of every child's column, hidden or not, and makes every child visible
     * again except the dragged one, so visibility-based counts reflect the real occupants.
     */
    void recordOriginalPositions() {
        if(!this.originalCellX.isEmpty()) {
            this.originalCellX.clear();
        }

        for(int index = 0; index < this.getShortcutAndWidgetContainer().getChildCount(); ++index) {
            View child = this.getShortcutAndWidgetContainer().getChildAt(index);
            CellLayout.LayoutParams params = (CellLayout.LayoutParams)child.getLayoutParams();
            this.originalCellX.put(child, params.cellX);
            // Hidden children are shown again, except the cell being dragged.
            if(child.getVisibility() != View.VISIBLE && (this.draggedCell == null || child != this.draggedCell)) {
                child.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Debug logging only; it has no effect when DebugConfig.DEBUG is off.
     */
    private void listCells() {
        if(DebugConfig.DEBUG) {
            int childCount = this.getShortcutAndWidgetContainer().getChildCount();

            for(int index = 0; index < childCount; ++index) {
                Log.d("Launcher.Hotseat", "listCells : " + index + "/" + childCount + " x: " + ((CellLayout.LayoutParams)this.getShortcutAndWidgetContainer().getChildAt(index).getLayoutParams()).getCellX());
            }
        }

    }

    /**
     * Cached on first use, because layout is only set in onFinishInflate.
     */
    private ShortcutsContainer getShortcutAndWidgetContainer() {
        if(this.shortcutsContainer == null) {
            this.shortcutsContainer = this.layout.getShortcutsAndWidgets();
        }

        return this.shortcutsContainer;
    }

    /**
     * Stops drag-over work and any pending shift timer, then queues a relayout that closes gaps;
     * commit decides whether the result is saved to the model.
     */
    public void animateAndRelayout(final boolean animate, final boolean commit) {
        this.cancelDragOver();
        this.resetTimer();
        this.enqueue(new Runnable() {
            @Override
            public void run() {
                Hotseat.this.commitAfterRelayout = commit;
                Hotseat.this.relayoutCells(animate);
            }
        });
    }

    /**
     * Moves every visible child left past the empty columns before it, either animated or by
     * setting pendingCellX directly. Example: with children at 0, 2 and 4 of 5, the empty list is
     * [1, 3]; the child at 4 drops to 3 on gap 1, then to 2 on gap 3, giving columns 0, 1 and 2.
     */
    private void relayoutCells(boolean animate) {
        ArrayList<Integer> emptyCells = this.findEmptyCells();
        this.animationState = 2;
        this.busy = true;
        // With no gaps, no views move, and the check at the end completes the step at once.
        if(emptyCells.size() > 0 && this.cellCount >= 1) {
            ArrayList<View> visibleCells = this.getVisibleCells();
            if(visibleCells.size() == 0) {
                // Nothing to move: finish as below, so the hotseat is not left busy.
                if(this.cellAnimators.size() == 0) {
                    this.onAnimationsFinished();
                }
                return;
            }

            // The visible count becomes the column count, so the closed-up row is laid out with
            // that many columns.
            this.cellCount = visibleCells.size();

            for(int index = 0; index < this.cellCount; ++index) {
                View view = visibleCells.get(index);
                int cellX = this.getCellIndex(view);

                // Close the gaps left by empty cells
                for(int emptyIndex = 0; emptyIndex < emptyCells.size(); ++emptyIndex) {
                    if(cellX >= emptyCells.get(emptyIndex)) {
                        --cellX;
                    }
                }

                if(animate) {
                    this.animateCell(view, cellX, this.cellCount);
                } else {
                    this.setPendingCellX(view, cellX);
                }
            }
        }

        // If no animator started (animate was false, or every view was already in place), finish
        // now, because no animator will call onAnimationsFinished.
        if(this.cellAnimators.size() == 0) {
            this.onAnimationsFinished();
        }

    }

    /**
     * True only while onDrop is being processed (dragState 1), not for the whole drag.
     */
    public boolean isDragging() {
        return this.dragState == 1;
    }

    /**
     * Lists columns 0..maxCellCountX-1 that hold no visible child, in ascending order; a hidden
     * dragged icon leaves its column listed as empty.
     */
    private ArrayList<Integer> findEmptyCells() {
        ArrayList<Integer> emptyCells = new ArrayList<>();
        ShortcutsContainer container = this.layout.getShortcutsAndWidgets();

        for(int cellX = 0; cellX < maxCellCountX; ++cellX) {
            boolean occupied = false;

            for(int index = 0; index < container.getChildCount(); ++index) {
                if(((CellLayout.LayoutParams)container.getChildAt(index).getLayoutParams()).cellX == cellX && container.getChildAt(index).getVisibility() == View.VISIBLE) {
                    occupied = true;
                    break;
                }
            }

            if(!occupied) {
                emptyCells.add(cellX);
            }
        }

        return emptyCells;
    }

    /**
     * Visible children in child order, which is not necessarily column order.
     */
    private ArrayList<View> getVisibleCells() {
        ArrayList<View> visibleCells = new ArrayList<>();
        ShortcutsContainer container = this.layout.getShortcutsAndWidgets();
        int childCount = container.getChildCount();

        for(int index = 0; index < childCount; ++index) {
            if(container.getChildAt(index).getVisibility() == View.VISIBLE) {
                visibleCells.add(container.getChildAt(index));
            }
        }

        return visibleCells;
    }

    /**
     * Left x of cellX when the row is laid out with count columns. Example: spacing 2*5=10,
     * cellWidth 100, horiPadding 20, paddingLeft 0: cell 2 gives (10+100)*2+20 = 240.
     */
    int getCellLeft(int cellX, int count) {
        int spacing = FeatureFlags.getSpacing(this.getContext(), count) * 2;
        int horiPadding = CellLayout.computeHoriPadding(this.getContext(), count, this.layout.getCellWidth(), spacing);
        return (spacing + this.layout.getCellWidth()) * cellX + horiPadding + this.getLayout().getPaddingLeft();
    }

    /**
     * Returns the slot whose center x is nearest to x (y is ignored), or -1 when every cell is
     * visible and the hotseat is already full. When every counted cell is visible, one extra slot
     * is offered for the incoming item: cellCount 3 with all 3 visible gives 4 candidate slots.
     */
    public int findClosestCell(int x, int y, Runnable onMoved) {
        int closestCell = -1;
        synchronized(this.lock) {
            int count = this.cellCount;
            if(this.getVisibleCells().size() == this.cellCount) {
                if(this.cellCount >= maxCellCountX) {
                    return closestCell;
                }

                count = this.cellCount + 1;
            }

            int minDistance = -1;
            closestCell = 0;

            for(int cell = 0; cell < count; ++cell) {
                int center = (int)(this.getCellLeft(cell, count) + this.layout.getCellWidth() * 0.5);
                // minDistance starts at -1, so the first slot is always taken as the initial best.
                if(Math.abs(x - center) < minDistance || minDistance < 0) {
                    minDistance = Math.abs(x - center);
                    closestCell = cell;
                }
            }

            // With an extra slot (count > cellCount) this always moves. Otherwise no move is made
            // when the slot is already the timer's target, when there is no gap, or when the first
            // gap already sits at that slot; in the last case the gap is recorded as the target
            // and any pending shift is cancelled.
            if(count <= this.cellCount && (closestCell == this.timerCallback.targetCell || this.findEmptyCells().size() == 0 || this.findEmptyCells().get(0) == closestCell)) {
                if(this.findEmptyCells().size() != 0 && this.findEmptyCells().get(0) == closestCell) {
                    this.timerCallback.targetCell = closestCell;
                    if(this.delayTimer.isRunning()) {
                        this.delayTimer.cancel();
                    }
                }
            } else {
                this.moveToCell(closestCell, onMoved);
            }

            return closestCell;
        }
    }

    /**
     * During a drop (dragState 1) the shift is queued at once. During a drag it is debounced: the
     * same target with the timer running is ignored, and a new target restarts the timer at 300 ms
     * when there are two cells, or 150 ms otherwise.
     */
    private void moveToCell(final int cell, final Runnable onMoved) {
        Runnable moveTask = new Runnable() {
            @Override
            public void run() {
                Hotseat.this.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        Hotseat.this.afterMoveRunnable = onMoved;
                        Hotseat.this.shiftCellsForInsert(cell);
                    }
                });
            }
        };
        this.cancelDragOver();
        if(this.dragState == 1) {
            moveTask.run();
        } else {
            if(this.delayTimer.isRunning() && this.timerCallback.targetCell == cell) {
                return;
            }

            this.delayTimer.cancel();
            this.timerCallback.targetCell = cell;
            this.timerCallback.setPending(moveTask);
            this.delayTimer.start(this.cellCount == 2?300L:150L);
        }

    }

    /**
     * Grows cellCount by one when every counted cell is visible, making room for the incoming
     * item, then animates each visible child to its shifted column within the new count.
     */
    private void shiftCellsForInsert(int cell) {
        this.busy = true;
        if(this.cellCount <= maxCellCountX) {
            if(this.cellCount == this.getVisibleCells().size()) {
                ++this.cellCount;
            }

            // 1073741824 is MeasureSpec.EXACTLY; the layout is measured again at its current size
            // before positions are computed.
            this.layout.measure(MeasureSpec.makeMeasureSpec(this.layout.getMeasuredWidth(), 1073741824), MeasureSpec.makeMeasureSpec(this.layout.getMeasuredHeight(), 1073741824));
            this.animationState = 1;

            for(int index = 0; index < this.getVisibleCells().size(); ++index) {
                View view = (View)this.getVisibleCells().get(index);
                if(view != null) {
                    this.animateCell(view, this.getShiftedCellX(view, cell), this.cellCount);
                }
            }
        }

        if(this.cellAnimators.size() == 0) {
            this.onAnimationsFinished();
        }

    }

    /**
     * Moves cells between the first gap and insertCell toward the gap, so insertCell becomes free.
     * Example: gap 1, insert 3 moves 2,3 to 1,2; gap 3, insert 1 moves 1,2 to 2,3. If the first
     * gap is at or past cellCount, cells at or after insertCell move right by one; with no gap,
     * nothing moves.
     */
    private int getShiftedCellX(View view, int insertCell) {
        ArrayList<Integer> emptyCells = this.findEmptyCells();
        int cellX = this.getCellIndex(view);
        if(emptyCells.size() != 0) {
            int firstEmpty = emptyCells.get(0);
            if(firstEmpty < this.cellCount) {
                if(firstEmpty != insertCell) {
                    if(firstEmpty < insertCell) {
                        if(cellX > firstEmpty && cellX <= insertCell) {
                            --cellX;
                        }
                    } else if(cellX < firstEmpty && cellX >= insertCell) {
                        ++cellX;
                    }
                }
            } else {
                cellX = cellX >= insertCell?cellX + 1:cellX;
            }
        }

        return cellX;
    }

    /**
     * Cancelled animators skip their end handling (see the canceled flag), so this also prevents a
     * queued onAnimationsFinished. The task queue, debounce timer and processing retry are cleared
     * too; pendingCellX is kept.
     */
    void cancelPendingAnimations() {
        ShortcutsContainer container = this.layout.getShortcutsAndWidgets();

        for(int index = 0; index < container.getChildCount(); ++index) {
            CellLayout.LayoutParams params = (CellLayout.LayoutParams)container.getChildAt(index).getLayoutParams();
            if(this.cellAnimators.containsKey(params)) {
                this.cellAnimators.get(params).cancel();
                this.cellAnimators.remove(params);
            }
        }

        this.pendingTasks.clear();
        this.delayTimer.cancel();
        this.removeCallbacks(this.processPendingRunnable);
        this.animationState = 0;
    }

    /**
     * Records cellX as the view's pending column even when no motion is needed, then animates
     * translationX over 150 ms from the view's current screen x to the left edge of cellX in a
     * count-column row. An animator already running for the same params is cancelled first.
     */
    private void animateCell(final View cell, int cellX, int count) {
        final int targetX = this.getCellLeft(cellX, count);
        final int currentX = this.getCellScreenX(cell);
        final int startTranslation = (int)cell.getTranslationX();
        final CellLayout.LayoutParams params = (CellLayout.LayoutParams)cell.getLayoutParams();
        this.pendingCellX.put(cell, cellX);
        // Equal positions start no animator, so callers must check cellAnimators themselves to
        // finish the step.
        if(targetX != currentX) {
            if(this.cellAnimators.containsKey(params)) {
                this.cellAnimators.get(params).cancel();
                this.cellAnimators.remove(params);
            }

            final ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.setDuration(150L);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator updated) {
                    // Example: currentX 100, targetX 220, fraction 0.5 gives 60, added to the
                    // translation the view had when the animation started.
                    float offset = (Float) updated.getAnimatedValue() * (targetX - currentX);
                    cell.setTranslationX(offset + startTranslation);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                boolean canceled = false;

                @Override
                public void onAnimationStart(Animator started) {
                    Hotseat.this.cellAnimators.put(params, animator);
                }

                @Override
                public void onAnimationEnd(Animator ended) {
                    if(!this.canceled) {
                        if(Hotseat.this.cellAnimators.containsKey(params)) {
                            Hotseat.this.cellAnimators.remove(params);
                        }

                        if(Hotseat.this.cellAnimators.size() == 0) {
                            Hotseat.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    Hotseat.this.onAnimationsFinished();
                                }
                            });
                        }
                    }

                }

                @Override
                public void onAnimationCancel(Animator canceledAnimator) {
                    this.canceled = true;
                }
            });
            animator.start();
        }

    }

    /**
     * Completes one queued step: copies pending columns into params and ItemInfo, clears
     * translations, and recomputes metrics so the layout now shows what the animation showed. It
     * then runs afterMoveRunnable for shift steps, starts the next queued task or goes idle, and
     * saves when the queue is empty after the drag ended, or when a commit was requested.
     */
    private void onAnimationsFinished() {
        ArrayList<View> visibleCells = this.getVisibleCells();
        if(this.pendingCellX.size() > 0) {
            for(int index = 0; index < visibleCells.size(); ++index) {
                View view = visibleCells.get(index);
                if(this.pendingCellX.containsKey(view)) {
                    CellLayout.LayoutParams params = (CellLayout.LayoutParams)view.getLayoutParams();
                    params.cellX = this.pendingCellX.get(view);
                    ((ItemInfo)view.getTag()).cellX = params.cellX;
                    this.pendingCellX.remove(view);
                }
            }
        }

        this.layout.setUseTempCoords(false);

        for(int index = 0; index < visibleCells.size(); ++index) {
            // Translations must be cleared once params hold the final columns; otherwise each
            // offset would be added on top of the new layout position.
            visibleCells.get(index).setTranslationX(0.0F);
        }

        this.updateCellMetrics(false);
        this.getShortcutAndWidgetContainer().requestLayout();
        if(!this.keepBusy) {
            this.busy = false;
        }

        // Only a shift-for-insert step (state 1) triggers the callback; it is posted so that it
        // runs after the relayout requested above.
        if(this.animationState == 1 && this.afterMoveRunnable != null) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    Hotseat.this.afterMoveRunnable.run();
                    Hotseat.this.afterMoveRunnable = null;
                }
            });
        }

        // The final save happens here only when no task is left and the drag has already ended.
        if(!this.runNextOrIdle() && this.dragState == 2) {
            this.saveCellPositions();
            this.launcher.getWorkspace().setDragMode(0);
            this.commitAfterRelayout = false;
        }

        if(this.commitAfterRelayout) {
            this.saveCellPositions();
            this.commitAfterRelayout = false;
        }

        // Drops entries for views that were not visible and so were not applied above.
        this.pendingCellX.clear();
    }

    private boolean runNextOrIdle() {
        boolean hasNext = false;
        if(!this.runNextPending()) {
            this.animationState = 0;
        } else {
            hasNext = true;
        }

        return hasNext;
    }

    /**
     * Posts the head task instead of running it inline, so it starts after the current frame's
     * work. The size check runs again inside the post because cancelPendingAnimations may empty
     * the queue first; the head is removed before it runs, so a task can enqueue follow-ups.
     */
    private boolean runNextPending() {
        if(this.pendingTasks.size() > 0) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    if(Hotseat.this.pendingTasks.size() > 0) {
                        Runnable task = (Runnable)Hotseat.this.pendingTasks.get(0);
                        Hotseat.this.pendingTasks.remove(0);
                        task.run();
                    }

                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Absolute screen x, so it includes any translation currently applied.
     */
    int getCellScreenX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    /**
     * Applies cellCount as the layout's column count and pushes matching spacing, padding and cell
     * sizes to the children container; only visible children are repositioned. Recount uses the
     * total child count, hidden children included.
     */
    void updateCellMetrics(boolean recount) {
        if(this.cellCount < 0 || recount) {
            this.cellCount = this.getShortcutAndWidgetContainer().getChildCount();
        }

        this.layout.countX = this.cellCount;
        this.layout.horiSpacing = FeatureFlags.getSpacing(this.getContext(), this.layout.countX) * 2;
        int horiPadding = CellLayout.computeHoriPadding(this.getContext(), this.layout.countX, this.layout.cellWidth, this.layout.horiSpacing);
        this.layout.getShortcutsAndWidgets().setCellMetrics(this.layout.cellWidth, this.layout.cellHeight, this.layout.horiSpacing, this.layout.vertSpacing, this.layout.countX, this.layout.cellCountY);
        this.layout.getShortcutsAndWidgets().setHoriPadding(horiPadding);

        for(int index = 0; index < this.getShortcutAndWidgetContainer().getChildCount(); ++index) {
            View child = this.getShortcutAndWidgetContainer().getChildAt(index);
            if(child.getVisibility() == View.VISIBLE) {
                this.layout.updateChildPosition(child);
            }
        }

    }

    private int getCellIndex(View view) {
        return ((CellLayout.LayoutParams)view.getLayoutParams()).cellX;
    }

    /**
     * Sends the drag view back after a failed or cancelled drop. If the drag began outside the
     * hotseat, gaps are simply closed and saved; otherwise the queue is reset, the original column
     * count restored, and a task is queued that slides the visible cells back and flies the drag
     * view onto the hidden source cell, which is shown when the fly-back ends.
     */
    public void prepareDragAnimation(final DragViewInfo dragView) {
        this.returningDrag = true;
        this.launcher.getWorkspace().setDragMode(0);
        if(this.draggedCell == null) {
            this.animateAndRelayout(true, true);
        } else {
            this.cancelPendingAnimations();
            this.busy = true;
            // The snapshot includes the dragged cell, so the count goes back to its value before
            // the drag.
            this.cellCount = this.originalCellX.size();
            this.getShortcutAndWidgetContainer().requestLayout();
            this.enqueue(new Runnable() {
                @Override
                public void run() {
                    Hotseat.this.animationState = 3;

                    for(int index = 0; index < Hotseat.this.getShortcutAndWidgetContainer().getChildCount(); ++index) {
                        View child = Hotseat.this.getShortcutAndWidgetContainer().getChildAt(index);
                        CellLayout.LayoutParams childParams = (CellLayout.LayoutParams)child.getLayoutParams();
                        if(child.getVisibility() == View.VISIBLE) {
                            Hotseat.this.animateCell(child, Hotseat.this.originalCellX.get(child), Hotseat.this.cellCount);
                        }
                    }

                    CellLayout.LayoutParams params = (CellLayout.LayoutParams)Hotseat.this.draggedCell.getLayoutParams();
                    int offsetX = params.offsetX;
                    int cellLeft = Hotseat.this.getCellLeft(params.cellX, Hotseat.this.cellCount);
                    // Cancels the hotseat's own vertical translation, so the fly-back lands on the
                    // cell's resting position.
                    int offsetY = -((int)Hotseat.this.getTranslationY());
                    if(Hotseat.this.draggedCell != null) {
                        Hotseat.this.launcher.getDragLayer().animateView(dragView, Hotseat.this.draggedCell, -250, new Runnable() {
                            @Override
                            public void run() {
                                if(Hotseat.this.draggedCell != null) {
                                    Hotseat.this.draggedCell.setVisibility(View.VISIBLE);
                                }

                                Hotseat.this.launcher.getWorkspace().setAllViewsBackground(false);
                            }
                        }, null, cellLeft - offsetX - Hotseat.this.getLayout().getPaddingLeft(), offsetY);
                        if(Hotseat.this.cellAnimators.size() == 0) {
                            Hotseat.this.onAnimationsFinished();
                        }

                    }
                }
            });
        }
    }

    public boolean canAcceptDrop(int cell) {
        return false;
    }

    /**
     * Any queued task marks the hotseat busy. Processing starts here only when idle and this is
     * the sole task; otherwise onAnimationsFinished picks it up through runNextOrIdle.
     */
    private void enqueue(Runnable task) {
        this.busy = true;
        this.pendingTasks.add(task);
        if(this.animationState == 0 && this.pendingTasks.size() == 1) {
            this.processPending();
        }

    }

    /**
     * Waits while the cell layout is still animating or the workspace is missing, retrying every
     * 150 ms in state 4; otherwise it runs the head task.
     */
    private void processPending() {
        if(this.layout.isAnimating() || this.launcher.getWorkspace() == null) {
            this.animationState = 4;
            this.postDelayed(this.processPendingRunnable, 150L);
        } else {
            this.animationState = 0;
            this.runNextPending();
        }

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
    }

    @Override
    public boolean isDropTargetType() {
        switch(((ItemInfo)this.launcher.getDragController().dragObject.dragInfo).itemType) {
            case 0:
            case 1:
            case 2:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDrop(final DropTarget.DragObject dragObject) {
        this.dragState = 1;
        dragObject.dropHandled = true;
        ItemInfo info = (ItemInfo)dragObject.dragInfo;
        DragViewInfo dragView = this.launcher.getDragController().dragObject.dragView;
        float[] localPoint = new float[2];
        this.cancelPendingAnimations();
        this.resetTimer();
        // Counted from visible children, so a hidden dragged hotseat icon is not counted.
        this.cellCount = this.getVisibleCells().size();
        this.launcher.getWorkspace().convertToLocalPoint(dragObject.x, dragObject.y, dragObject.xOffset, dragObject.yOffset, dragObject.dragView, localPoint);
        View view = this.findViewForInfo(info);
        if(view != null) {
            int[] result = new int[2];
            int[] targetCell = this.layout.pointToCell((int)localPoint[0], (int)localPoint[1], 1, 1, result);
            float distance = this.layout.computeCellOffset(localPoint[0], localPoint[1], targetCell);
            // Run after the workspace's own drop animation, posted so it happens after that
            // animation's callbacks, to close gaps and save.
            dragObject.postAnimationRunnable = new Runnable() {
                @Override
                public void run() {
                    Hotseat.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Hotseat.this.animateAndRelayout(true, true);
                        }
                    }, 0L);
                }
            };
            this.launcher.getWorkspace().notifyDropCandidate(dragObject);
            // The flag passed is true only when the item comes from neither this hotseat nor the
            // workspace.
            if(this.launcher.getWorkspace().dropIntoHotseat(view, -101L, this.layout, targetCell, distance, dragObject.dragSource != this && dragObject.dragSource != this.launcher.getWorkspace(), dragObject.dragView, dragObject.postAnimationRunnable)) {
                return;
            }

            if(this.launcher.getWorkspace().dropOnCell(view, this.layout, targetCell, distance, dragObject, dragObject.dragSource != this && dragObject.dragSource != this.launcher.getWorkspace())) {
                this.launcher.getWorkspace().finishWorkspaceDrop();
                return;
            }

            // Neither workspace path took the drop, so the runnable is not left on the drag
            // object.
            dragObject.postAnimationRunnable = null;
        }

        // Because dragState is 1, a needed shift is queued now, before the placement task queued
        // by the fly-in, so the slot is open when the view is placed.
        this.dropCell = this.findClosestCell((int)localPoint[0], (int)localPoint[1], null);
        if(this.dropCell > -1 && (info.itemType == 2 || info.itemType == 1 || info.itemType == 0)) {
            this.postMoveRunnable(new int[]{this.dropCell, 0});
        }

        this.launcher.getWorkspace().setAllViewsBackground(false);
        if(DebugConfig.DEBUG) {
            Log.d("Launcher.Hotseat", "hotseat onDrop mToBeCell = " + this.dropCell);
        }

        this.dropAnimating = true;
        // The placement runs through enqueue, so it waits for the shift animation to end;
        // computeDropPosition sizes the row as visible cells + 1.
        this.launcher.getDragLayer().animateToTarget(dragView, this.computeDropPosition(this.dropCell, dragView, dragObject.dragSource instanceof Workspace, info.itemType == 2), 1.0F, 1.0F, 1.0F, 1, new Runnable() {
            @Override
            public void run() {
                Hotseat.this.enqueue(new Runnable() {
                    @Override
                    public void run() {
                        // Integer.MIN_VALUE is MeasureSpec.AT_MOST for the height, with the width
                        // fixed exactly.
                        Hotseat.this.layout.measure(MeasureSpec.makeMeasureSpec(Hotseat.this.layout.getMeasuredWidth(), 1073741824), MeasureSpec.makeMeasureSpec(Hotseat.this.layout.getMeasuredHeight(), Integer.MIN_VALUE));
                        if(Hotseat.this.draggedCell != null) {
                            Hotseat.this.draggedCell.setVisibility(View.VISIBLE);
                        } else {
                            // A view from the workspace or a folder is placed at dropCell as both
                            // cellX and the column argument, with a 1x1 span in row 0.
                            Hotseat.this.launcher.getWorkspace().placeItemInCell(Hotseat.this.droppedView, -101L, Hotseat.this.dropCell, Hotseat.this.dropCell, 0, 1, 1);
                            Hotseat.this.layout.getShortcutsAndWidgets().setupLp((CellLayout.LayoutParams)Hotseat.this.droppedView.getLayoutParams());
                            Hotseat.this.droppedView.setVisibility(View.VISIBLE);
                        }

                        // The count now includes the placed view, before positions are saved.
                        Hotseat.this.cellCount = Hotseat.this.getVisibleCells().size();
                        Hotseat.this.dropAnimating = false;
                        Hotseat.this.saveCellPositions();
                    }
                });
            }
        }, 250);
        // A hotseat icon is reused as the drop view: its column is set now, and the queued task
        // makes it visible.
        if(dragObject.dragSource instanceof Hotseat) {
            if(this.draggedCell == null) {
                Log.w("Launcher.Hotseat", "the  mDragedCell is null!");
            }

            ((CellLayout.LayoutParams)this.draggedCell.getLayoutParams()).cellX = this.dropCell;
        } else if(dragObject.dragSource instanceof Workspace || dragObject.dragSource instanceof Folder) {
            switch(info.itemType) {
                case 0:
                case 1:
                    this.droppedView = this.launcher.createShortcut(R.layout.shortcut_icon, this.layout, (LauncherShortcutInfo)info);
                    if(((LauncherShortcutInfo)info).getPendingState() != null) {
                        ((ShortcutIcon)this.droppedView).applyPendingState();
                    }

                    ((ShortcutIcon)this.droppedView).getBackgroundImageView().setVisibility(View.GONE);
                    break;
                case 2:
                    this.droppedView = this.launcher.getWorkspace().getDragInfo().cell;
                    ((CellLayout.LayoutParams)this.droppedView.getLayoutParams()).dropHidden = false;
                    ((FolderIcon)this.droppedView).getBackgroundImageView().setVisibility(View.GONE);
                    break;
                default:
                    // Any other item type throws, because the drop view cannot be built for it.
                    throw new IllegalStateException("Unknown item type: " + info.itemType);
            }
        }

    }

    /**
     * Returns the hidden dragged icon for items whose container is -101, a new shortcut view for
     * types 0 and 1 from container -100 or a positive container, and null otherwise; null skips
     * the workspace drop checks in onDrop.
     */
    private View findViewForInfo(ItemInfo info) {
        View view = null;
        if(info.container == -101L) {
            view = this.draggedCell;
        } else if(info.container == -100L || info.container > 0L) {
            switch(info.itemType) {
                case 0:
                case 1:
                    view = this.launcher.createShortcut(R.layout.shortcut_icon, this.layout, (LauncherShortcutInfo)info);
                    ((ShortcutIcon)view).getBackgroundImageView().setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        return view;
    }

    /**
     * x is the slot's left edge in a row of visible+1 columns, centered: cellWidth 100 and view
     * width 80 add 10. y is the icon top inside the cell, from the theme manager, plus the padding
     * from hotseat down to the children container. fromWorkspace and isFolder are not read.
     */
    private int[] computeDropPosition(int cell, View view, boolean fromWorkspace, boolean isFolder) {
        int[] position = new int[]{this.getCellLeft(cell, this.getVisibleCells().size() + 1), IconThemeManager.getInstance().computeIconTop(this.layout.cellHeight + IconThemeManager.getLabelConfig().getLabelHeight(), LauncherAppState.getInstance().getProfileManager().getProfile().iconSizePx) + (this.getTop() + this.getPaddingTop() + this.layout.getPaddingTop() + this.getShortcutAndWidgetContainer().getPaddingTop())};
        position[0] = (int)(position[0] + 0.5 * (this.layout.getCellWidth() - view.getWidth()));
        return position;
    }

    @Override
    public void onDragEnter(DropTarget.DragObject dragObject) {
        this.listCells();
    }

    @Override
    public void onDragOver(DropTarget.DragObject dragObject) {
        float[] localPoint = new float[2];
        this.launcher.getWorkspace().convertToLocalPoint(dragObject.x, dragObject.y, dragObject.xOffset, dragObject.yOffset, dragObject.dragView, localPoint);
        ItemInfo info = (ItemInfo)dragObject.dragInfo;
        int[] result = new int[2];
        int[] targetCell = this.layout.pointToCell((int)localPoint[0], (int)localPoint[1], 1, 1, result);
        this.launcher.getWorkspace().setDragPosition(targetCell[0], targetCell[1]);
        float distance = this.layout.computeCellOffset(localPoint[0], localPoint[1], targetCell);
        View target = this.layout.getChildAtCell(targetCell[0], targetCell[1]);
        if(target != null && this.launcher.getWorkspace().onDragOverTarget(info, this.layout, targetCell, distance, target)) {
            this.resetTimer();
        }

        if(!this.launcher.getWorkspace().isDropHandled()) {
            this.dragOverCell = this.findClosestCell((int)localPoint[0], (int)localPoint[1], null);
        }

        if(this.dragOverCell > -1) {
            this.postDropRunnable(targetCell);
        }

    }

    @Override
    public void onDragExit(DropTarget.DragObject dragObject) {
        if(!dragObject.dragComplete && !this.returningDrag) {
            this.animateAndRelayout(true, false);
            this.launcher.getWorkspace().notifyDropCandidate(dragObject);
        }

    }

    @Override
    public void onDragMove(DropTarget.DragObject dragObject, int x, int y, PointF velocity) {
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject dragObject) {
        if(this.getVisibleCells().size() < maxCellCountX) {
            this.saveCellPositions();
            return true;
        } else {
            if(!this.launcher.getWorkspace().isDropHandled() && !(dragObject.dragSource instanceof Folder)) {
                this.launcher.getWorkspace().getParentCellLayoutForView(this.launcher.getWorkspace().getDragInfo().cell).updateChildPosition(this.launcher.getWorkspace().getDragInfo().cell);
                this.launcher.getWorkspace().requestRemoval(dragObject);
            }

            return this.launcher.getWorkspace().isDropHandled();
        }
    }

    /**
     * Also true during the drop fly-in, which doDragEnd relies on to postpone saving.
     */
    public boolean isBusy() {
        return this.busy || this.dropAnimating;
    }

    @Override
    public boolean isDropEnabled() {
        return false;
    }

    @Override
    public void clearDragState() {
    }

    @Override
    public void completeDrop(final View target, final DropTarget.DragObject dragObject, final boolean isFling, final boolean success) {
        if(this.waitingForUninstall) {
            Log.d("Launcher.Hotseat", "Deferred handling drop because waiting for uninstall.");
            this.deferredDropRunnable = new Runnable() {
                @Override
                public void run() {
                    Hotseat.this.completeDrop(target, dragObject, isFling, success);
                    Hotseat.this.deferredDropRunnable = null;
                }
            };
        } else {
            this.deferredDropRunnable = null;
            if(target != this && !success) {
                this.prepareDragAnimation(dragObject.dragView);
            }

            this.launcher.getWorkspace().finishDropCleanup();
            if(success && target instanceof DeleteDropTarget && this.draggedCell != null) {
                if(!this.uninstallSucceeded) {
                    this.prepareDragAnimation(FeatureFlags.DEFAULT_DRAG_INFO);
                } else {
                    this.layout.removeView(this.draggedCell);
                    this.doDragEnd();
                }
            }

            if(FeatureFlags.hasPendingFlag) {
                FeatureFlags.hasPendingFlag = false;
            }

        }
    }

    /**
     * -1 matches no slot, so the next findClosestCell treats any slot as a new target.
     */
    void resetTimer() {
        this.timerCallback.targetCell = -1;
        this.delayTimer.cancel();
    }

    /**
     * Removes children without requesting a layout; cellCount -1 makes the next metrics update
     * recount.
     */
    void resetLayout() {
        this.cellCount = -1;
        this.layout.removeAllViewsInLayout();
    }

    private void cancelDragOver() {
        this.removeCallbacks(this.dropRunnable);
        this.layout.cancelCellAnimations();
    }

    /**
     * Removing first keeps at most one preview pending; the array is stored as passed, not copied.
     */
    private void postDropRunnable(int[] cellPos) {
        this.removeCallbacks(this.dropRunnable);
        this.dropRunnable.cellPos = cellPos;
        this.post(this.dropRunnable);
    }

    private void postMoveRunnable(int[] cellPos) {
        this.removeCallbacks(this.moveRunnable);
        this.moveRunnable.cellPos = cellPos;
        this.post(this.moveRunnable);
    }

    @Override
    public void onDragViewBounds(Rect rect) {
        this.launcher.getDragLayer().setDropBounds(this, rect);
    }

    @Override
    public void onUninstallStart() {
        this.waitingForUninstall = true;
    }

    @Override
    public void onUninstallEnd(boolean success) {
        // On failure the dragged icon goes back into position inside its parent CellLayout (the
        // container's parent).
        if(!success) {
            ((CellLayout)this.draggedCell.getParent().getParent()).updateChildPosition(this.draggedCell);
        }

        // Flags are set before the deferred drop runs, so the re-entered completeDrop takes the
        // normal branch and sees the result.
        this.waitingForUninstall = false;
        this.uninstallSucceeded = success;
        if(this.deferredDropRunnable != null) {
            this.deferredDropRunnable.run();
        }

    }

    public void clearUninstallWait() {
        this.waitingForUninstall = false;
    }

    public void markDropDeleted() {
        this.uninstallSucceeded = true;
    }

    /**
     * Compares against the list captured at drag start.
     */
    private void notifyCurrentPkgs() {
        this.broadcastHotseatChange(this.hotseatPkgs);
    }

    /**
     * Broadcasts the current package list only when it differs from oldPkgs; the snapshot is
     * updated at the same time, so repeated saves without changes send nothing more.
     */
    private void broadcastHotseatChange(ArrayList<String> oldPkgs) {
        ArrayList<String> childPkgs = this.getChildPkgs();
        Log.d("Launcher.Hotseat", "notifyHotseatChange pkgNameList=" + childPkgs + " oldPkgList=" + oldPkgs);
        if(this.listsDiffer(childPkgs, oldPkgs)) {
            Log.v("Launcher.Hotseat", "notifyHotseatChange pkgNameList=" + childPkgs);
            this.hotseatPkgs = childPkgs;
            Intent intent = new Intent();
            intent.setAction("com.meizu.flyme.launcher.action.HOTSEAT_CHANGE");
            intent.putExtra("hotseatlist", childPkgs);
            this.getContext().sendBroadcast(intent);
        }

    }

    /**
     * Order is ignored: [a, b] against [b, a] is unchanged. A null previous list or a size change
     * always counts as a change, as does any current entry missing from previous.
     */
    private boolean listsDiffer(ArrayList<String> current, ArrayList<String> previous) {
        if(previous != null && current.size() == previous.size()) {
            Iterator<String> iterator = current.iterator();

            String pkg;
            do {
                if(!iterator.hasNext()) {
                    return false;
                }

                pkg = (String)iterator.next();
            } while(previous.contains(pkg));

            return true;
        } else {
            return true;
        }
    }

    /**
     * Builds "package:userId" entries from shortcut children that have a target component; type-1
     * items are skipped when SpecialAppChecker flags their userId. Folders and other tags add
     * nothing.
     */
    private ArrayList<String> getChildPkgs() {
        ArrayList<String> pkgs = new ArrayList<>();
        ShortcutsContainer container = this.layout.getShortcutsAndWidgets();

        for(int index = 0; index < container.getChildCount(); ++index) {
            ItemInfo info = (ItemInfo)container.getChildAt(index).getTag();
            if(info instanceof LauncherShortcutInfo) {
                LauncherShortcutInfo shortcut = (LauncherShortcutInfo)info;
                if(shortcut.getTargetComponent() != null && (shortcut.itemType != 1 || !SpecialAppChecker.isSpecialApp(shortcut.userId))) {
                    pkgs.add(shortcut.getTargetComponent().getPackageName() + ":" + shortcut.userId);
                }
            }
        }

        return pkgs;
    }

    public CellLayout getContent() {
        return this.layout;
    }

    /**
     * Reads dragOverCell and cellCount when it runs, not when it is posted, so the latest hover
     * state is used.
     */
    private class MoveRunnable implements Runnable {
        public int[] cellPos;

        private MoveRunnable() {
        }

        @Override
        public void run() {
            DropTarget.DragObject dragObject = Hotseat.this.launcher.getDragController().dragObject;
            Hotseat.this.launcher.getWorkspace().moveHotseatCell(Hotseat.this.layout, dragObject, this.cellPos, Hotseat.this.getCellLeft(Hotseat.this.dragOverCell, Hotseat.this.cellCount));
        }
    }

    /**
     * Like MoveRunnable, it reads dragOverCell and cellCount at run time, and passes the slot's
     * left x to the workspace's drop preview.
     */
    private class DropRunnable implements Runnable {
        public int[] cellPos;

        private DropRunnable() {
        }

        @Override
        public void run() {
            DropTarget.DragObject dragObject = Hotseat.this.launcher.getDragController().dragObject;
            Hotseat.this.launcher.getWorkspace().placeDropped(Hotseat.this.layout, dragObject, this.cellPos, Hotseat.this.getCellLeft(Hotseat.this.dragOverCell, Hotseat.this.cellCount));
        }
    }

    /**
     * targetCell is the slot the pending shift aims at, -1 for none; findClosestCell and
     * moveToCell compare against it to avoid restarting the same shift. When the timer fires, the
     * stored task runs, which queues the shift.
     */
    class TimerCallback implements DelayTimer.DelayTimerListener {
        public int targetCell = -1;
        private Runnable pending;

        public TimerCallback() {
        }

        @Override
        public void onTimerFired(DelayTimer timer) {
            if(this.pending != null) {
                this.pending.run();
            }

        }

        public void setPending(Runnable pending) {
            this.pending = pending;
        }
    }
}
