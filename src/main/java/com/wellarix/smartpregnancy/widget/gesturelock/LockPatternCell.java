package com.wellarix.smartpregnancy.widget.gesturelock;

/**
 * One dot of the 3x3 gesture grid. Saved patterns are fastjson text of a list of cells, so the
 * getters define the stored form ({"column":c,"row":r}).
 */
public class LockPatternCell {

    private final int row;
    private final int column;

    public LockPatternCell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LockPatternCell)) {
            return false;
        }
        LockPatternCell other = (LockPatternCell) o;
        return row == other.row && column == other.column;
    }

    @Override
    public int hashCode() {
        return row * 3 + column;
    }

    @Override
    public String toString() {
        return "(row=" + row + ",clmn=" + column + ")";
    }
}
