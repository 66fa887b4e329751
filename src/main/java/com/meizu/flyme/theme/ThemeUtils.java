package com.meizu.flyme.theme;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * Contexts dressed in the system's Material themes.
 */
public class ThemeUtils {
    /**
     * The context in the dark or light Material theme, with or without an action bar.
     */
    public static Context createThemedContext(Context base, boolean dark, boolean noActionBar) {
        int theme;
        if (dark) {
            theme = noActionBar ? android.R.style.Theme_Material_NoActionBar : android.R.style.Theme_Material;
        } else {
            theme = noActionBar ? android.R.style.Theme_Material_Light_NoActionBar : android.R.style.Theme_Material_Light;
        }
        return new ContextThemeWrapper(base, theme);
    }
}
