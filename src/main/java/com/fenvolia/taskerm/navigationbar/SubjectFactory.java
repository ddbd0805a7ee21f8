/*
 * Lazy initializer for the click subject in ActivityReceiveKey. The shared INSTANCE holds no
 * state, and each invoke creates a new PublishSubject; the lazy wrapper in the activity runs it
 * once per activity.
 */
package com.fenvolia.taskerm.navigationbar;

import io.reactivex.subjects.PublishSubject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SubjectFactory extends Lambda<PublishSubject<NavigationBarTask>> implements Function0<PublishSubject<NavigationBarTask>> {
    public static final SubjectFactory INSTANCE = new SubjectFactory();

    @Override
    public PublishSubject<NavigationBarTask> invoke() {
        return PublishSubject.create();
    }

    SubjectFactory() {
        super(0);
    }
}
