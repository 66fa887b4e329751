/*
 * Wraps WindowManagerExt behind one shared instance built from the first context passed to
 * getInstance. Each public method forwards its arguments unchanged to the same-named
 * WindowManagerExt method. Listeners are bridged through WindowModeListenerCompat: its internal
 * WindowManagerExt.WindowModeListener forwards every callback to the compat object's own methods.
 * Registration and unregistration pass that internal object, so a listener must be removed through
 * the same compat instance it was added with.
 */
package com.meizu.systemui.shared.compat;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import flyme.view.WindowManagerExt;

import java.util.List;

public class WindowManagerExtCompat {
    /**
     * Written only inside getInstance while the class lock is held.
     */
    private static WindowManagerExtCompat sInstance;
    private final WindowManagerExt mWindowManagerExt;

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static WindowManagerExtCompat getInstance(Context context) {
        synchronized(WindowManagerExtCompat.class) {
            if (sInstance == null) {
                sInstance = new WindowManagerExtCompat(context);
            }

            return sInstance;
        }
    }

    private WindowManagerExtCompat(Context context) {
        this.mWindowManagerExt = WindowManagerExt.getInstance(context);
    }

    public void enterWindowMode(int taskId, int transType, int windowingMode, Rect windowBounds, float cornerRadius) {
        this.mWindowManagerExt.enterWindowMode(taskId, transType, windowingMode, windowBounds, cornerRadius);
    }

    /**
     * Returns a new Point at the origin on every call without consulting mWindowManagerExt.
     */
    public Point getMovedWinPoint() {
        return new Point();
    }

    public void updateWindowModeShowState(boolean show) {
        this.mWindowManagerExt.updateWindowModeShowState(show);
    }

    public void closeWindowMode(boolean noAnim) {
        this.mWindowManagerExt.closeWindowMode(noAnim);
    }

    public void registerWindowModeListener(WindowModeListenerCompat listener) {
        // Registers for window mode 11, exactly like calling the two-argument overload with 11.
        this.mWindowManagerExt.registerWindowModeListener(11, listener.mInternalListener);
    }

    public void registerWindowModeListener(int windowMode, WindowModeListenerCompat listener) {
        this.mWindowManagerExt.registerWindowModeListener(windowMode, listener.mInternalListener);
    }

    public void unregisterWindowModeListener(WindowModeListenerCompat listener) {
        // Passes the same internal listener object that registration passed.
        this.mWindowManagerExt.unregisterWindowModeListener(listener.mInternalListener);
    }

    public void removeTaskNotKillProcess(int taskId) {
        this.mWindowManagerExt.removeTaskNotKillProcess(taskId);
    }

    public void setStartWindowMode(String packageName) {
        this.mWindowManagerExt.setStartWindowMode(packageName);
    }

    public boolean isUidWorkingState(int uid) {
        return this.mWindowManagerExt.isUidWorkingState(uid);
    }

    /**
     * The task list comes straight from WindowManagerExt with all four arguments passed through
     * unchanged.
     */
    public List<ActivityManager.RunningTaskInfo> getFilteredTasks(int maxNum, boolean filterOnlyVisibleRecents, boolean keepIntentExtra, int ignoreActivityType) {
        return this.mWindowManagerExt.getFilteredTasks(maxNum, filterOnlyVisibleRecents, keepIntentExtra, ignoreActivityType);
    }

    /**
     * Subclasses must implement onStackWindowModeChanged; the other callbacks default to doing
     * nothing. Because these methods are package-private, only subclasses in this package can
     * override them.
     */
    public abstract static class WindowModeListenerCompat {
        /**
         * The char literal widens to 65535, a mask covering the low 16 bits.
         */
        public static final int WINDOWMODE_STATE_MASK = '\uffff';
        /**
         * The state flags are distinct single bits, 1, 2, 4, 8, 16 and 32, so they can be
         * combined; for example, SHOW_MENU with DISMISS_TOP is 1 | 16 = 17.
         */
        public static final int WINDOWMODE_STATE_SHOW_MENU = 1;
        public static final int WINDOWMODE_STATE_HIDE_MODE = 2;
        public static final int WINDOWMODE_STATE_DISMISS_TOP = 16;
        public static final int WINDOWMODE_STATE_DISMISS_BOTTOM = 32;
        public static final int WINDOWMODE_STATE_MAX_MODE = 8;
        public static final int WINDOWMODE_STATE_MINIMIZE_MODE = 4;
        /**
         * Each compat instance owns one bridge object, created with the instance, and this bridge
         * is what WindowManagerExt actually holds.
         */
        final WindowManagerExt.WindowModeListener mInternalListener = new WindowManagerExt.WindowModeListener() {
            public void onStackWindowModeChanged(boolean inStackMax, Bundle bundle) {
                WindowModeListenerCompat.this.onStackWindowModeChanged(inStackMax, bundle);
            }

            public void onWindowModeChanged(int windowMode, boolean enable) {
                WindowModeListenerCompat.this.onWindowModeChanged(windowMode, enable);
            }

            public void onPackageNameChanged(int windowMode, String packageName, int uid, int pid, boolean maxMode) {
                WindowModeListenerCompat.this.onPackageNameChanged(windowMode, packageName, uid, pid, maxMode);
            }

            public void onWindowModeBoundChanged(int windowMode, Rect bound, int type) {
                WindowModeListenerCompat.this.onWindowModeBoundChanged(windowMode, bound, type);
            }

            public void onWindowModeStateChanged(int windowMode, int state) {
                WindowModeListenerCompat.this.onWindowModeStateChanged(windowMode, state);
            }

            public void onWindowModeFlingToTarget(int windowMode, Rect startRect, Rect targetRect) {
                WindowModeListenerCompat.this.onWindowModeFlingToTarget(windowMode, startRect, targetRect);
            }
        };

        /**
         * Receives the stack-maximized flag and bundle exactly as WindowManagerExt delivered them.
         */
        abstract void onStackWindowModeChanged(boolean inStackMax, Bundle bundle);

        void onWindowModeChanged(int windowMode, boolean enable) {
        }

        void onPackageNameChanged(int windowMode, String packageName, int uid, int pid, boolean maxMode) {
        }

        void onWindowModeBoundChanged(int windowMode, Rect bound, int type) {
        }

        /**
         * The state argument arrives unmodified, so an override must apply WINDOWMODE_STATE_MASK
         * and the flag bits itself.
         */
        void onWindowModeStateChanged(int windowMode, int state) {
        }

        void onWindowModeFlingToTarget(int windowMode, Rect startRect, Rect targetRect) {
        }
    }
}
