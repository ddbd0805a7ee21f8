/*
 * Holds a polygon's corners in two forms, absolute vertices and normalized vertices, each as an
 * array that may be null. @Keep keeps the class and its members from being removed or renamed by
 * code shrinking.
 */
package com.fenvolia.taskerm.google.vision;

import android.support.annotation.Keep;

@Keep
public final class BoundingPoly {
    private final Vertex[] vertices;
    private final NormalizedVertex[] normalizedVertices;

    public BoundingPoly(Vertex[] vertices, NormalizedVertex[] normalizedVertices) {
        this.vertices = vertices;
        this.normalizedVertices = normalizedVertices;
    }

    /**
     * Leaves both arrays null, so callers must null-check before iterating.
     */
    public BoundingPoly() {
        this(null, null);
    }

    public final Vertex[] getVertices() {
        return vertices;
    }

    public final NormalizedVertex[] getNormalizedVertices() {
        return normalizedVertices;
    }
}
