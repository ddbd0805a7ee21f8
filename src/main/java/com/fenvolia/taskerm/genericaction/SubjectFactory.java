/*
 * Makes a fresh CompletableSubject on each invoke. ActivityGenericAction wraps it in a lazy, so
 * each activity gets one destroy subject, created on first use.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.subjects.CompletableSubject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SubjectFactory extends Lambda<CompletableSubject> implements Function0<CompletableSubject> {
    public static final SubjectFactory INSTANCE = new SubjectFactory();

    @Override
    public CompletableSubject invoke() {
        return createSubject();
    }

    public final CompletableSubject createSubject() {
        return CompletableSubject.create();
    }
    SubjectFactory() {
        super(0);
    }
}
