/*
 * Renders one launcher cell. It binds a shortcut's icon, title, optional shadow and background,
 * and layers a press tint, a deep-press preview, a push-message badge and a selection mark on top.
 * bindShortcut picks the icon source and stores the shortcut info that the push, preview and lock
 * checks later read. Touch and drawable-state callbacks share pressedOrFocused, stayPressed and
 * pressedByTouch to decide when the icon drawable gets or loses the press tint. Animations on the
 * name, push layout and selection image are chained through listener callbacks, and pushShowing,
 * selectedScaling and pushHiding keep a running sequence from being restarted.
 */
package com.meizu.flyme.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.cloud.pushsdk.platform.PlatformMessageSender;
import com.meizu.flyme.compat.UserHandleCompat;
import com.meizu.flyme.compat.UserManagerCompat;
import com.meizu.flyme.launcher.color.util.ColorManager;
import com.meizu.flyme.launcher.redpoint.RedPointController;
import com.meizu.flyme.launcher.special.SpecialAppChecker;
import com.meizu.flyme.launcher.theme.icon.IconThemeManager;
import com.meizu.flyme.stats.UsageStatsHelper;
import com.meizu.press.preview.PressPreview;

import java.util.ArrayList;
import java.util.List;

/*
 * Launcher cell showing an app icon with its name, push message and selection states.
 */
public class ShortcutIcon extends FrameLayout {
    private ImageView appIconView;
    private ImageView iconBackground;
    private BubbleTextView appNameView;
    private FrameLayout pushLayout;
    private TextView pushMsgView;
    private ImageView pushIcon;
    private ShortcutIconLayout iconLayout;
    /**
     * Set at the end of icon selection in bindShortcut. drawableStateChanged forwards view state
     * to it and startPressPreview reads its bitmap, so it only tracks the icon chosen at the last
     * bind.
     */
    private Drawable appIconDrawable;
    /**
     * Null until bindShortcut runs. The push click listener, press preview, lock check and push
     * updates all dereference it, so they need a bound icon.
     */
    private LauncherShortcutInfo shortcutInfo;

    private LongPressHelper longPressHelper;
    private IconBackGroundView backgroundView;
    private RedPointController redPointController;
    private ImageView selectedContent;
    /**
     * Shared by every instance and built lazily on the first press. Reusing the single object lets
     * setPressedFilter detect an icon that is already tinted with a plain equals check.
     */
    private static ColorFilter pressColorFilter;

    /**
     * True from ACTION_DOWN until release, clearPressedState or setStayPressed(false).
     * updateColorFilter reads it to choose between tinting and clearing.
     */
    private boolean pressedOrFocused;
    /**
     * While set, losing the pressed state in drawableStateChanged does not drop pressedOrFocused,
     * so the tint stays on.
     */
    private boolean stayPressed;
    /**
     * Records that onTouchEvent already applied the tint for this press, so drawableStateChanged
     * does not apply it a second time.
     */
    private boolean pressedByTouch;

    private boolean inFolder = false;

    /**
     * Shared by the selection animations and by the non-animated name transitions; the animated
     * push-related name transitions keep whatever interpolator the name's animator already holds.
     */
    private final Interpolator interpolator = new PathInterpolator(0.33f, 0.00f, 0.66f, 1.00f);

    /**
     * This constructor does not look up child views, so initViews must run before bindShortcut or
     * any method that touches them.
     */
    public ShortcutIcon(Context context) {
        super(context);
    }

    public ShortcutIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ShortcutIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public LauncherShortcutInfo getmShortcutInfo() {
        return shortcutInfo;
    }

    /**
     * Looks up child views by id and creates the long-press and red-point helpers plus the two
     * runnables posted by scheduleHideName and scheduleSelectedOut. The push layout is optional;
     * without it, pushMsgView and pushIcon stay null and no click listener is installed.
     */
    public void initViews() {
        appIconView = (ImageView) findViewById(R.id.app_icon);
        appNameView = (BubbleTextView) findViewById(R.id.app_name);
        longPressHelper = new LongPressHelper(this);
        backgroundView = (IconBackGroundView) findViewById(R.id.shortcut_background);
        iconBackground = (ImageView) findViewById(R.id.app_icon_background);
        selectedContent = (ImageView) findViewById(R.id.selected_content);
        iconLayout = (ShortcutIconLayout) findViewById(R.id.shortcut_icon);
        redPointController = new RedPointController(this);

        pushLayout = (FrameLayout) findViewById(R.id.push_activity);
        if (pushLayout != null) {
            pushMsgView = (TextView) pushLayout.findViewById(R.id.push_msg);
            pushIcon = (ImageView) pushLayout.findViewById(R.id.push_icon);
            // The badge starts hidden; only showPushMessage makes it visible.
            pushLayout.setVisibility(GONE);
            pushLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on a badge whose shortcut carries no push info do nothing.
                    if (shortcutInfo.getPushInfo() != null) {
                        handlePushClick();
                    }
                }
            });
        }
        // Built once, so each post reuses the same runnable. It runs the non-animated hideName
        // path, which chains into animateSelectedIn when it finishes.
        hideNameRunnable = new Runnable() {
            @Override
            public void run() {
                hideName(false);
            }
        };
        // Built once, so each post reuses the same runnable. It starts the shrink-out of the
        // selection mark, which ends by bringing the title back.
        selectedOutRunnable = new Runnable() {
            @Override
            public void run() {
                animateSelectedOut();
            }
        };
    }

    /**
     * Chooses the icon in order: the third-party icon when the push manager enables it, else a
     * special-app icon, else the info's own icon. It then sets the shadow, folder background,
     * title and background plate, and stores info for later calls.
     */
    public void bindShortcut(final LauncherShortcutInfo info, IconCache imageLoader, boolean preloaded) {
        boolean thirdparty = false;

        ViewGroup.LayoutParams lp = appIconView.getLayoutParams();
        lp.width = LauncherContext.getInstance().getThemeConfig().getTitleStyle().iconSize;
        lp.height = LauncherContext.getInstance().getThemeConfig().getTitleStyle().iconSize;

        // A missing profile extra reads as -1 and means the current user. Any other value is
        // treated as a user serial number and resolved to that user's handle.
        long profile = info.getIntent().getLongExtra("profile", -1);
        UserHandleCompat userHandle = null;
        if (profile == -1) {
            userHandle = UserHandleCompat.myUserHandle();
        } else {
            userHandle = UserManagerCompat.getInstance(getContext()).getUserForSerialNumber(profile);
        }

        // Items of type 1 skip the third-party path and always fall through to the fallback below.
        if (info.itemType != 1) {
            LauncherContext context = LauncherContext.getInstance();
            if (context.getPushManager().isThirdPartyIconEnabled(appIconView.getContext())) {
                Bitmap iconBitmap = imageLoader.getIcon(info.intent, userHandle);
                appIconView.setImageBitmap(iconBitmap);

                // Icons for another user's profile are greyed out when their "enable" extra is
                // false. A missing extra counts as enabled. A removed user's handle is null.
                if (!UserHandleCompat.myUserHandle().equals(userHandle) && !info.getIntent().getBooleanExtra("enable", true)) {
                    Drawable iconDrawable = new BitmapDrawable(iconBitmap);
                    appIconView.setImageBitmap(FeatureFlags.createDisabledBitmap(iconDrawable));
                    Log.d("Launcher.ShortcutIcon", "info icon != null and disabledprofile : " + info.title.toString());
                }
                // Marks the icon as already set so the fallback below does not overwrite it.
                thirdparty = true;
            }
        }
        if (!thirdparty) {
            // When the special-app feature is off and this app is tagged special, the icon is
            // fetched by intent alone, without the user handle. Any other case lets the info
            // supply its own icon.
            if (!SpecialAppChecker.sInstance.isEnabled() && SpecialAppChecker.sInstance.isSpecialApp(info.appTag) && info.intent != null) {
                appIconView.setImageBitmap(imageLoader.getIcon(info.intent));
            } else {
                appIconView.setImageBitmap(info.getIcon(imageLoader));
            }
        }
        // Shadows are drawn only for type 0 items, and only when the shadow flag is on.
        if (FeatureFlags.sIconShadow && info.itemType == 0) {
            iconLayout.setShadowBitmap(imageLoader.getShadowIcon(info.getIntent().getComponent(), userHandle));
        }
        iconBackground.setBackground(this.getResources().getDrawable(R.drawable.ic_launcher_folder));
        iconBackground.setColorFilter(ColorManager.getFolderColorFilter());
        // Captures whichever drawable the branches above installed, including the disabled version
        // for another profile.
        appIconDrawable = appIconView.getDrawable();

        // From here on, push, preview and lock checks read this info.
        shortcutInfo = info;

        appNameView.setText(info.title);
        appNameView.setPaddingRelative(appNameView.getPaddingLeft(),
                (int) (getContext().getResources().getDimension(R.dimen.icon_text_padding)),
                appNameView.getPaddingRight(),
                appNameView.getPaddingBottom());
        // Preloaded icons draw their title without a shadow; other icons keep the title view's
        // current shadow setting.
        if (preloaded) {
            appNameView.setShadowsEnabled(false);
        }
        TitleStyle titleStyle = LauncherContext.getInstance().getThemeConfig().getTitleStyle();
        applyTitle(info.title, titleStyle);

        backgroundView.setImageDrawable(IconThemeManager.getInstance().getIconBackground());

        // In arrange mode, or when icon backgrounds are shown globally, the background plate
        // appears at 10% opacity. Otherwise its visibility is left as it was.
        if (FeatureFlags.sArrangeMode || LauncherContext.sShowIconBackground) {
            backgroundView.setVisibility(View.VISIBLE);
            backgroundView.setAlpha(0.1f);
        }

        // This only turns arrange mode on; a bind outside arrange mode leaves the controller's
        // current setting untouched.
        if (FeatureFlags.sArrangeMode) {
            redPointController.setArrangeMode(true);
        }
    }

    public Drawable getAppIconDrawable() {
        return appIconView.getDrawable();
    }

    /**
     * The animated fade-out leaves the name VISIBLE at alpha 0, lifted 20 px up while fading. Only
     * the non-animated path switches visibility, using INVISIBLE rather than GONE so the cell
     * keeps its layout.
     */
    public void setNameVisible(boolean visible, boolean animate) {
        if (animate) {
            if (visible) {
                appNameView.setVisibility(View.VISIBLE);
                appNameView.setAlpha(0f);
                // Drops the listener an earlier name animation left on the animator.
                appNameView.animate().alpha(1f)
                        .translationY(0)
                        .setDuration(80)
                        .setStartDelay(0)
                        .setInterpolator(new PathInterpolator(0.30f, 0.00f, 0.67f, 1.00f))
                        .setListener(null);
            } else {
                appNameView.setAlpha(1f);
                appNameView.animate().alpha(0f)
                        .translationY(-20)
                        .setDuration(120)
                        .setStartDelay(50)
                        .setInterpolator(new PathInterpolator(0.30f, 0.00f, 0.67f, 1.00f))
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Drops the lift so the next fade-in starts from the resting
                                // position.
                                appNameView.setTranslationY(0);
                            }
                        });
            }
        } else {
            appNameView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Also tints the selection mark so it matches the title color.
     */
    public void setTextColor(int color) {
        appNameView.setTextColor(color);
        setSelectedViewColor(color);
    }

    public void setNameShadow(float radius, float dx, float dy, int shadowColor) {
        appNameView.setShadowLayer(radius, dx, dy, shadowColor);
    }

    /**
     * Returns true only for VISIBLE; INVISIBLE and GONE both give false. A name faded out by
     * animation still counts as visible.
     */
    public boolean getAppNameVisiable() {
        boolean visible = false;
        if (appNameView.getVisibility() == View.VISIBLE) {
            visible = true;
        }
        if (appNameView.getVisibility() == View.INVISIBLE) {
            visible = false;
        }
        return visible;
    }

    /**
     * Turning it off also drops pressedOrFocused, so the tint comes off at once. Turning it on
     * keeps the current press state and only reapplies it.
     */
    public void setStayPressed(boolean stayPressed) {
        this.stayPressed = stayPressed;
        if (!stayPressed) {
            pressedOrFocused = false;
        }
        updateColorFilter();
    }

    /**
     * Only icons whose direct parent is a CellContainer are tinted or cleared here. In any other
     * parent these calls have no effect, so press feedback there has to come from setPressedFilter
     * or clearPressedFilter directly.
     */
    private void updateColorFilter() {
        if (getParent() instanceof CellContainer) {
            CellContainer cellLayout = (CellContainer) getParent();

            if (cellLayout != null) {
                CellLayout parentLayout = (CellLayout) cellLayout.getParent();
                if (pressedOrFocused) {
                    setPressedFilter();
                } else {
                    clearPressedFilter();
                }
            }
        }
    }

    /**
     * Forces the unpressed look even while stayPressed is set; a later press sets the flag again.
     */
    public void clearPressedState() {
        pressedOrFocused = false;
        updateColorFilter();
    }

    public boolean getPressedOrFocusedBackground() {
        return pressedOrFocused;
    }

    /**
     * Tints the current icon drawable in place with the shared SRC_ATOP filter. Arrange mode and a
     * missing drawable skip it, and a drawable already holding that filter is left alone.
     */
    public void setPressedFilter() {
        if (FeatureFlags.sArrangeMode) {
            Log.d("Launcher.ShortcutIcon", "setColorFilter arrangemode return");
        } else if (getAppIconDrawable() != null) {
            Drawable iconDrawable = getAppIconDrawable();
            if (pressColorFilter == null) {
                int color = getResources().getColor(R.color.icon_press_filter);
                pressColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            if (!pressColorFilter.equals(iconDrawable.getColorFilter())) {
                iconDrawable.setColorFilter(pressColorFilter);
                appIconView.setImageDrawable(iconDrawable);
            }
        }
    }

    /**
     * Removes any color filter from the icon drawable, not only the press tint. Arrange mode and a
     * missing drawable skip it.
     */
    public void clearPressedFilter() {
        if (FeatureFlags.sArrangeMode) {
            Log.d("Launcher.ShortcutIcon", "cleanColorFilter arrangemode return");
        } else if (getAppIconDrawable() != null) {
            Drawable iconDrawable = getAppIconDrawable();
            if (iconDrawable.getColorFilter() != null) {
                iconDrawable.setColorFilter(null);
                appIconView.setImageDrawable(iconDrawable);
            }
        }
    }

    /**
     * While pressed, only presses that onTouchEvent did not already tint update the filter here.
     * On release the press flag drops unless stayPressed is set. A focused view clears stayPressed
     * and refreshes, and a change of the flag from true to false refreshes so the tint comes off.
     */
    @Override
    protected void drawableStateChanged() {
        if (isPressed()) {
            if (!pressedByTouch) {
                updateColorFilter();
            }
        } else {
            final boolean oldPressedOrFocused = pressedOrFocused;
            if (!stayPressed) {
                pressedOrFocused = false;
            }
            if (isFocused()) {
                stayPressed = false;
                updateColorFilter();
            }
            if (oldPressedOrFocused && !pressedOrFocused) {
                updateColorFilter();
            }
        }
        // Forwards the view state to a stateful icon so its own state variants follow the press.
        if (appIconDrawable != null && appIconDrawable.isStateful()) {
            appIconDrawable.setState(getDrawableState());
        }
        super.drawableStateChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super call runs first so that isPressed reflects this event before the flags below
        // are set.
        boolean result = super.onTouchEvent(event);
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!pressedOrFocused) {
                    pressedOrFocused = true;
                }
                // pressedByTouch records whether the super call already marked the view pressed;
                // only then is the tint applied here.
                if (isPressed()) {
                    pressedByTouch = true;
                    updateColorFilter();
                } else {
                    pressedByTouch = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isPressed()) {
                    pressedOrFocused = false;
                }
                // The long-press helper is cancelled on every release or cancel, pressed or not.
                longPressHelper.cancelLongPress();
                break;
            case MotionEvent.ACTION_MOVE:
                // Deep-press detection is checked on each move, but only on devices that support
                // press preview.
                if (LauncherApplication.sPressPreviewSupported) {
                    checkPressPreview();
                }
                break;
        }
        return result;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        longPressHelper.cancelLongPress();
    }

    public BubbleTextView getAppName() {
        return appNameView;
    }

    public ImageView getAppIcon() {
        return appIconView;
    }

    /**
     * Consumes a detected deep press once: every path past the early return clears the detection
     * flag. With preview enabled, a detected press and no preview showing, it starts the preview
     * with the shortcut menu if prepareDragList built one, or without a menu otherwise. Any other
     * case resets the showing flag to false.
     */
    public void checkPressPreview() {
        if (FeatureFlags.sArrangeMode || Workspace.isInTransition()) {
            return;
        }

        if (Launcher.sPressPreviewEnabled && DragLayer.sDeepPressDetected && !Launcher.sPressPreviewShowing) {
            if (prepareDragList()) {
                DragLayer.sDeepPressDetected = false;
                Launcher.sPressPreviewShowing = true;
                startPressPreview(true);
            } else {
                DragLayer.sDeepPressDetected = false;
                Launcher.sPressPreviewShowing = true;
                startPressPreview(false);
            }
        } else {
            DragLayer.sDeepPressDetected = false;
            Launcher.sPressPreviewShowing = false;
        }
    }

    /**
     * Fills the shared preview params with the menu, icon bounds, theme color and a copy of the
     * icon bitmap, logs usage, then asks PressPreview to start. appIconDrawable must be a
     * BitmapDrawable, since it is cast directly.
     */
    private void startPressPreview(boolean showDragList) {
        Rect position = getLocationByTouchView();
        if (showDragList) {
            Launcher.sPressPreviewParams.menu = Launcher.sPressPreviewMenu;
            UsageStatsHelper.getInstance().onPressPreview("true", shortcutInfo.title.toString(), shortcutInfo.getTargetComponent().getPackageName());
        } else {
            Launcher.sPressPreviewParams.menu = null;
            UsageStatsHelper.getInstance().onPressPreview("false", shortcutInfo.title.toString(), shortcutInfo.getTargetComponent().getPackageName());
        }
        Launcher.sPressPreviewParams.iconBounds = position;

        Launcher.sPressPreviewParams.themeColor = LauncherApplication.sThemeColor;

        BitmapDrawable bmpDrawable = (BitmapDrawable) appIconDrawable;
        Bitmap originBitmap = bmpDrawable.getBitmap();
        // The copy drops one pixel from the right and bottom edges: a 144x144 icon gives a 143x143
        // bitmap.
        Bitmap borderBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth() - 1, originBitmap.getHeight() - 1);
        Launcher.sPressPreviewParams.iconBitmap = borderBitmap;

        boolean previewShown;
        try {
            // A preview starts only when no earlier icon is held hidden or that icon is visible
            // again. An exception from the preview library counts as a failure.
            final boolean previousIconVisible = Launcher.sPressPreviewIcon == null || Launcher.sPressPreviewIcon.getVisibility() == View.VISIBLE;
            previewShown = previousIconVisible && PressPreview.start(Launcher.sPressPreviewParams);
        } catch (Exception e) {
            e.printStackTrace();
            previewShown = false;
        }
        if (previewShown) {
            // The icon stays hidden while the preview shows it
            Launcher.sPressPreviewIcon = this;
            this.setVisibility(View.INVISIBLE);
            if (FeatureFlags.FEATURE_DEBUG) {
                Log.w(FeatureFlags.FEATURE_DEBUG_TAG, "3d-press set **" + appNameView.getText().toString() + "** invisible");
            }
        } else {
            // On failure the showing flag is cleared so a later deep press can try again, and the
            // icon stays visible.
            Launcher.sPressPreviewShowing = false;
            if (FeatureFlags.FEATURE_DEBUG) {
                Log.w(FeatureFlags.FEATURE_DEBUG_TAG, "shortcutIcon startPP failed!");
            }
        }
    }

    /**
     * Builds the press-preview menu into Launcher.sPressPreviewMenu and returns whether it built
     * one. With no fixed list and no non-empty variable list, the default shortcuts are used;
     * otherwise fixed entries come before variable ones. A locked package, or no list at all,
     * returns false.
     */
    private boolean prepareDragList() {
        List dragList = null;
        // Cleared first so a false result never leaves another icon's menu in place.
        Launcher.sPressPreviewMenu = null;
        dragList = new ArrayList<>();
        // A fixed list that is present but empty still takes the second branch, so the menu can be
        // built with no entries and the result is true.
        if (shortcutInfo.fixedShortcuts == null && (shortcutInfo.variableShortcuts == null || shortcutInfo.variableShortcuts.size() == 0)) {
            Log.d("Launcher.ShortcutIcon", "the fixatelist or variavle is null!");
            if (shortcutInfo.defaultShortcuts != null) {
                if (!isPackageLocked()) {
                    for (int i = 0; i < shortcutInfo.defaultShortcuts.size(); i++) {
                        dragList.add(shortcutInfo.defaultShortcuts.get(i));
                    }
                    Launcher.sPressPreviewMenu = new ShortcutDragList(dragList, this.getContext());
                    return true;
                }
            }
        } else if (!isPackageLocked()) {
            if (shortcutInfo.fixedShortcuts != null) {
                for (int i = 0; i < shortcutInfo.fixedShortcuts.size(); i++) {
                    dragList.add(shortcutInfo.fixedShortcuts.get(i));
                }
            }
            if (shortcutInfo.variableShortcuts != null) {
                for (int i = 0; i < shortcutInfo.variableShortcuts.size(); i++) {
                    dragList.add(shortcutInfo.variableShortcuts.get(i));
                }
            }
            Launcher.sPressPreviewMenu = new ShortcutDragList(dragList, this.getContext());
            return true;
        }
        return false;
    }

    /**
     * Returns the icon square within the cell in DragLayer coordinates, centred horizontally and
     * pushed down by the layout's top margin. For example, a 200 px wide cell at left 40 with a
     * 144 px icon gives xOffset 28, so the bounds run from 68 to 212.
     */
    public Rect getLocationByTouchView() {
        Rect rect = new Rect();
        // Icons in other containers sit deeper below the DragLayer
        if ((shortcutInfo.container != -100L) && (shortcutInfo.container != -101L)) {
            // The ancestor counts, seven here and four below, must match the real view hierarchy
            // or the cast to DragLayer fails.
            DragLayer dragLayer = (DragLayer) this.getParent().getParent().getParent().getParent().getParent().getParent().getParent();
            dragLayer.getLocationInDragLayer(this, rect);
        } else {
            DragLayer dragLayer = (DragLayer) this.getParent().getParent().getParent().getParent();
            dragLayer.getLocationInDragLayer(this, rect);
        }
        int iconSize = getResources().getDimensionPixelSize(R.dimen.iconsize);
        // The big-icon setting swaps in the larger size, which shrinks xOffset accordingly.
        if (LauncherApplication.sBigIcons) {
            iconSize = getResources().getDimensionPixelSize(R.dimen.iconsize_big);
        }
        int xOffset = (rect.width() - iconSize) / 2;
        int size = getIconTopMargin();
        Rect mCurLocation = new Rect();
        mCurLocation.left = rect.left + xOffset;
        mCurLocation.top = rect.top + size;
        mCurLocation.right = rect.left + rect.width() - xOffset;
        mCurLocation.bottom = rect.top + size + iconSize;
        return mCurLocation;
    }


    /**
     * Asks the access-control helper, through the manager object it exposes, whether this
     * shortcut's package is locked. It needs shortcutInfo.intent to have a component.
     */
    private boolean isPackageLocked() {
        Object cObject = LauncherContext.getInstance().getAccessControlHelper().getIAccessControlManager();
        return LauncherContext.getInstance().getAccessControlHelper().AccessControlManagerInvokeMethod(cObject, shortcutInfo.intent.getComponent().getPackageName());
    }

    private void applyTitle(CharSequence strTitle, TitleStyle tts) {
    }


    /**
     * When push is enabled, the bound shortcut must carry push info. The badge icon is hidden if
     * the push has none, and showPushMessage animates only when the badge is not already showing,
     * so a repeat call just refreshes the text and icon.
     */
    public void updatePushMessage() {
        if (FeatureFlags.isPushEnabled(getContext())) {
            setPushMsg(shortcutInfo.getPushInfo().getMessage());
            if (shortcutInfo.getPushInfo().getIcon() == null) {
                pushIcon.setVisibility(View.GONE);
            } else {
                pushIcon.setImageBitmap(shortcutInfo.getPushInfo().getIcon());
                pushIcon.setVisibility(View.VISIBLE);
            }
            showPushMessage();
        } else {
            hidePushMessage();
        }
    }

    /**
     * Acts only when the layout exists, is visible and pushShowing is true, so repeated calls do
     * nothing.
     */
    public void hidePushMessage() {
        if (pushLayout != null && (pushLayout.getVisibility() == View.VISIBLE) && pushShowing) {
            hidePushAnimated();
            pushShowing = false;
        }
    }

    public void setPushMsg(String pushMsg) {
        pushMsgView.setText(pushMsg);
    }

    /**
     * Assumes pushLayout exists. The title fades out over 400 ms while hideName holds the badge at
     * alpha 0. The badge then starts at 400 ms at alpha 0.4 and reaches full size and opacity by
     * 700 ms.
     */
    private void showPushMessage() {
        if (!pushShowing) {
            pushShowing = true;
            pushLayout.setVisibility(View.VISIBLE);
            hideName(true);
            animatePushIn();
        }
    }

    /**
     * The badge shrinks out over 400 ms, and the title waits 400 ms before returning over 300 ms,
     * so the two never overlap.
     */
    private void hidePushAnimated() {
        animatePushOut();
        showName(true);
    }


    /**
     * selectedScaling blocks new requests until animateSelectedIn ends, or until the selection is
     * cancelled on the way. The chain is hideName(false) for 170 ms, then animateSelectedIn for
     * 100 ms.
     */
    public void scheduleHideName() {
        // The flag is set before posting, so further calls are ignored until the runnable's
        // sequence ends or is cancelled.
        if (!selectedScaling) {
            selectedScaling = true;
            Launcher.sHandler.post(hideNameRunnable);
        }
    }

    /**
     * Once set, the flag blocks further posts until the non-animated showName finishes at the end
     * of the sequence that animateSelectedOut starts.
     */
    public void scheduleSelectedOut() {
        if (!pushHiding) {
            pushHiding = true;
            Launcher.sHandler.post(selectedOutRunnable);
        }
    }

    private static final String[] simAppLabels = new String[]{
            "USIM\u5361\u5e94\u75281",
            "USIM\u5361\u5e94\u75282",
            "USIM\u5361\u5e94\u7528",
            "USIM \u5361\u5e94\u75281",
            "USIM \u5361\u5e94\u75282"
    };

    /**
     * Brings the selection mark to full size and opacity over 100 ms once hideName has faded the
     * title. Both the end and the cancel callbacks release selectedScaling, but a cancel leaves
     * the mark VISIBLE at alpha 0.
     */
    private void animateSelectedIn() {
        ViewPropertyAnimator animator = selectedContent.animate();
        animator.setStartDelay(0);
        animator.setInterpolator(interpolator);
        // Cancelling before the new listener is attached makes any running animation on the mark
        // fire its own cancel callback, not this one.
        animator.cancel();
        animator.scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(100);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                selectedContent.setScaleX(1.1f);
                selectedContent.setScaleY(1.1f);
                selectedContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                appNameView.setAlpha(0.0f);
                appNameView.setScaleX(1.0f);
                appNameView.setScaleY(1.0f);
                selectedContent.setAlpha(1.0f);
                selectedContent.setVisibility(View.VISIBLE);
                selectedScaling = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                appNameView.setAlpha(0.0f);
                appNameView.setScaleX(1.0f);
                appNameView.setScaleY(1.0f);
                selectedContent.setAlpha(0.0f);
                selectedContent.setVisibility(View.VISIBLE);
                selectedScaling = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Shrinks the mark to 0.7x and fades it out over 100 ms. On end the mark goes GONE and
     * showName(false) brings the title back. A cancel restores the mark at full size and opacity
     * and keeps the title hidden.
     */
    private void animateSelectedOut() {
        if (selectedContent != null) {
            ViewPropertyAnimator animator = selectedContent.animate();
            animator.setStartDelay(0);
            animator.setInterpolator(interpolator);
            animator.cancel();
            animator.scaleX(0.7f).scaleY(0.7f).alpha(0f).setDuration(100);
            animator.setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    appNameView.setAlpha(0f);
                    selectedContent.setScaleX(1.0f);
                    selectedContent.setScaleY(1.0f);
                    selectedContent.setAlpha(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    selectedContent.setAlpha(0f);
                    selectedContent.setVisibility(View.GONE);
                    showName(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    selectedContent.setScaleX(1.0f);
                    selectedContent.setScaleY(1.0f);
                    selectedContent.setAlpha(1.0f);
                    appNameView.setAlpha(0.0f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * With animate true, it fades the title over 400 ms while the push badge is held at alpha 0,
     * and nothing follows on end. With animate false, it uses the shared interpolator for 170 ms
     * and then starts animateSelectedIn.
     */
    private void hideName(final boolean animate) {
        ViewPropertyAnimator animator = appNameView.animate();
        animator.setStartDelay(0);
        // The animated path keeps whatever interpolator the name's animator last held.
        if (!animate) {
            animator.setInterpolator(interpolator);
        }
        animator.cancel();
        animator.scaleX(0.7f).scaleY(0.7f).alpha(0f).setDuration(animate ? 400 : 170);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animate) {
                    pushLayout.setAlpha(0f);
                }
                appNameView.setAlpha(1.0f);
                appNameView.setScaleX(1.0f);
                appNameView.setScaleY(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!animate) {
                    animateSelectedIn();
                }
            }

            // A cancel restores the title. On the push path it shows the badge at full opacity; on
            // the selection path it hides the mark and releases selectedScaling so
            // scheduleHideName can run again.
            @Override
            public void onAnimationCancel(Animator animation) {
                appNameView.setAlpha(1.0f);
                appNameView.setScaleX(1.0f);
                appNameView.setScaleY(1.0f);
                if (animate) {
                    pushLayout.setAlpha(1.0f);
                } else {
                    selectedContent.setAlpha(0.0f);
                    selectedContent.setVisibility(View.GONE);
                    selectedScaling = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Delayed by 400 ms so it follows the title fade started by hideName(true). A cancel shows
     * both the title and the badge at full opacity.
     */
    private void animatePushIn() {
        ViewPropertyAnimator animator = pushLayout.animate();
        animator.setStartDelay(0);
        animator.cancel();
        animator.scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(300);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                pushLayout.setAlpha(0.4f);
                pushLayout.setScaleX(1.1f);
                pushLayout.setScaleY(1.1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                appNameView.setAlpha(1.0f);
                appNameView.setScaleX(1.0f);
                appNameView.setScaleY(1.0f);
                pushLayout.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setStartDelay(400).start();
    }

    /**
     * Both the end and the cancel callbacks clear the message text and hide the layout, so an
     * interrupted exit never leaves the badge on screen.
     */
    private void animatePushOut() {
        ViewPropertyAnimator animator = pushLayout.animate();
        animator.setStartDelay(0);
        animator.cancel();
        animator.scaleX(0.7f).scaleY(0.7f).alpha(0f).setDuration(400);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                appNameView.setAlpha(0f);
                pushLayout.setScaleX(1.0f);
                pushLayout.setScaleY(1.0f);
                pushLayout.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setPushMsg("");
                pushLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                appNameView.setAlpha(1.0f);
                appNameView.setScaleX(1.0f);
                appNameView.setScaleY(1.0f);
                setPushMsg("");
                pushLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * With animate true, it waits 400 ms, then grows the title from 1.2x and alpha 0.4 to full
     * over 300 ms, following animatePushOut. With animate false, it runs for 170 ms with the
     * shared interpolator and, on end, hides the mark and clears pushHiding, which ends the
     * scheduleSelectedOut sequence.
     */
    private void showName(final boolean animate) {
        ViewPropertyAnimator animator = appNameView.animate();
        animator.setStartDelay(0);
        if (!animate) {
            animator.setInterpolator(interpolator);
        }
        animator.cancel();
        animator.scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(animate ? 300 : 170);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                appNameView.setScaleX(1.2f);
                appNameView.setScaleY(1.2f);
                if (animate) {
                    appNameView.setAlpha(0.4f);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!animate) {
                    appNameView.setAlpha(1.0f);
                    appNameView.setScaleX(1.0f);
                    appNameView.setScaleY(1.0f);
                    selectedContent.setAlpha(0.0f);
                    selectedContent.setVisibility(View.GONE);
                    pushHiding = false;
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                appNameView.setAlpha(1.0f);
                appNameView.setScaleX(1.0f);
                appNameView.setScaleY(1.0f);
                // A cancel on the push path also removes the badge, matching animatePushOut's own
                // cleanup.
                if (animate) {
                    setPushMsg("");
                    pushLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        if (!animate) {
            animator.start();
        } else {
            animator.setStartDelay(400).start();
        }

    }

    /**
     * Set by showPushMessage and cleared by hidePushMessage; each method acts only in the opposite
     * state.
     */
    private boolean pushShowing = false;
    private boolean selectedScaling = false;
    private boolean pushHiding = false;

    private Runnable hideNameRunnable;
    private Runnable selectedOutRunnable;

    public IconBackGroundView getBackgroundImageView() {
        return backgroundView;
    }

    /**
     * Builds the long-click background from resources on each call, tinted with the current theme
     * color.
     */
    @Deprecated
    public Drawable getBackgroundDrawable() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_longclick_shape_bg);
        drawable.setColorFilter(new PorterDuffColorFilter(LauncherApplication.sThemeColor, PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

    /**
     * Tints the mark's drawable in place, so the mark must already hold a drawable.
     */
    public void setSelectedViewColor(int colorIcon) {
        selectedContent.getDrawable().setColorFilter(colorIcon, PorterDuff.Mode.SRC_ATOP);
    }

    public int getIconTopMargin() {
        return iconLayout.getIconTopMargin();
    }

    public ShortcutIconLayout getIconLayout() {
        return iconLayout;
    }

    /**
     * Starts from alpha 0 and grows to 1.2x at full opacity over 200 ms. The view is made visible
     * when the animation starts.
     */
    public void showAppIconBackground() {
        ViewPropertyAnimator animator = iconBackground.animate();
        PathInterpolator interpolator = new PathInterpolator(0.30f, 0.46f, 0.20f, 1.00f);
        animator.setStartDelay(0);
        iconBackground.setAlpha(0);
        animator.cancel();
        animator.scaleX(1.2f).scaleY(1.2f).alpha(1.0f).setDuration(200).setInterpolator(interpolator);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                iconBackground.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Shrinks to 0.88x and fades out over 200 ms. Only a full run makes the view INVISIBLE; a
     * cancel leaves it at whatever scale and alpha it had reached.
     */
    public void hideAppIconBackground() {

        ViewPropertyAnimator animator = iconBackground.animate();
        PathInterpolator interpolator = new PathInterpolator(0.30f, 0.56f, 0.20f, 1.00f);
        animator.setStartDelay(0);
        animator.cancel();
        animator.scaleX(0.88f).scaleY(0.88f).setDuration(200).alpha(0f).setInterpolator(interpolator);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                iconBackground.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    public RedPointController getRedPointController() {
        return redPointController;
    }

    /**
     * Needs push info on the bound shortcut. It launches the push target through the push SDK,
     * reports a click event with the icon as its source, notifies the push manager, and always
     * returns true.
     */
    public boolean handlePushClick() {
        Log.i("Launcher.ShortcutIcon", "push msg onclick, pushInfo=" + shortcutInfo.getPushInfo().toString());

        PlatformMessageSender.launchStartActivity(getContext(), shortcutInfo.getPushInfo().getTargetPackage(), shortcutInfo.getPushInfo().getMessageId(), shortcutInfo.getPushInfo().getExtraContent());
        LauncherContext context = LauncherContext.getInstance();
        context.getPushManager().reportEvent(FeatureFlags.PUSH_EVENT_CLICK, shortcutInfo, FeatureFlags.PUSH_SOURCE_ICON, null);
        context.getPushManager().onPushClicked(getContext(), shortcutInfo.getPushInfo());
        return true;
    }

    public void setIsInFolder(boolean inFolder) {
        this.inFolder = inFolder;
    }

    public boolean isInFolder() {
        return inFolder;
    }
}
