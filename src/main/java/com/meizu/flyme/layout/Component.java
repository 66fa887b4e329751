package com.meizu.flyme.layout;

/**
 * The app or widget provider that a layout-file entry names, and its bundled icon if any.
 */
public class Component {
    private String packageName;
    private String className;
    private String icon;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getIcon() {
        return icon;
    }

    void setIcon(String icon) {
        this.icon = icon;
    }
}
