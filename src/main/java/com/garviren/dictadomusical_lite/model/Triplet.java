/*
 * Holds three mutable ints that start at 0. There is no constructor that takes values, so callers
 * set each one through its setter.
 */
package com.garviren.dictadomusical_lite.model;

/**
 * A trio of integer values.
 */
public class Triplet {
    private int first;
    private int second;
    private int third;

    public int getFirst() {
        return this.first;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public int getSecond() {
        return this.second;
    }
    public void setSecond(int second) {
        this.second = second;
    }

    public int getThird() {
        return this.third;
    }

    public void setThird(int third) {
        this.third = third;
    }

}
