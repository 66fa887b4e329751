package com.meizu.flyme.launcher;

/**
 * The attribute sets of the workspace layout resources (res/values/attrs.xml).
 */
public class ResourceStyleables {
    public static class StyleableIds {
        /** 0 className, 1 packageName, 2 container, 3 screen, 4 x, 5 y, 6 spanX, 7 spanY, 8 icon, 9 title, 10 uri. */
        public static final int[] Favorite = R.styleable.Favorite;
        public static final int[] Include = R.styleable.Include;
        public static final int[] Extra = R.styleable.Extra;
    }
}
