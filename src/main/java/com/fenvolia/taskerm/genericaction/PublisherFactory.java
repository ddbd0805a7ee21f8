/*
 * Makes a fresh SingleSubject<Intent> on each invoke. GenericActionActivityForResult wraps it in a
 * lazy, so each action instance gets one publisher, created on the first getPublisher call.
 */
package com.fenvolia.taskerm.genericaction;

import android.content.Intent;

import io.reactivex.subjects.SingleSubject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PublisherFactory extends Lambda<SingleSubject<Intent>> implements Function0<SingleSubject<Intent>> {
    public static final PublisherFactory INSTANCE = new PublisherFactory();

    @Override
    public SingleSubject<Intent> invoke() {
        return createPublisher();
    }

    public final SingleSubject<Intent> createPublisher() {
        return SingleSubject.create();
    }
    PublisherFactory() {
        super(0);
    }
}
