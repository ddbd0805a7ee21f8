/*
 * Holds a 2D point as two boxed floats that may be null; the class is not final, and
 * NormalizedVertex extends it.
 */
package com.fenvolia.taskerm.google.vision;

import android.support.annotation.Keep;

@Keep
public class Vertex {
    private final Float x;
    private final Float y;

    public final Float getX() {
        return x;
    }

    public final Float getY() {
        return y;
    }

    public Vertex(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    public Vertex() {
        this(null, null);
    }
}
