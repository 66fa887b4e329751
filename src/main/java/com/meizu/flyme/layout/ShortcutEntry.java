package com.meizu.flyme.layout;

/**
 * An app icon on the desktop, from a &lt;shortcut&gt; of the layout file.
 */
public class ShortcutEntry {
    public final Component component = new Component();
    public final Position position = new Position();
}
