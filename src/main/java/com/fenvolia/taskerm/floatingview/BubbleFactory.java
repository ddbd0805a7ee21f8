package com.fenvolia.taskerm.floatingview;

import a.a.k.b_2;

import b.f.a.a_2;
import b.f.b.l;

/**
 * Supplies a new empty subject for the lazy click source in Bubble.
 */
final class BubbleFactory extends l implements a_2 {
    @Override
    public Object invoke() {
        return create();
    }

    public final b_2<Bubble> create() {
        return b_2.j();
    }

    BubbleFactory() {
        super(0);
    }

    public static final BubbleFactory INSTANCE = new BubbleFactory();
}
