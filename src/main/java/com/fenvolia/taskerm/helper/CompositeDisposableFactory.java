/*
 * Builds a new, empty RxJava CompositeDisposable each time it is invoked, as a no-argument Kotlin
 * function; SubscriptionHelper hands the shared INSTANCE to lazy() to create its subscription
 * container.
 */
package com.fenvolia.taskerm.helper;

final class CompositeDisposableFactory extends kotlin.jvm.internal.Lambda<io.reactivex.disposables.CompositeDisposable> implements kotlin.jvm.functions.Function0<io.reactivex.disposables.CompositeDisposable> {
    public static final CompositeDisposableFactory INSTANCE = new CompositeDisposableFactory();

    @Override
    public final io.reactivex.disposables.CompositeDisposable invoke() {
        io.reactivex.disposables.CompositeDisposable compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
        return compositeDisposable;
    }

    CompositeDisposableFactory() {
        // The 0 passed up is the function's arity: invoke takes no arguments.
        super(0);
    }
}
