package com.meizu.flyme.launcher;

/**
 * The size of the workspace grid in cells.
 */
public class DeviceProfile {
    public final float numColumns;
    public final float numRows;

    DeviceProfile(float numColumns, float numRows) {
        this.numColumns = numColumns;
        this.numRows = numRows;
    }
}
