package com.wellarix.smartpregnancy.cycle;

/**
 * One run of consecutive zero-reading entries: its first index and its entry count.
 */
public class GapRange {
    public GapRange() {

    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * the start index of day in list which bbt is 0.0f
     */
    private int start;
    /**
     * 连续BBT为0的天数
     */
    private int length;

    public GapRange(int index, int len) {
        start = index;
        length = len;
    }
}
