/*
 * Shows the launcher's workspace pages as thumbnails, four per group, inside a paged preview
 * workspace, and a tap on a thumbnail snaps the real workspace to that page. The child views are
 * found and hidden once inflation finishes. bind must then supply the launcher and drag
 * controller, because show, populatePreviews, setStatusMaskColor and unbind read those fields.
 * show makes the preview visible, registers its drop targets and builds the thumbnails, and unbind
 * removes the same registrations. A single outline view is created when first needed and moved
 * between slots to mark the current page, and setInsets re-applies the bottom margins from the
 * current grid spec.
 */
package com.meizu.flyme.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meizu.flyme.launcher.grid.GridLayoutSpec;
import com.meizu.flyme.launcher.grid.spec.GridSpecManager;
import com.meizu.flyme.launcher.theme.color.ThemeColorManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MzArrangeIconsPreview extends FrameLayout implements InsetsListener{
  
    private String logTag = "MzArrangeIconsPreview";
    private Launcher launcher;
    private DragController dragController;
    
    private PreviewWorkspace previewWorkspace;
    private ScrollIndicatorDropTarget scrollIndicatorDropTarget;
    private ImageView scrollDivider;
    private ImageView pagedViewIndicator;
    
    /**
     * Number of page thumbnails per group; page p sits in group p / 4 at slot p % 4.
     */
    private static final int PREVIEW_STATUS_COUNT = 4;
    /**
     * Status view IDs by slot position within a group; the same index in imageIds names the image
     * in the same slot, so both arrays must follow the slot order of the group layout.
     */
    final static int[] statusIds = new int[] {
            R.id.preview_status1,
            R.id.preview_status2,
            R.id.preview_status3,
            R.id.preview_status4
    };

    final static int[] imageIds = new int[] {
            R.id.preview_image1,
            R.id.preview_image2,
            R.id.preview_image3,
            R.id.preview_image4
    };
   
    /**
     * Shared highlight frame, null until the first highlightPage call and then moved into
     * whichever slot is highlighted.
     */
    private ImageView outlineView;

    public MzArrangeIconsPreview(Context context){
        this(context, null);
    }
    
    public MzArrangeIconsPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child lookups need the inflated hierarchy, so setup waits until inflation has
        // finished.
        initViews();
    }

    private void initViews() {
        previewWorkspace = (PreviewWorkspace) findViewById(R.id.preview_workspace);
        scrollIndicatorDropTarget = (ScrollIndicatorDropTarget) findViewById(R.id.scroll_indicator_drop_target);
        scrollDivider = (ImageView) findViewById(R.id.scroll_divider);
        pagedViewIndicator = (ImageView) findViewById(R.id.paged_view_indicator);
        // Everything starts hidden; show later reveals the workspace and the drop target.
        previewWorkspace.setVisibility(View.INVISIBLE);
        scrollIndicatorDropTarget.setVisibility(View.INVISIBLE);
        scrollDivider.setVisibility(View.INVISIBLE);
        pagedViewIndicator.setVisibility(View.INVISIBLE);
        // No inset is known yet, so setInsets re-applies the margins once one arrives.
        applyBottomMargins(/*bottomInset*/0);
    }

    /**
     * Margins are recomputed from the grid spec plus the inset on every call, so repeated calls do
     * not add up: a spec workspace margin of 40 with an inset of 24 gives 64, and a later call
     * with 0 gives 40 again. The page indicator and the scroll divider share the indicator margin.
     */
    private void applyBottomMargins(int bottomInset) {
        GridLayoutSpec profile = GridSpecManager.getCurrentSpec(); 
        LayoutParams cellLayoutLayoutParams =
                (FrameLayout.LayoutParams) previewWorkspace.getLayoutParams();        
        cellLayoutLayoutParams.bottomMargin = profile.getWorkspaceBottomMargin() + bottomInset;        
        previewWorkspace.setLayoutParams(cellLayoutLayoutParams);
        
        LayoutParams paged_view_indicator = (FrameLayout.LayoutParams) pagedViewIndicator.getLayoutParams();
        paged_view_indicator.bottomMargin = profile.getIndicatorBottomMargin() + bottomInset;
        pagedViewIndicator.setLayoutParams(paged_view_indicator);
        
        LayoutParams scroll_divider = (FrameLayout.LayoutParams) scrollDivider.getLayoutParams();
        scroll_divider.bottomMargin = profile.getIndicatorBottomMargin() + bottomInset;
        scrollDivider.setLayoutParams(scroll_divider);
    }
    
    /**
     * Must run before show, populatePreviews, setStatusMaskColor or unbind, which dereference
     * launcher or dragController.
     */
    public void bind(Launcher launcher, DragController dragController) {
        this.launcher = launcher;
        this.dragController = dragController;
        previewWorkspace.bind(launcher, dragController);
        scrollIndicatorDropTarget.setup(launcher); 
    }
    
    public void show() {
        previewWorkspace.setVisibility(View.VISIBLE);
        scrollIndicatorDropTarget.setVisibility(View.VISIBLE);
        // A workspace that was prepared earlier is resumed rather than prepared again.
        if (previewWorkspace.isPrepared()) {
            previewWorkspace.resume(true);
        } else {
            previewWorkspace.prepare(true);
        }
        // unbind removes exactly these three registrations.
        dragController.addDragListener((DragController.DragListener)previewWorkspace);
        dragController.addDropTarget((DropTarget)previewWorkspace);
        dragController.addDropTarget((DropTarget)scrollIndicatorDropTarget);
        
        populatePreviews(/*scrollToFirstPage*/true);
    }
   
    /**
     * Rebuilds every group from scratch. The group count is the page count divided by four and
     * rounded up, so 6 pages give 6 / 4 + 1 = 2 groups with slots for pages 0 to 7. Pages 6 and 7
     * have no bitmap, so their slots are hidden and tagged -1.
     */
    public void populatePreviews(boolean scrollToFirstPage) {
        previewWorkspace.removeAllViews();
        int count = launcher.getWorkspace().getChildCount();
        // This creates and adds all the pages
        int groupNum = (count % PREVIEW_STATUS_COUNT == 0) ? (count / PREVIEW_STATUS_COUNT)
                : (count / PREVIEW_STATUS_COUNT + 1);
        // All thumbnails are fetched up front. A page whose bitmap is null has no entry in the
        // map, and the slot loop handles it the same way as a page past the end.
        HashMap<Integer , Bitmap> bitMaps = loadBitmaps(0, count);
        LinearLayout linearLayout; 
        FrameLayout frameLayout;
        for (int grouIndex = 0, pageIndex = grouIndex * PREVIEW_STATUS_COUNT; 
                grouIndex < groupNum && pageIndex < count; grouIndex++) {
            // The inflated group supplies one FrameLayout per slot and may hold at most four,
            // because the status loop below indexes statusIds by child position.
            linearLayout = (LinearLayout) launcher.getLayoutInflater().inflate(
                    R.layout.workspace_screen_preview, null);           

            // Initialize group status image view
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                frameLayout = (FrameLayout) linearLayout.getChildAt(i);
                ImageView preview_status = (ImageView) frameLayout.findViewById(statusIds[i]);
                preview_status.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.arrange_preview_bg));
            }

            // Within a group, i walks slots 0 to 3 while pageIndex walks the four page numbers
            // that belong to that group.
            pageIndex = grouIndex * PREVIEW_STATUS_COUNT;
            for(int i = 0; pageIndex < ((grouIndex + 1) * PREVIEW_STATUS_COUNT); i++, pageIndex++) {
                if (i > 3) {
                    i = 0;
                }
                
                frameLayout = (FrameLayout) linearLayout.getChildAt(i);                
                ImageView preview_image = (ImageView) frameLayout.findViewById(imageIds[i]);
                ImageView preview_status = (ImageView) frameLayout.findViewById(statusIds[i]);
                // Tags go on both the slot frame and the image. The image tag is the Integer page
                // index that PreviewClickListener reads.
                if (bitMaps.get(pageIndex) != null) {
                    preview_image.setImageBitmap(bitMaps.get(pageIndex));
                    // Shrinks the thumbnail to 90% of its laid-out size within the slot.
                    preview_image.setScaleX(0.9f);
                    preview_image.setScaleY(0.9f);
                    frameLayout.setTag(pageIndex);
                    preview_image.setTag(pageIndex);
                    preview_image.setOnClickListener(new PreviewClickListener());                   
                } else {
                    preview_image.setVisibility(View.INVISIBLE);
                    preview_status.setVisibility(View.INVISIBLE);
                    // -1 marks an empty slot.
                    frameLayout.setTag(-1);
                }
            }
            previewWorkspace.addView(linearLayout);
        }
        if (scrollToFirstPage) {
            previewWorkspace.snapToPage(0);
        }
        // Only the map is emptied; the bitmaps stay referenced by their image views until
        // clearPreviews sets them to null.
        bitMaps.clear();
        
        // Highlight the current page and apply the mask color once the new views are attached
        post(new Runnable() {
            public void run() {                
                highlightPage(launcher.getWorkspace().getCurrentPage());
                if (LauncherApplication.sIsLightMode) {
                    setStatusMaskColor(true);
                } else {
                    setStatusMaskColor(false);
                }
            }
        });
    }
    
    /**
     * Tints the backgrounds of all status views that carry no tag. When isLight is true the normal
     * mask color is used, otherwise the light mask color, and SRC_ATOP colors only the drawable's
     * opaque pixels. Nothing happens while the preview workspace is absent or not visible, or
     * before any group has been built.
     */
    public void setStatusMaskColor(boolean isLight) {
        if (previewWorkspace == null || previewWorkspace.getVisibility() != View.VISIBLE) {
            return;
        }
        List<ImageView> allStatus = getStatusImageViews();
        if (allStatus.isEmpty()) {
            return;
        }
        int lightMask = launcher.getResources().getColor(R.color.privew_workspace_light_mask_color);
        int normalMask = launcher.getResources().getColor(R.color.privew_workspace_normal_mask_color);
        PorterDuffColorFilter updatedColorFilter = 
                new PorterDuffColorFilter(isLight ? normalMask : lightMask, PorterDuff.Mode.SRC_ATOP);
        for (ImageView iv : allStatus) {
            if (iv.getTag() != null)
                continue;
            Drawable drawable = iv.getBackground();
            drawable.setColorFilter(updatedColorFilter);
            iv.setBackground(drawable);
        }
    }
    
    /**
     * Collects status views in group order, then slot order, and skips any slot without a status
     * view. Groups are expected to have at most four children to match statusIds.
     */
    private List<ImageView> getStatusImageViews() {
        List<ImageView> list = new ArrayList<ImageView>();
        for (int i = 0; i < previewWorkspace.getChildCount(); i++) {
            LinearLayout group = (LinearLayout) previewWorkspace.getChildAt(i);
            if (group != null) {
                FrameLayout child;
                for (int n = 0; n < group.getChildCount(); n++) {
                    child = (FrameLayout) group.getChildAt(n);
                    ImageView iv = (ImageView) child.findViewById(statusIds[n]);
                    if (iv != null) {
                        list.add(iv);
                    }
                }
            }
        }
        return list;
    }    
    
    public ImageView getOutlineView() {
        return outlineView;
    }
    
    /**
     * Tolerance for comparing a slot's scale with 1.0, so that exact float equality is not needed.
     */
    private float scaleThreshold = 0.001f;
    
    /**
     * Moves the outline into the slot of the given workspace page: page 6 gives group 6 / 4 = 1
     * and slot 6 - 4 = 2. A negative page is logged and ignored, and so is a page whose group has
     * not been built yet, for example before populatePreviews has run.
     */
    public void highlightPage(int whichPage) {
        if (whichPage < 0) {
            Log.e(logTag, "the whichPage is: " + whichPage);
            return;
        }
        final int whichGroup = whichPage / PREVIEW_STATUS_COUNT;
        final int whichChild = whichPage - whichGroup * PREVIEW_STATUS_COUNT;
        final LinearLayout group = (LinearLayout)this.previewWorkspace.getChildAt(whichGroup);
        if (group == null) {
            Log.w(logTag, "mPreviewWorkspace has no group " + whichGroup + " and mPreviewWorkspace=" + previewWorkspace);
            return;
        }
        final FrameLayout child = (FrameLayout)group.getChildAt(whichChild);
        // Once an outline exists, a slot scaled above 1.0 by more than the tolerance is left
        // unchanged.
        if ((child.getScaleX() - 1.0f) > scaleThreshold && outlineView != null) {
            return;
        }
        ImageView image = (ImageView)child.findViewById(imageIds[whichChild]);
        ImageView status = (ImageView)child.findViewById(statusIds[whichChild]);
        if (outlineView == null) {
            outlineView = new ImageView(getContext());
            // The outline bitmap is tinted with SRC_IN, so its shape keeps its own alpha but takes
            // the select mask color; an alpha of 255 keeps it fully opaque.
            Bitmap outline = BitmapFactory.decodeResource(getResources(), R.drawable.lighten_bg);
            outlineView.setImageBitmap(outline);
            outlineView.getDrawable().setColorFilter(
                    getResources().getColor(R.color.privew_workspace_select_mask_color), PorterDuff.Mode.SRC_IN);
            int alpha = 255;
            outlineView.setImageAlpha(alpha);
        }
        // A view can have only one parent, so the outline is detached from its previous slot
        // before it is added here; without this, addView would throw.
        if (outlineView.getParent() != null) {
            ((FrameLayout)outlineView.getParent()).removeView(outlineView);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        child.addView(outlineView, params);
        // Bringing the status and image views forward after the add leaves the outline drawn
        // beneath both of them.
        status.bringToFront();
        image.bringToFront();
        outlineView.setVisibility(VISIBLE);
    }
    
    /**
     * Only hides the outline; it stays attached to its last slot, and highlightPage makes it
     * visible again.
     */
    public void hideOutline() {
        if (getOutlineView() != null) {
            getOutlineView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setInsets(Rect insets) {
        applyBottomMargins(insets.bottom);        
    }
    
    class PreviewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the Integer page index. Only slots with a bitmap get this listener, so
            // the cast always sees an Integer.
            launcher.getWorkspace().snapToPage((Integer)v.getTag());
        }
    }
    
  
    /**
     * Fetches workspace preview bitmaps for pages in the half-open range [start, end). Pages with
     * a null bitmap get no key, and an empty range yields an empty map.
     */
    private HashMap<Integer, Bitmap> loadBitmaps(int start,int end){
        HashMap<Integer, Bitmap> bitmapsMap = new HashMap<Integer, Bitmap>();
        int i = start;
        Bitmap bm;
        bitmapsMap.clear();
        while (i < end) {
           bm = launcher.getWorkspace().getPreviewBitmap(i);
           if (bm != null) {
               bitmapsMap.put(i, bm);
           }
           i ++;
        }
        return bitmapsMap;
    }
    
    
    /**
     * Releases every thumbnail bitmap and then drops all groups with removeAllViewsInLayout, which
     * does not request a new layout. Every group is expected to hold four slots, since slots 0 to
     * 3 are read in each one.
     */
    public void clearPreviews() {
        for (int i = 0; i < previewWorkspace.getChildCount(); i++) {
            LinearLayout group = (LinearLayout) previewWorkspace.getChildAt(i);
            FrameLayout child;
            ImageView iv;
            for (int n = 0, j = i * PREVIEW_STATUS_COUNT ; j < ((i + 1) * PREVIEW_STATUS_COUNT); j++, n++) {
                if (n > 3) {
                    n = 0;
                }
                child = (FrameLayout) group.getChildAt(n);
                iv = (ImageView) child.findViewById(imageIds[n]);
                iv.setImageBitmap(null);
            }        
        }
        previewWorkspace.removeAllViewsInLayout();        
    }

    /**
     * Mirrors the three registrations made in show.
     */
    public void unbind() {
        dragController.removeDragListener((DragController.DragListener)previewWorkspace);
        dragController.removeDropTarget((DropTarget)previewWorkspace);
        dragController.removeDropTarget((DropTarget)scrollIndicatorDropTarget);
        scrollDivider.setVisibility(View.INVISIBLE);
        pagedViewIndicator.setVisibility(View.INVISIBLE);
    }

    public void reset() {
        previewWorkspace.reset();
        scrollIndicatorDropTarget.reset();        
    }
    
    /**
     * A single filter built from the theme's indicator color tints both the page indicator and the
     * scroll divider.
     */
    public void tintIndicators() {
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(
                ThemeColorManager.getIndicatorColor(), PorterDuff.Mode.SRC_ATOP);
        pagedViewIndicator.setColorFilter(colorFilter);
        scrollDivider.setColorFilter(colorFilter);
    }
}
