/*
 * Shows a trash target while an item is dragged, and deletes, uninstalls or hides whatever is
 * dropped or flung onto it. onDragStart runs a chain of checks on item type, restriction flags,
 * mode, NFC and the uninstall feature, then shows or hides the target and sets dropAccepted. A
 * drop goes to completeDrop and a fling goes to onDragMove; both call updateDropState first and
 * removeDraggedItem after their animation ends. The two methods share awaitingResult:
 * updateDropState sets it, and removeDraggedItem compares its value before and after to tell the
 * source when an awaited result has arrived. Enter and exit start and reset the animated trash
 * icon.
 */
package com.meizu.flyme.launcher;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import com.meizu.flyme.launcher.apps.clone.SpecialAppChecker;
import com.meizu.flyme.launcher.shortcut.ShortcutKey;
import com.meizu.flyme.launcher.shortcut.ShortcutRegistry;
import com.meizu.flyme.launcher.util.FeedbackHelper;
import com.meizu.flyme.launcher.util.UninstallRecorder;
import com.meizu.flyme.record.AppRecord;
import com.meizu.flyme.record.RecordManager;
import com.meizu.flyme.reflect.FlymeReflectUtils;
import com.meizu.flyme.stats.UsageStats;

import java.util.Arrays;
import java.util.Set;

public class DeleteDropTarget extends DropTargetText {

	/**
	 * Implemented by drag sources that want to follow an uninstall: onDropStart comes from
	 * updateDropState, and onDropResult comes from the runnable that removeDraggedItem hands to
	 * launcher.runAfterDrop, carrying launcher.isDeleteConfirmed().
	 */
	interface DropCallback {
		void onDropStart();

		void onDropResult(boolean success);
	}

	/**
	 * True from updateDropState until the onComplete runnable in removeDraggedItem runs; it is
	 * only set for launcher-category shortcuts that are not itemType 1 and not clone items.
	 */
	private boolean awaitingResult = false;
	private static int modeSimple = 0;
	private static int modeTimed = 1;
	/**
	 * Fixed at modeTimed, so onDragMove always builds a FlingUpdateListener and never takes the
	 * lockDrop/resetDrag branch meant for modeSimple.
	 */
	private final int dragMode = modeTimed;
	/**
	 * Per-frame velocity loss per unit of screen density: damping = 1 - 0.035 * density, so
	 * density 3 keeps 0.895 of the velocity each frame.
	 */
	private static float shrinkPerDp = 0.035f;
	/**
	 * Duration in ms of the fly-into-target animation in completeDrop; flingDuration is the length
	 * of the fling animation in onDragMove.
	 */
	private static int flyDuration = 285;
	private static int flingDuration = 350;

	/**
	 * Moves the animated drag view by its fling velocity times the real time between frames,
	 * shrinks that velocity each frame and fades the view out.
	 */
	private static class FlingUpdateListener implements ValueAnimator.AnimatorUpdateListener {

		private DragLayer layer;
		private PointF velocity;
		private Rect rect;
		private long lastTime;
		private boolean initialized;
		private float damping;
		private final TimeInterpolator decelerator = new DecelerateInterpolator(0.75f);

		public FlingUpdateListener(DragLayer layer, PointF velocity,
				Rect rect, long lastTime, float shrinkPerDp) {
			this.layer = layer;
			this.velocity = velocity;
			this.rect = rect;
			this.lastTime = lastTime;
			this.damping = 1f - shrinkPerDp * layer.getResources().getDisplayMetrics().density;
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			DragViewInfo view = (DragViewInfo) layer.getAnimatedView();
			float t = (Float) animation.getAnimatedValue();
			long thisTime = AnimationUtils.currentAnimationTimeMillis();
			// Runs once on the first frame: the rect is shifted by half the growth from scaling,
			// so translation lines up with a view scaled about its centre; scale 1.2 and width 100
			// move left by 10.
			if (!initialized) {
				initialized = true;
				// offset by the drag view's scale around its center
				float scale = view.getScaleX();
				float centerShift_x = ((scale - 1.0f) * view.getMeasuredWidth()) / 2f;
				float centerShift_y = ((scale - 1.0f) * view.getMeasuredHeight()) / 2f;
				rect.left += centerShift_x;
				rect.top += centerShift_y;
			}

			// Velocity is in px per second and the frame gap in ms, so 2000 px/s over 16 ms moves
			// 32 px; the cast truncates each step to whole pixels.
			rect.left = (int) (rect.left + velocity.x * (thisTime - lastTime) / 1000.0f);
			rect.top = (int) (rect.top + velocity.y * (thisTime - lastTime) / 1000.0f);
			view.setTranslationX( (float) rect.left);
			view.setTranslationY( rect.top);
			// Alpha goes from 1 at t = 0 to 0 at t = 1 along a decelerating curve, so most of the
			// fade happens early.
			view.setAlpha( 1f - decelerator.getInterpolation(t));
			// Decay is applied per frame, not per unit of time, so a higher frame rate slows the
			// view sooner.
			velocity.x *= damping;
			velocity.y *= damping;
			lastTime = thisTime;
		}

	};

	/**
	 * Builds a quadratic Bezier path from the drag view's current rect, through a control point
	 * set by fling speed and direction, to the target rect, while the scale shrinks late in the
	 * run.
	 */
	private ValueAnimator.AnimatorUpdateListener createFlingListener(
			final DragLayer layer, final DragObject d
			, PointF vel, ViewConfiguration config) {
		final Rect to = computeTargetRect(d.dragView.getMeasuredWidth(),
				d.dragView.getMeasuredHeight(), getCompoundDrawables()[0].getIntrinsicWidth(),
				getCompoundDrawables()[0].getIntrinsicHeight());
		final Rect from = new Rect();
		layer.getDescendantRect(d.dragView, from);

		float maxVel = config.getScaledMaximumFlingVelocity();
		// Speed as a fraction of half the maximum fling velocity, capped at 1, times -from.top;
		// with from.top 800 and speed maxVel/4 the fraction is 0.5, so offsetY is -400 and the
		// control point sits at y 400; at half max speed or faster it reaches y 0.
		final int offsetY = (int) (Math.min(1.0f, Math.abs(vel.length())
				/ (maxVel / 2.0f)) * -from.top);
		// Keeps the control point on the fling direction, since offsetX / offsetY equals vel.x /
		// vel.y.
		final int offsetX = (int) (offsetY / (vel.y / vel.x));

		final float cY2 = offsetY + from.top;
		final float cX2 = from.left + offsetX;
		final float cX1 = from.left;
		final float cY1 = from.top;

		final float cX3 = to.left;
		final float cY3 = to.top;

		TimeInterpolator interpolator = new TimeInterpolator() {
			@Override
			public float getInterpolation(float input) {
				// t to the eighth power stays near 0 for most of the run (0.5 gives about 0.004),
				// so scale and alpha barely change until the end.
				return input * input * input * input * input * input * input
						* input;
			}
		};

		// Calculate the curve of the animation
		final TimeInterpolator tInterpreter = interpolator;
		ValueAnimator.AnimatorUpdateListener updateCb = new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				final DragViewInfo dragView = (DragViewInfo) layer.getAnimatedView();
				final float t = (Float) animation.getAnimatedValue();
				final float tp = tInterpreter.getInterpolation(t);
				final float initialScale = dragView.getInitialScale();
				final float scaleX = dragView.getScaleX();
				final float scaleOffsetX = ((1f - scaleX) * dragView.getMeasuredWidth()) / 2f;
				final float scaleOffsetY = ((1f - scaleX) * dragView.getMeasuredHeight()) / 2f;

				// Standard quadratic Bezier (1-t)^2*P1 + 2t(1-t)*P2 + t^2*P3, with the start and
				// control points corrected by the scale offset so the scaled view follows the
				// curve.
				float tx2 = (1f - t) * (1f - t) * (cX1 - scaleOffsetX) + (1f - t) * 2 * t
						* (cX2 - scaleOffsetX) + t * t * (cX3);

				float ty2 = (cY1 - scaleOffsetY) * ((1f - t) * (1f - t))
						+ (cY2 - scaleOffsetX) * ((1f - t) * 2 * t);
				ty2 = t * t * (cY3) + ty2;

				dragView.setTranslationX(tx2);
				dragView.setTranslationY(ty2);

				dragView.setScaleX((1f - tp) * initialScale);
				dragView.setScaleY((1f - tp) * initialScale);
				// Alpha drops from 1 to 0.5, never lower.
				dragView.setAlpha((1f - 0.5f) * (1f - tp) + 0.5f);
			}
		};
		return updateCb;
	}

	/**
	 * Starts the decaying-velocity listener at the drag view's current rect in drag-layer
	 * coordinates, timed from startTime.
	 */
	private ValueAnimator.AnimatorUpdateListener createTimedListener(DragLayer layer,
			final DragObject d, PointF vel, final long startTime,
			final int duration, ViewConfiguration config) {
		final Rect from = new Rect();
		layer.getDescendantRect(d.dragView, from);

		FlingUpdateListener listener = new FlingUpdateListener(layer, vel
				, from, startTime, shrinkPerDp);

		return listener;
	}

	private boolean isAppInfoDrag(DragSource source, Object info) {
		return source instanceof MzWidgetGroupView && info instanceof AppInfo;
	}

	/**
	 * True for WidgetInfo of itemType 1 or 4 dragged from MzWidgetGroupView, or for a WidgetItem
	 * of itemType 4 from any other source; onDragStart uses it to accept widgets while the
	 * workspace is being edited.
	 */
	private boolean isWidgetDrop(DragSource source, Object info) {
		boolean widgetAccept = true;
		if (source instanceof MzWidgetGroupView) {
			if (info instanceof WidgetInfo) {
				switch (((WidgetInfo) info).itemType) {
				case 1:
					return widgetAccept;
				case 4:
					return widgetAccept;
				default:
					return false;
				}
			}
		} else if (info instanceof WidgetItem
				&& ((WidgetItem) info).itemType == 4) {
			return widgetAccept;
		}
		return false;
	}

	private boolean isFromContainer(DragObject d) {
		return (d.dragSource instanceof Workspace)
				|| (d.dragSource instanceof Folder)
				|| (d.dragSource instanceof Hotseat);
	}

	private boolean isShortcutDrag(DragObject d) {
		return isFromContainer(d)
				&& (d.dragInfo instanceof LauncherShortcutInfo);
	}

	private boolean isWidgetDrag(DragObject d) {
		return isFromContainer(d) && (d.dragInfo instanceof WidgetItem);
	}

	/**
	 * A ShortcutItem dragged from the workspace; removeDraggedItem removes it with removeShortcut
	 * and deleteShortcut.
	 */
	private boolean isFolderDrag(DragObject d) {
		return (d.dragSource instanceof Workspace)
				&& d.dragInfo instanceof ShortcutItem;
	}

	@Override
	public boolean acceptDrop(DragObject d) {
		return isUninstallable(d.dragInfo);
	}

	/**
	 * Restricted items are always refused; itemType 4 and 1 are accepted; an itemType 0
	 * LauncherShortcutInfo is accepted only when the uninstall feature is on and it is not a
	 * system app; anything else, including non-ItemInfo, is refused.
	 */
	private boolean isUninstallable(Object dragInfo) {
		boolean uninstallable = false;
		if (dragInfo instanceof ItemInfo) {
			ItemInfo item = (ItemInfo) dragInfo;
			if (FeatureFlags.isRestricted(item)) {
				return false;
			}
			if (item.itemType == 4
					|| item.itemType == 1) {
				uninstallable = true;
			} else if (item.itemType == 0
					&& item instanceof LauncherShortcutInfo) {
				LauncherShortcutInfo shortcut = (LauncherShortcutInfo) dragInfo;
				if (FlymeReflectUtils.getInstance().getFlymeUninstall()) {
					return !shortcut.isSystemApp(getContext());
				}
			}
		}
		return uninstallable;
	}

	public DeleteDropTarget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private ColorStateList textColors;
	Resources resources;

	public DeleteDropTarget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Label text is cleared in landscape unless landscape labels are enabled; onDragStart
		// later only relabels a non-empty label, so it stays empty.
		textColors = getTextColors();
		resources = getResources();
		hoverTintColor = resources.getColor(R.color.delete_target_hover_tint);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (!LauncherContext.getInstance().isLandscapeLabelEnabled()) {
				setText("");
			}
		}
		loadAnimators();
		// Overwrites the -96 default; onDragComplete compares the current translation with this
		// value.
		startTranslateY = getResources().getDimension(R.dimen.trash_appear_start_translate_y);
	}

	ObjectAnimator showAnimator;
	ObjectAnimator hideAnimator;
	AnimatedVectorDrawable trashIcon;

	Animator appearAnimator, disappearAnimator;

	public static String systemPackage = "system";

	private void loadAnimators() {
		// The left compound drawable must be an AnimatedVectorDrawable, or this cast throws.
		trashIcon = (AnimatedVectorDrawable) getCompoundDrawables()[0];
		appearAnimator = AnimatorInflater.loadAnimator(getContext(),
				R.animator.trash_appear_anim);
		appearAnimator.setTarget(this);
		disappearAnimator = AnimatorInflater.loadAnimator(getContext(),
				R.animator.trash_dis_appear_anim);
		disappearAnimator.setTarget(this);
	}

	/**
	 * Built lazily on the first enter, exit or drop. At its end the show animator makes the bar
	 * visible; the hide animator makes it invisible and puts alpha back to 1.
	 */
	private void createHideAnimators() {
		showAnimator = ObjectAnimator.ofFloat(launcher.getDropTargetBar(), "alpha", 0f, 0f);
		showAnimator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
		showAnimator.setDuration(130);
		showAnimator.setTarget(launcher.getDropTargetBar());
		showAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				launcher.getDropTargetBar().setVisibility(View.VISIBLE);
			}
		});

		hideAnimator = ObjectAnimator.ofFloat(launcher.getDropTargetBar(), "alpha", 0f, 0f);
		hideAnimator.setInterpolator(new PathInterpolator(0.33f, 0f, 0.67f, 1f));
		hideAnimator.setDuration(130);
		hideAnimator.setTarget(launcher.getDropTargetBar());
		hideAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				launcher.getDropTargetBar().setVisibility(View.INVISIBLE);
				launcher.getDropTargetBar().setAlpha(1.0f);
			}
		});
	}

	/**
	 * Static check used by onDragStart: nothing is deletable while ModeHelper is active; itemType
	 * 4 or 1 items are deletable unless restricted; an itemType 0 shortcut is deletable only
	 * outside workspace editing, with the uninstall feature on, and when it is not a system app.
	 */
	public static boolean canDeleteItem(Object dragInfo) {
		boolean deletable = false;
		if (ModeHelper.isActive()) {
			return false;
		}
		if (dragInfo instanceof ItemInfo) {
			ItemInfo info = (ItemInfo) dragInfo;
			if (info.itemType == 4
					|| info.itemType == 1) {
				if (!FeatureFlags.isRestricted(info)) {
					deletable = true;
				}
			} else if (info.itemType == 0
					&& info instanceof LauncherShortcutInfo) {
				if (!launcher.getWorkspace().isEditing()) {
					LauncherShortcutInfo shortcut = (LauncherShortcutInfo) dragInfo;
					shortcut.getComponentName();
					if (FlymeReflectUtils.getInstance().getFlymeUninstall()) {
						deletable = !shortcut.isSystemApp(launcher);
					}
				}
			}
		}
		return deletable;
	}

	private float startTranslateY = -96f;

	@Override
	public void onDragStart(DragSource source, Object info, int dragAction) {
		// Both visibility flags start true and each later check may clear them, so a later check
		// overrides an earlier one; the editing-widget case sets isAccept back to true, but the
		// mode, NFC and uninstall-feature checks after it can still clear it.
		boolean isAccept = true;
		boolean isShowHotseatAllApps = true;
		boolean isUninstall = false;
		if (FeatureFlags.flagEnabled) {
			isAccept = false;
			isShowHotseatAllApps = false;
		}
		if (info instanceof LauncherShortcutInfo) {
			if (((LauncherShortcutInfo) info).itemType == 0) {
				// Any resolved package other than systemPackage ("system") counts as uninstallable
				// and selects the uninstall label; a null result hides the bar's all-apps item.
				String shortcutPckageName = FeatureFlags
						.resolveAlias(((LauncherShortcutInfo) info).intent.getComponent()
								.getPackageName());
				if (shortcutPckageName != null
						&& !shortcutPckageName.equals(systemPackage)) {
					isShowHotseatAllApps = true;
					isUninstall = true;
				} else {
					isShowHotseatAllApps = false;
					isUninstall = false;
				}
			} else if (FeatureFlags.isRestricted((ItemInfo) info)) {
				isAccept = false;
				isShowHotseatAllApps = false;
			}
		} else if (info instanceof ShortcutItem) {
			if (((ShortcutItem) info).itemType == 2) {
				isShowHotseatAllApps = false;
				isUninstall = false;
			}
		}
		if (!canDeleteItem(info)) {
			isAccept = false;
		}
		// While editing, widgets are accepted even when canDeleteItem refused them, and the
		// all-apps button is hidden until onDragComplete shows it again.
		if (launcher.getWorkspace().isEditing() && isWidgetDrop(source, info)) {
			isAccept = true;
			launcher.getAllAppsButton().setVisibility(View.INVISIBLE);
		}

		ModeHelper.init(getContext());
		if (ModeHelper.isActive()) {
			isAccept = false;
			isShowHotseatAllApps = false;
		}

		// keep the target hidden while NFC is enabled
		if (!FeatureFlags.flagEnabled
				&& FlymeReflectUtils.nfcEnable(getContext()
						.getApplicationContext())) {
			isAccept = false;
			isShowHotseatAllApps = false;
		}
		if (!FlymeReflectUtils.getInstance().getFlymeUninstall()) {
			isAccept = false;
			isShowHotseatAllApps = false;
		}
		// Assumes the DragLayer is exactly four parents up; any other layout makes this cast
		// throw.
		if (isShowHotseatAllApps) {
			((DragLayer) getParent().getParent().getParent().getParent())
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		// The parent container is GONE when the drop is refused, so the target takes no space.
		dropAccepted = isAccept;
		((ViewGroup) getParent()).setVisibility(isAccept ? VISIBLE : GONE);

		if (isAccept) {
			appearAnimator.start();
			launcher.setDropTargetVisible(false);
		}
		if (getText().length() > 0)
			setText(isUninstall ? R.string.delete_target_uninstall_label
					: R.string.delete_target_label);
	}

	@Override
	public void onDragComplete() {
		super.onDragComplete();
		if (appearAnimator.isRunning()) {
			appearAnimator.cancel();
		}
		if (getTranslationY() > startTranslateY) {
			disappearAnimator.start();
		}
		dropAccepted = false;
		if (launcher.getWorkspace().isEditing()) {
			launcher.getAllAppsButton().setVisibility(View.VISIBLE);
		}
		launcher.setDropTargetVisible(((MzIconPageIndicator) launcher.getPageIndicator())
				.isVisibleOnHome());
	}

	@Override
	public void onDragEnter(DragObject d) {
		super.onDragEnter(d);
		// The haptic effect and the icon animation run on every entry; onDragExit stops and resets
		// the icon.
		if (FlymeReflectUtils.getFlymeFeatureHapticFeedbackTheme()) {
			performHapticFeedback(FlymeReflectUtils.getFlymeFeatureUtilTrashNotice());
		}
		if (showAnimator == null) {
			createHideAnimators();
		}
		trashIcon.start();
		FeedbackHelper.instance.perform(this);
	}

	@Override
	public void onDragExit(DragObject d) {
		super.onDragExit(d);
		if (hideAnimator == null) {
			createHideAnimators();
		}
		resetIcon();
	}

	/**
	 * Takes one of two paths. Non-restricted type-0 app shortcuts that are clone sources, or any
	 * such shortcut when cloning is disabled, play a launch animation and then are removed.
	 * Restricted ones in that group are removed at once. Everything else flies into the icon rect
	 * and is removed at the end.
	 */
	private void completeDrop(final DragObject d) {
		final DragLayer dragLayer = launcher.getDragLayer();

		final Rect from = new Rect();
		dragLayer.getDescendantRect(d.dragView, from);
		final Rect dropTargetRect = computeTargetRect(d.dragView.getMeasuredWidth(),
				d.dragView.getMeasuredHeight(), getCompoundDrawables()[0].getIntrinsicWidth(),
				getCompoundDrawables()[0].getIntrinsicHeight());

		// Locks the drop before anything else; every path unlocks it, either directly or in its
		// finish runnable.
		dragController.lockDrop();
		// Must run before removeDraggedItem, which reads the awaitingResult value set here.
		updateDropState(d);
		if ((d.dragInfo instanceof LauncherShortcutInfo)
				&& ((LauncherShortcutInfo) d.dragInfo).itemType == 0
				&& (SpecialAppChecker.isCloneDisabled() || SpecialAppChecker.isCloneSource(((LauncherShortcutInfo) d.dragInfo).flags))) {
			// Kept on the launcher so the removal and uninstall recording below can reach the
			// item.
			launcher.pendingShortcutInfo = (LauncherShortcutInfo) d.dragInfo;
			if (FeatureFlags.isRestricted(launcher.pendingShortcutInfo)) {
				removeDraggedItem(d);
				dragController.unlockDrop();
				launcher.finishRemoval();
				launcher.onItemRemoved(launcher.pendingShortcutInfo);
			} else {
				disappearAnimator.start();
				resetIcon();
				if (hideAnimator == null) {
					createHideAnimators();
				}
				hideAnimator.start();

				final Runnable finishAnimationRunnable = new Runnable() {
					@Override
					public void run() {
						removeDraggedItem(d);
						dragController.unlockDrop();
						launcher.finishRemoval();
					}
				};
				final LaunchAnimator launchAnim = new LaunchAnimator();
				launcher.isDropping = true;
				// Items whose container is neither the desktop (-100) nor the dock (-101), that is
				// items in a folder, wait the folder-close duration, scaled by durationScale,
				// before the launch animation starts.
				if (((LauncherShortcutInfo) d.dragInfo).container != -100L
						&& ((LauncherShortcutInfo) d.dragInfo).container != -101L) {
					postDelayed(new Runnable() {

						@Override
						public void run() {
							launchAnim.start(launcher, d, finishAnimationRunnable);
						}
					}, (long) (getResources().getInteger(R.integer.config_folderCloseAnimDuration) * LauncherApplication.durationScale));
				} else {
					launchAnim.start(launcher, d, finishAnimationRunnable);
				}
			}
			// Runs for both the restricted and the animated branch, right away, not after the
			// animation.
			UninstallRecorder.instance.record(launcher.getApplicationContext(),
					launcher.pendingShortcutInfo.getComponentName().getPackageName());
		} else {
			final Runnable finishAnimationRunnable = new Runnable() {
				@Override
				public void run() {
					removeDraggedItem(d);
					dragController.unlockDrop();
					launcher.finishRemoval();
					launcher.getWorkspace().setAllViewsBackground(false);

					if (isShortcutDrag(d)) {
						LauncherShortcutInfo item = (LauncherShortcutInfo) d.dragInfo;
						Intent intent = item.getIntent();

						String pkgName;
						// Uses the package from the component, else the intent's package; a null
						// or empty result skips the usage event.
						if (intent.getComponent() != null) {
							pkgName = intent.getComponent().getPackageName();
						} else {
							pkgName = intent.getPackage();
						}

						String extraApp = intent.getStringExtra("EXTRA_APP");
						if (!TextUtils.isEmpty(pkgName)) {
							UsageStats.getInstance().onShortcutDeleted(item.title.toString(),
									pkgName, extraApp,
									"com.tencent.mm".equals(pkgName)
											&& "com.tencent.mm.action.WX_SHORTCUT"
													.equals(intent.getAction()) ? 1 : 0);
						}
					}
				}
			};
			// Flies the drag view from its current rect to the rect around the trash icon over
			// flyDuration with a decelerating curve; removal, unlocking and statistics happen only
			// in the finish runnable.
			dragLayer.animateView(d.dragView, from, dropTargetRect, 0f,
					1.0f, 1.0f, 0.1f, 0.1f, flyDuration, new DecelerateInterpolator(2f),
					new LinearInterpolator(), finishAnimationRunnable, 0, null, null);

		}
	}

	/**
	 * True only for a container shortcut whose intent has a component and a CATEGORY_LAUNCHER
	 * category; a null intent, component or category set gives false.
	 */
	private boolean isLauncherShortcut(DragObject d) {
		if (isShortcutDrag(d)) {
			LauncherShortcutInfo shortcutInfo = (LauncherShortcutInfo) d.dragInfo;
			if (shortcutInfo.intent != null
					&& shortcutInfo.intent.getComponent() != null) {
				Set<String> categories = shortcutInfo.intent.getCategories();
				if (categories != null) {
					for (String category : categories) {
						if (category.equals(Intent.CATEGORY_LAUNCHER))
							return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Resets awaitingResult on each call, so a stale value from an earlier drop cannot leak in;
	 * itemType 1 and cloned items dragged from the Hotseat are instead marked deleted there.
	 */
	private void updateDropState(DragObject d) {
		awaitingResult = false;
		if (isLauncherShortcut(d)
				&& ((ItemInfo) d.dragInfo).itemType != 1
				&& (SpecialAppChecker.isCloneDisabled() || !SpecialAppChecker.isClonedItem((ItemInfo)d.dragInfo))) {
			if (d.dragSource instanceof DropCallback) {
				((DropCallback) d.dragSource).onDropStart();
			}
			awaitingResult = true;
		} else if ((((ItemInfo) d.dragInfo).itemType == 1
				|| SpecialAppChecker.isClonedItem((ItemInfo)d.dragInfo)) && d.dragSource instanceof Hotseat) {
			((Hotseat) d.dragSource).markDropDeleted();
		}
	}

	/**
	 * Branches are checked in order and only the first match runs, so a launcher shortcut never
	 * reaches the plain-shortcut branch below it.
	 */
	private void removeDraggedItem(final DragObject d) {
		dropAccepted = false;
		final ItemInfo item = (ItemInfo) d.dragInfo;
		// Snapshot taken before the branches; awaitingResult is cleared only by onComplete, so the
		// block at the end runs only if that runnable has already run by then.
		boolean awaitingDropResult = awaitingResult;
		if (isAppInfoDrag(d.dragSource, item)) {
			AppInfo appInfo = (AppInfo) item;
			launcher.showAppInfo(appInfo.component, appInfo.user);
		} else if (isLauncherShortcut(d) && item.itemType != 1) {
			LauncherShortcutInfo shortcutInfo = (LauncherShortcutInfo) item;
			if (shortcutInfo.intent != null
					&& shortcutInfo.intent.getComponent() != null) {
				shortcutInfo.intent.getComponent();
				final DragSource source = d.dragSource;
				FeatureFlags.lastDragSource = d.dragSource;
				if (awaitingResult) {
					Runnable onComplete = new Runnable() {
						@Override
						public void run() {
							awaitingResult = false;
							boolean success = launcher.isDeleteConfirmed();
							if (source instanceof DropCallback) {
								((DropCallback) source).onDropResult(success);
							}
						}
					};
					launcher.runAfterDrop(onComplete);
				}
				if ((item.itemType == 1)) {
					LauncherModel.deleteItem(launcher, item);
				}
			}
		} else if (isShortcutDrag(d)) {
			if (FlymeReflectUtils.getFlymeFeatureHapticFeedbackTheme()) {
				performHapticFeedback(FlymeReflectUtils.getFlymeFeatureUtilTrashDropped());
			}
			LauncherShortcutInfo shortcutInfo = (LauncherShortcutInfo) d.dragInfo;
			Intent intent = shortcutInfo.getIntent();
			// Shortcuts carrying a shortcut_id extra also lose their registry entry before the
			// model row is deleted.
			if (intent.hasExtra("shortcut_id")) {
				ShortcutRegistry.getInstance(launcher).remove(ShortcutKey.fromItem(item));
			}
			LauncherModel.deleteItem(launcher, item);
		} else if (isFolderDrag(d)) {
			ShortcutItem shortcutItem = (ShortcutItem) item;
			launcher.removeShortcut(shortcutItem);
			LauncherModel.deleteShortcut(launcher, shortcutItem);
		} else if (isWidgetDrag(d)) {
			if (FlymeReflectUtils.getFlymeFeatureHapticFeedbackTheme()) {
				performHapticFeedback(FlymeReflectUtils.getFlymeFeatureUtilTrashDropped());
			}
			launcher.removeWidget((WidgetItem) item);
			LauncherModel.deleteItem(launcher, item);

			final WidgetItem delItem = (WidgetItem) item;
			// Converts the screen id to a page index for the usage event.
			int page = launcher.getWorkspace().getScreenIndex(delItem.screenId);
			UsageStats.getInstance().onWidgetDeleted(
					delItem.providerPackage,
					page, delItem.cellX, delItem.cellY, delItem.spanX, delItem.spanY);
			final LauncherWidgetHost widgetHost = launcher.getWidgetHost();
			if (widgetHost != null) {
				// Frees the widget id on a separate thread after the view and model row are gone.
				new Thread("deleteAppWidgetId") {
					@Override
					public void run() {
						widgetHost.deleteAppWidgetId(delItem.appWidgetId);
					};
				}.start();
			}
		} else if (item instanceof WidgetInfo) {
			// Outside editing mode a WidgetInfo is left alone; in it, only an itemType 4 host view
			// is detached from the drag layer.
			if (launcher.getWorkspace().isEditing()) {
				WidgetInfo widgetInfo = (WidgetInfo) d.dragInfo;
				AppWidgetHostView widgetView = widgetInfo.itemType == 4 ? ((LauncherWidgetHostInfo) widgetInfo).hostView : null;
				if (widgetView instanceof AppWidgetHostView) {
					AppWidgetHostView hostView = (AppWidgetHostView) widgetView;
					launcher.getDragLayer().removeView(hostView);
				}
			}
		}
		// Tells the source that the drag has finished with false.
		if (awaitingDropResult && !awaitingResult) {
			if (d.dragSource instanceof Folder) {
				((Folder) d.dragSource).finishDrag(false);
			} else if (d.dragSource instanceof Workspace) {
				((Workspace) d.dragSource).finishDrag(false);
			} else if (d.dragSource instanceof Hotseat) {
				((Hotseat) d.dragSource).onUninstallEnd(false);
			}
		}

		// With cloning enabled, a deleted app shortcut leaves removedPackages; a cloned one also
		// loses its clone, is logged, and has its type-1 record cleared.
		if (!SpecialAppChecker.isCloneDisabled() && d.dragInfo instanceof LauncherShortcutInfo
				&& (((LauncherShortcutInfo) d.dragInfo).itemType == 0
				|| SpecialAppChecker.isCloned(((LauncherShortcutInfo) d.dragInfo).flags))) {
			LauncherModel.removedPackages.remove(((LauncherShortcutInfo) d.dragInfo).getIntent().getComponent().getPackageName());
			if (SpecialAppChecker.isCloned(((LauncherShortcutInfo) d.dragInfo).flags)) {
				String packageName = ((LauncherShortcutInfo) d.dragInfo).getComponentName().getPackageName();
				SpecialAppChecker.removeClone(getContext(), packageName);
				clearAppRecord((LauncherShortcutInfo) d.dragInfo);
				if (RecordManager.getInstance().hasRecord(packageName, 1)) {
					RecordManager.getInstance().clearRecord(new AppRecord(packageName, 1, null));
				}
			}
		}
	}

	/**
	 * Logs a deleted clone with source 0 when its package appears in the comma-separated secure
	 * setting, else 1; for example "a,b" with package "b" gives 0. Clone sources and items without
	 * a component log nothing.
	 */
	private void clearAppRecord(LauncherShortcutInfo info) {
		if (!SpecialAppChecker.isCloneSource(info.flags)) {
			if (info.getComponentName() != null) {
				String packageName = info.getComponentName().getPackageName();
				String suggestedApps = Settings.Secure.getString(getContext().getContentResolver(), "mz_app_clone_suggested_pkgs");
				int source = (suggestedApps != null && !suggestedApps.isEmpty() && Arrays.asList(suggestedApps.split(",")).contains(packageName)) ? 
						0 : 1;
				UsageStats.getInstance().onCloneDeleted(packageName, source);
			}
		}
	}

	@Override
	public void onDrop(DragObject d) {
		// Remember the drag view when the drag comes from the hotseat.
		if (d.dragSource instanceof Hotseat) {
			FeatureFlags.lastDragView = d.dragView;
		}
		completeDrop(d);
	}

	@Override
	public void onDragMove(DragObject d, int x, int y, PointF velocity) {
		// Drags from all apps skip removal when the animation ends and only end the drag.
		final boolean isFromAllApps = d.dragSource instanceof AppsCustomizePagedView;

		d.dragView.setColor(0);
		d.dragView.cancelAnimation();
		if (dragMode == modeSimple) {
			dragController.lockDrop();
			dragController.resetDrag();
		}

		ViewConfiguration config = ViewConfiguration.get(launcher);
		DragLayer dragLayer = launcher.getDragLayer();
		final int duration = flingDuration;
		final long startTime = AnimationUtils.currentAnimationTimeMillis();

		// Offsets the curve by the time that passed before the second frame

		TimeInterpolator tInterpolator = new TimeInterpolator() {
			// The first call does nothing; the second sets offset to the elapsed time over
			// duration, capped at 0.5, so 70 ms of a 350 ms fling starts the curve at 0.2; the
			// result never passes 1.
			private int frameCount = -1;
			private float offset = 0f;

			@Override
			public float getInterpolation(float t) {
				if (frameCount < 0) {
					frameCount++;
				}
				// update offset once on the second frame
				// afterwards, use it to offset the curve
				else if (frameCount == 0) {
					offset = Math.min(0.5f, (float) (AnimationUtils
							.currentAnimationTimeMillis() - startTime)
							/ duration);
					frameCount++;
				}
				return Math.min(1f, offset + (t));
			}
		};

		ValueAnimator.AnimatorUpdateListener updateCb = null;
		if (dragMode == modeSimple) {
			updateCb = createFlingListener(dragLayer, d, velocity, config);
		} else if (dragMode == modeTimed) {
			updateCb = createTimedListener(dragLayer, d, velocity, startTime,
					duration, config);
		}

		// Called before the animation so awaitingResult is set before the end runnable calls
		// removeDraggedItem.
		updateDropState(d);

		final DragObject dragObject = d;
		Runnable onAnimationEndRunnable = new Runnable() {
			@Override
			public void run() {
				if (!isFromAllApps) {
					launcher.finishRemoval();
					removeDraggedItem(dragObject);
				}
				launcher.getDragController().onDragEnd(dragObject);
			}
		};

		dragLayer.animateView(d.dragView, updateCb, duration,
				tInterpolator, onAnimationEndRunnable,
				0, null, null);
	}

	/**
	 * Before Android M the icon cannot be reset, so a fresh mutated copy of the drawable is
	 * installed and trashIcon is re-read so later starts use it.
	 */
	private void resetIcon() {
		trashIcon.stop();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			trashIcon.reset();
		} else {
			Drawable drawable = getResources()
					.getDrawable(R.drawable.remove_target_bg).mutate();
			setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			trashIcon = (AnimatedVectorDrawable) getCompoundDrawables()[0];
		}
	}
}
