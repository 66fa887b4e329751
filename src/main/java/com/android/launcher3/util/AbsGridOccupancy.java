package com.android.launcher3.util;

/**
 * Stores the taken occupancy of a grid
 */
public abstract class AbsGridOccupancy {

    /**
     * Find a vacant area that will fit the given bounds.
     * @param vacantOut Pass in an array of 2 ints to find the upper left corner of the
     *              area if one is found.
     * @return True if a vacant area was found
     */
    protected boolean findVacantCell(int[] vacantOut, boolean[][] mCells, int mCountX, int mCountY, int spanX, int spanY) {
        // Rows are scanned top to bottom and columns left to right, so the first fit found is the
        // topmost, then leftmost. The bounds keep the whole span inside the grid; a span larger
        // than the grid returns false at once. Cells are indexed [x][y].
        for (int y = 0; y + spanY <= mCountY; y++) {
            for (int x = 0; x + spanX <= mCountX; x++) {
                boolean available = !mCells[x][y];
                // The labeled break leaves both inner loops at the first occupied cell inside the
                // span.
                out:
                for (int i = x; i < x + spanX; i++) {
                    for (int j = y; j < y + spanY; j++) {
                        available = available && !mCells[i][j];
                        if (!available) break out;
                    }
                }
                if (available) {
                    vacantOut[0] = x;
                    vacantOut[1] = y;
                    return true;
                }
            }
        }
        // vacantOut is written only when a fit is found.
        return false;
    }

    /**
     * Try to find a place for this widget
     *
     * @param mCells    Occupied cells
     * @param countX    Cell horizontal span of workspace
     * @param countY    Cell vertical span of workspace
     * @param spanX     The number of horizontal cells that this widget spans
     * @param spanY     The number of vertical cells that this widget spans
     * @param startX    find the vacant area starting from this X position
     * @param startY    find the vacant area starting from this Y position
     * @param vacantOut A 2-length array to be filled in with the X and Y of the vacant cell
     * @return Whether or not a mCells to place the widget was found
     */
    protected boolean findVacantCell(int[] vacantOut, boolean[][] mCells, int countX, int countY,
                                  int spanX, int spanY, int startX, int startY) {
        for (int y = startY; y + spanY <= countY; y++) {
            // Only the starting row begins at startX; later rows start from column 0. For example,
            // with startX=3 and startY=1, row 1 is tried from column 3 and row 2 from column 0.
            for (int x = (y == startY) ? startX : 0; x + spanX <= countX; x++) {
                boolean available = !mCells[x][y];
                out:
                for (int i = x; i < x + spanX; i++) {
                    for (int j = y; j < y + spanY; j++) {
                        available = available && !mCells[i][j];
                        if (!available) break out;
                    }
                }
                if (available) {
                    vacantOut[0] = x;
                    vacantOut[1] = y;
                    return true;
                }
            }
        }
        return false;
    }
}
