/*
 * Holds a 3D point as three boxed floats; the no-arg constructor sets all of them to null, so each
 * getter may return null.
 */
package com.fenvolia.taskerm.google.vision;

import android.support.annotation.Keep;

@Keep
public final class Position {
    private final Float x;
    private final Float y;
    private final Float z;

    public Position(Float x, Float y, Float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Position() {
        this(null, null, null);
    }

    public final Float getX() {
        return x;
    }

    public final Float getY() {
        return y;
    }

    public final Float getZ() {
        return z;
    }
}
