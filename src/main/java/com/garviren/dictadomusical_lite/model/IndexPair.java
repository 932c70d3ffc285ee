/*
 * Holds two ints fixed at construction; the setters are private and called only by the
 * constructor, so a pair can't change afterwards.
 */
package com.garviren.dictadomusical_lite.model;

/**
 * An immutable pair of integer values.
 */
public class IndexPair {
    private int first;
    private int second;

    public IndexPair(int first, int second) {
        setFirst(first);
        setSecond(second);
    }

    private void setFirst(int first) {
        this.first = first;
    }

    private void setSecond(int second) {
        this.second = second;
    }

    public int getFirst() {
        return this.first;
    }

    public int getSecond() {
        return this.second;
    }
}
