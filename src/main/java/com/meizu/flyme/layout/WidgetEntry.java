package com.meizu.flyme.layout;

/**
 * A widget on the desktop, from a &lt;widget&gt; of the layout file.
 */
public class WidgetEntry {
    public final Component component = new Component();
    public final Position position = new Position();
    private String spanX;
    private String spanY;

    public String getSpanX() {
        return spanX;
    }

    public String getSpanY() {
        return spanY;
    }

    void setSpan(String spanX, String spanY) {
        this.spanX = spanX;
        this.spanY = spanY;
    }
}
