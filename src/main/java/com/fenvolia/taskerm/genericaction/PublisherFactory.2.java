/*
 * Kotlin zero-argument lambda used as a lazy initializer. Each invoke makes a new, empty
 * SingleSubject, which caches its one Result and replays it to subscribers that arrive later.
 */
package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.util.Result;

final class PublisherFactory extends Lambda implements kotlin.jvm.functions.Function0 {
    public static final PublisherFactory INSTANCE = new PublisherFactory();

    @Override
    public Object invoke() {
        return createPublisher();
    }

    public final io.reactivex.subjects.SingleSubject<Result> createPublisher() {
        io.reactivex.subjects.SingleSubject<Result> publisher = io.reactivex.subjects.SingleSubject.create();
        return publisher;
    }

    PublisherFactory() {
        super(0);
    }
}
