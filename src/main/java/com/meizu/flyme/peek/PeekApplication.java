/*
 * A plain holder that pairs a package name with its list of quick-action menus; both stay null
 * until they are set.
 */
package com.meizu.flyme.peek;

import java.util.List;

/**
 * An app and its quick-action menus, read from R.xml.peek_menu.
 */
public class PeekApplication {
    private String packageName;
    private List<PeekMenu> menus;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<PeekMenu> getMenus() {
        return menus;
    }

    public void setMenus(List<PeekMenu> menus) {
        this.menus = menus;
    }
}
