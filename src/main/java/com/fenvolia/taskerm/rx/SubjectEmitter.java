/*
 * Pushes items into a subclass-supplied RxJava PublishSubject; post() forwards each item to
 * onNext.
 */
package com.fenvolia.taskerm.rx;

abstract public class SubjectEmitter<T> {
    protected abstract io.reactivex.subjects.PublishSubject<T> getSubject();

    public final void post(T item) {
        getSubject().onNext(item);
    }
}
