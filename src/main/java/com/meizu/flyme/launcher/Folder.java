/*
 * Shows an open launcher folder as a scrollable three-column grid of shortcut icons with an
 * editable title, and animates it between the folder icon on the home screen and a centered panel.
 * bind loads a ShortcutItem's contents into grid cells, and updateLayoutAndScale computes the
 * closed-state scale and offset that animateOpen starts from and animateClose returns to.
 * setIconsAnimationState and resetIconTransforms move the first nine icons to or from their
 * preview spots. Dragging an icon out starts in onLongClick, reordering runs through onDragOver,
 * two DelayTimers and reflowItems, and onDrop and handleDrop finish the drag, all sharing the
 * dragInfo, dragView and flag fields. Cell positions go to LauncherModel after each change, and
 * deleteIfEmpty swaps a folder holding one or no items for its last item.
 */
package com.meizu.flyme.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.widget.AutoScrollHelper;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.flyme.launcher.anim.PendingAnimation;
import com.meizu.flyme.launcher.folder.FolderBackGroundView;
import com.meizu.flyme.launcher.folder.FolderScrollView;
import com.meizu.flyme.launcher.redpoint.RedPointManager;
import com.meizu.flyme.launcher.theme.icons.IconThemeManager;
import com.meizu.flyme.privacy.PrivacyManager;
import com.meizu.flyme.push.PushMessage;
import com.meizu.flyme.reflect.FlymeReflectUtils;
import com.meizu.flyme.statistics.UsageStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class Folder extends FrameLayout implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnLongClickListener,
        TextView.OnEditorActionListener, DeleteDropTarget.DropCallback,
        DropTarget, ShortcutItem.ContentListener, DragSource {

    private static final String TAG = "Launcher.Folder";
    public static ArrayList<DropTarget.DragObject> sDragObjects = new ArrayList();
    /**
     * Default folder title, read from resources by the first constructor and kept for all
     * instances; bind leaves the name field empty when a folder's title equals it.
     */
    private static String sFolderName;
    /**
     * Text the name field held when it last gained focus, captured in onFocusChange;
     * saveFolderName puts it back when the edited name is empty or only spaces. It is static, so
     * all folders share it.
     */
    private static String sLastEditedName = null;

    protected ShortcutItem folderInfo;
    FolderEditText folderNameField;
    /**
     * Grid holding one ShortcutIcon per item, each tagged with its LauncherShortcutInfo;
     * getItemCount is its child count, so the views, not folderInfo.contents, are what the layout
     * and persistence code read.
     */
    protected CellLayout folderContent;
    protected Launcher launcher;
    protected DragController dragController;

    /**
     * Auto-scrolls scrollView while a drag hovers near its edges; onDragOver feeds it synthetic
     * move events, long click in multi-select arrange mode and onDragEnd switch it off.
     */
    private AutoScrollHelper touchHelper;
    /**
     * Set by deferDropUntilUninstall; while true, onDrop stores its arguments in deferredDrop
     * instead of finishing the drop.
     */
    private boolean awaitingUninstall;
    /**
     * Replay of a postponed onDrop, run by onUninstallFinished; the replay clears it after the
     * inner onDrop returns, so that inner call still sees it set and treats the drop as deferred.
     */
    private Runnable deferredDrop;
    private boolean uninstallSucceeded;
    private InputMethodManager inputMethodManager;
    private final LayoutInflater inflater;
    private final IconCache iconCache;
    private Resources resources;
    /**
     * Icon view currently dragged out of this folder. It is detached from folderContent at long
     * click and re-added by handleDrop when it is dropped back here.
     */
    private View dragView;
    private LauncherShortcutInfo dragInfo;
    /**
     * Image of the dragged icon made at long click, passed to visualizeDropLocation on every
     * onDragOver and dropped at the end of onDrop.
     */
    private Bitmap dragBitmap = null;
    /**
     * Multiplier for the capacity: maxItems is folderCellCount times this, and isFull and the row
     * growth in setupContentDimensions both compare against maxItems.
     */
    private int maxItemsFactor;
    private int maxItems;
    private View folderIndicator;
    private int openAnimDuration;
    private int closeAnimDuration;
    private int folderNameHeight;
    private FolderScrollView scrollView;
    private FolderBackGroundView backgroundView;
    private LinearLayout readFolderLayout;
    /**
     * Scale for preview icons in the closed pose, computed in updateLayoutAndScale; it stays 0
     * until that has run, so resetIconTransforms before any layout would shrink icons to nothing.
     */
    private float iconScaleX = 0.0F;
    private float iconScaleY = 0.0F;

    private int arrangeIconsDuration;
    private float pivotX;
    private float pivotY;
    /**
     * onCreateActionMode returns false, which under Android's ActionMode contract keeps any action
     * mode started with this callback from appearing.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuitem) {
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }
    };

    private Intent dragIntent = null;
    /**
     * Fired by reorderTimer once the drag rests on a new cell for 250 ms. reflowItems writes into
     * dragStartCell, so after each reflow it still names the empty cell that the next reflow and
     * handleDrop use.
     */
    DelayTimer.DelayTimerListener reorderAction = new DelayTimer.DelayTimerListener() {
        @Override
        public void onTimerFired(DelayTimer timer) {
            reflowItems(dragStartCell, reorderCell);
        }
    };

    /**
     * Fired by dropTimer 200 ms after a drag ends without completing; onDrop cancels the timer and
     * resets at once if it arrives first.
     */
    DelayTimer.DelayTimerListener cancelAction = new DelayTimer.DelayTimerListener() {
        @Override
        public void onTimerFired(DelayTimer timer) {
            resetDragState();
        }
    };

    private float iconCenterX;
    /**
     * Set by onRemove when the folder falls to one item; completeClose then calls deleteIfEmpty
     * with true and clears this flag.
     */
    private boolean reopenAfterDrop = false;
    private float iconCenterY;
    private FolderIcon folderIcon;
    private int folderAnimDuration = 300;

    /**
     * Closed pose from updateLayoutAndScale: the scale that shrinks the panel to the folder icon's
     * preview, and the icon center that the panel center moves to. closeTranslate minus iconCenter
     * is the translation used by both animations.
     */
    private float closeScaleX;
    private float closeScaleY;
    private float closeTranslateX;
    private float closeTranslateY;
    /**
     * -1 before any animation, 0 after applyStartTransform or a finished close, 1 while an open or
     * close animation runs, 2 once opening ends. onRemove and removeItem postpone the grid resize
     * while it is 1.
     */
    private int openState = -1;
    /**
     * Set when the grid must shrink but an animation is running or a drag reset happened;
     * completeClose resizes the grid and clears it.
     */
    private boolean needsRelayout = false;

    /**
     * Cached row-major list of item views; getItemsInReadingOrder rebuilds it only when orderDirty
     * is set, so every change to cells must set orderDirty or readers get a stale order.
     */
    private ArrayList<View> itemsInOrder = new ArrayList();
    boolean orderDirty = false;
    /**
     * True after handleDrop has put the dragged view back itself, so that onAdd, which returns
     * early while this is set, does not create a second view for the same item.
     */
    boolean suppressDrop = false;
    /**
     * Cell under the drag now, and the cell that last scheduled a reorder. onDragExit sets the
     * latter to -1,-1 so that re-entering over the same cell schedules a reorder again.
     */
    private int[] reorderCell = new int[2];
    private int[] lastReorderCell = new int[2];
    /**
     * Cell the dragged item left empty. reflowItems moves it as neighbours shift into it, and
     * handleDrop puts the item back there on a drop inside the folder.
     */
    private int[] dragStartCell = new int[2];
    private DelayTimer reorderTimer = new DelayTimer();
    private DelayTimer dropTimer = new DelayTimer();
    private Rect tmpRect = new Rect();
    /**
     * True from long click until onDrop finishes; completeClose uses it to postpone deleting a
     * folder with one item by setting closeAfterDrop instead.
     */
    private boolean dragInProgress = false;
    /**
     * Asks a successful onDrop to run deleteIfEmpty, because completeClose saw at most one item
     * while a drag was still in progress.
     */
    private boolean closeAfterDrop = false;
    /**
     * Set by onDrop when a failed drop's cancel timer was still pending; completeClose then skips
     * deleting the folder and clears it.
     */
    private boolean closeAfterRemove = false;
    /**
     * Set by markDropDeferred during a drag; a successful onDrop skips deleteIfEmpty while it is
     * set.
     */
    private boolean pendingDropDone = false;
    private boolean isDragging = false;
    /**
     * The two values reorderState takes: onDragOver sets stateReorder when it schedules a reflow
     * and stateIdle when the cell is unchanged, and onDragEnd returns it to idle.
     */
    private int stateIdle = 0;
    private int stateReorder = 1;
    private int reorderState = stateIdle;
    /**
     * Set once deleteIfEmpty starts an immediate removal, and read through isRemovePending.
     */
    private boolean removePending;
    private int animatingCount = 0;
    private int folderCellCount;

    public Folder(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        LauncherContext launcherContext = LauncherContext.getInstance();
        TitleStyle titleStyle = launcherContext.getProfileManager().getTitleStyle();
        setAlwaysDrawnWithCacheEnabled(false);
        inflater = LayoutInflater.from(context);
        iconCache = launcherContext.getIconCache();
        resources = getResources();
        folderCellCount = (int) titleStyle.folderCellCount;
        maxItemsFactor = 250;
        // With a folderCellCount of 9 the capacity is 9 * 250 = 2250 items.
        maxItems = folderCellCount * maxItemsFactor;
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        openAnimDuration = resources.getInteger(R.integer.config_folderOpenAnimDuration);
        closeAnimDuration = resources.getInteger(R.integer.config_folderCloseAnimDuration);
        arrangeIconsDuration = resources.getInteger(R.integer.config_arrangeIconsFolder);
        if (sFolderName == null)
            sFolderName = resources.getString(R.string.folder_name);
        launcher = (Launcher) context;

        // Lets the panel itself take focus in touch mode, so the requestFocus in saveFolderName
        // can pull focus away from the name field.
        setFocusableInTouchMode(true);
    }

    public void setFadingEdgeEnabled(boolean enable) {
        scrollView.setVerticalFadingEdgeEnabled(enable);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        scrollView = findViewById(R.id.scroll_view);
        backgroundView = findViewById(R.id.background);
        folderContent = findViewById(R.id.folder_content);
        readFolderLayout = findViewById(R.id.read_folder);
        folderIndicator = findViewById(R.id.folder_indicator);
        TitleStyle titleStyle = LauncherContext.getInstance().getProfileManager().getTitleStyle();
        folderContent.setCellDimensions(titleStyle.folderCellWidth, titleStyle.folderCellHeight);
        // The grid starts at zero by zero; setupContentDimensions later sets three columns and the
        // row count for the bound items.
        folderContent.setGridSize(0, 0);
        // With splitting off, each touch sequence goes only to the child touched first, so two
        // icons cannot be pressed at the same time.
        folderContent.getShortcutsAndWidgets().setMotionEventSplittingEnabled(false);
        folderContent.setInvertIfRtl(true);

        folderNameField = findViewById(R.id.folder_name);
        folderNameField.setFolder(this);
        folderNameField.setOnFocusChangeListener(this);
        folderNameField.measure(0, 0);
        folderNameHeight = getResources().getDimensionPixelSize(R.dimen.folder_name_height);
        folderNameField.setOnEditorActionListener(this);
        // Adds no-suggestion and capitalize-words flags on top of whatever input type the layout
        // gave the field.
        folderNameField.setInputType(folderNameField.getInputType()
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        touchHelper = new FolderAutoScrollHelper(scrollView);
        scrollView.setScrollListener(new FolderScrollView.ScrollListener() {
            int indicatorHeightRange;
            int minIndicatorHeight;
            float scrollExtent;
            float trackLength;
            PathInterpolator interpolator = new PathInterpolator(0.4F,
                    0.2F, 0.2F, 1.0F);

            @Override
            public void onScrollStart() {
                // The indicator shows only when the grid is taller than its viewport. Otherwise it
                // is hidden and the measurements below keep the values from the last scroll that
                // did show it.
                if (scrollView.getHeight() < folderContent.getHeight()) {
                    folderIndicator.setVisibility(View.VISIBLE);
                    minIndicatorHeight = getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.folder_scrollbar_height);
                    // The height can grow by twice the minimum, so the indicator ranges from the
                    // minimum m up to 3m.
                    indicatorHeightRange = getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.folder_scrollbar_height)
                            * 2;
                    // Travel distance for the indicator: the background height minus the
                    // indicator's own height and one top margin at each end, for example 900 - 60
                    // - 2 * 20 = 800 px.
                    trackLength = backgroundView.getHeight()
                            - folderIndicator.getHeight()
                            - ((FrameLayout.LayoutParams) folderIndicator
                            .getLayoutParams()).topMargin * 2;
                    scrollExtent = (folderContent.getCountY() - 3)
                            * folderContent.getCellHeight();
                } else {
                    folderIndicator.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onScroll(int scrollX, int scrollY) {
                // Scroll progress is scrollY over the scrollable extent, which is rows beyond the first
                // three times the cell height. For example, 5 rows of 200px give 400, and a scroll
                // of 200 gives 0.5.
                float progress = interpolator.getInterpolation(scrollY / scrollExtent);
                folderIndicator.setTranslationY(progress * trackLength);
                ViewGroup.LayoutParams layoutParams = folderIndicator
                        .getLayoutParams();
                int indicatorHeight;
                // the indicator grows towards the middle of the track and shrinks at both ends
                if (progress < 0.5F) {
                    // With range 2m, progress 0.25 gives (0.25 / 0.5) * 2m + m = 2m; at 0.5 the
                    // other branch gives 3m, and it falls back to m at 1.0.
                    indicatorHeight = (int) ((progress / 0.5F) * indicatorHeightRange)
                            + minIndicatorHeight;
                } else {
                    indicatorHeight = (int) (((1.0F - progress) / 0.5F) * indicatorHeightRange)
                            + minIndicatorHeight;
                }
                scrollView.setFadingEdgeLength((int) (getResources()
                        .getDimension(R.dimen.folder_fadingedge_length)));

                layoutParams.height = indicatorHeight;
                folderIndicator.setLayoutParams(layoutParams);
            }
        });

        scrollView.setVerticalFadingEdgeEnabled(true);
        folderNameField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean consumed = true;
                // While the name is not touchable the listener returns true, swallowing every
                // touch so the field cannot be edited. Otherwise it tracks whether the name is
                // held down, which onLongClick checks before dragging, and returns false so the
                // field still handles the touch.
                if (!FeatureFlags.folderNameTouchable) {
                    Log.d(TAG, "the folder is closing,return!");
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            FeatureFlags.folderNamePressed = true;
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            FeatureFlags.folderNamePressed = false;
                            break;
                        default:
                            break;
                    }
                    consumed = false;
                }
                return consumed;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only shortcut icons launch; clicks on any other view in the folder are ignored.
        if (view.getTag() instanceof LauncherShortcutInfo) {
            launcher.onClick(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (FeatureFlags.shopDemo) {
            Log.d(TAG, "shopdemo:" + FeatureFlags.shopDemo + ", arrangeiconsmode:"
                    + FeatureFlags.arrangeIconsMode + " can not long click");
        } else if (!launcher.getStateController().isRestoreFinished(getContext())) {
            (new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT))
                    .setMessage(
                            getResources().getString(R.string.restor_text))
                    .setPositiveButton(
                            getResources().getString(R.string.restore_button_text),
                            null).show();
        } else if (!LauncherContext.backgroundAnimDone) {
            Log.e(TAG, " the back animation is running!");
        } else {
            // Recorded before the remaining checks so clearIfRemoved can later tell whether a drag
            // began in a folder whose container is -101.
            FeatureFlags.dragFromHotseatFolder = getInfo().container == -101L;
            if (!launcher.isDraggingEnabled()) {
                return true;
            }
            if (FeatureFlags.folderNamePressed) {
                Log.d(TAG, "the foldername is pressed!");
            } else if (!getInfo().opened) {
                Log.e(TAG, " the open animation is running");
            } else {
                Object tag = view.getTag();
                if (tag instanceof LauncherShortcutInfo) {
                    LauncherShortcutInfo thisInfo = (LauncherShortcutInfo) tag;
                    // The intent object is kept so clearIfRemoved can look for this same object
                    // among the remaining items after the drop.
                    dragIntent = thisInfo.intent;
                    if (!view.isInTouchMode()) {
                        return false;
                    }

                    launcher.dismissFolderCling(null);

                    // In arrange mode the pressed icon is first taken out of both selection lists
                    // so it is not counted twice, and after startDrag it is appended again as the
                    // last entry. If 50 or more other icons are already selected, no drag starts.
                    if (FeatureFlags.arrangeIconsMode) {
                        LauncherShortcutInfo appInfo = (LauncherShortcutInfo) view
                                .getTag();

                        Iterator<LauncherShortcutInfo> subIterator = launcher
                                .getWorkspace().selectedArrangeInfos.iterator();

                        while (subIterator.hasNext()) {
                            LauncherShortcutInfo thisLauncherShortcutInfo = subIterator
                                    .next();

                            if (thisLauncherShortcutInfo.equals(appInfo)) {
                                subIterator.remove();
                                launcher.updateArrangeIcon(thisLauncherShortcutInfo,
                                        (ShortcutIcon) view, true);
                            }
                        }

                        Iterator<View> dragViewIterator = launcher
                                .getWorkspace().selectedArrangeViews.iterator();

                        while (dragViewIterator.hasNext()) {
                            View dragView = dragViewIterator.next();
                            if (dragView.equals(view)) {
                                dragViewIterator.remove();
                            }
                        }

                        int viewSize = launcher.getWorkspace().selectedArrangeViews.size();

                        if (viewSize >= 50) {
                            return true;
                        }
                    }

                    updateArrangeBackground(true, false);

                    // Lets updateArrangeBackground hide this icon's background instead of
                    // animating it, and it resets the id to -1 when it does.
                    Workspace.dragItemId = ((ItemInfo) view
                            .getTag()).id;
                    // The bitmap is kept for drop-location previews in onDragOver and cleared at
                    // the end of onDrop.
                    dragBitmap = launcher.getWorkspace().createDragBitmap(view);
                    launcher.getWorkspace().prepareDrag(view);

                    if (view instanceof ShortcutIcon) {
                        ShortcutIcon shortcutIcon = (ShortcutIcon) view;
                        shortcutIcon.clearPressedState();
                    }

                    launcher.getWorkspace().startDrag(view, this);

                    if (FeatureFlags.arrangeIconsMode) {
                        launcher.getWorkspace().selectedArrangeViews.add(view);
                        launcher.showArrangeTip(getResources().getString(
                                R.string.iconarrange_drag_tips));
                        if (launcher.getWorkspace().selectedArrangeViews.size() == 1) {
                            Log.d(TAG, "drag one view");
                            FeatureFlags.arrangeDragStarted = true;
                        }

                        // With several icons selected, this icon leaves the folder at once and the
                        // folder closes; the drag fields are reset here rather than in onDrop, so
                        // handleDrop later sees no dragInfo.
                        if (launcher.getWorkspace().selectedArrangeViews.size() > 1) {
                            touchHelper.setEnabled(false);
                            reorderTimer.cancel();
                            dragInfo = thisInfo;
                            dragView = view;
                            folderContent.removeView(dragView);
                            folderInfo.remove(dragInfo);
                            dragInProgress = true;

                            launcher.closeFolder();
                            closeAfterDrop = false;
                            dragInProgress = false;
                            pendingDropDone = false;
                            dragInfo = null;
                            dragView = null;
                            suppressDrop = false;

                            return true;
                        }

                    }
                    // Single-icon drag: dragInfo is set before folderInfo.remove, so onRemove, if
                    // it is notified of this removal, returns early and does not look for the view
                    // already detached here.
                    dragInfo = thisInfo;
                    dragStartCell[0] = thisInfo.cellX;
                    dragStartCell[1] = thisInfo.cellY;
                    dragView = view;
                    folderContent.removeView(dragView);
                    folderInfo.remove(dragInfo);
                    dragInProgress = true;
                    pendingDropDone = false;
                }
            }
        }
        return true;
    }

    public boolean isDragging() {
        // Set by markDragging when the name field gains focus and cleared at the end of
        // saveFolderName.
        return isDragging;
    }

    public void markDragging() {
        isDragging = true;
    }

    public void finishRename() {
        // Hides the keyboard first; saveFolderName then also announces the rename, because
        // fromEditor is true.
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        saveFolderName(true);
    }

    public void saveFolderName(boolean fromEditor) {
        String folderNameStr = folderNameField.getText().toString();
        // Empty and space-only names fall back to the text captured when the field gained focus,
        // and the field is set to that text too.
        if (folderNameStr.equals("") || isBlankName(folderNameStr)) {
            folderNameStr = sLastEditedName;
            folderNameField.setText(folderNameStr);
        }
        // The title goes to the item, the database and the on-screen folder icon before the
        // category number is derived from it.
        folderInfo.setTitle(folderNameStr);
        LauncherModel.updateItemInDatabase(launcher, folderInfo);
        launcher.getWorkspace().updateItemOnScreen(folderInfo, folderInfo.screen);

        // A title exactly equal to one of the localized category names gets that category's
        // number, 0 to 15; any other title, including one with extra spaces or other letter case,
        // gets -2.
        if (folderNameStr.equals(getResources().getString(
                R.string.tools_folder)))
            folderInfo.folderType = 1;

        else if (folderNameStr.equals(getResources().getString(
                R.string.system_tools))) {
            folderInfo.folderType = 0;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.read_folder))) {
            folderInfo.folderType = 2;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.game_folder))) {
            folderInfo.folderType = 3;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.recreation_folder))) {
            folderInfo.folderType = 4;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.social_network_folder))) {
            folderInfo.folderType = 5;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.life_folder))) {
            folderInfo.folderType = 6;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.shopping_folder))) {
            folderInfo.folderType = 7;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.navigation_folder))) {
            folderInfo.folderType = 8;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.education_folder))) {
            folderInfo.folderType = 9;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.productivity_folder))) {
            folderInfo.folderType = 10;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.health_folder))) {
            folderInfo.folderType = 11;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.finance_folder))) {
            folderInfo.folderType = 12;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.other_folder))) {
            folderInfo.folderType = 13;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.recommend))) {
            folderInfo.folderType = 14;
        } else if (folderNameStr.equals(getResources().getString(
                R.string.popular_folder))) {
            folderInfo.folderType = 15;
        } else {
            folderInfo.folderType = -2;
        }

        // The type store is written on the worker thread: always in the favorites table, and also
        // in the privacy table when privacy mode is not disabled.
        LauncherModel.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                LauncherContext.getFolderTypeStore().updateFolderType(getContext(),
                        false, true, folderInfo.id,
                        folderInfo.folderType, "favorites");
                if (!PrivacyManager.getInstance().isPrivacyDisabled()) {
                    LauncherContext.getFolderTypeStore().updateFolderType(
                            getContext(), false, true,
                            folderInfo.id,
                            folderInfo.folderType,
                            LauncherProvider.privacyFavoritesTable);
                }
            }
        });
        if (fromEditor) {
            announceAccessibility(
                    AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED,
                    String.format(
                            getContext()
                                    .getString(
                                            R.string.folder_renamed),
                            folderNameStr));
        }
        // Focus moves to the panel, which accepts it in touch mode, so the field stops editing;
        // the text selection is then collapsed to the start.
        requestFocus();
        Selection.setSelection(folderNameField.getText(), 0, 0);
        isDragging = false;
        // Usage stats get the page index of the folder's screen rather than the screen id itself.
        int pos = launcher.getWorkspace().getPageIndex(folderInfo.screen);
        UsageStats.getInstance().onFolderRenamed(folderNameStr, folderInfo.container, pos,
                folderInfo.cellX, folderInfo.cellY);
    }

    /**
     * Counts only the space character: "" returns true because 0 == 0, while a name made of tabs
     * returns false and is kept.
     */
    private boolean isBlankName(String src) {
        int len = src.length();
        int blankCount = 0;

        for (int i = 0; i < len; i++) {
            if (src.charAt(i) == ' ') {
                blankCount++;
            }
        }

        return blankCount == len;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // Only the Done action commits the rename; other actions return false so the editor
        // handles them itself.
        boolean handled = true;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            finishRename();
        } else {
            handled = false;
        }

        return handled;
    }

    public View getEditTextRegion() {
        return folderNameField;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the panel so it does not fall through to the workspace
        // underneath.
        return true;
    }

    public void setDragController(DragController controller) {
        dragController = controller;
    }

    void setFolderIcon(FolderIcon icon) {
        folderIcon = icon;
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(
            AccessibilityEvent event) {
        // Returns true without adding any child text, so what is spoken for the panel comes from
        // announceAccessibility.
        return true;
    }

    ShortcutItem getInfo() {
        return folderInfo;
    }

    private void assignPositions(ArrayList<LauncherShortcutInfo> items) {
        // Sorts items by their stored row-major position, then renumbers them into consecutive
        // cells, closing gaps. For example items at (0,0), (2,0) and (1,1) get keys 0, 2 and 4
        // with stride 3, and with three columns end at (0,0), (1,0) and (2,0).
        int maxCellX = 0;
        int count = items.size();
        for (int i = 0; i < count; i++) {
            maxCellX = Math.max(maxCellX, items.get(i).cellX);
        }

        // A stride of maxCellX + 1 keeps every row's keys above the previous row's, so the sort is
        // strict row-major order.
        Collections.sort(items, new CellComparator(maxCellX + 1));
        int countX = folderContent.getCountX();
        for (int i = 0; i < count; i++) {
            LauncherShortcutInfo info = items.get(i);
            info.cellX = i % countX;
            info.cellY = i / countX;
        }

    }

    void bind(ShortcutItem info) {
        // Binds a folder's data to this panel. The grid is sized for all items, positions are
        // normalized, views are created, and items that fit no cell are deleted from both the
        // folder and the database.
        folderInfo = info;
        ArrayList<LauncherShortcutInfo> contents = info.contents;
        ArrayList<LauncherShortcutInfo> overflow = new ArrayList<>();

        setupContentForNumItems(contents.size());
        assignPositions(contents);
        int createNum = 0;
        for (int i = 0; i < contents.size(); i++) {
            LauncherShortcutInfo item = contents.get(i);
            // createIconView returns false only when neither the stored cell nor any vacant cell
            // can hold the item.
            if (!createIconView(item)) {
                overflow.add(item);
            } else {
                createNum++;
            }
        }

        // The grid is resized again to the number of views that were actually created.
        setupContentForNumItems(createNum);
        Iterator<LauncherShortcutInfo> iterator = overflow.iterator();

        while (iterator.hasNext()) {
            LauncherShortcutInfo item = iterator.next();
            folderInfo.remove(item);
            LauncherModel.deleteItemFromDatabase(launcher, item);
        }
        orderDirty = true;
        updateFocusLinks();
        // From here on this panel receives onAdd, onRemove and onItemsChanged for the folder's
        // contents.
        folderInfo.addListener(this);
        if (!sFolderName.contentEquals(folderInfo.title)) {
            folderNameField.setText(folderInfo.title);
        } else {
            folderNameField.setText("");
        }
        // Writes every item's normalized cell to the database, because assignPositions may have
        // moved some.
        persistItemPositions();
    }

    static Folder inflateFolder(Context context) {
        // Inflates with no parent; applyStartTransform, animateOpen and animateClose do nothing
        // until the panel sits in a DragLayer.
        return (Folder) LayoutInflater.from(context).inflate(R.layout.user_folder, null);
    }

    private void applyStartTransform() {
        // Puts the panel into its closed pose, centered on the folder icon and scaled to its
        // preview, so animateOpen can grow it from there. Outside a DragLayer nothing changes and
        // openState keeps its value.
        boolean hasFlag = getParent() instanceof DragLayer;

        if (hasFlag) {
            setScaleX(closeScaleX);
            setScaleY(closeScaleY);
            setTranslationX(closeTranslateX - iconCenterX);
            setTranslationY(closeTranslateY - iconCenterY);
            resetIconTransforms();
            openState = 0;
        }

    }

    public void setBubbleTextViewTitleStatus(boolean isFolderClose) {

        int childrenCount = folderContent.getShortcutsAndWidgets().getChildCount();
        if (childrenCount >= 9) {
            childrenCount = 9;
        }
        for (int i = 0; i < childrenCount; i++) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) folderContent.getShortcutsAndWidgets().getChildAt(i);

            if (!Workspace.selectedArrangeInfos.contains(shortcutIcon.getTag())) {
                shortcutIcon.setNameVisible(isFolderClose, true);
            }

        }
    }

    public void setIconsAnimationState(boolean closed, boolean animation) {
        // Moves the first nine icons between their grid spots and their preview spots. Closing
        // adds each index's dimension offset, opening subtracts it, so an open must follow a
        // resetIconTransforms or close that added the same offsets. Indices 0 to 2 start from
        // getY, the others from translationY.
        float scaleX = closed ? iconScaleX : 1F;
        float scaleY = closed ? iconScaleY : 1F;
        float translateX = 0F;
        float translateY = 0F;

        animatingCount = 0;
        int childrenCount = folderContent.getShortcutsAndWidgets().getChildCount();
        if (childrenCount >= 9) {
            childrenCount = 9;
        }
        for (int i = 0; i < childrenCount; i++) {
            final ShortcutIcon icon = (ShortcutIcon) folderContent.getShortcutsAndWidgets().getChildAt(i);
            // Each index has its own offset pair, in a normal and a big-icon version, read from
            // resources.
            switch (i) {
                case 0:
                    if (LauncherApplication.bigIconMode) {

                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_0_big) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_0_big);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_0_big) + icon.getY() : icon.getY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_0_big);
                    } else {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_0) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_0);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_0) + icon.getY() : icon.getY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_0);
                    }
                    break;
                case 1:
                    if (LauncherApplication.bigIconMode) {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_1_big) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_1_big);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_1_big) + icon.getY() : icon.getY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_1_big);

                    } else {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_1) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_1);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_1) + icon.getY() : icon.getY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_1);
                    }
                    break;
                case 2:
                    if (LauncherApplication.bigIconMode) {

                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_2_big) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_2_big);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_2_big) + icon.getY() : icon.getY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_2_big);

                    } else {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_2) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_2);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_2) + icon.getY() : icon.getY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_2);
                    }

                    break;
                case 3:
                    if (LauncherApplication.bigIconMode) {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_3_big) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_3_big);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_3_big) + icon.getTranslationY() : icon.getTranslationY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_3_big);
                    } else {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_3) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_3);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_3) + icon.getTranslationY() : icon.getTranslationY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_3);
                    }
                    break;
                case 4:
                    if (LauncherApplication.bigIconMode) {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_4_big) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_4_big);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_4_big) + icon.getTranslationY() : icon.getTranslationY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_4_big);
                    } else {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_4) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_4);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_4) + icon.getTranslationY() : icon.getTranslationY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_4);
                    }
                    break;
                case 5:
                    if (LauncherApplication.bigIconMode) {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_5_big) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_5_big);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_5_big) + icon.getTranslationY() : icon.getTranslationY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_5_big);
                    } else {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_5) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_5);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_5) + icon.getTranslationY() : icon.getTranslationY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_5);
                    }
                    break;
                case 6:
                    if (LauncherApplication.bigIconMode) {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_6_big) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_6_big);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_6_big) + icon.getTranslationY() : icon.getTranslationY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_6_big);
                    } else {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_6) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_6);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_6) + icon.getTranslationY() : icon.getTranslationY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_6);
                    }
                    break;
                case 7:
                    if (LauncherApplication.bigIconMode) {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_7_big) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_7_big);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_7_big) + icon.getTranslationY() : icon.getTranslationY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_7_big);
                    } else {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_7) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_7);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_7) + icon.getTranslationY() : icon.getTranslationY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_7);
                    }
                    break;
                case 8:
                    if (LauncherApplication.bigIconMode) {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_8_big) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_8_big);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_8_big) + icon.getTranslationY() : icon.getTranslationY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_8_big);
                    } else {
                        translateX = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_8) + icon.getTranslationX() : icon.getTranslationX() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_8);
                        translateY = closed ? resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_8) + icon.getTranslationY() : icon.getTranslationY() - resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_8);
                    }
                    break;

                default:
                    translateY = closed ? 35 + icon.getTranslationY() : icon.getTranslationY() - 35;
                    translateX = closed ? icon.getTranslationX() : icon.getTranslationX();
                    break;
            }

            // The icon layout is marked unfinished before the move and finished when it ends, at
            // once when animation is false.
            icon.getIconLayout().setAnimationFinished(false);
            ViewPropertyAnimator iconAnim = icon.animate();
            PathInterpolator interpolator = closed ? new PathInterpolator(0.32F, 0.95F, 0.2F, 1F) : new PathInterpolator(0.2F, 0.95F, 0.2F, 1F);
            iconAnim.setStartDelay(0);
            // Any running animation on the icon is cancelled before the new target values are set.
            iconAnim.cancel();

            // Without animation the end values apply at once; with it, the close duration or the
            // text-view open duration is used.
            if (!animation) {
                icon.setScaleX(scaleX);
                icon.setScaleY(scaleY);
                icon.setTranslationY(translateY);
                icon.setTranslationX(translateX);
                icon.getIconLayout().setAnimationFinished(true);
            } else {
                iconAnim.scaleX(scaleX)
                        .scaleY(scaleY)
                        .translationX(translateX)
                        .translationY(translateY)
                        .setInterpolator(interpolator)
                        .setDuration(animation ? closed ? getResources().getInteger(R.integer.config_folderCloseAnimDuration) : getResources().getInteger(R.integer.config_textViewOpenAnimDuration) : 0)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                icon.getIconLayout().setAnimationFinished(true);
                            }
                        });
            }
        }
    }

    public void resetIconTransforms() {
        // Puts the first nine icons into the closed preview pose: scale set to iconScale, and each
        // index's offset added to the current translation. animateOpen runs it right after
        // layoutIconsGrid has set fresh positions; a second call without that would add the
        // offsets twice.
        int childrenCount = folderContent.getShortcutsAndWidgets().getChildCount();
        if (childrenCount >= 9) {
            childrenCount = 9;
        }
        for (int i = 0; i < childrenCount; i++) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) folderContent.getShortcutsAndWidgets().getChildAt(i);

            shortcutIcon.setScaleX(iconScaleX);
            shortcutIcon.setScaleY(iconScaleY);
            switch (i) {
                case 0:
                    if (LauncherApplication.bigIconMode) {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_0_big));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_0_big));
                    } else {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_0));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_0));
                    }

                    break;
                case 1:
                    if (LauncherApplication.bigIconMode) {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_1_big));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_1_big));
                    } else {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_1));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_1));
                    }

                    break;
                case 2:
                    if (LauncherApplication.bigIconMode) {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_2_big));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_2_big));
                    } else {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_one_row_2));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_one_row_2));
                    }

                    break;
                case 3:
                    if (LauncherApplication.bigIconMode) {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_3_big));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_3_big));
                    } else {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_3));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_3));
                    }

                    break;
                case 4:
                    if (LauncherApplication.bigIconMode) {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_4_big));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_4_big));
                    } else {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_4));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_4));
                    }

                    break;
                case 5:
                    if (LauncherApplication.bigIconMode) {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_5_big));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_5_big));
                    } else {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_two_row_5));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_two_row_5));
                    }

                    break;
                case 6:
                    if (LauncherApplication.bigIconMode) {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_6_big));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_6_big));
                    } else {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_6));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_6));
                    }

                    break;
                case 7:
                    if (LauncherApplication.bigIconMode) {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_7_big));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_7_big));
                    } else {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_7));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_7));
                    }

                    break;
                case 8:
                    if (LauncherApplication.bigIconMode) {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_8_big));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_8_big));
                    } else {
                        shortcutIcon.setTranslationX(shortcutIcon.getTranslationX() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatex_three_row_8));
                        shortcutIcon.setTranslationY(shortcutIcon.getTranslationY() + resources.getDimensionPixelSize(R.dimen.folder_cell_thumb_translatey_three_row_8));
                    }

                    break;
                default:
                    break;
            }
        }
    }

    public void clearIconScale() {

        int childrenCount = folderContent.getShortcutsAndWidgets().getChildCount();
        if (childrenCount >= 9) {
            childrenCount = 9;
        }
        for (int i = 0; i < childrenCount; i++) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) folderContent.getShortcutsAndWidgets().getChildAt(i);
            float x = shortcutIcon.getTranslationX();
            float y = shortcutIcon.getTranslationY();

            shortcutIcon.setScaleX(1F);
            shortcutIcon.setScaleY(1F);
            shortcutIcon.setTranslationX(x);
            shortcutIcon.setTranslationY(y);
        }
    }

    public void openAfterLayout(final PendingAnimation pendingAnim) {
        // Defers animateOpen to the next pre-draw pass, after layout has given the panel its size;
        // the listener removes itself so it fires only once.
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                animateOpen(pendingAnim);
                return true;
            }
        });

    }

    public void animateOpen(final PendingAnimation pendingAnim) {
        // Order matters: the panel's size and closed pose are computed, the grid is re-laid, and
        // only then does applyStartTransform snap to the closed pose that the animation grows
        // from.
        pendingAnim.begin();
        FeatureFlags.folderOpen = true;
        // The grid is scrolled to the top so the preview icons are the ones visible while the
        // panel grows.
        scrollView.scrollTo(0, 0);

        if (!LauncherApplication.useDefaultTextColor) {
            folderNameField.setTextColor(LauncherApplication.textColor);
        }

        updateLayoutAndScale();
        refreshLayout();
        applyStartTransform();

        boolean hasFlag = getParent() instanceof DragLayer;
        if (!hasFlag) {
            Log.d(TAG, "animateOpen Parent not DragLayer");
            return;
        }

        // The name stays hidden until the open animation starts, when animateFolderNameIn fades it
        // in.
        folderNameField.setAlpha(0F);
        setBubbleTextViewTitleStatus(false);

        ViewPropertyAnimator folderAnimator = animate();

        PathInterpolator interpolator = new PathInterpolator(0.2F, 0.95F, 0.2F, 1F);

        folderAnimator.setStartDelay(0L);
        // Cancelling first stops a close still running on the panel before the new targets are
        // set.
        folderAnimator.cancel();
        folderAnimator.scaleX(1F)
                .scaleY(1F)
                .translationX(0F)
                .translationY(0F)
                .setDuration(openAnimDuration)
                .setInterpolator(interpolator);
        folderAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                setIconsAnimationState(false, true);
                setBubbleTextViewTitleStatus(true);
                animateFolderNameIn();
                // 32 is the window-state-changed event type, the same one animateClose announces
                // with.
                announceAccessibility(
                        32,
                        String.format(
                                getContext().getString(
                                        R.string.folder_opened),
                                folderContent.getCountX(),
                                folderContent.getCountY()));
                // Set to 1 while the open animation runs, so item removals during it only set
                // needsRelayout.
                openState = 1;
                // This second begin is matched by the background fade's end listener; the first
                // one is matched by end in onAnimationEnd.
                pendingAnim.begin();
                ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(backgroundView, "level", new float[]{0F, 1F});

                backgroundView.setLevel(0F);
                PathInterpolator interpolator = new PathInterpolator(0.2F, 0.65F, 0.2F, 1F);

                fadeAnim.setStartDelay(0L);
                // The background fades in over a fifth of the open duration, for example 60 ms of
                // a 300 ms open.
                fadeAnim.setDuration(openAnimDuration / 5).setInterpolator(interpolator);
                fadeAnim.addListener(pendingAnim.getEndListener());
                fadeAnim.start();

                folderIndicator.animate()
                        .alpha(1F)
                        .setDuration(100L)
                        .setInterpolator(interpolator).start();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                openState = 2;

                Cling folderCling = null;
                if (folderCling != null) {
                    folderCling.show();
                    bringToFront();
                    folderCling.bringToFront();
                }
                focusFirstItem();
                // onLongClick checks this flag, so dragging is possible only from here on.
                folderInfo.opened = true;
                // The cursor color is applied on a later pass through the message queue rather
                // than during the animation callback.
                post(new Runnable() {
                    @Override
                    public void run() {
                        FlymeReflectUtils.getInstance().setCursorDrawableColor(folderNameField, LauncherApplication.textColor);
                    }
                });
                pendingAnim.end();
            }
        });
        folderAnimator.start();
    }

    public void animateFolderNameIn() {
        // folderNameShown turns true only when this fade ends; onDrop reads it to decide how to
        // return a failed drop.
        folderNameField.setAlpha(0F);
        ViewPropertyAnimator nameAnim = folderNameField.animate();
        nameAnim.setStartDelay(0L);
        nameAnim.cancel();
        nameAnim.alpha(1F)
                .setDuration(getResources().getInteger(R.integer.config_folderNameAnimDuration));
        nameAnim.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                FeatureFlags.folderNameShown = true;
            }
        });
    }

    private void announceAccessibility(int eventType, String text) {
        // Sends nothing when accessibility is off; otherwise the event is filled in from this view
        // before the text is added.
        AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
            onInitializeAccessibilityEvent(event);
            event.getText().add(text);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    private void focusFirstItem() {
        // Cell (0,0) may be empty, in which case focus stays where it is.
        View focusview = folderContent.getChildAt(0, 0);
        if (focusview != null) {
            focusview.requestFocus();
        }
    }

    public void layoutIconsGrid() {
        // Places children in rows of three using each icon's own width and height, in child order
        // rather than by cell. For example child 4 is in row 1, column 1, at x = width and y =
        // height.
        int currentRow = -1;
        int currentColumn = -1;
        int childrenCount = folderContent.getShortcutsAndWidgets().getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            int currentRow2 = i / 3;
            if (currentRow != currentRow2) {
                currentRow = currentRow2;
                currentColumn = 0;
            }
            ShortcutIcon shortcutIcon = (ShortcutIcon) folderContent.getShortcutsAndWidgets().getChildAt(i);

            shortcutIcon.setX(currentColumn * shortcutIcon.getWidth());
            shortcutIcon.setY(currentRow * shortcutIcon.getHeight());
            currentColumn++;
        }
    }


    public void animateClose(final PendingAnimation pendingAnim, final boolean animation) {
        // Shrinks the panel back onto the folder icon. It does nothing outside a DragLayer. Each
        // begin on pendingAnim is matched by one end: the panel's onAnimationEnd, and the
        // background fade's listener when animated.
        boolean hasFlag = getParent() instanceof DragLayer;
        if (!hasFlag) {
            Log.d(TAG, "animateClose Parent not DragLayer:" + getParent());
            return;
        }

        pendingAnim.begin();

        // Scrolling to the top brings the preview icons, the first rows, into view while the panel
        // shrinks.
        scrollView.scrollTo(0, 0);
        scrollView.invalidate();
        FeatureFlags.folderOpen = false;

        ViewPropertyAnimator folderAnim = animate();
        final Interpolator interpolator = new PathInterpolator(0.2F, 0.65F, 0.2F, 1F);
        folderAnim.cancel();
        folderAnim.scaleX(closeScaleX)
                .scaleY(closeScaleY)
                .translationX(closeTranslateX - iconCenterX)
                .translationY(closeTranslateY - iconCenterY)
                .setDuration(animation ? closeAnimDuration : 0)
                .setInterpolator(interpolator);
        folderAnim.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                setIconsAnimationState(true, animation);
                setBubbleTextViewTitleStatus(false);
                folderNameField.setAlpha(0F);

                announceAccessibility(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, getContext().getString(R.string.folder_closed));

                openState = 1;
                folderIndicator.animate()
                        .alpha(0F)
                        .setDuration(100L)
                        .setInterpolator(interpolator).start();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                FeatureFlags.folderNameShown = false;
                folderNameField.setAlpha(0F);
                // In arrange mode the panel removes itself here when the close ends.
                if (FeatureFlags.arrangeIconsMode) {
                    completeClose();
                }
                openState = 0;
                pendingAnim.end();
            }
        });
        folderAnim.start();


        // Without animation the background is set straight to level 0 and no second begin is made.
        if (animation) {
            pendingAnim.begin();
            ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(
                    backgroundView, "level", new float[]{1F, 0F});

            backgroundView.setLevel(1F);
            fadeAnim.setDuration(200L)
                    .setInterpolator(new PathInterpolator(0.3F, 0F, 0.67F, 1F));
            fadeAnim.addListener(pendingAnim.getEndListener());
            fadeAnim.start();
        } else {
            backgroundView.setLevel(0F);
        }
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject dragObject) {
        int itemType = ((ItemInfo) dragObject.dragInfo).itemType;
        return (itemType == 0 || itemType == 1) && !isFull();
    }

    protected boolean placeItem(LauncherShortcutInfo info) {

        int[] position = new int[2];
        if (folderContent.findVacantCell(position, info.spanX, info.spanY)) {
            info.cellX = position[0];
            info.cellY = position[1];
            return true;
        }
        return false;
    }

    protected boolean createIconView(
            LauncherShortcutInfo info) {
        ShortcutIcon shortcutIcon = (ShortcutIcon) inflater.inflate(
                R.layout.shortcut_icon, this, false);
        shortcutIcon.initViews();
        shortcutIcon.bindShortcut(info, iconCache, true);
        shortcutIcon.setTag(info);
        if (LauncherApplication.useDefaultTextColor) {
            shortcutIcon.setTextColor(getResources().getColor(R.color.folder_items_text_color));
        } else {
            shortcutIcon.setTextColor(LauncherApplication.textColor);
        }
        shortcutIcon.setOnClickListener(this);
        shortcutIcon.setOnLongClickListener(this);
        // An item whose stored cell is taken or lies outside the grid is moved to a vacant cell
        // instead of overlapping.
        if (folderContent.getChildAt(info.cellX,
                info.cellY) != null
                || info.cellX < 0 || info.cellY < 0
                || info.cellX >= folderContent.getCountX()
                || info.cellY >= folderContent.getCountY()) {
            Log.e(TAG,
                    "Folder order not properly persisted during bind");
            if (!placeItem(info))
                return false;
        }
        CellLayout.LayoutParams layoutParams = new CellLayout.LayoutParams(
                info.cellX, info.cellY,
                info.spanX, info.spanY);
        shortcutIcon.setOnKeyListener(new FolderKeyListener());
        folderContent.addViewToCellLayout(shortcutIcon, -1,
                (int) info.id, layoutParams, true);

        // Push badges are drawn only outside arrange mode.
        if (info.getPushMessage() != null) {
            if (!FeatureFlags.arrangeIconsMode) {
                shortcutIcon.updatePushMessage();
            }
        }
        return true;
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        lastReorderCell[0] = -1;
        lastReorderCell[1] = -1;
        dropTimer.cancel();
    }

    boolean isAfter(int[] cell, int[] other) {
        // Row-major order: (0,2) is after (2,1) because its row is greater, and (2,1) is after
        // (1,1) within the same row.
        return cell[1] > other[1] || (cell[1] == other[1] && cell[0] > other[0]);
    }

    // shifts the items between start and end one cell towards start; start follows the moved items
    private void reflowItems(int[] start, int[] end) {
        // The value passed after the 230 starts at 0 and grows by 30, 27, 24.3 and so on, each
        // step 0.9 of the one before.
        int reflowDistance = 0;
        float reflowGrowth = 30.0F;

        // Moving forward: with three columns, start (0,0) and end (2,0), the view at (1,0) moves
        // to (0,0) and start becomes (1,0), then (2,0) moves to (1,0) and start becomes (2,0).
        if (isAfter(end, start)) {
            // When the empty cell is the last column, scanning starts on the next row.
            int row = start[0] >= folderContent.getCountX() - 1 ? start[1] + 1 : start[1];
            float forwardGrowth = 30.0F;
            for (; row <= end[1]; row++) {
                int col = row == start[1] ? start[0] + 1 : 0;
                int rowend = row < end[1] ? folderContent.getCountX() - 1 : end[0];
                for (; col <= rowend; col++) {
                    View v = folderContent.getChildAt(col, row);
                    // start changes only when a view was actually animated, so empty cells on the
                    // way are skipped without moving the gap.
                    if (folderContent.animateChildToPosition(v, start[0], start[1], 230, reflowDistance,
                            true, true, -1, -1)) {
                        start[0] = col;
                        start[1] = row;
                        reflowDistance = (int) (reflowDistance + forwardGrowth);
                        forwardGrowth = (float) (forwardGrowth * 0.9);
                    }
                }
            }

        } else {
            // Moving backward mirrors this: it starts on the previous row when the empty cell is
            // column 0, and walks each row right to left down to end.
            for (int row = start[0] == 0 ? start[1] - 1 : start[1]; row >= end[1]; row--) {
                int col = row == start[1] ? start[0] - 1 : folderContent.getCountX() - 1;
                int rowstart = row > end[1] ? 0 : end[0];
                for (; col >= rowstart; col--) {
                    View v = folderContent.getChildAt(col, row);
                    if (folderContent.animateChildToPosition(v, start[0], start[1], 230, reflowDistance, true, true, -1, -1)) {
                        start[0] = col;
                        start[1] = row;
                        reflowDistance = (int) (reflowDistance + reflowGrowth);
                        reflowGrowth = (float) (reflowGrowth * 0.9);
                    }
                }
            }
        }
    }

    public boolean isLayoutRtl() {
        // Returns false, so onDragOver uses the nearest cell as found, without mirroring columns.
        return false;
    }

    @Override
    public void onDragOver(DropTarget.DragObject dragObject) {

        DragViewInfo dragViewInfo = dragObject.dragView;
        int scrollY = scrollView.getScrollY();
        float[] dragPosition = computeDragPosition(dragObject.x, dragObject.y, dragObject.xOffset, dragObject.yOffset, dragViewInfo, null);

        // Turns drag-layer coordinates into grid coordinates by taking off the padding and the
        // title height.
        dragPosition[0] -= getPaddingLeft();
        dragPosition[1] -= getPaddingTop();
        dragPosition[1] -= folderNameHeight;

        long downTime = SystemClock.uptimeMillis();
        // A synthetic move event lets the auto-scroll helper react to the drag as if it were a
        // finger; the y value is shifted by the title height.
        MotionEvent e = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_MOVE, dragObject.x, dragObject.y - folderNameHeight, 0);

        if (!touchHelper.isEnabled()) {
            touchHelper.setEnabled(true);

        }
        boolean handled = touchHelper.onTouch(this, e);

        e.recycle();
        // While the helper is scrolling, no reorder may fire, because the cell under the drag
        // keeps changing.
        if (handled) {
            reorderTimer.cancel();
        } else {
            // The scroll offset is added so the nearest cell is found in grid coordinates, not
            // viewport coordinates.
            reorderCell = folderContent.findNearestArea((int) dragPosition[0], (int) dragPosition[1] + scrollY, 1, 1, reorderCell);
            if (isLayoutRtl()) {
                reorderCell[0] = (folderContent.getCountX() - reorderCell[0]) - 1;
            }
            // Resting on the same cell leaves the timer alone; a new cell restarts the 250 ms wait
            // and remembers the cell.
            if (reorderCell[0] == lastReorderCell[0] && reorderCell[1] == lastReorderCell[1]) {
                reorderState = stateIdle;
            } else {
                reorderTimer.cancel();
                reorderTimer.setListener(reorderAction);
                reorderTimer.schedule(250L);
                lastReorderCell[0] = reorderCell[0];
                lastReorderCell[1] = reorderCell[1];
                reorderState = stateReorder;
            }
        }

        ItemInfo shortcutInfo = (ItemInfo) dragObject.dragInfo;
        folderContent.visualizeDropLocation(dragView, dragBitmap, (int) dragPosition[0], (int) dragPosition[1], reorderCell[0], reorderCell[1], shortcutInfo.spanX, shortcutInfo.spanY, false, dragObject.dragView.getDragVisualizeOffset(), dragObject.dragView.getDragRegion(), true, false);
    }

    private float[] computeDragPosition(int x, int y, int xOffset, int yOffset, DragViewInfo dragViewInfo, float[] position) {

        if (position == null) {
            position = new float[2];
        }

        position[0] = x - xOffset + dragViewInfo.getDragRegion().width() / 2;
        position[1] = y - yOffset + dragViewInfo.getDragRegion().height() / 2;

        return position;
    }

    public void resetDragState() {
        // Closes the folder and forgets the dragged item; needsRelayout makes completeClose resize
        // the grid.
        launcher.closeFolder();
        dragInfo = null;
        dragView = null;
        suppressDrop = false;
        needsRelayout = true;
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        touchHelper.setEnabled(false);
        if (!dragObject.dragComplete) {
            dropTimer.setListener(cancelAction);
            dropTimer.schedule(200L);
            folderContent.clearDragOutlines();
        }
        reorderTimer.cancel();
        reorderState = stateIdle;
    }

    @Override
    public void onDrop(
            final View view,
            final DropTarget.DragObject dragObject, final boolean
            isFlingToDelete, final boolean success) {
        // In arrange mode without a started arrange drag, only the arrange drop runs, and the
        // selection is dropped unless the workspace asks to keep it.
        if (FeatureFlags.arrangeIconsMode && !FeatureFlags.arrangeDragStarted) {
            launcher.getWorkspace().beginArrangeDrop();
            if (!launcher.getWorkspace().keepArrangeSelection) {
                launcher.clearArrangeSelection();
                launcher.getWorkspace().selectedArrangeViews.clear();
                launcher.getWorkspace().selectedArrangeInfos.clear();
            }
        } else {
            // While an uninstall is pending, the whole call is stored and replayed later by
            // onUninstallFinished.
            if (awaitingUninstall) {
                Log.d(TAG, "Deferred handling drop because waiting for uninstall.");
                deferredDrop = new Runnable() {
                    @Override
                    public void run() {
                        onDrop(view, dragObject, isFlingToDelete, success);
                        deferredDrop = null;
                    }
                };
            } else {
                boolean wasDeferred = deferredDrop != null;

                boolean addDropToCache = false;
                // The drop counts as done here when it succeeded and either no drop was deferred
                // or the uninstall succeeded. In every other case, a failed uninstall included,
                // the branch below hands the item back to the folder icon.
                if (success && (!wasDeferred || uninstallSucceeded)) {
                    addDropToCache = true;
                }

                if (addDropToCache) {
                    // A successful drop deletes the folder only if completeClose asked for it and
                    // no drop was marked deferred, and never in arrange mode.
                    if (!FeatureFlags.arrangeIconsMode && closeAfterDrop && !pendingDropDone) {
                        deleteIfEmpty(false);
                    }
                } else {
                    // A failed drop first resizes the grid for the items still present before the
                    // item is handed back.
                    setupContentForNumItems(getItemCount());
                    boolean alreadyInFolder;
                    // folderNameShown is false once a close has ended or before the name fade
                    // finishes.
                    if (!FeatureFlags.folderNameShown) {
                        // With duplicate checking on, the item is handed back only if no item in
                        // the folder has an intent with the same URI; items without intents never
                        // count as duplicates.
                        if (LauncherContext.getInstance().isDuplicateCheckEnabled()) {
                            alreadyInFolder = false;

                            ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;

                            Iterator<LauncherShortcutInfo> iterator = folderIcon.getFolderInfo().contents.iterator();

                            while (iterator.hasNext()) {
                                ItemInfo opItem = iterator.next();

                                if (itemInfo.getIntent() != null && opItem.getIntent() != null
                                        && TextUtils.equals(itemInfo.getIntent().
                                        toUri(0), opItem.getIntent().toUri(0))) {

                                    alreadyInFolder = true;
                                    break;
                                }
                            }
                            if (!alreadyInFolder) {
                                folderIcon.onDropCompleted(dragObject);
                            }

                        } else {
                            folderIcon.onDropCompleted(dragObject);
                        }
                    } else if (dragObject.dragView != null) {
                        launcher.getDragController().removeDragView(dragObject.dragView);

                        dragObject.dragView = null;

                        folderIcon.onDropCompleted(dragObject);
                    } else {
                        // With no drag view left, the item is handed back here only when the
                        // animation scale is 0.
                        if (LauncherApplication.animationScale == 0F) {
                            folderIcon.onDropCompleted(dragObject);
                        }
                    }
                }

                // When the drop landed on another target and the cancel timer is still waiting,
                // the reset happens now; for a failed drop closeAfterRemove keeps completeClose
                // from deleting the folder.
                if (view != this) {
                    if (dropTimer.isPending()) {
                        dropTimer.cancel();

                        if (!addDropToCache) {
                            closeAfterRemove = true;
                        }
                        resetDragState();
                    }
                }

                // Drag fields are cleared in every non-deferred outcome.
                closeAfterDrop = false;
                dragInProgress = false;
                pendingDropDone = false;
                dragInfo = null;
                dragView = null;
                suppressDrop = false;

                // The current cell order is written to the database in one batch.
                persistItems();
                clearIfRemoved();
                if (FeatureFlags.dropPending) {
                    FeatureFlags.dropPending = false;
                }

                // Ending an arrange drag: on success the selection is not kept; on failure the
                // first selected icon is restored. A folder left with one item is then deleted.
                if (FeatureFlags.arrangeIconsMode && FeatureFlags.arrangeDragStarted) {
                    launcher.getWorkspace().beginArrangeDrop();
                    if (success) {
                        launcher.getWorkspace().keepArrangeSelection = false;
                    } else {
                        launcher.getWorkspace().restoreArrangeIcon((ShortcutIcon) launcher.getWorkspace().selectedArrangeViews.get(0));
                        launcher.getWorkspace().completeArrangeDrop();
                    }
                    if (!launcher.getWorkspace().keepArrangeSelection) {
                        launcher.clearArrangeSelection();
                        launcher.getWorkspace().selectedArrangeViews.clear();
                        launcher.getWorkspace().selectedArrangeInfos.clear();
                    }

                    if (getItemCount() == 1) {
                        deleteIfEmpty(false);
                    }

                    launcher.onArrangeDropFinished();
                    FeatureFlags.arrangeDragStarted = false;
                    FeatureFlags.arrangeDragging = false;
                }
                folderContent.clearDragOutlines();

                // The drag image is no longer needed once the drop is settled.
                dragBitmap = null;

                if (!FeatureFlags.arrangeIconsMode) {
                    updateArrangeBackground(false, false);
                }
            }
        }
    }

    @Override
    public void deferDropUntilUninstall() {
        awaitingUninstall = true;
    }

    @Override
    public void onUninstallFinished(boolean succeeded) {
        awaitingUninstall = false;
        uninstallSucceeded = succeeded;
        if (deferredDrop != null) {
            deferredDrop.run();
        }
    }

    @Override
    public boolean supportsFlingToDelete() {
        return false;
    }

    @Override
    public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec) {
    }

    @Override
    public void onFlingToDeleteCompleted() {
    }

    private void persistItemPositions() {
        // Writes each item's cell one by one in reading order, with the folder as container and
        // screen 0.
        ArrayList<View> items = getItemsInReadingOrder();
        for (int i = 0; i < items.size(); i++) {
            ItemInfo itemInfo = (ItemInfo) items.get(i).getTag();
            LauncherModel.moveItemInDatabase(launcher, itemInfo, folderInfo.id, 0L, itemInfo.cellX,
                    itemInfo.cellY);
        }

    }

    private void persistItems() {
        // Sends the items in reading order to moveItemsInDatabase in one call, with the folder as
        // container and screen 0.
        ArrayList<View> items = getItemsInReadingOrder();
        ArrayList<ItemInfo> infos = new ArrayList<>();
        for (int i = 0; i < items.size(); i++)
            infos.add((ItemInfo) items.get(i).getTag());
        LauncherModel.moveItemsInDatabase(launcher, infos, folderInfo.id, 0);

    }

    private void clearIfRemoved() {
        // Looks for the intent object captured at long click among the remaining items, by
        // reference; only when it is gone is dragFromHotseatFolder cleared.
        ArrayList<View> items = getItemsInReadingOrder();

        for (int i = 0; i < items.size(); i++) {
            LauncherShortcutInfo info = (LauncherShortcutInfo) items.get(i).getTag();

            if (dragIntent == info.intent) {
                return;
            }
        }
        FeatureFlags.dragFromHotseatFolder = false;
    }

    public void markDropDeferred() {
        // Has effect only while a drag from this folder is in progress.
        if (dragInProgress) {
            pendingDropDone = true;
        }
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    private void setupContentDimensions(int itemsInFolder) {

        // The item views are captured in their current order before the grid changes size.
        ArrayList<View> items = getItemsInReadingOrder();
        folderContent.getCountX();
        int countY = folderContent.getCountY();

        int newCountY;
        // three items per row, at least three rows
        if (itemsInFolder > 9) {
            // Above nine items the loop adds a row per three items, giving one row per started
            // group of three. For 10 items: 3 gives 2 rows, 6 gives 3, 9 gives 4, and 10 fits in 9
            // < n <= 12, so 4 rows.
            newCountY = 1;
            int numItemsAdded = 3;
            while (true) {
                // Once the count exceeds maxItems, the row count stays as it is.
                if (numItemsAdded > maxItems) {
                    newCountY = countY;
                    break;
                }
                newCountY++;
                if (itemsInFolder > numItemsAdded && itemsInFolder <= numItemsAdded + 3) {
                    break;
                }
                numItemsAdded += 3;
            }
        } else {
            newCountY = 3;
        }

        folderContent.setGridSize(3, newCountY);
        rebuildContent(items);

    }

    public boolean isFull() {
        // Full once the number of views reaches maxItems.
        return getItemCount() >= maxItems;
    }

    public FolderIcon getmFolderIcon() {
        return folderIcon;
    }

    private void updateLayoutAndScale() {

        DragLayer.LayoutParams folderLayout = (DragLayer.LayoutParams) getLayoutParams();

        DragLayer dragLayer = launcher.getRootLayout().findViewById(R.id.drag_layer);
        int width = getResources().getDimensionPixelSize(R.dimen.folder_width);
        int height = getFolderHeight();

        dragLayer.getViewRectRelativeToSelf(folderIcon, tmpRect);

        int screenHeight = ScreenMetrics.screenHeight;
        // Centered on screen: a 1080 px wide screen and a 900 px panel give left = 90.
        int left = (ScreenMetrics.screenWidth - width) / 2;
        int top = (screenHeight - getFolderHeight()) / 2;

        folderLayout.width = width;
        folderLayout.height = height;
        folderLayout.x = left;
        folderLayout.y = top;

        if (!FeatureFlags.arrangeIconsMode) {

            // closeTranslateX is the horizontal center of the folder icon's rect in drag-layer
            // coordinates.
            closeTranslateX = tmpRect.left + tmpRect.width() / 2;

            folderIcon.getFolderNameHeight();
            int folderIconSize = getResources().getDimensionPixelSize(R.dimen.folder_icon_size);
            if (LauncherApplication.bigIconMode) {
                folderIconSize = getResources().getDimensionPixelSize(R.dimen.folder_icon_size_big);
            }

            closeTranslateY = tmpRect.top + folderIcon.getIconTopMargin() + folderIconSize / 2;
            iconCenterX = left + width / 2;
            iconCenterY = top + height / 2;
            // The preview size over the panel size: 180 / 900 gives 0.2. The vertical scale leaves
            // out the title height, so a 1000 px panel with a 100 px title also gives 180 / 900.
            closeScaleX = getResources().getDimension(R.dimen.real_folder_width_icon_size) / (float) width;
            closeScaleY = getResources().getDimension(R.dimen.real_folder_width_icon_size) / (float) (height - folderNameHeight);
            if (LauncherApplication.bigIconMode) {
                closeScaleX = getResources().getDimension(R.dimen.real_folder_width_icon_size_big) / (float) width;
                closeScaleY = getResources().getDimension(R.dimen.real_folder_width_icon_size_big) / (float) (height - folderNameHeight);
            }
            // Shifts the target up by half the scaled title height, 100 * 0.2 / 2 = 10 px in the
            // example, so the grid area rather than the whole panel lands on the icon preview.
            closeTranslateY -= folderNameHeight * closeScaleY / 2.0F;


        } else {

            closeTranslateX = tmpRect.left + tmpRect.width() / 2;

            folderIcon.getFolderNameHeight();
            int folderIconSize = getResources().getDimensionPixelSize(R.dimen.folder_icon_size);
            if (LauncherApplication.bigIconMode) {
                folderIconSize = getResources().getDimensionPixelSize(R.dimen.folder_icon_size_big);
            }

            // In arrange mode the icon's top margin and size are scaled by the arrange factors
            // before the target center is computed.
            float iconTop = folderIcon.getIconTopMargin() * ScreenMetrics.arrangeScaleY + tmpRect.top;
            closeTranslateY = folderIconSize * ScreenMetrics.arrangeScaleY / 2.0F + iconTop;
            iconCenterX = left + width / 2;
            iconCenterY = top + height / 2;
            closeScaleX = (getResources().getDimension(R.dimen.real_folder_width_icon_size) / (float) width) * ScreenMetrics.arrangeScaleX;
            closeScaleY = (getResources().getDimension(R.dimen.real_folder_width_icon_size) / (float) (height - folderNameHeight)) * ScreenMetrics.arrangeScaleY;
            if (LauncherApplication.bigIconMode) {
                closeScaleX = (getResources().getDimension(R.dimen.real_folder_width_icon_size_big) / (float) width) * ScreenMetrics.arrangeScaleX;
                closeScaleY = (getResources().getDimension(R.dimen.real_folder_width_icon_size_big) / (float) (height - folderNameHeight)) * ScreenMetrics.arrangeScaleY;
            }
            closeTranslateY -= folderNameHeight * closeScaleY / 2.0F;
        }


        int extent = IconThemeManager.getInstance().getIconSize();
        int folderIconSize = LauncherContext.getInstance().getProfileManager().getTitleStyle().folderIconSize;
        // The folder's own close scale multiplies each icon's scale, so dividing by closeScale
        // leaves the combined icon scale at extent / folderIconSize.
        iconScaleX = extent / (folderIconSize * closeScaleX);
        iconScaleY = extent / (folderIconSize * closeScaleY);
    }

    float getPivotXForIconAnimation() {
        return pivotX;
    }

    float getPivotYForIconAnimation() {
        return pivotY;
    }

    private void setupContentForNumItems(final int count) {

        setupContentDimensions(count);
        DragLayer.LayoutParams folderLayout = (DragLayer.LayoutParams) getLayoutParams();

        if (folderLayout == null) {
            folderLayout = new DragLayer.LayoutParams(0, 0);
            folderLayout.customPosition = true;
            setLayoutParams(folderLayout);
        }
        updateLayoutAndScale();
    }

    private int getContentAreaHeight() {
        // Besides returning the fixed content height, it sets the title style's orientation from
        // its landscape flag. The height does not depend on the row count; extra rows scroll.
        TitleStyle titleStyle = LauncherContext.getInstance().getProfileManager().getTitleStyle();
        titleStyle.setOrientation(titleStyle.landscape ? 0 : 1);
        return getResources().getDimensionPixelSize(R.dimen.folder_height);
    }

    public int getFolderHeight() {
        // Panel height is the padding, the fixed content area and the title height.
        return getPaddingTop() + getPaddingBottom() + getContentAreaHeight() + folderNameHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight() + folderContent.getDesiredWidth();
        int height = getFolderHeight();
        int contentWidthSpec = MeasureSpec.makeMeasureSpec(folderContent.getDesiredWidth(),
                MeasureSpec.EXACTLY);
        int contentHeightSpec = MeasureSpec.makeMeasureSpec(getContentAreaHeight(),
                MeasureSpec.EXACTLY);

        folderContent.setFixedSize(folderContent.getDesiredWidth(),
                folderContent.getDesiredHeight());
        scrollView.measure(contentWidthSpec, contentHeightSpec);
        backgroundView.measure(contentWidthSpec, contentHeightSpec);
        folderNameField.measure(
                contentWidthSpec,
                MeasureSpec.makeMeasureSpec(folderNameHeight,
                        MeasureSpec.EXACTLY));
        readFolderLayout.measure(
                contentWidthSpec,
                MeasureSpec.makeMeasureSpec(getContentAreaHeight() + folderNameHeight,
                        MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    private void rebuildContent(ArrayList<View> items) {
        // Removes every view and re-adds the given ones into consecutive free cells in list order;
        // when items is null, the cached reading order is used.
        int[] cell = new int[2];
        if (items == null) {
            items = getItemsInReadingOrder();
        }
        folderContent.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            View v = items.get(i);
            folderContent.findCellForSpan(cell, 1, 1);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) v.getLayoutParams();
            lp.cellX = cell[0];
            lp.cellY = cell[1];

            ItemInfo info = (ItemInfo) v.getTag();
            // The database is written only for items whose cell changed.
            if (info.cellX != cell[0] || info.cellY != cell[1]) {
                info.cellX = cell[0];
                info.cellY = cell[1];
                LauncherModel.addOrMoveItemInDatabase(launcher, info, folderInfo.id, 0L, info.cellX, info.cellY);
            }
            folderContent.addViewToCellLayout(v, -1, (int) info.id, lp, true);
        }
        // The cached reading order is stale after the re-add.
        orderDirty = true;
    }

    public int getItemCount() {
        // Counts views, so an item being dragged out, whose view is detached, is not included.
        return folderContent.getShortcutsAndWidgets().getChildCount();

    }

    public View getChildAtIndex(int index) {
        return folderContent.getShortcutsAndWidgets().getChildAt(index);
    }

    public void completeClose() {
        // Removes the panel after closing, restores the folder icon's own preview, resets icon
        // poses and the grid, and settles a folder left with one item or none.
        DragLayer dragLayer = (DragLayer) getParent();
        if (dragLayer != null) {
            dragLayer.removeView(this);
            // The folder icon stored in FeatureFlags.openFolderIcon gets its preview back and the
            // reference is cleared.
            FeatureFlags.openFolderIcon.setShowPreviewIcon(true);
            FeatureFlags.openFolderIcon = null;
            setIconsAnimationState(false, false);
            refreshLayout();
        }
        dragController.removeDropTarget(this);

        clearFocus();
        folderIcon.requestFocus();
        // A grid resize postponed during the animation or a drag reset happens here.
        if (needsRelayout) {
            setupContentForNumItems(getItemCount());
            needsRelayout = false;
        }

        // With one item or none: during a drag, deletion waits for onDrop; after a remove-driven
        // reset it is skipped; otherwise the folder is deleted, with removeFolderDelayed true only
        // when arrange mode or reopenAfterDrop is set.
        if (getItemCount() <= 1) {
            if (dragInProgress || closeAfterRemove) {
                if (dragInProgress) {
                    closeAfterDrop = true;
                }
            } else if (!FeatureFlags.arrangeIconsMode && !reopenAfterDrop) {
                deleteIfEmpty(false);
            } else {
                reopenAfterDrop = false;
                deleteIfEmpty(true);
            }
        }
        closeAfterRemove = false;
    }

    private void deleteIfEmpty(boolean removeFolderDelayed) {
        // The runnable replaces the folder icon with its last item, if there is one, and deletes
        // the folder. getItemCount is read when it runs, after the destroy animation, not when it
        // is built.
        Runnable queueItemRemoval = new Runnable() {
            @Override
            public void run() {
                CellLayout cellLayout = launcher.getCellLayout(folderInfo.container, folderInfo.screen);

                View lastChild = null;
                // The single remaining item becomes a shortcut at the folder's own container,
                // screen and cell.
                if (getItemCount() == 1) {
                    LauncherShortcutInfo info = folderInfo.contents.get(0);

                    lastChild = launcher.createShortcut(R.layout.shortcut_icon, cellLayout, info);

                    if (!LauncherApplication.useDefaultTextColor) {
                        if (!LauncherApplication.shadowDisabled) {
                            // When the cell's brightness reaches the threshold, the label gets a
                            // 15 px shadow; otherwise the shadow radius is 0.
                            if (LauncherContext.getInstance().getCellBrightness()[folderInfo.cellX][folderInfo.cellY] >= Launcher.brightnessThreshold) {
                                ((ShortcutIcon) lastChild).setNameShadow(
                                        15.0F, 0.0F, 0.0F, BubbleTextView.shadowColor);
                            } else {
                                ((ShortcutIcon) lastChild).setNameShadow(0, 0, 0, Color.rgb(0, 0, 0));
                            }
                        }
                    }

                    if (info.getPushMessage() != null) {
                        ((ShortcutIcon) lastChild).updatePushMessage();
                    }


                    // The item is moved in the database from the folder to the folder's old spot.
                    LauncherModel.addOrMoveItemInDatabase(launcher, info, folderInfo.container, folderInfo.screen, folderInfo.cellX, folderInfo.cellY);
                    launcher.getWorkspace().updateItemOnScreen(info, folderInfo.screen);
                }
                // The folder's record, icon view and drop target are removed, and the hotseat
                // refreshes when the container is -101.
                if (getItemCount() <= 1) {
                    LauncherModel.deleteFolderFromDatabase(launcher, folderInfo);

                    if (cellLayout != null) {
                        cellLayout.removeView(folderIcon);
                    }

                    if (folderInfo.container == -101L) {
                        launcher.getHotseat().refresh(false, true);
                    }

                    if (folderIcon instanceof DropTarget) {
                        dragController.removeDropTarget((DropTarget) folderIcon);

                    }
                    launcher.removeFolder(folderInfo);
                }

                // The new shortcut is added only after the folder icon has left its cell, so the
                // two never share it.
                if (lastChild != null) {
                    launcher.getWorkspace().addInScreen(lastChild, folderInfo.container,
                            folderInfo.screen, folderInfo.cellX, folderInfo.cellY,
                            folderInfo.spanX, folderInfo.spanY);
                }

                if (getItemCount() == 0) {
                    if (!FeatureFlags.arrangeIconsMode) {
                        launcher.getWorkspace().onFolderEmptied();
                    }

                }
            }
        };
        // With a child left, the folder icon plays its destroy animation and then runs the
        // runnable; with none, the folder is removed at once. With removeFolderDelayed true no
        // removal starts here and removePending is left unchanged.
        View lastChild = getChildAtIndex(0);

        if (!removeFolderDelayed) {
            if (lastChild != null) {
                folderIcon.performDestroyAnimation(lastChild, queueItemRemoval);
            } else {
                removeFromWorkspace();
            }
        }

        if (!removeFolderDelayed) {
            removePending = true;
        }
    }

    boolean isRemovePending() {
        return removePending;
    }

    private void updateFocusLinks() {

        // All four focus directions from the name field lead to the last item; with no items the
        // links stay as they were.
        View lastChild = getChildAtIndex(getItemCount() - 1);

        if (lastChild != null) {
            folderNameField.setNextFocusDownId(lastChild.getId());
            folderNameField.setNextFocusRightId(lastChild.getId());
            folderNameField.setNextFocusLeftId(lastChild.getId());
            folderNameField.setNextFocusUpId(lastChild.getId());
        }
    }

    @Override
    public void handleDrop(DragObject dragObject) {
        if (FeatureFlags.arrangeIconsMode) {

            boolean alreadyCollected = false;
            // Every collected object's item is added to the folder again on each call, and the
            // current one is added only if it was not collected yet.
            for (DragObject collected : launcher.getWorkspace().arrangeDragObjects) {
                if (collected.dragInfo.equals(dragObject.dragInfo)) {
                    alreadyCollected = true;
                }
                folderInfo.add((LauncherShortcutInfo) collected.dragInfo);
            }

            if (!alreadyCollected) {
                launcher.getWorkspace().arrangeDragObjects.add(dragObject);
                folderInfo.add((LauncherShortcutInfo) dragObject.dragInfo);
            }


            launcher.getWorkspace().updateArrangeDrop();
            return;
        }
        if (dragInfo == null) {
            launcher.exitFolderDrop();
            return;
        }

        LauncherShortcutInfo info;

        // An app-list entry is turned into a 1x1 shortcut first.
        if (dragObject.dragInfo instanceof AppInfo) {
            info = ((AppInfo) dragObject.dragInfo).makeShortcut();
            info.spanX = 1;
            info.spanY = 1;
        } else {
            info = (LauncherShortcutInfo) dragObject.dragInfo;
        }

        // The same object that left this folder comes back to dragStartCell, which reflowItems may
        // have moved to the drag's end cell.
        if (info == dragInfo) {


            LauncherShortcutInfo dragViewInfo = (LauncherShortcutInfo) dragView.getTag();
            CellLayout.LayoutParams layoutParams = (CellLayout.LayoutParams) dragView.getLayoutParams();
            dragViewInfo.cellX = layoutParams.cellX = dragStartCell[0];
            dragViewInfo.cellY = layoutParams.cellY = dragStartCell[1];
            folderContent.addViewToCellLayout(dragView, -1, (int) info.id, layoutParams, true);

            Runnable restoreBackground = new Runnable() {
                @Override
                public void run() {

                    if (!FeatureFlags.arrangeIconsMode) {
                        updateArrangeBackground(false, false);
                    }
                }
            };
            // A drag view that has been drawn animates into place; otherwise the icon is shown at
            // once and the drag view is not kept for deferred cleanup.
            if (dragObject.dragView.hasDrawn()) {
                launcher.getDragLayer().animateViewIntoPosition(dragObject.dragView, dragView, restoreBackground);
            } else {
                dragObject.deferDragViewCleanup = false;
                dragView.setVisibility(View.VISIBLE);

            }

            orderDirty = true;
            setupContentDimensions(getItemCount());
            // Set before folderInfo.add so that onAdd leaves the already placed view alone.
            suppressDrop = true;
        }
        // Every non-arrange drop ends by adding the item to the folder data.
        folderInfo.add(info);

    }

    public void hideItem(LauncherShortcutInfo info) {
        // Looks the view up by cell scan; an item without a view is ignored.
        View view = findViewForInfo(info);
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void showItem(LauncherShortcutInfo info) {
        View view = findViewForInfo(info);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdd(final LauncherShortcutInfo info) {

        orderDirty = true;

        if (suppressDrop) {
            return;
        }

        if (!placeItem(info)) {
            // Resizing for one more item may add a row, after which placeItem is retried; its
            // result is not checked.
            setupContentForNumItems(getItemCount() + 1);
            placeItem(info);
        }
        createIconView(info);
        LauncherModel.addOrMoveItemInDatabase(launcher, info, folderInfo.id, 0L, info.cellX, info.cellY);
        launcher.getWorkspace().updateItemOnScreen(info, folderInfo.screen);

        // update the red point of the folder icon
        RedPointManager.instance.update(folderIcon);
    }

    @Override
    public void onRemove(final LauncherShortcutInfo info) {
        orderDirty = true;
        if (info == dragInfo) {
            return;
        }

        View childView = findViewForInfo(info);
        if (childView != null) {
            folderContent.removeView(childView);
            if (openState == 1) {
                needsRelayout = true;
            } else {
                setupContentForNumItems(getItemCount());
            }

            if (getItemCount() <= 1) {
                reopenAfterDrop = true;
                deleteIfEmpty(false);
            }
            RedPointManager.instance.update(folderIcon);
        }
    }

    private View findViewForInfo(LauncherShortcutInfo info) {
        // Scans every cell row by row and compares tags by reference, so only the exact info
        // object matches.
        for (int i = 0; i < folderContent.getCountY(); i++) {
            for (int j = 0; j < folderContent.getCountX(); j++) {
                View view = folderContent.getChildAt(j, i);
                if (view != null && view.getTag() == info) {
                    return view;
                }
            }
        }
        return null;
    }

    @Override
    public void onItemsChanged() {
        updateFocusLinks();
    }

    @Override
    public void onTitleChanged(CharSequence title) {
    }

    public ArrayList<View> getItemsInReadingOrder() {
        // Rebuilds the list only when orderDirty is set. The returned list is this object's own
        // field, so it changes on the next rebuild.
        if (orderDirty) {
            itemsInOrder.clear();
            for (int i = 0; i < folderContent.getCountY(); i++) {
                for (int j = 0; j < folderContent.getCountX(); j++) {
                    View itemView = folderContent.getChildAt(j, i);
                    if (itemView != null) {
                        itemsInOrder.add(itemView);
                    }
                }
            }
            orderDirty = false;
        }
        return itemsInOrder;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Gaining focus on the name field saves the current text for revert and sets isDragging.
        if (view == folderNameField && hasFocus) {
            markDragging();
            sLastEditedName = folderNameField.getText().toString();
        }
    }

    @Override
    public void getDropHitRect(Rect rect) {
        // The drop area is the panel's hit rectangle.
        getHitRect(rect);
    }

    public void invalidateIcon() {
        if (folderIcon != null) {
            folderIcon.invalidate();
        }
    }

    private class CellComparator implements Comparator<LauncherShortcutInfo> {

        int rowStride;

        @Override
        public int compare(LauncherShortcutInfo a, LauncherShortcutInfo b) {
            return compareCells(a, b);
        }

        public CellComparator(int rowStride) {
            this.rowStride = rowStride;
        }

        public int compareCells(LauncherShortcutInfo a, LauncherShortcutInfo b) {
            // With stride 3, (2,0) has key 2 and (0,1) has key 3, so (2,0) sorts first.
            return (a.cellX + rowStride * a.cellY) - (b.cellX + rowStride * b.cellY);
        }
    }

    public void updateTextColor(int color, ColorFilter colorFilter) {

        int count = folderContent.getShortcutsAndWidgets().getChildCount();
        for (int i = 0; i < count; i++) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) folderContent
                    .getShortcutsAndWidgets().getChildAt(i);
            shortcutIcon.setTextColor(color);
        }

    }

    private void refreshLayout() {
        // Resizes the grid for the current items, returns icons to full size and places them in
        // rows of three.
        setupContentDimensions(getItemCount());
        clearIconScale();
        layoutIconsGrid();
    }

    @Override
    public int[] getLocationOnScreen() {
        int[] location = new int[2];
        folderIcon.getLocationOnScreen(location);
        return location;
    }

    public void removeItemFromFolder(
            LauncherShortcutInfo info) {
        folderInfo.contents.remove(info);
        folderIcon.onRemove(info);
        removeItem(info);
        folderIcon.onItemsChanged();
        onItemsChanged();
    }

    private void removeItem(
            LauncherShortcutInfo info) {
        orderDirty = true;
        if (info == dragInfo) {
            return;
        }

        View view = findViewForInfo(info);
        if (view != null) {
            folderContent.removeView(view);
            if (openState == 1) {
                needsRelayout = true;
            } else {
                setupContentForNumItems(getItemCount());
            }

            if (getItemCount() <= 1) {
                deleteIfEmpty(true);
            }
        }

    }

    public void animateOutIfEmpty() {
        // Starts the immediate delete path even when several items remain.
        deleteIfEmpty(false);
    }

    public void removeFromWorkspace() {
        // Deletes the folder record, removes its icon and drop target, and drops the folder from
        // the launcher, without any animation.
        CellLayout cell = launcher.getCellLayout(folderInfo.container, folderInfo.screen);
        LauncherModel.deleteFolderFromDatabase(launcher, folderInfo);

        if (cell != null) {
            cell.removeView(folderIcon);
        }

        if (folderIcon instanceof DropTarget) {
            dragController.removeDropTarget((DropTarget) folderIcon);
        }

        launcher.removeFolder(folderInfo);
    }

    public CellLayout getFolderContent() {
        return folderContent;
    }

    public void updateApps(ArrayList<AppInfo> apps) {

        int count = folderContent.getShortcutsAndWidgets().getChildCount();

        for (int i = 0; i < count; i++) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) folderContent.getShortcutsAndWidgets().getChildAt(i);
            Object tag = shortcutIcon.getTag();
            if (LauncherModel.isAppShortcut((ItemInfo) tag)) {
                LauncherShortcutInfo info = (LauncherShortcutInfo) tag;
                ComponentName componentName = info.intent.getComponent();

                for (int j = 0; j < apps.size(); j++) {
                    AppInfo app = apps.get(j);

                    if (app.componentName.equals(componentName)) {
                        info.updateIcon(iconCache);
                        info.title = app.title.toString();
                        shortcutIcon.bindShortcut(info, iconCache, true);
                    }
                }

            }

        }
    }

    public void updateIconsForPackages(ArrayList<String> packageNames) {

        boolean needInvalidateView = false;
        int count = folderContent.getShortcutsAndWidgets().getChildCount();
        for (int i = 0; i < count; i++) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) folderContent.getShortcutsAndWidgets().getChildAt(i);
            Object tag = shortcutIcon.getTag();
            if (LauncherModel.isAppShortcut((ItemInfo) tag)) {
                LauncherShortcutInfo info = (LauncherShortcutInfo) tag;
                Intent intent = info.intent;
                for (int j = 0; j < packageNames.size(); j++) {
                    String packageName = packageNames.get(j);
                    if (!TextUtils.equals(packageName, intent.getComponent().getPackageName())) {
                        continue;
                    }

                    iconCache.remove(info.getTargetComponent(), info.user);
                    info.updateIcon(iconCache);
                    shortcutIcon.bindShortcut(info, iconCache, true);
                    Log.i("IconManager", "replace icon cache : " + packageName);
                    needInvalidateView = true;
                }
            }
        }

        if (needInvalidateView)
            postInvalidateView();

    }

    public void updateShortcut(CharSequence oldTitle,
                               Intent oldIntent,
                               CharSequence newTitle,
                               Intent newIntent,
                               Bitmap bitmap) {

        boolean needInvalidateView = false;
        int count = folderContent.getShortcutsAndWidgets().getChildCount();
        for (int i = 0; i < count; i++) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) folderContent.getShortcutsAndWidgets().getChildAt(i);
            Object tag = shortcutIcon.getTag();
            if (((ItemInfo) tag).itemType == 1) {
                LauncherShortcutInfo info = (LauncherShortcutInfo) tag;
                if (info.title.equals(oldTitle) && info.getIntent().filterEquals(oldIntent)) {
                    info.title = newTitle;
                    info.intent = newIntent;
                    info.setIcon(bitmap);
                    shortcutIcon.bindShortcut(info, iconCache, false);
                    needInvalidateView = true;
                }
            }
        }

        if (needInvalidateView)
            postInvalidateView();

    }

    private void postInvalidateView() {
        // Redraws the folder icon, whose preview shows these items.
        folderIcon.postInvalidate();
    }

    public void updatePushMessages(PushMessage messageInfo) {

        int count = folderContent.getShortcutsAndWidgets().getChildCount();
        for (int i = 0; i < count; i++) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) folderContent.getShortcutsAndWidgets().getChildAt(i);
            Object tag = shortcutIcon.getTag();

            if (!LauncherModel.isAppShortcut((ItemInfo) tag)) {
                continue;
            }

            LauncherShortcutInfo info = (LauncherShortcutInfo) tag;

            if (info.getPushMessage() != null) {
                if (!LauncherApplication.pushMessageEnabled) {
                    shortcutIcon.hidePushMessage();
                } else {
                    shortcutIcon.updatePushMessage();
                    if (null != messageInfo && TextUtils.equals(info.getTargetComponent().getPackageName(), messageInfo.getPackageName())) {
                        launcher.getStateController().onPushMessage(FeatureFlags.pushMessageEvent, info, FeatureFlags.pushMessageSource, null);
                    }

                }
            } else {
                shortcutIcon.hidePushMessage();
            }

        }
    }

    public void setPushMessagesHidden(boolean closeAnimation) {
        // Hides badges when closeAnimation is true and shows them again otherwise; the red point
        // follows the same flag for every child, app shortcut or not.
        int count = folderContent.getShortcutsAndWidgets().getChildCount();
        for (int i = 0; i < count; i++) {
            ShortcutIcon shortcutIcon = (ShortcutIcon) folderContent.getShortcutsAndWidgets().getChildAt(i);
            Object tag = shortcutIcon.getTag();

            if (LauncherModel.isAppShortcut((ItemInfo) tag)) {
                LauncherShortcutInfo info = (LauncherShortcutInfo) tag;

                if (info.getPushMessage() != null) {
                    if (closeAnimation) {
                        shortcutIcon.hidePushMessage();
                    } else {
                        shortcutIcon.updatePushMessage();
                    }
                } else {
                    shortcutIcon.hidePushMessage();
                }
            }
            shortcutIcon.getRedPointController().setHidden(closeAnimation);
        }
    }

    public void updateArrangeBackground(boolean closeAnimation, boolean dragStatus) {
        // Runs only in arrange mode and only after the previous background animation is done.
        // closeAnimation false also clears backgroundAnimDone, which gates both this method and
        // onLongClick until it is set true again.
        if (FeatureFlags.arrangeIconsMode) {
            if (LauncherContext.backgroundAnimDone) {
                if (!closeAnimation) {
                    LauncherContext.backgroundAnimDone = false;
                }
                LauncherContext.arrangeBackgroundShown = closeAnimation;
                float alpha[] = new float[2];
                // Alpha goes from 0 to 0.1 when closeAnimation is true and from 0.1 to 0
                // otherwise; the shadow radius starts at 0.8 or 1 and ends at 1.
                float shadowRadius[] = {closeAnimation ? 0.8F : 1F, 1F};
                alpha[0] = closeAnimation ? 0F : 0.1F;
                alpha[1] = closeAnimation ? 0.1F : 0.0F;

                int childrenCount = folderContent.getShortcutsAndWidgets().getChildCount();
                for (int i = 0; i < childrenCount; i++) {
                    View shortcutIcon = folderContent.getShortcutsAndWidgets().getChildAt(i);

                    if (shortcutIcon instanceof ShortcutIcon) {
                        launcher.getWorkspace().setArrangeAnimDelay(400);

                        ItemInfo info = (ItemInfo) shortcutIcon.getTag();

                        if (info.id == Workspace.dragItemId) {

                            Log.i(TAG, "this shortcuticon is drag info!");
                            Workspace.dragItemId = -1L;
                            ((ShortcutIcon) shortcutIcon).getBackgroundImageView().setVisibility(View.GONE);
                        } else {
                            launcher.getWorkspace()
                                    .animateIconBackground(closeAnimation, (ShortcutIcon) shortcutIcon,
                                            alpha, shadowRadius);
                        }
                    }
                }


                // Outside a drag, every workspace child also gets its background set, with 0 for
                // closeAnimation true and 8 otherwise, together with the end alpha and this
                // folder's id.
                if (dragStatus) {
                    Log.i(TAG, "is drag status!");
                } else {
                    for (CellContainer cellContainer : launcher.getWorkspace().getAllShortcutAndWidgetContainers()) {
                        int count = cellContainer.getChildCount();
                        for (int j = 0; j < count; j++) {
                            View child = cellContainer.getChildAt(j);

                            launcher.getWorkspace().setItemBackground(closeAnimation, child, closeAnimation ? 0 : 8, alpha[1], getInfo().id);
                        }
                    }
                }
            } else {
                Log.e(TAG, "fodler all view backgroud return!");
            }

        }
    }
}
