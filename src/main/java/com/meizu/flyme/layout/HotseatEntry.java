package com.meizu.flyme.layout;

/**
 * An app icon in the hotseat, from a &lt;hotseat&gt; of the layout file.
 */
public class HotseatEntry {
    public final Component component = new Component();
    public final Position position = new Position();
}
