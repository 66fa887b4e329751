/*
 * Shows the workspace's pages in one row that switches between a compact dot indicator and a row
 * of page thumbnails, and acts as a drop target while an item is dragged. IndicatorItem children
 * of the shared sample container stand for pages. rebuildIndicators, addIndicator and
 * removeIndicator keep their count and positions in step with the paged view, while setCurrentPage
 * applies selection on a later UI loop. During a drag, onDragOver maps the pointer to a hovered
 * slot and highlights it, a 500 ms timer snaps the workspace to that page, and performDrop hands
 * the item to the workspace and plays a shrink-and-fade before switching back to the dots. Theme
 * colors arrive through EventBus while attached and feed both the dots and the thumbnail outlines.
 */
package com.meizu.flyme.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.meizu.flyme.helper.DragHelper;
import com.meizu.flyme.launcher.event.ColorChangedEvent;
import com.meizu.flyme.launcher.theme.color.ColorManager;
import com.meizu.flyme.launcher.util.FeedbackHelper;
import com.meizu.flyme.launcher.util.UiUtils;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The drag-listener callbacks scale the dragged view and run the hover timer; the drop-target
 * callbacks let the workspace accept and place the item on the hovered page.
 */
public class MzIconPageIndicator extends FrameLayout implements DropTarget, DragListener {
    private PageIndicatorView pageIndicator;
    /**
     * Static, so all instances share one container; it is reassigned in each onFinishInflate and
     * read by the static getPageindatorCount.
     */
    private static LinearLayout sampleContainer;
    /**
     * Holds the dot indicator and the sample container as its two children; showNext flips between
     * them.
     */
    private ViewSwitcher viewSwitcher;
    PagedView pagedView;
    private ColorFilter unselectedFilter;
    private ColorFilter selectedFilter;
    private final Rect tmpRect = new Rect();
    private int currentPage = 0;
    /**
     * Slot under the dragging pointer, or -1 when none; read by the snap timer, acceptDrop and
     * performDrop.
     */
    private int hoverIndex = -1;
    private boolean enabled = true;
    /**
     * Slot last highlighted, so onDragOver restarts the timer and highlightIndex animates only
     * when the slot actually changes.
     */
    private int lastHoverIndex = -1;
    /**
     * Curve for the dragged view's scale, the hover highlight and the fade of the dropped copy.
     */
    private Interpolator scaleInterpolator = new PathInterpolator(0.3f, 0.0f, 0.67f, 1.0f);
    /**
     * Curve for the dropped copy's shrink.
     */
    private Interpolator moveInterpolator = new PathInterpolator(0.17f, 0.0f, 0.2f, 1.0f);
    View.OnClickListener clickListener;
    /**
     * Fires 500 ms after the hovered slot last changed and snaps the workspace to that slot.
     */
    private DelayTimer delayTimer = new DelayTimer();
    private Launcher launcher;
    private boolean isDropping = false; // true indicates there's an animation in progress.
    /**
     * Dragged view's scale before the first drag shrank it; 0 means not yet recorded, and once set
     * the value is kept for later drags.
     */
    private float originalScaleX;
    /**
     * Passed to the workspace when it paints a page thumbnail.
     */
    private final Paint fillPaint = new Paint();
    private final int childWidth;
    private final int childHeight;
    /**
     * Background opacity out of 255: 128 is about 50% for the selected thumbnail, 51 is 20% for
     * the others.
     */
    private final int alphaSelected = 128;
    private final int alphaUnselected = 51;
    private final Paint strokePaint = new Paint();
    /**
     * Outline width; bounds are inset by half of it so the stroke stays inside the bitmap.
     */
    private final float strokeWidth = UiUtils.dpToPx(this, 1.0f);
    private final float cornerRadius = UiUtils.dpToPx(this, 1.0f);


    public MzIconPageIndicator(Context context) {
        this(context, null);
    }

    public MzIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The hosting context must be a Launcher, or this cast throws ClassCastException.
        launcher = (Launcher) context;
        childWidth = context.getResources().getDimensionPixelSize(R.dimen.icon_page_indicator_child_width);
        // Thumbnail bitmap height is the indicator height minus its top and bottom padding, e.g.
        // 40 - 6 - 4 = 30 px.
        childHeight = getResources().getDimensionPixelSize(R.dimen.icon_page_indicator_height)-getResources().getDimensionPixelSize(
                R.dimen.icon_page_indicator_padding_top)-getResources().getDimensionPixelSize(
                R.dimen.icon_page_indicator_padding_bottom
        );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // LayoutTransition runs these animators on each child as it is added to or removed from
        // the sample container, so thumbnails grow in and shrink out.
        LayoutTransition transition = new LayoutTransition();
        transition.setAnimator(LayoutTransition.APPEARING,
                createFadeScaleAnimator(true, transition.getDuration(LayoutTransition.APPEARING), sampleContainer));
        transition.setAnimator(LayoutTransition.DISAPPEARING,
                createFadeScaleAnimator(false, transition.getDuration(LayoutTransition.DISAPPEARING), sampleContainer));
        sampleContainer = (LinearLayout) findViewById(R.id.icon_page_indicator_sample);
        sampleContainer.setLayoutTransition(transition);
        // Only paint styles are set here; colors come later from updateColors.
        initPaints();

        pageIndicator = (PageIndicatorView) findViewById(R.id.icon_page_indicator_view);
        // The dot count starts at zero with dynamic count off, so the dots change only when
        // rebuild, add and remove set the count explicitly.
        pageIndicator.setCount(0);
        pageIndicator.setAutoVisibility(false);
        pageIndicator.setDynamicCount(false);
        pageIndicator.setStrokeWidth(2);
        pageIndicator.setRadius(3);
        pageIndicator.setPadding(3);
        // Dots move between pages with the library's thin-worm animation.
        pageIndicator.setAnimationType(AnimationType.THIN_WORM);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.view_switcher);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Colors are applied before registering so the view is correct even if no
        // ColorChangedEvent ever arrives; this needs pageIndicator, which onFinishInflate finds.
        updateColors();
        EventBus.getDefault().register(this);
    }



    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in onAttachedToWindow so a detached view stops receiving
        // color events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Null is ignored and the previous paged view kept; the other methods that read pagedView need
     * this called first.
     */
    public void setPagedView(PagedView pagedView) {
        if (pagedView == null) {
            return;
        }
        this.pagedView = pagedView;
        rebuildIndicators();
    }
    /**
     * Builds one thumbnail per page of the paged view in page order, then clamps the current page,
     * e.g. currentPage 6 with 5 pages becomes 4. With no pages currentPage becomes -1 and the dot
     * count is left as it was.
     */
    public void rebuildIndicators() {
        sampleContainer.removeAllViews();
        int count = pagedView.getChildCount();
        for (int i = 0; i < count; i++) {
            addIndicatorView(i);
        }

        if (currentPage >= count) {
            currentPage = count - 1;
        }
        // currentPage already equals the argument, so the posted update changes nothing unless the
        // page moves before it runs; the call mainly tells the launcher whether the privacy page
        // is selected, while each item took its selection from currentPage in bind.
        setCurrentPage(currentPage);
        if (count > 0) {
            pageIndicator.setCount(count);
            pageIndicator.setSelection(currentPage);
        }
        requestLayout();
    }

    public boolean isPrivacyMarkerSelected() {
        return currentPage == getPrivacyMarkerIndex();
    }

    /**
     * The launcher learns the privacy selection at once, but the stored page, the thumbnails'
     * selection and the dot selection change only on a later UI-thread loop, and only if the page
     * then differs from currentPage.
     */
    public void setCurrentPage(final int page) {
        launcher.setPrivacyPageSelected(page == getPrivacyMarkerIndex());

        post(new Runnable() {
            @Override
            public void run() {
                if (currentPage != page) {
                    currentPage = page;
                    int count = sampleContainer.getChildCount();
                    for (int i = 0; i < count; i++) {
                        IndicatorItem child = (IndicatorItem) sampleContainer.getChildAt(i);
                        child.setSelected(i == page);
                    }
                    pageIndicator.setSelection(currentPage);
                }
            }
        });
    }
    /**
     * Counts thumbnails in the shared static container, so it reflects the instance inflated last.
     */
    public static int getPageindatorCount() {
        return sampleContainer.getChildCount();
    }

    /**
     * The index is checked against the paged view's page count: a negative index appends at the
     * end, an index past the last page is dropped, and the privacy or normal-only slot is refused
     * when it does not match whether a privacy screen exists, where screen id -1 means none.
     */
    public void addIndicator(int newPageIndex) {
        if (newPageIndex < 0) {
            newPageIndex = sampleContainer.getChildCount();
            Log.i("Launcher.PageIndicator", "add..index < 0");
        }
        int count = pagedView.getChildCount();
        Log.i("Launcher.PageIndicator", "add...." + "count=" + count + " index=" + newPageIndex + " mSelectedIndex=" + currentPage);
        if (newPageIndex > count - 1) {
            Log.e("Launcher.PageIndicator", "add..return..大于总数 index=" + newPageIndex + " count=" + count);
            return;
        } else if (newPageIndex == Launcher.privacyPageIndex  && launcher.getPrivacyManager().getPrivacyScreenId() == -1) {
            Log.e("Launcher.PageIndicator", "add..return..index=" + newPageIndex);
            return;
        } else if (newPageIndex == Launcher.normalOnlyPageIndex  && launcher.getPrivacyManager().getPrivacyScreenId() != -1) {
            Log.e("Launcher.PageIndicator", "In privacy mode, return..index=" + newPageIndex);
            return;
        }

        // The item is appended to the container rather than inserted at the index, but it binds to
        // newPageIndex, so its thumbnail paints that page.
        addIndicatorView(newPageIndex);

        if (currentPage > count) {
            currentPage = count - 1;
        }
        setCurrentPage(currentPage);
        if (count > 0) {
            pageIndicator.setCount(count);
            pageIndicator.setSelection(currentPage);
        }
    }

    /**
     * Removes one thumbnail while keeping the privacy marker's position right. With no marker
     * inside the row (-1, 0 or past the end), or when the removed page lies after the marker, the
     * last item goes and the rest keep their positions. Removing the marker page removes that item
     * and renumbers from the one before it. Removing an earlier page, e.g. index 1 with the marker
     * at 3, removes the item at 2, so the marker slides to view 2 and is renumbered 2.
     */
    public void removeIndicator(int index) {
        final int privacyMarkerIndex = getPrivacyMarkerIndex();
        if (privacyMarkerIndex <= 0 || privacyMarkerIndex >= sampleContainer.getChildCount()) {
            sampleContainer.removeViewAt(sampleContainer.getChildCount() - 1);
        } else {
            if (privacyMarkerIndex == index) {
                sampleContainer.removeViewAt(privacyMarkerIndex);
                updateIndicatorsFrom(privacyMarkerIndex - 1, false);
            } else if (privacyMarkerIndex > index) {
                sampleContainer.removeViewAt(privacyMarkerIndex - 1);
                updateIndicatorsFrom(privacyMarkerIndex - 1, true);
            } else {
                sampleContainer.removeViewAt(sampleContainer.getChildCount() - 1);
            }
        }

        int count = pagedView.getChildCount();
        if (currentPage >= count) {
            currentPage = count - 1;
        }
        setCurrentPage(currentPage);
        // The dot count follows the thumbnails left in the container rather than the paged view.
        pageIndicator.setCount(sampleContainer.getChildCount());
        pageIndicator.setSelection(currentPage);
    }

    /**
     * Returns the position field of the first item that maps to the privacy screen, not its view
     * index, or -1 when no item does.
     */
    private int getPrivacyMarkerIndex() {
        for (int i = 0; i < sampleContainer.getChildCount(); i++) {
            IndicatorItem child = (IndicatorItem) sampleContainer.getChildAt(i);
            if (child.isPrivacyMarker()) {
                return child.getPosition();
            }
        }
        return -1;
    }

    /**
     * Gives each item from index onward its view index as position and rechecks its selection
     * against currentPage; the first item goes through resetPosition when isRm is set and the rest
     * through updatePosition, which take the same steps.
     */
    private void updateIndicatorsFrom(int index, boolean isRm) {
        for (int i = index; i < sampleContainer.getChildCount(); i++) {
            IndicatorItem child = (IndicatorItem) sampleContainer.getChildAt(i);
            if (i == index && isRm) {
                child.resetPosition(i);
            } else {
                child.updatePosition(i);
                if (LauncherApplication.supportPreview && LauncherApplication.previewEnabled) {
                }
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
        int childCount = sampleContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            IndicatorItem child = (IndicatorItem) sampleContainer.getChildAt(i);
            child.setOnClickListener(clickListener);
        }
    }

    /**
     * Switches only when the requested side is not already showing, and does nothing while a drop
     * animation runs, so the dropped copy finishes over the thumbnails; performDrop calls this
     * again once the animation ends.
     */
    @Override
    public void toggleSample(boolean showSample) {
        if (isDropping) {
            Log.d("Launcher.PageIndicator", "is droping.");
            return;
        }

        if (showSample && (viewSwitcher.getCurrentView().getId() != R.id.icon_page_indicator_sample)) {
            // Thumbnails are repainted from the workspace each time they are about to appear.
            refreshIndicatorBackgrounds();
            // Show sample
            if (viewSwitcher.isShown()) {
                // switch in sample
                viewSwitcher.setInAnimation(getContext(), R.anim.pageindicator_sample_in);
                // switch out indicator
                viewSwitcher.setOutAnimation(getContext(), R.anim.pageindicator_indicator_out);
            } else {
                // When the switcher is not on screen the flip happens with no animation.
                viewSwitcher.setInAnimation(null);
                viewSwitcher.setOutAnimation(null);
            }
            // showNext moves to the other of the switcher's two children.
            viewSwitcher.showNext();

        } else if (!showSample && (viewSwitcher.getCurrentView().getId() == R.id.icon_page_indicator_sample)) {
            // Show indicator
            if (viewSwitcher.isShown()) {
                // switch in indicator
                viewSwitcher.setInAnimation(getContext(), R.anim.pageindicator_indicator_in);
                // switch out sample
                viewSwitcher.setOutAnimation(getContext(), R.anim.pageindicator_sample_out);
            } else {
                viewSwitcher.setInAnimation(null);
                viewSwitcher.setOutAnimation(null);
            }
            viewSwitcher.showNext();
        }
    }


    /**
     * bind does the placement: it appends the item to the sample container and creates its bitmap.
     */
    private void addIndicatorView(final int index) {
        IndicatorItem item = new IndicatorItem(getContext());
        item.bind(index);
        if (LauncherApplication.supportPreview && !LauncherApplication.previewEnabled || LauncherApplication.forcePreview) {
        }
    }

    /**
     * The timer listener is set on each drag start and reads hoverIndex when it fires, so it snaps
     * to whichever slot is hovered at that moment.
     */
    @Override
    public void onDragStart(DragObject dragObject) {
        // shrink the drag view while it is over the indicator
        if (originalScaleX == 0) {
            originalScaleX = dragObject.dragView.getScaleX();
        }
        delayTimer.setListener(new DelayTimer.DelayTimerListener() {
            @Override
            public void onTimeout(DelayTimer timer) {
                launcher.getWorkspace().snapToPage(hoverIndex);
            }
        });
        // Started here, then restarted by onDragOver whenever the slot changes.
        delayTimer.start(500);
        // Shrinks the dragged view to 80% over 180 ms; onDragEnd scales it back.
        dragObject.dragView.animate().scaleX(0.8f).scaleY(0.8f)
                .setInterpolator(scaleInterpolator)
                .setDuration(180);
    }

    /**
     * Repaints every thumbnail from its workspace page and reapplies its selection alpha.
     */
    public void refreshIndicatorBackgrounds() {
        for (int i = 0; i < sampleContainer.getChildCount(); i++) {
            IndicatorItem item = (IndicatorItem) sampleContainer.getChildAt(i);
            item.redraw();
        }
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        // The width is split into equal slots per item: width 600 with 5 items gives 120 px slots,
        // so x = 250 is index 2. Pixels left over at the right end belong to the last slot, and
        // with no items nothing is hovered.
        int count = sampleContainer.getChildCount();
        hoverIndex = count == 0 ? -1 : Math.min(dragObject.x / (getWidth() / count), count - 1);
        // The timer restarts only when the slot changes, so a snap needs 500 ms over one slot;
        // this check must run before highlightIndex, which overwrites lastHoverIndex.
        if (hoverIndex != lastHoverIndex) {
            delayTimer.cancel();
            delayTimer.start(500);
        }
        // Haptic feedback fires only when the highlight moves to a new slot.
        if (highlightIndex(hoverIndex)) {
            FeedbackHelper.instance.performHapticFeedback(dragObject.dragView);
        }
    }

    /**
     * Left empty; the drop work happens in performDrop.
     */
    @Override
    public void onDrop(DragObject dragObject, int x, int y, PointF dropOffset) {
    }

    /**
     * Restores the scale recorded at the first drag start; if none was recorded the view returns
     * to 1 and debug builds throw. Cancelling the timer stops a late snap, and highlighting -1
     * resets every thumbnail and lastHoverIndex.
     */
    @Override
    public void onDragEnd(DragObject dragObject) {
        // restore drag view size
        if (originalScaleX != 0) {
            dragObject.dragView.animate().scaleX(originalScaleX)
                    .scaleY(originalScaleX)
                    .setInterpolator(scaleInterpolator)
                    .setDuration(180);
        } else {
            dragObject.dragView.animate().scaleX(1f)
                    .scaleY(1f).setInterpolator(scaleInterpolator)
                    .setDuration(180);
            if (DebugFlags.DEBUG) {
                throw new RuntimeException("error : drag status");
            }
        }
        delayTimer.cancel();
        highlightIndex(-1);
    }

    @Override
    public boolean isDropEnabled() {
        // Always enabled; acceptDrop decides per slot.
        return true;
    }

    @Override
    public boolean acceptDrop(DragObject dragObject) {
        // The workspace decides whether the item fits on the page under hoverIndex.
        return launcher.getWorkspace().acceptDropToPage(dragObject, hoverIndex);
    }

    /**
     * When the workspace takes the item onto the hovered page, a copy of the drag view's bitmap is
     * placed on the animation stage with the same scale and translation, then shrunk to 0.15 scale
     * while fading out over 180 ms. DragHelper is told the drop finished whether or not the
     * workspace took the item.
     */
    @Override
    public void performDrop(final DragObject dragObject) {
        // getChildAt returns null when hoverIndex is -1 or past the last child.
        final IndicatorItem panel = (IndicatorItem) sampleContainer.getChildAt(hoverIndex);
        if (launcher.getWorkspace().dropToPage(dragObject, hoverIndex, panel)) {

            final ViewGroup stage = (ViewGroup) launcher.findViewById(R.id.animation_stage);
            final ImageView imageView = new ImageView(getContext());
            Bitmap bitmap = dragObject.dragView.getBitmap();
            // Bitmap.copy gives the animated image its own pixels, separate from the drag view's
            // bitmap.
            imageView.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
            imageView.setScaleX(dragObject.dragView.getScaleX());
            imageView.setScaleY(dragObject.dragView.getScaleY());
            imageView.setTranslationX(dragObject.dragView.getTranslationX());
            imageView.setTranslationY(dragObject.dragView.getTranslationY());
            stage.addView(imageView, bitmap.getWidth(), bitmap.getHeight());

            // Animates progress from 0 to 1; the listener maps it onto scale and alpha through two
            // different curves.
            final ValueAnimator animator = ObjectAnimator.ofFloat(0f, 1.0f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                final float startScale = imageView.getScaleX();
                final float endScale = 0.15f;
                final float startAlpha = imageView.getAlpha();
                final float endAlpha = 0.0f;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (float) animation.getAnimatedValue();
                    float scaleProgress = scaleInterpolator.getInterpolation(progress);
                    float moveProgress = moveInterpolator.getInterpolation(progress);
                    // E.g. starting scale 0.8 at moveProgress 0.5 gives 0.8 + (0.15 - 0.8) * 0.5 =
                    // 0.475.
                    imageView.setScaleX(startScale + (endScale - startScale) * moveProgress);
                    imageView.setScaleY(startScale + (endScale - startScale) * moveProgress);
                    // Alpha follows the other curve and reaches 0 at progress 1.
                    imageView.setAlpha(startAlpha + (endAlpha - startAlpha) * scaleProgress);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Blocks toggleSample while the copy animates, and hides the real drag view so
                    // only the copy shows.
                    isDropping = true;
                    launcher.getWorkspace().getCurrentDragView().setAlpha(0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Frees the copy and clears the flag before the delayed switch back to the
                    // dots, since toggleSample returns early while isDropping is set.
                    imageView.setImageBitmap(null);
                    stage.removeView(imageView);
                    isDropping = false;
                    // show indicator
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MzIconPageIndicator.this.toggleSample(false);
                        }
                    }, 100);
                }
            });
            animator.setDuration(180);
            animator.start();
        }
        DragHelper.getInstance().onDropFinished();
    }

    @Override
    public void getDragRect(Rect targetRect) {
        // The drop area is this view's bounds in drag layer coordinates.
        launcher.getDragLayer().getDescendantRectRelativeToSelf(this, targetRect);
    }

    /**
     * Returns false and does nothing when the slot is unchanged; otherwise it records the slot and
     * animates every thumbnail over 130 ms. For -1 all reset; items left of the slot move left by
     * 10% of their measured width, the slot grows to 1.2x, and items to the right move right, e.g.
     * 4 px for a 40 px wide item.
     */
    private boolean highlightIndex(int hoverIndex) {
        if (lastHoverIndex != hoverIndex) {
            lastHoverIndex = hoverIndex;
        } else {
            return false;
        }
        int count = sampleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = sampleContainer.getChildAt(i);
            ViewPropertyAnimator animator = child.animate().setInterpolator(scaleInterpolator)
                    .setDuration(130L);
            if (hoverIndex < 0) {
                animator.translationX(0).scaleX(1f).scaleY(1f);
            } else if (i < hoverIndex) {
                animator.translationX(-0.1f * child.getMeasuredWidth()).scaleX(1f).scaleY(1f);
            } else if (i == hoverIndex) {
                animator.translationX(0).scaleX(1.2f).scaleY(1.2f);
            } else {
                animator.translationX(0.10f * child.getMeasuredWidth()).scaleX(1f).scaleY(1f);
            }
        }
        return true;
    }

    /**
     * Builds one animator that moves alpha, scaleX and scaleY together, 0 to 1 when appearing and
     * 1 to 0 when disappearing. The end listener writes the end values onto the animator's current
     * target, and since ending and cancelling both call onAnimationEnd, a view finishes fully
     * shown or fully hidden even when cut short.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private static ObjectAnimator createFadeScaleAnimator(final boolean appearOrDisappear, long duration, Object target) {
        float alphaStart = appearOrDisappear ? 0f : 1f;
        final float alphaEnd = appearOrDisappear ? 1f : 0f;
        float scaleStart = appearOrDisappear ? 0f : 1f;
        final float scaleEnd = appearOrDisappear ? 1f : 0f;
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(
                "alpha", alphaStart, alphaEnd);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(
                "scaleX", scaleStart, scaleEnd);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(
                "scaleY", scaleStart, scaleEnd);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, alpha, scaleX, scaleY).setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                View target = (View) ((ObjectAnimator) animation).getTarget();
                target.setAlpha(alphaEnd);
                target.setScaleX(scaleEnd);
                target.setScaleY(scaleEnd);
            }
        });
        return animator;
    }

    public void setAllChildrenUpdated(boolean showUpdateBadge) {
        int count = sampleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            IndicatorItem item = (IndicatorItem) sampleContainer.getChildAt(i);
        }
    }

    /**
     * One thumbnail in the sample row, bound to a page position. Its background is a bitmap the
     * workspace paints that page into, shown at 50% or 20% opacity by selection, and onDraw
     * outlines it in the theme color.
     */
    private class IndicatorItem extends FrameLayout {
        /**
         * Inset by half the stroke width on each side so the outline stays inside the bitmap, e.g.
         * a 3 px stroke on a 60 px bitmap spans 1.5 to 58.5.
         */
        private RectF bounds;
        private ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        private boolean selected = false;
        private boolean dummy = false;
        private int position;
        /**
         * Canvas over the background bitmap, kept so redraw can paint into the same bitmap again.
         */
        private Canvas canvas = null;

        public IndicatorItem(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The outline takes the selected or unselected tint before drawing.
            strokePaint.setColorFilter(selected ? selectedFilter : unselectedFilter);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
            super.onDraw(canvas);
        }

        /**
         * Position and selection are set before any background exists, so setSelected only records
         * the flag here; the matching alpha is first applied by redraw.
         */
        public void bind(final int position) {
            this.position = position;
            setTag(position);
            setOnClickListener(clickListener);
            if (currentPage == position) {
                setSelected(true);
            } else {
                setSelected(false);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(childWidth, LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = (getResources().getDimensionPixelSize(R.dimen.icon_page_indicator_child_padding));
            layoutParams.rightMargin = layoutParams.leftMargin;
            // Appended to the end of the shared container at childWidth wide, with equal left and
            // right margins.
            sampleContainer.addView(this, layoutParams);

            // The bitmap matches the inner indicator height, so the thumbnail fills the padded
            // row.
            Bitmap bitmap = Bitmap.createBitmap(childWidth, childHeight, Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);
            Drawable drawable = new BitmapDrawable(bitmap);
            setBackground(drawable);
            bounds = new RectF(strokeWidth / 2, strokeWidth / 2, canvas.getWidth() - strokeWidth / 2, canvas.getHeight() - strokeWidth / 2);
        }

        public void redraw() {
            // The workspace paints page position into the retained canvas; the alpha is set here
            // because bind's setSelected ran before the background existed.
            launcher.getWorkspace().drawPageThumbnail(canvas, position, fillPaint);
            getBackground().setAlpha(selected ? alphaSelected : alphaUnselected);
            invalidate();
        }

        public boolean isPrivacyMarker() {
            // True when the workspace page holding the privacy screen id is this item's position.
            return launcher.getWorkspace().getPageIndexForScreenId(launcher.getPrivacyManager().getPrivacyScreenId()) == position;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Acts only on a change and does not call super, so the view's built-in selected state is
         * left as it was; the alpha changes only once a background exists.
         */
        @Override
        public void setSelected(boolean selected) {
            if (this.selected != selected) {
                this.selected = selected;
                Drawable background = getBackground();
                if (background != null) {
                    background.setAlpha(this.selected ? alphaSelected : alphaUnselected);
                }
            }
        }

        @Override
        public boolean isSelected() {
            return selected;
        }

        /**
         * Sets position and tag to the new index and selects the item only if it is now
         * currentPage.
         */
        public  void updatePosition(final int pos) {
            position = pos;
            setTag(pos);
            if (currentPage == pos) {
                setSelected(true);
            } else {
                setSelected(false);
            }
        }

        /**
         * Takes the same steps as updatePosition.
         */
        public  void resetPosition(final int pos) {
            position = pos;
            setTag(pos);
            if (currentPage == pos) {
                setSelected(true);
            } else {
                setSelected(false);
            }
        }
    }

    /**
     * EventBus delivers theme color changes here while the view is attached.
     */
    @Subscribe
    public void onEvent(ColorChangedEvent event) {
        updateColors();
    }

    /**
     * Dots use the theme color when selected and the same RGB at alpha 0x7d (125 of 255, about
     * 49%) otherwise.
     */
    private void updateColors() {
        int colorScheme = ColorManager.getThemeColor();
        pageIndicator.setSelectedColor(colorScheme);
        pageIndicator.setUnselectedColor(Color.argb(0x7d, Color.red(colorScheme), Color.green(colorScheme), Color.blue(colorScheme)));
        applyColor(colorScheme);
    }

    /**
     * The stroke paint only outlines and the fill paint only fills; their colors are set in
     * applyColor.
     */
    private void initPaints() {
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        fillPaint.setAntiAlias(true);
        fillPaint.setColorFilter(null);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * With SRC_IN the filter color replaces the paint color inside the painted shape, so outlines
     * show the theme RGB at alpha 0x80 (about 50%) when selected and 0x1a (about 10%) otherwise.
     * New filters take effect on each item's next onDraw; nothing is invalidated here.
     */
    private void applyColor(int colorScheme) {
        strokePaint.setColor(colorScheme);
        fillPaint.setColor(colorScheme);
        unselectedFilter = new PorterDuffColorFilter(Color.argb(0x1a, Color.red(colorScheme), Color.green(colorScheme), Color.blue(colorScheme)), PorterDuff.Mode.SRC_IN);
        selectedFilter = new PorterDuffColorFilter(Color.argb(0x80, Color.red(colorScheme), Color.green(colorScheme), Color.blue(colorScheme)), PorterDuff.Mode.SRC_IN);
    }
}
