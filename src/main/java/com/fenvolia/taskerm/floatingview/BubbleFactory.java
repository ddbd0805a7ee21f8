/*
 * A no-argument Kotlin function object whose shared INSTANCE is the lazy initializer for Bubble's
 * click subject. Each invoke returns a new, empty PublishSubject.
 */
package com.fenvolia.taskerm.floatingview;

import io.reactivex.subjects.PublishSubject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BubbleFactory extends Lambda implements Function0 {
    @Override
    public Object invoke() {
        return create();
    }

    public final PublishSubject<Bubble> create() {
        return PublishSubject.create();
    }

    BubbleFactory() {
        super(0);
    }

    public static final BubbleFactory INSTANCE = new BubbleFactory();
}
