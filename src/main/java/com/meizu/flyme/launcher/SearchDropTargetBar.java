/*
 * Swaps the launcher's search bar for a bar holding two drop targets, info and delete, while an
 * item is dragged. onFinishInflate finds the targets and builds the drop-bar animators. setup
 * registers this view and both targets with the DragController and builds the search-bar animator;
 * it uses the targets, so it must run after inflation. On drag start the drop bar animates in and
 * the search bar animates out; on drag end both run back, unless ignoreNextDragEnd has swallowed
 * that one end event. A boolean resource picks sliding (translationY) or fading (alpha), and that
 * choice sets the property every animator drives.
 */
package com.meizu.flyme.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.meizu.flyme.launcher.theme.ThemeManager.ColorManager;

public class SearchDropTargetBar extends FrameLayout implements InsetsListener, DragController.DragListener {
    /**
     * True means the bars slide vertically by dropBarTranslation; false means they change alpha.
     * It is read from resources in onFinishInflate.
     */
    private boolean useDownTransition;
    private String TAG = "SearchDropTargetBar";

    private static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

    private View dropTargetBar;
    private DropTargetText infoTarget;
    private ObjectAnimator dropBarAnimator;
    private ObjectAnimator dropBarFadeAnimator;
    private DropTargetText deleteTarget;

    private View searchBar;
    private ObjectAnimator searchBarAnimator;
    /**
     * Set once showSearchBar has moved the search bar to its hidden state. The show and hide
     * methods use it to skip repeat calls, and the drag callbacks leave the search bar alone while
     * it is set.
     */
    private boolean searchBarHidden;

    /**
     * The search bar height from the device profile, used as the slide distance; it stays 0 unless
     * useDownTransition is set.
     */
    private int dropBarTranslation;
    /**
     * One-shot flag: set by ignoreNextDragEnd and cleared by the next onDragEnd, which then does
     * nothing else.
     */
    private boolean ignoreNextDragEnd = false;

    public SearchDropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchDropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(Launcher launcher, DragController dragController) {
        // This bar and both targets receive drag start and end, and the delete target also becomes
        // the fling-to-delete target. infoTarget and deleteTarget are assigned in onFinishInflate,
        // so setup depends on inflation having finished.
        dragController.addDragListener((DragController.DragListener) this);
        dragController.addDragListener((DragController.DragListener) infoTarget);
        dragController.addDragListener((DragController.DragListener) deleteTarget);
        dragController.addDropTarget((DropTarget) infoTarget);
        dragController.addDropTarget((DropTarget) deleteTarget);
        dragController.setFlingToDeleteDropTarget(deleteTarget);
        infoTarget.setLauncher(launcher);
        deleteTarget.setLauncher(launcher);

        // Posted to the delete target's message queue. The left padding is half the space left in
        // ScreenMetrics.dropTargetWidth after the first compound drawable; for example, width 120
        // and drawable 48 give padding 36, which centers the icon.
        deleteTarget.post(new Runnable() {
            @Override
            public void run() {
                deleteTarget.setPadding((ScreenMetrics.dropTargetWidth - deleteTarget.getCompoundDrawables()[0].getIntrinsicWidth())/2, 0 ,0 ,0);
            }
        });

        searchBar = launcher.getSearchBar();
        // The search bar animator runs opposite to the drop bar. Forward moves the search bar away
        // (up by dropBarTranslation, or to alpha 0), and reverse brings it back.
        if (useDownTransition) {
            searchBarAnimator = AnimatorFactory.ofFloat(searchBar, "translationY", new float[] { 0, -dropBarTranslation });
        } else {
            searchBarAnimator = AnimatorFactory.ofFloat(searchBar, "alpha", new float[] { 1f, 0f });
        }
        setupFadeAnimator(searchBarAnimator, searchBar);
    }


    /**
     * A hardware layer is turned on before each animation; the end listeners added in
     * setupFadeAnimator and setupDelayedAnimator turn it back off.
     */
    private void enableHardwareLayer(View v) {
        v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void setupFadeAnimator(ObjectAnimator fadeAnim, final View v) {
        fadeAnim.setInterpolator(accelerateInterpolator);
        fadeAnim.setDuration(200);
        fadeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        });
    }

    /**
     * Same setup as setupFadeAnimator, except that after the animation ends it also posts a task
     * that makes system UI visible on the parent DragLayer, unless the workspace is in editing
     * mode or a folder is open.
     */
    private void setupDelayedAnimator(ObjectAnimator anim, final View v) {
        anim.setInterpolator(accelerateInterpolator);
        anim.setDuration(200);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.setLayerType(View.LAYER_TYPE_NONE, null);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!Workspace.isInEditingMode() && !FeatureFlags.folderOpened) {
                            // The parent is cast to DragLayer, so this bar must sit directly
                            // inside one; a null parent is only logged.
                            DragLayer dragLayer = (DragLayer)getParent();
                            if(dragLayer != null) {
                                dragLayer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            } else {
                                Log.i(TAG,"the parent is null!");
                            }
                        }
                    }
                }, 0);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dropTargetBar = findViewById(R.id.drag_target_bar);
        infoTarget = (DropTargetText) dropTargetBar.findViewById(R.id.info_target_text);
        deleteTarget = (DropTargetText) dropTargetBar.findViewById(R.id.delete_target_text);

        infoTarget.setSearchDropTargetBar(this);
        deleteTarget.setSearchDropTargetBar(this);

        useDownTransition = getResources().getBoolean(R.bool.config_useDropTargetDownTransition);
        if (useDownTransition) {
            dropBarTranslation = LauncherContext.getInstance().getDynamicGrid().getDeviceProfile().searchBarHeight;
            // With sliding, the drop bar starts shifted up by the slide distance, so a forward run
            // of dropBarAnimator brings it down to 0.
            dropTargetBar.setTranslationY(-dropBarTranslation);
            dropBarAnimator = AnimatorFactory.ofFloat(dropTargetBar, "translationY", new float[] { -dropBarTranslation, 0f });
        } else {
            // With fading, the drop bar starts at alpha 0.
            dropTargetBar.setAlpha(0f);
            dropBarAnimator = AnimatorFactory.ofFloat(dropTargetBar, "alpha", new float[] { 1f, 1f });
        }
        setupFadeAnimator(dropBarAnimator, dropTargetBar);

        // Used only on drag end; setupDelayedAnimator makes its end also restore system UI
        // visibility.
        dropBarFadeAnimator = AnimatorFactory.ofFloat(dropTargetBar, "alpha", new float[] { 1f, 1f });
        setupDelayedAnimator(dropBarFadeAnimator, dropTargetBar);
    }

    /**
     * Reverses both animators, sending the drop bar back toward its starting state and the search
     * bar back toward its shown state.
     */
    public void hideDropTargetBar() {
        enableHardwareLayer(dropTargetBar);
        dropBarAnimator.reverse();
        enableHardwareLayer(searchBar);
        searchBarAnimator.reverse();
    }

    public void hideSearchBar(boolean animate) {
        // stopAnimations is true when a search bar animation is running and the caller wants an
        // immediate jump. The state is then forced even if searchBarHidden already says the bar is
        // shown. Example: hidden false, animator idle, animate false does nothing; hidden true,
        // animate true reverses.
        boolean stopAnimations = searchBarAnimator.isRunning() && !animate;
        if (searchBarHidden || stopAnimations) {
            if (animate) {
                enableHardwareLayer(searchBar);
                searchBarAnimator.reverse();
            } else {
                // Cancelling first keeps a running animation from overwriting the values set next.
                searchBarAnimator.cancel();
                if (useDownTransition) {
                    searchBar.setTranslationY(0f);
                } else {
                    searchBar.setAlpha(1.0f);
                }
            }
            searchBarHidden = false;
        }
    }

    public void showSearchBar(boolean animate) {
        boolean stopAnimations = searchBarAnimator.isRunning() && !animate;
        // Mirrors hideSearchBar: it acts when the bar is not yet hidden or a running animation
        // must be cut short, and leaves the bar at the animator's end values.
        if (!searchBarHidden || stopAnimations) {
            if (animate) {
                enableHardwareLayer(searchBar);
                searchBarAnimator.start();
            } else {
                searchBarAnimator.cancel();
                if (useDownTransition) {
                    searchBar.setTranslationY(-dropBarTranslation);
                } else {
                    searchBar.setAlpha(0f);
                }
            }
            searchBarHidden = true;
        }
    }

    public int getTransitionInDuration() {
        return 200;
    }

    public int getTransitionOutDuration() {
        return 175;
    }

    @Override
    public void onDragStart(DragSource source, Object info, int dragAction) {
        enableHardwareLayer(dropTargetBar);
        // When the launcher's recorded animator duration scale is 0, the bar jumps straight to its
        // end state instead of animating.
        if (LauncherApplication.animatorDurationScale == 0) {
            dropTargetBar.setAlpha(1.0f);
        } else {
            dropBarAnimator.start();
            // The delete icon is tinted with the theme's primary color in SRC_ATOP mode, run later
            // on the delete target's message queue.
            deleteTarget.post(new Runnable() {
                @Override
                public void run() {
                    int colorPrimary = ColorManager.getPrimaryColor();
                    deleteTarget.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(colorPrimary, PorterDuff.Mode.SRC_ATOP));
                }
            });
        }
        // The search bar is animated away only if showSearchBar has not already hidden it.
        if (!searchBarHidden) {
            enableHardwareLayer(searchBar);
            searchBarAnimator.start();
        }
    }

    public ObjectAnimator getDropTargetBarAnim() {
        return dropBarAnimator;
    }

    public void ignoreNextDragEnd() {
        ignoreNextDragEnd = true;
    }

    @Override
    public void onDragEnd() {
        if (!ignoreNextDragEnd) {
            enableHardwareLayer(dropTargetBar);
            // The instant path mirrors onDragStart: alpha 0 and system UI visible at once.
            if (LauncherApplication.animatorDurationScale == 0) {
                dropTargetBar.setAlpha(0);
                ((DragLayer)getParent()).setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            } else if (dropBarAnimator.isRunning()) {
                // If the show animation is still running, it is cancelled and the fade animator
                // continues from the current values.
                dropBarAnimator.cancel();
                dropBarFadeAnimator.start();
            } else if (dropTargetBar.getVisibility() == View.VISIBLE && dropTargetBar.getAlpha() > 0.0f) {
                dropBarFadeAnimator.start();
            }

            // Brings the search bar back by reversing its animator, again only when showSearchBar
            // has not hidden it.
            if (!searchBarHidden) {
                enableHardwareLayer(searchBar);
                searchBarAnimator.reverse();
            }
        } else {
            ignoreNextDragEnd = false;
        }
    }

    public boolean isDeleteTargetActive() {
        return deleteTarget.isDropEnabled();
    }

    @Override
    public void setInsets(Rect insets) {}

    public Rect getSearchBarBounds() {
        if (searchBar != null) {
            final int[] pos = new int[2];
            // Screen coordinates plus the view's size: at (0, 72) with size 1080x144, the result
            // is Rect(0, 72, 1080, 216). Returns null until setup has assigned searchBar.
            searchBar.getLocationOnScreen(pos);

            final Rect rect = new Rect();
            rect.left = pos[0];
            rect.top = pos[1];
            rect.right = pos[0] + searchBar.getWidth();
            rect.bottom = pos[1] + searchBar.getHeight();
            return rect;
        } else {
            return null;
        }
    }

    public View getDropTargetBar() {
        return dropTargetBar;
    }
}
