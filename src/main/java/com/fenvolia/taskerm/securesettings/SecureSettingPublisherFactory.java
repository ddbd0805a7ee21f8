/*
 * Stateless Kotlin lambda singleton that returns a new PublishSubject on every call.
 * SecureSettingObservable hands it to LazyKt.lazy, so each observable builds its own subject once.
 */
package com.fenvolia.taskerm.securesettings;

import io.reactivex.subjects.PublishSubject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SecureSettingPublisherFactory extends Lambda<PublishSubject<SecureSettingChange>> implements Function0<PublishSubject<SecureSettingChange>> {
    public static final SecureSettingPublisherFactory INSTANCE = new SecureSettingPublisherFactory();

    SecureSettingPublisherFactory() {
        // Arity 0, matching Function0.
        super(0);
    }

    public final PublishSubject<SecureSettingChange> createPublisher() {
        return PublishSubject.create();
    }

    @Override
    public PublishSubject<SecureSettingChange> invoke() {
        return createPublisher();
    }
}
