package com.garviren.dictadomusical_lite.exercise;

/**
 * A simple integer range.
 */
public class IntRange {
    private int start;
    private int end;

    public IntRange() {
    }

    public IntRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Number of integers covered by the range, inclusive of both endpoints.
     *
     * @return &gt;= 1 for a valid range
     */
    public int length() {
        // Both ends count, so start 3 and end 5 give 3. A reversed range gives zero or a negative
        // length.
        return end - start + 1;
    }
}
