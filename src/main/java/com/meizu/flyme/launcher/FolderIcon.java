/*
 * Shows a launcher folder as a workspace icon: a name label, a themed background and a preview of
 * up to nine of the folder's app icons drawn on a 3x3 grid. The static inflate method builds the
 * view, creates and binds the matching Folder, and registers the icon as a listener on its
 * ShortcutItem so content changes trigger relayout. During drag and drop, onDragEnter and
 * onDragExit drive the nested FolderRingAnimator, and onDropCompleted leads into
 * animateItemIntoFolder. That method adds the item, hides it from the preview while the drag view
 * flies to its slot, then reveals it. Preview drawing shares the metrics from updatePreviewMetrics
 * and the reusable transforms, so those metrics must be computed before any slot position is asked
 * for.
 */
package com.meizu.flyme.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.meizu.flyme.launcher.anim.PendingAnimation;
import com.meizu.flyme.launcher.color.tint.ColorManager;
import com.meizu.flyme.launcher.folder.FolderPreviewForgroundGroup;
import com.meizu.flyme.launcher.redpoint.RedPointController;
import com.meizu.flyme.launcher.theme.icon.IconThemeManager;

import java.util.ArrayList;

/**
 * Implements the folder-listener callbacks so that additions, removals, content changes and title
 * changes on the bound ShortcutItem refresh the label and layout.
 */
public class FolderIcon extends FrameLayout  implements ShortcutItem.FolderListener {
    private Launcher mLauncher;
    private Folder mFolder;
    private BubbleTextView mFolderName;
    private RedPointController mRedPointController;
    private IconBackGroundView mBackgroundImageView;
    private ShortcutItem mFolderInfo;
    private ShortcutIconLayout mIconLayout;

    private ImageView mPreviewBackground;
    private FolderPreviewForgroundGroup mPreviewForegroundGroup;    
    /**
     * Preview metrics below are derived together in updatePreviewMetrics and read by
     * computeItemTransform; they stay zero until the first preview is drawn or animated.
     */
    private float mPreviewScale;
    private float mPreviewOffset;
    private int mPreviewSize;
    private int mPreviewItemSize;
    private int mBackgroundWidth;

    /**
     * Created in inflate; its constructor may load the shared static ring drawables and so must
     * run on the main thread.
     */
    FolderRingAnimator mRingAnimator = null;

    private LongPressHelper mLongPressHelper;
    
    // These variables are all associated with the drawing of the preview; they are stored
    // as member variables for shared use and to avoid device-related allocations
    private Rect mSavedBounds = new Rect();
    /**
     * Scratch transform reused for every preview slot to avoid allocating while drawing;
     * computeItemTransform fills it in place and returns the same object.
     */
    private ItemTransform mTempTransform = new ItemTransform(0, 0, 0, 0);
    /**
     * Drawn alone while mIsAnimating is true; the update listener in animatePreviewIcon moves it
     * between the icon centre and slot 0.
     */
    private ItemTransform mAnimatingTransform = new ItemTransform(0, 0, 0, 0);
    /**
     * Items that have been added to the folder but are still flying in; drawPreviewItems skips
     * them until the delayed runnable in animateItemIntoFolder removes them.
     */
    private ArrayList<LauncherShortcutInfo> mHiddenItems = new ArrayList<LauncherShortcutInfo>();
    /**
     * Starts at -1 so the first updatePreviewMetrics call differs from any real measured width and
     * computes the metrics.
     */
    private int mLastIconWidth = -1;
    /**
     * True only between the start and end callbacks of animatePreviewIcon; while set, the preview
     * draws just the animating drawable, even for an empty folder.
     */
    boolean mIsAnimating = false;
    private boolean mPreviewEnabled = true;
    
    /**
     * While true, the next FolderRingAnimator constructor loads the shared drawables;
     * onSaveInstanceState sets it again so they are reloaded later.
     */
    private static boolean sDrawablesPending = true;
    public static Drawable sRestRingDrawable = null;

    /**
     * Placement of one preview drawable: a translation, a uniform scale and an alpha value, plus
     * the drawable to paint. drawItem reads the position, scale and drawable.
     */
    class ItemTransform {
        Drawable drawable;
        float x;
        float y;
        float scale;
        int alpha;

        ItemTransform(float translationX, float translationY, float scale, int alpha) {
            this.x = translationX;
            this.y = translationY;
            this.scale = scale;
            this.alpha = alpha;
        }
    }

    /**
     * Both constructors create only the long-press helper; all other fields are filled by
     * onFinishInflate and the static inflate method.
     */
    public FolderIcon(Context context) {
        super(context);
        initLongPressHelper(context);
    }

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLongPressHelper(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIconLayout = (ShortcutIconLayout) findViewById(R.id.folder_icon);
    }

    private void initLongPressHelper(Context context) {
        mLongPressHelper = new LongPressHelper(this);
    }

    /**
     * Builds a folder icon from a layout resource and ties it to folderInfo. The icon and a
     * freshly inflated Folder reference each other, and the icon becomes a listener of folderInfo.
     * The caller must add the returned view to a parent itself.
     */
    static FolderIcon inflate(int resId, Launcher launcher, ViewGroup group, ShortcutItem folderInfo, IconCache iconCache) {
        FolderIcon icon;
            
        // attachToRoot is false, so group only supplies layout parameters and the icon is not yet
        // attached.
        icon = (FolderIcon) LayoutInflater.from(launcher).inflate(resId, group, false);
        icon.setClipToPadding(false);
        icon.mFolderName = (BubbleTextView) icon.findViewById(R.id.folder_icon_name);
        icon.mFolderName.setText(folderInfo.title);
        
        // Replaces only the top padding with the icon_text_padding dimension; the left and right
        // values are passed as start and end.
        icon.mFolderName.setPaddingRelative(icon.mFolderName.getPaddingLeft(), 
            (int) launcher.getResources().getDimension(R.dimen.icon_text_padding), icon.mFolderName.getPaddingRight(), icon.mFolderName.getPaddingBottom());

        icon.mPreviewBackground = (ImageView) icon.findViewById(R.id.preview_background);
        icon.mPreviewForegroundGroup = (FolderPreviewForgroundGroup) icon.findViewById(R.id.preview_forground_group);
        
        TitleStyle titleStyle = LauncherContext.getInstance().getStyleManager().getTitleStyle();
        // Makes the preview background a square of the style's icon size, the same size used for
        // the ring in FolderRingAnimator.
        ViewGroup.LayoutParams layoutparams = icon.mPreviewBackground.getLayoutParams();              
        layoutparams.width = titleStyle.iconSize;
        layoutparams.height = titleStyle.iconSize;

        icon.setTag(folderInfo);
        icon.setOnClickListener(launcher);
        icon.mFolderInfo = folderInfo;
        icon.mLauncher = launcher;
        icon.setContentDescription(String.format(launcher.getString(R.string.folder_name_format), folderInfo.title));
        // The Folder is created here and bound to the same ShortcutItem, so the icon and its open
        // folder share one content list.
        Folder folder = Folder.inflateFolder(launcher);
        folder.setDragController(launcher.getDragController());
        folder.setFolderIcon(icon);
        folder.bind(folderInfo);
        icon.mFolder = folder;
        
        icon.mFolderName.setTextColor(LauncherApplication.sIconTextColor);
        if (!LauncherApplication.sShadowDisabled) {
            // Skips shadow setup when the cell lies outside the grid, so the brightness table is
            // only indexed within sCellCountX by sCellCountY.
            if (!(icon.mFolderInfo.cellX >= ScreenMetrics.sCellCountX || icon.mFolderInfo.cellY >= ScreenMetrics.sCellCountY)) {
                // Cells at least as bright as the threshold get a 15 px shadow behind the title;
                // darker cells get radius 0, which removes the shadow.
                if (LauncherContext.getInstance().getCellBrightness()[icon.mFolderInfo.cellX][icon.mFolderInfo.cellY] >= Launcher.sBrightnessThreshold) {
                    icon.getFolderIconTitle().setShadowLayer(15.0f, 0.0f, 0.0f, BubbleTextView.sShadowColor);
                } else {
                    icon.getFolderIconTitle().setShadowLayer(0.0f, 0.0f, 0.0f, Color.rgb(0, 0, 0));
                }
            }
        }
        
        icon.mRingAnimator = new FolderRingAnimator(launcher, icon);

        // Registers for content callbacks, so onItemAdded and onItemRemoved request a relayout
        // whenever the folder changes.
        folderInfo.addListener(icon);
        
        // init backgroudImageView     
        icon.mBackgroundImageView = (IconBackGroundView) icon.findViewById(R.id.foldericon_background);
        icon.mBackgroundImageView.setImageDrawable(IconThemeManager.getBackgroundTheme().getDrawable()); 
        
        // The themed background is shown at 20% opacity when either the feature flag or the global
        // visibility flag is set; otherwise its layout visibility stays as inflated.
        if (FeatureFlags.sIconBackgroundEnabled || LauncherContext.sIconBackgroundVisible) {
            icon.mBackgroundImageView.setVisibility(View.VISIBLE);
            icon.mBackgroundImageView.setAlpha(0.2f);
        }
        
        // While the global scaled-down flag is set, new icons start with the background shrunk to
        // 0.68 by 0.57 and raised 20 px; animatePreviewIcon's end callback resets both.
        if (LauncherContext.sBackgroundScaledDown) {
            icon.mBackgroundImageView.setScaleX(0.68f);        
            icon.mBackgroundImageView.setScaleY(0.57f);   
            icon.mBackgroundImageView.setTranslationY(-20.0f); 
        }
        
        icon.mIconLayout = (ShortcutIconLayout) icon.findViewById(R.id.folder_icon);
        icon.mRedPointController = new RedPointController(icon);
    
        return icon;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Marks the shared ring drawables as stale, so the next FolderRingAnimator created reloads
        // them from resources.
        sDrawablesPending = true;
        return super.onSaveInstanceState();
    }

    Folder getFolder() {
        return mFolder;
    }

    ShortcutItem getFolderInfo() {
        return mFolderInfo;
    }

   
    /**
     * Accepts only item types 0 and 1, and only while the folder has room, the item is not this
     * folder's own info and the folder is not open.
     */
    private boolean canAcceptItem(final ItemInfo item) {
        final int itemType = item.itemType;
        return (itemType == 0 || itemType == 1) &&
                !mFolder.isFull() && item != mFolderInfo && !mFolderInfo.opened;
    }
    
    /**
     * Adds one more condition to canAcceptItem: no drop is accepted while the folder has a pending
     * removal.
     */
    public boolean acceptDrop(Object dragInfo) {
        final ItemInfo item = (ItemInfo) dragInfo;
        return !mFolder.isRemovePending() && canAcceptItem(item);
    }
    
    /**
     * Appends the shortcut to the bound ShortcutItem; this icon hears about it through its
     * listener callbacks.
     */
    public void addItemToInfo(LauncherShortcutInfo destInfo) {
        mFolderInfo.add(destInfo);
    }

    /**
     * Applies the same guard as acceptDrop, then shows the accept ring. The CellLayout is two
     * parents up, and the ring is anchored at this icon's cell. setHovering(true) starts the
     * ring's grow animation.
     */
    public void onDragEnter(Object dragInfo) {
        if (mFolder.isRemovePending() || !canAcceptItem((ItemInfo) dragInfo)) return;

        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
        CellLayout layout = (CellLayout) getParent().getParent();

        mRingAnimator.setOffset(lp.cellX, lp.cellY);
        mRingAnimator.setTargetLayout(layout);
        mRingAnimator.setHovering(true);
        layout.showFolderAccept(mRingAnimator);
    }
    /**
     * Used when a dragged item lands on a single icon to form a folder. The existing icon's
     * drawable animates from the centre into slot 0 over 350 ms. Then the dragged item is added
     * and flown into slot 1. Metrics are refreshed first because the slot-0 target is computed
     * from them.
     */
    public void animateItemToFolder(LauncherShortcutInfo info, View icon,
            LauncherShortcutInfo landTarget, DragView dragView, Rect finalRect,
            float scaleRelativeToDragLayer, Runnable postAnimationRunnable) {
        
        final Drawable preview = ((ShortcutIcon) icon).getAppIconDrawable();
        updatePreviewMetrics(preview.getIntrinsicWidth(), icon.getMeasuredWidth());
        animatePreviewIcon(preview, 350, false, null);
        addItemToInfo(info);
        animateItemIntoFolder(landTarget, dragView, finalRect, scaleRelativeToDragLayer, 1, postAnimationRunnable, null);
    }
    
    /**
     * Plays the slot-0 animation in reverse over 300 ms: the drawable moves back to the centre
     * while the preview background fades out. The red point stays hidden, and
     * postAnimationRunnable runs from the end callback.
     */
    public void animateItemFromView( View icon, Runnable postAnimationRunnable) {
        getRedPointController().setHidden(true);
        final Drawable preview = ((ShortcutIcon) icon).getAppIconDrawable();
        updatePreviewMetrics(preview.getIntrinsicWidth(), icon.getMeasuredWidth());
        animatePreviewIcon(preview, 300, true, postAnimationRunnable);
    }

    /**
     * Leaving the icon calls setHighlighted(true), which runs animateOut to shrink the ring and
     * hide the accept indicator.
     */
    public void onDragExit(Object dragInfo) {
        expandRing();
    }

    public void expandRing() {
        mRingAnimator.setHighlighted(true);
    }
    
    /**
     * Adds info to the folder. With a drag view, it also flies the view into preview slot index %
     * 9. cellX and cellY of -1 mark the item as no longer placed on the grid. Without a drag view,
     * only the add is done.
     */
    public void animateItemIntoFolder(final LauncherShortcutInfo info, DragView dragView, Rect finalRect,
            float scaleRelativeToDragLayer, int index, Runnable finalAnim, final DropTarget.DragObject d) {
        info.cellX = -1;
        info.cellY = -1;
        
        if (dragView != null) {
            DragLayer dragLayer = mLauncher.getDragLayer();
            Rect from = new Rect();
            dragLayer.getViewRectRelativeToSelf(dragView, from);

            Rect to = finalRect;
            // With no target rect, the destination is measured at this icon's resting geometry.
            // The workspace final transition transform is applied and the icon's own scale is set
            // to 1 for the measurement. Both are restored right after.
            if (to == null) {
                to = new Rect();
                Workspace workspace = mLauncher.getWorkspace();
                workspace.setFinalTransitionTransform((CellLayout) getParent().getParent());
                float currentScale = getScaleX();
                float currentScaleY = getScaleY();
                setScaleX(1.0f);
                setScaleY(1.0f);
                scaleRelativeToDragLayer = dragLayer.getDescendantRectRelativeToSelf(this, to);

                setScaleX(currentScale);
                setScaleY(currentScaleY);
                
                workspace.resetTransitionTransform((CellLayout) getParent().getParent());             
            }
            // Set the final scale to be the same as the destination tile
            int[] offsetTest = new int[2];
            // Finds the slot centre in this view's coordinates and converts it to drag-layer
            // pixels. For example, centre (40, 50) at scale 1.5 becomes (60, 75). A 80 by 80 drag
            // view then offsets the rect by (20, 35), so its centre lands on the slot.
            float scale = computePreviewPosition(index % 9, offsetTest);
            offsetTest[0] = Math.round(offsetTest[0]*scaleRelativeToDragLayer);
            offsetTest[1] = Math.round(offsetTest[1]*scaleRelativeToDragLayer);

            to.offset(offsetTest[0] - dragView.getMeasuredWidth() / 2, offsetTest[1] - dragView.getMeasuredHeight() / 2);
            
            if (!mPreviewForegroundGroup.isCollapsed()){ 
            }
            
            float finalScale = scale*scaleRelativeToDragLayer;
            // The slide-down of the foreground group is wrapped in a PendingAnimation. It is held
            // across the animateView call and released only after the item has been added and
            // hidden below.
            mPreviewForegroundGroup.freeze();
            PendingAnimation pa = new PendingAnimation(new Runnable() {
                @Override
                public void run() {
                    mPreviewForegroundGroup.slideDown();
                }
            });
            pa.hold();
            dragLayer.animateView(dragView, from, to, 1.0f, 1.0f, 1.0f, finalScale, finalScale,
                    400, new PathInterpolator(0.2f, 0.0f, 0.44f, 1.0f), 
                    new PathInterpolator(0.2f, 0.0f, 0.44f, 1.0f),
                    finalAnim, 0, null, pa);

            // The item is added now but kept out of the preview and the open folder, so it does
            // not appear in its slot before the drag view arrives.
            this.addItemToInfo(info);
            mHiddenItems.add(info);
            mFolder.hideItem(info);
            // Runs 20 ms before the 400 ms flight ends, scaled by sAnimationScale (380 ms at scale
            // 1, 180 ms at 0.5). It reveals the item and redraws the preview.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (FeatureFlags.sIconBackgroundEnabled) {
                    } else {
                        mLauncher.getWorkspace().setAllViewsBackground(false);
                        getFolder().setItemsBackground(false, false);                     
                    }
                    
                    mHiddenItems.remove(info);
                    mFolder.showItem(info);
                    mPreviewForegroundGroup.invalidatePreview();
                }
            }, (long) (400 * LauncherApplication.sAnimationScale) - 20);
            pa.release();
        } else {
            this.addItemToInfo(info);
        }
    }

    /**
     * App entries dragged from the app list are turned into shortcuts first. The drop is marked
     * deferred on the folder. The target index is the content count before the add, so the new
     * item takes the next slot (modulo 9).
     */
    public void onDropCompleted(DropTarget.DragObject d){
        LauncherShortcutInfo info = d.dragInfo instanceof AppInfo ?
                ((AppInfo) d.dragInfo).makeShortcut() : (LauncherShortcutInfo) d.dragInfo;
        mFolder.markDropDeferred();

        animateItemIntoFolder(info, d.dragView, null, 1.0f, mFolderInfo.contents.size(), d.postAnimationRunnable, d);
    }

    /**
     * Recomputes only when the item drawable size or icon width changes. For example, a 120 px
     * background and 96 px items give newWidth 108. The divisor is (int)(96 * 1.24) = 119, so the
     * scale is 0.9076. That yields a preview size of 87 and an offset of 20.88.
     */
    private void updatePreviewMetrics(int itemDrawableSize, int iconWidth) {        
        if (mPreviewItemSize != itemDrawableSize || mLastIconWidth != iconWidth) {
            mPreviewItemSize = itemDrawableSize;
            mLastIconWidth = iconWidth;
            
            mBackgroundWidth = mPreviewBackground.getMeasuredWidth();
            int newWidth = (int) ((mBackgroundWidth / 2) * 1.8f);
            mPreviewScale = 1.0f * newWidth / (int) (mPreviewItemSize * 1.24f);
            mPreviewSize = (int) (mPreviewItemSize * mPreviewScale);
            mPreviewOffset = mPreviewSize*0.24f;
            
        }
    }
    
    /**
     * Returns the scale of slot index and writes that slot's centre into out, shifted into this
     * view's coordinates. The shift adds the horizontal centring of the preview background and the
     * icon's top margin.
     */
    private float computePreviewPosition(int index, int[] out) {
        
        mTempTransform = computeItemTransform(Math.min(9, index), mTempTransform);
        mTempTransform.x += (getMeasuredWidth() - mPreviewBackground.getMeasuredWidth()) / 2;
        mTempTransform.y += getIconTopMargin();
        
        float x = mTempTransform.x + ((mTempTransform.scale*mPreviewItemSize) / 2.0f);
        float y = mTempTransform.y + ((mTempTransform.scale*mPreviewItemSize) / 2.0f);
        out[0] = Math.round(x);
        out[1] = Math.round(y);
        return mTempTransform.scale;
    }

    /**
     * Maps a reading-order index to a grid slot with rank = 8 - index. Index 0 is rank 8, the
     * top-left cell from getLeftX and getTopY. Index 4 is rank 4, the centre cell. The derived
     * translations are replaced by the theme positions for ranks 0 to 8. Every slot takes the
     * theme's item scale.
     */
    private ItemTransform computeItemTransform(int index, ItemTransform transform) {
        int rank = 9 - index - 1;
        
        float rankRatio = rank*1.0f / 8.0f;
        float initialScale = 1.0f - 0.35f * (1.0f - rankRatio);
        
        float d = (1 - rankRatio) * mPreviewOffset;
        float scaleOffset = initialScale * mPreviewSize;
        float rotationOffset = (1.0f - initialScale) * mPreviewSize;
        float translationY = (mBackgroundWidth - (scaleOffset + d + rotationOffset)) + getPaddingTop() +
                mLauncher.getPreviewTopOffset(this);
        
        float translationX = d + rotationOffset;
        
        float scale = initialScale * mPreviewScale;
        
        // Alpha grows with index: index 0 gives 0, index 4 gives 40 and index 8 gives 80.
        int gray = (int)(80 * (1 - rankRatio)); 
        float scaledPadding = IconThemeManager.getInstance().getItemScale();
        // Items are laid out on a 3x3 grid, rank 0 being the bottom-right cell
        switch (rank) {
            case 0: {
                translationX = IconThemeManager.getInstance().getRightX();
                translationY = IconThemeManager.getInstance().getBottomY();
                break;
            }
            case 1:{
                translationX = IconThemeManager.getInstance().getCenterX();
                translationY = IconThemeManager.getInstance().getBottomY();
                break;
            }
            case 2:{
                translationX = IconThemeManager.getInstance().getLeftX();
                translationY = IconThemeManager.getInstance().getBottomY();
                break;
            }
            case 3: {
                translationX = IconThemeManager.getInstance().getRightX();
                translationY = IconThemeManager.getInstance().getMiddleY();
                break;
            }
            case 4: {
                translationX = IconThemeManager.getInstance().getCenterX();
                translationY = IconThemeManager.getInstance().getMiddleY();
                break;
            }
            case 5: {
                translationX = IconThemeManager.getInstance().getLeftX();
                translationY = IconThemeManager.getInstance().getMiddleY();
                break;
            }
            case 6: {
                translationX = IconThemeManager.getInstance().getRightX();
                translationY = IconThemeManager.getInstance().getTopY();
                break;
            }
            case 7: {
                translationX = IconThemeManager.getInstance().getCenterX();
                translationY = IconThemeManager.getInstance().getTopY();
                break;
            }
            case 8: {
                translationX = IconThemeManager.getInstance().getLeftX();
                translationY = IconThemeManager.getInstance().getTopY();
                break;
            }
        }
        // Note: transform drawable later when we create it
        if (transform == null) {
            transform = new ItemTransform(translationX, translationY, scaledPadding, gray);
        } else {
            transform.x = translationX;
            transform.y = translationY;
            transform.scale = scaledPadding;
            transform.alpha = gray;
        }
        return transform;
    }
    
    /**
     * Full means nine or more items, the number of preview slots; canAcceptItem relies on the
     * folder's own isFull instead.
     */
    public boolean isFull() {
        return mFolder.getItemsInReadingOrder().size() >= 9;
    }

    /**
     * Returns early with no folder, when the folder's container is hidden from previews, or when
     * it is empty and not animating. Metrics are keyed on the first item's drawable width, or the
     * animating drawable's width.
     */
    public void drawPreviewItems(Canvas canvas, boolean drawFolderName) {
        if (mFolder == null) return;
        
        if(LauncherContext.sHideContainerPreview && getFolder().getInfo().container == Workspace.sPreviewHiddenContainer) {
            return;
        }
        
         if (mFolder.getItemCount() == 0 && !mIsAnimating) {
            return;
        }
        
        ArrayList<View> items = mFolder.getItemsInReadingOrder();
        if (mIsAnimating) {
            Drawable firstDrawable = mAnimatingTransform.drawable;
            updatePreviewMetrics(firstDrawable.getIntrinsicWidth(), mPreviewForegroundGroup.getMeasuredWidth());
            drawItem(canvas, mAnimatingTransform);
        } else {
            Drawable firstDrawable = ((ShortcutIcon) items.get(0)).getAppIconDrawable();
            updatePreviewMetrics(firstDrawable.getIntrinsicWidth(), mPreviewForegroundGroup.getMeasuredWidth());
            
            int size = items.size();
            int count = Math.min(size, 9);
            // Draws the first nine items from last to first, so index 0 is painted last and sits
            // on top. Items still flying in are skipped.
            for (int i = count - 1; i >= 0; --i) {
                ShortcutIcon v = (ShortcutIcon) items.get(i);
                if (mHiddenItems.contains(v.getTag())) continue;
                Drawable d = v.getAppIconDrawable();
                mTempTransform = computeItemTransform(i, mTempTransform);
                mTempTransform.drawable = d;
                drawItem(canvas, mTempTransform);
            } 

            // For more than nine items, draws the last page shifted down by the group's height,
            // below the visible slots. For 20 items, page 2 starts at index 18 and fills slots 0
            // and 1. For 18 items, page 2 is empty unless the group is frozen; then page 1 draws
            // items 9 to 17.
            if (drawFolderName && size > 9) {
                int pageNumber = size / 9;               
                if (size % 9 == 0 && mPreviewForegroundGroup.getFreezeState()) {
                    pageNumber --;
                }          
                
                int delta = mPreviewForegroundGroup.getMeasuredHeight();
                int startIndex = pageNumber * 9;
                for (int i = startIndex; i < size; i++) {
                    ShortcutIcon v = (ShortcutIcon) items.get(i);
                    if (mHiddenItems.contains(v.getTag())) continue;
                    Drawable d = v.getAppIconDrawable(); 
                    mTempTransform = computeItemTransform(i % 9, mTempTransform);
                    mTempTransform.drawable = d;
                    mTempTransform.y += delta;
                    drawItem(canvas, mTempTransform);  
                }                
            }
        }       
    
    }

    /**
     * Draws the drawable at the transform's position and scale inside a save/restore pair. The
     * drawable is shared with its shortcut view, so its bounds are set to a preview-item square
     * only while drawing and then restored. Filtering is reset and any colour filter is cleared.
     */
    private void drawItem(Canvas canvas, ItemTransform transform) {
         canvas.save();
         canvas.translate(transform.x, transform.y);
         canvas.scale(transform.scale, transform.scale);
         Drawable d = transform.drawable;
         if (d != null) {
            mSavedBounds.set(d.getBounds());
            d.setBounds(0, 0, mPreviewItemSize, mPreviewItemSize);
            d.setFilterBitmap(true);
            d.draw(canvas);
            d.clearColorFilter();
            d.setFilterBitmap(false);
            d.setBounds(mSavedBounds);
         }
         canvas.restore();
    }

    /**
     * Animates d between the centre of the background and slot 0. For example, a 120 px background
     * and a 96 px drawable start at x = 12 and y = 0 with scale 1. The target is computed once
     * here, so the metrics must already be current.
     */
    private void animatePreviewIcon(Drawable d, final int duration, final boolean reverse, final Runnable finishCallback) {
        final ItemTransform t = computeItemTransform(0, null);
        final float startX = (mBackgroundWidth - d.getIntrinsicWidth()) / 2;       
        mAnimatingTransform.drawable = d;
        final float currentScale = 1.0f;
        
        final ValueAnimator animation = AnimatorFactory.ofFloat(this, new float[] { 0.0f, 1.0f });
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float ratio = (Float) animation.getAnimatedValue();                
                // In reverse, the ratio runs 1 to 0, so the drawable moves back to the centre
                // while the preview background fades from opaque to clear.
                if (reverse) {
                    ratio = 1.0f - ratio;
                    mPreviewBackground.setAlpha(ratio);
                }
                
                mAnimatingTransform.x = startX + (t.x - startX)*ratio;
                mAnimatingTransform.y = 0 + (t.y - 0)*ratio;
                mAnimatingTransform.scale = currentScale + (t.scale - currentScale)*ratio;
                mPreviewForegroundGroup.invalidatePreview();
            }
        });
       
        animation.addListener(new AnimatorListenerAdapter() {
            // While animating, the preview draws only this drawable without clipping, so it can
            // move outside the group's bounds; the themed background is hidden.
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
                getBackgroundImageView().setVisibility(GONE);
                mPreviewForegroundGroup.setClipChild(false);
            }
            public void onAnimationEnd(Animator animation) {
                mPreviewForegroundGroup.setClipChild(true);
                mIsAnimating = false;
                if (finishCallback != null) {
                    finishCallback.run();
                }
                // Clears the global scaled-down flag and undoes the 0.68 by 0.57 scale and the -20
                // shift applied in inflate.
                LauncherContext.sBackgroundScaledDown = false;
                
                getBackgroundImageView().setScaleX(1.0f);        
                getBackgroundImageView().setScaleY(1.0f);   
                getBackgroundImageView().setTranslationY(0.0f);
                
                if (FeatureFlags.sIconBackgroundEnabled) {
                    fadeInBackground();
                }           
             
            }
          });
        
        animation.setDuration(duration);
        animation.setInterpolator(new PathInterpolator(0.3f, 0.57f, 0.2f, 1.0f));
        animation.start();
    }

    /**
     * Hiding uses INVISIBLE, so the label keeps its layout space and the icon does not shift.
     */
    public void setTextVisible(boolean visible) {
        if (visible) {
            mFolderName.setVisibility(VISIBLE);
        } else {
            mFolderName.setVisibility(INVISIBLE);
        }
    }

    public boolean getTextVisible() {
        return mFolderName.getVisibility() == VISIBLE;
    }

    public void setTextAlpha(float alpha) {
        mFolderName.setAlpha(alpha);
    }
    
    public BubbleTextView getFolderIconTitle() {
        return mFolderName;
    }

    /**
     * Content changes redraw the preview and remeasure; item additions and removals only
     * remeasure.
     */
    @Override
    public void onContentsChanged() {
        invalidate();
        requestLayout();
    }

    @Override
    public void onItemAdded(LauncherShortcutInfo item) {
        requestLayout();
    }

    @Override
    public void onItemRemoved(LauncherShortcutInfo item) {
        requestLayout();
    }

    /**
     * Updates the accessibility description along with the label, using the same format as
     * inflate.
     */
    @Override
    public void setTitle(CharSequence title) {
        mFolderName.setText(title.toString());
        setContentDescription(String.format(getContext().getString(R.string.folder_name_format), title));
    }

    /**
     * The long-press check is posted on down and cancelled on up or cancel; moves do not cancel
     * it. The view's normal touch handling still runs first and its result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLongPressHelper.postCheckForLongPress();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mLongPressHelper.cancelLongPress();
                break;
        }
        return result;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mLongPressHelper.cancelLongPress();
    }
    
    public ImageView getPreviewBackground() {
        return mPreviewBackground;
    }
    
    public void setPreviewColorFilter(ColorFilter cf) {
        mPreviewBackground.setColorFilter(cf);
    }

    /**
     * Used to get the actual text height.
     */
    public int getFolderNameHeight() {
        return this.mFolderName.getHeight();
    }

    /**
     * Drives the drop-accept ring for one icon. mScaleX and mScaleY are the ring's current drawn
     * sizes in pixels, which the target CellLayout reads while drawing. The static drawables and
     * sizes are shared by every instance and loaded once by the constructor.
     */
    public static class FolderRingAnimator {
        public FolderIcon mFolderIcon = null;
        public int mOffsetX;
        public int mOffsetY;
        private CellLayout mTargetLayout = null;
        private ValueAnimator mScaleInAnimator;
        private ValueAnimator mScaleOutAnimator;
        public float mScaleX;
        public float mScaleY;
        public static int sOuterRingSize = -1;
        public static int sPreviewPadding = -1;
        public static Drawable sOuterRingDrawable = null;
        public static Drawable sFolderIconDrawable = null;

        /**
         * true grows the ring; false shrinks the hovered icon's background instead.
         */
        public void setHovering(boolean isHovering) {
            if (isHovering) {
                animateIn();
            } else {
                animateBackgroundScaleDown();
            }
        }

        /**
         * true shrinks the ring and hides the accept indicator; false restores the hovered icon's
         * background.
         */
        public void setHighlighted(boolean isHighlighted) {
            if (isHighlighted) {
                animateOut();
            } else {
                animateBackgroundScaleUp();
            }
        }

        /**
         * Acts on the global hovered icon, not this animator's icon. With the flag set, it cancels
         * any running background animation and shrinks the background to 0.76 by 0.68, raised 20
         * px over 500 ms, jumping to 30% opacity as it starts. Otherwise the hovered icon's own
         * method runs.
         */
        public void animateBackgroundScaleDown() {     
            if (FeatureFlags.sIconBackgroundEnabled) {
                final View backgroundView = LauncherContext.sHoveredIcon.getBackgroundImageView();
                final ViewPropertyAnimator viewPropertyAnimator = backgroundView.animate();
                final PathInterpolator flipInterpolator = new PathInterpolator(0.33f, 0.0f, 0.66f, 1.0f);
                viewPropertyAnimator
                .setStartDelay(0L)
                .cancel();
                viewPropertyAnimator
                .scaleX(0.76f)
                .scaleY(0.68f)
                .translationY(-20.0f)
                .setDuration(500)
                .setInterpolator(flipInterpolator);

                viewPropertyAnimator.setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        backgroundView.setAlpha(0.3f);
                    }

                });

                viewPropertyAnimator.start();
            } else {
                LauncherContext.sHoveredIcon.animateBackgroundScaleDown();
            }
        }

        /**
         * Does nothing while the global scaled-down flag is set. Otherwise it returns the hovered
         * icon's background to full size and no offset over 500 ms, fading it to 10% opacity.
         */
        public void animateBackgroundScaleUp() {
            if (LauncherContext.sBackgroundScaledDown) {
                return;
            }
            
            if (FeatureFlags.sIconBackgroundEnabled) {
                final View backgroundView = LauncherContext.sHoveredIcon.getBackgroundImageView();
                final ViewPropertyAnimator viewPropertyAnimator = backgroundView.animate();
                final PathInterpolator flipInterpolator = new PathInterpolator(0.33f, 0.0f, 0.66f, 1.0f);
                viewPropertyAnimator
                .setStartDelay(0L)
                .cancel();
                viewPropertyAnimator
                .scaleX(1.0f)
                .scaleY(1.0f)
                .translationY(0.0f)
                .alpha(0.1f)
                .setDuration(500)
                .setInterpolator(flipInterpolator);

                viewPropertyAnimator.setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        backgroundView.setAlpha(0.1f);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                });

                viewPropertyAnimator.start();
            } else {
                LauncherContext.sHoveredIcon.animateBackgroundScaleUp();
            }
        }

        /**
         * Cancels any shrink in progress, then grows the ring over 100 ms. The width goes from the
         * ring size to 1.3 times and the height to 1.15 times; for a 144 px ring, 187.2 by 165.6
         * px. The target layout is redrawn each frame.
         */
        public void animateIn() {
            if (mScaleOutAnimator != null){
                mScaleOutAnimator.cancel();
            }
            final int outerRingSize = sOuterRingSize;
            mScaleInAnimator = AnimatorFactory.ofFloat(mTargetLayout, new float[] { 0.0f, 1.0f });
            mScaleInAnimator.setDuration(100);
            mScaleInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    mScaleX = (1 + 0.3f * value) * outerRingSize;
                    mScaleY = (1 + 0.15f * value) * outerRingSize;
                    if (mTargetLayout != null) {
                        mTargetLayout.invalidate();
                    }
                }
            });
            mScaleInAnimator.addListener(new AnimatorListenerAdapter() {
                // On start, the static folder drawable is tinted unless tinting is off. For a real
                // icon, its preview background is hidden, and a full folder slides its preview
                // group up.
                public void onAnimationStart(Animator animator) {
                    if (mFolderIcon != null) {
                        mFolderIcon.mPreviewBackground.setVisibility(View.INVISIBLE);
                        if (!LauncherApplication.sFolderTintDisabled) {
                            sFolderIconDrawable.setColorFilter(ColorManager.getFolderColorFilter());
                        }
                        if (mFolderIcon.isFull()) {
                            mFolderIcon.mPreviewForegroundGroup.slideUp();
                        }
                    } else {
                        if (!LauncherApplication.sFolderTintDisabled) {
                            sFolderIconDrawable.setColorFilter(ColorManager.getFolderColorFilter());
                        }
                    }
                }
            });
            mScaleInAnimator.start();
        }

        /**
         * Mirror of animateIn: cancels the grow and shrinks the ring back to its base size over
         * 100 ms. At the end it removes the accept indicator from the layout and shows the preview
         * background again.
         */
        public void animateOut() {
            if (mScaleInAnimator != null) {
                mScaleInAnimator.cancel();
            }
            final int outerRingSize = sOuterRingSize;
            mScaleOutAnimator = AnimatorFactory.ofFloat(mTargetLayout, new float[] { 0.0f, 1.0f });
            mScaleOutAnimator.setDuration(100);
            mScaleOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    mScaleX = (1 + 0.3f * (1 - value)) * outerRingSize;
                    mScaleY = (1 + 0.15f * (1 - value)) * outerRingSize;
                    if (mTargetLayout != null) {
                        mTargetLayout.invalidate();
                    }
                }
            });
            mScaleOutAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animator) {
                    if (mFolderIcon != null) {
                        mFolderIcon.mPreviewForegroundGroup.slideDown();
                    }
                }
                
                public void onAnimationEnd(Animator animation) {
                    if (mTargetLayout != null) {
                        mTargetLayout.hideFolderAccept(FolderRingAnimator.this);
                    }
                    if (mFolderIcon != null) {
                        mFolderIcon.mPreviewBackground.setVisibility(View.VISIBLE);
                    }
                }
            });
            mScaleOutAnimator.start();
        }
        public void setOffset(int x, int y) {
            mOffsetX = x;
            mOffsetY = y;
        }

        public void setTargetLayout(CellLayout layout) {
            mTargetLayout = layout;
        }

        public float getScaleY2() {
            return mScaleY;
        }
        
        /**
         * Loading runs only while sDrawablesPending is set and throws if called off the main
         * thread. The ring size comes from the title style's icon size, matching the preview
         * background set in inflate.
         */
        public FolderRingAnimator(Launcher launcher, FolderIcon folderIcon) {
            mFolderIcon = folderIcon;
            Resources res = launcher.getResources();

            if (sDrawablesPending) {
                
                if (Looper.myLooper() != Looper.getMainLooper()) {
                  throw new RuntimeException(
                      "FolderRingAnimator loading drawables on non-UI thread "
                          + Thread.currentThread());
                }

                final TitleStyle titleStyle = LauncherContext.getInstance().getStyleManager().getTitleStyle();
                sOuterRingSize = titleStyle.iconSize;
                sPreviewPadding = res.getDimensionPixelSize(R.dimen.folder_preview_padding);

                sOuterRingDrawable = res.getDrawable(R.drawable.portal_ring_outer_holo);
                sFolderIconDrawable = res.getDrawable(R.drawable.ic_launcher_folder);
                if (!LauncherApplication.sFolderTintDisabled) {
                    sFolderIconDrawable.setColorFilter(ColorManager.getFolderColorFilter());
                }
                sRestRingDrawable = res.getDrawable(R.drawable.portal_ring_rest);
                sDrawablesPending = false;
            }
        }
    }

    public IconBackGroundView getBackgroundImageView() {
        return this.mBackgroundImageView;
    }
    
    public FolderPreviewForgroundGroup getPreviewForgroundGroup() {
        return mPreviewForegroundGroup;
    }
    
    /**
     * Starts the background fully transparent, then fades it to 10% over 800 ms, making it visible
     * as the fade begins. Any running background animation is cancelled first.
     */
    public void fadeInBackground() {
        getBackgroundImageView().setAlpha(0.0f);
        
        final ViewPropertyAnimator viewPropertyAnimator = getBackgroundImageView().animate();
        final PathInterpolator flipInterpolator = new PathInterpolator(0.33f, 0.0f, 0.66f, 1.0f);
        viewPropertyAnimator
        .setStartDelay(0L)
        .cancel();
        viewPropertyAnimator
        .alpha(0.1f)
        .setDuration(800)
        .setInterpolator(flipInterpolator);
        viewPropertyAnimator.setListener(new Animator.AnimatorListener() {                        
            @Override
            public void onAnimationCancel(Animator animation) {
                
            }                        
            @Override
            public void onAnimationEnd(Animator animation) {
                
            }                        
            @Override
            public void onAnimationRepeat(Animator animation) {
                
            }                        
            @Override
            public void onAnimationStart(Animator animation) {
                getBackgroundImageView().setVisibility(VISIBLE);
            }                            
        });            
        viewPropertyAnimator.start();
    }

    /**
     * Hides with INVISIBLE so the layout is kept. Hiding the preview always hides the red point.
     * Showing it un-hides the red point only when the icon-background flag is off.
     */
    public void setShowPreviewIcon(boolean showPreviewIcon) {
        int visibility = showPreviewIcon ? View.VISIBLE : View.INVISIBLE;
        mPreviewForegroundGroup.setVisibility(visibility);
        mPreviewBackground.setVisibility(visibility);
    
        if ( !(showPreviewIcon && FeatureFlags.sIconBackgroundEnabled)) {
            mRedPointController.setHidden(!showPreviewIcon);
        }
    }

    /**
     * Vertical offset of the icon within its layout; computePreviewPosition adds it to slot
     * positions.
     */
    public int getIconTopMargin() {
       return mIconLayout.getIconTopMargin();
    }
    public ShortcutIconLayout getIconLayout() {
        return mIconLayout;
    }
    
    public RedPointController getRedPointController() {
        return mRedPointController;
    }
    
    /**
     * Returns the folder's items in reading order, the same list the preview draws from.
     */
    public ArrayList<View> getChildShortcutIcon() {
        return mFolder.getItemsInReadingOrder();
    }
}
