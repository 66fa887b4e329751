package com.meizu.flyme.launcher;

import java.util.ArrayList;

/**
 * A folder and the icons inside it.
 */
public class ShortcutItem extends ItemInfo {
    public final ArrayList<LauncherShortcutInfo> contents = new ArrayList<>();

    public ShortcutItem() {
        itemType = 2;
    }
}
