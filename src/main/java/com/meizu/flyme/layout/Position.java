/*
 * Holds a layout entry's screen and cell coordinates exactly as the file's attribute strings, for
 * example "1" for screen="1". Each is null where the attribute was absent, and none is parsed into
 * a number here.
 */
package com.meizu.flyme.layout;

/**
 * Where a layout-file entry goes, as the strings the file holds.
 */
public class Position {
    private String screen;
    private String cellX;
    private String cellY;

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getCellX() {
        return cellX;
    }

    public void setCellX(String cellX) {
        this.cellX = cellX;
    }

    public String getCellY() {
        return cellY;
    }

    public void setCellY(String cellY) {
        this.cellY = cellY;
    }
}
