package com.meizu.flyme.layout;

/**
 * An app inside a folder, from an &lt;item&gt; of a &lt;folder&gt; in the layout file.
 */
public class FolderItemEntry {
    private final String packageName;
    private final String className;

    public FolderItemEntry(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }
}
