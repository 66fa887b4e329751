/*
 * A plain holder for one menu entry's title, data, icon and type strings. Each stays null until
 * set, and only the title has a getter.
 */
package com.meizu.flyme.peek;

/**
 * One quick-action menu entry of an app, read from R.xml.peek_menu.
 */
public class PeekMenu {
    private String title;
    private String data;
    private String icon;
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setType(String type) {
        this.type = type;
    }
}
