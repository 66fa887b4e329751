package com.meizu.flyme.layout;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder on the desktop and its apps, from a &lt;folder&gt; of the layout file.
 */
public class FolderEntry {
    public final Position position = new Position();
    public final List<FolderItemEntry> items = new ArrayList<>();
    private final String title;

    public FolderEntry(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
