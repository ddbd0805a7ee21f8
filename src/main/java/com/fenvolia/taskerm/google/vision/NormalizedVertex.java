/*
 * A Vertex subtype whose no-arg constructor leaves both coordinates null.
 */
package com.fenvolia.taskerm.google.vision;

public final class NormalizedVertex extends Vertex {
    public NormalizedVertex(Float x, Float y) {
        super(x, y);
    }

    public NormalizedVertex() {
        this(null, null);
    }
}
