/*
 * Holds the four edges of a rectangle as public floats, set directly or by the constructor in
 * left, top, right, bottom order.
 */
package com.garviren.dictadomusical_lite.model;

public class Bounds {
    public float left;
    public float top;
    public float right;
    public float bottom;

    public Bounds() {
    }

    public Bounds(float l, float t, float r, float b) {
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
    }
}
