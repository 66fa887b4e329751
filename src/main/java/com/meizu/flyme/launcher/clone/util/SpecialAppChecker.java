package com.meizu.flyme.launcher.clone.util;

/**
 * App clones: a second copy of an app, told apart from the app by a clone id other than 0.
 */
public class SpecialAppChecker {
    public static boolean isClone(int cloneId) {
        return cloneId != 0;
    }

    /**
     * Whether a request may remove every shortcut of a component: only the app's own, since the
     * clone's would take the app's shortcuts with it.
     */
    public static boolean canDeleteAll(int cloneId) {
        return !isClone(cloneId);
    }
}
