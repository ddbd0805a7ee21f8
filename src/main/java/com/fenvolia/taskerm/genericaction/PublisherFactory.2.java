package com.fenvolia.taskerm.genericaction;

import b.f.b.l;

import com.fenvolia.taskerm.util.Result;

final class PublisherFactory extends l implements b.f.a.a_2 {
    public static final PublisherFactory INSTANCE = new PublisherFactory();

    @Override
    public Object invoke() {
        return createPublisher();
    }

    /**
     * Each call makes a new, empty SingleSubject that emits exactly one Result.
     */
    public final a.a.k.c_2<Result> createPublisher() {
        a.a.k.c_2<Result> publisher = a.a.k.c_2.f();
        return publisher;
    }

    PublisherFactory() {
        super(0);
    }
}
