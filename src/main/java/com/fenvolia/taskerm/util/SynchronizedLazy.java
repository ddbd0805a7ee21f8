/*
 * Lazy value computed once under a lock, which reset() can clear so the value is computed again
 * later.
 */
package com.fenvolia.taskerm.util;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;

@SuppressWarnings("SameParameterValue")
public class SynchronizedLazy<T> implements Lazy<T>, Serializable {
    private final Function0<? extends T> initializer;
    /**
     * Holds the UninitializedValue marker until the value is computed; volatile so the unlocked
     * fast path sees a value written under the lock.
     */
    private volatile Object _value;

    public SynchronizedLazy(Function0<? extends T> initializer, Object lock) {
        this.initializer = initializer;
        this._value = UninitializedValue.INSTANCE;
        // With a null lock argument, the instance locks on itself.
        this.lock = lock != null ? lock : this;
    }

    public final void reset() {
        // Does not take the lock; the next getValue runs the initializer again.
        this._value = UninitializedValue.INSTANCE;
    }

    private final Object lock;

    @Override
    public T getValue() {
        Object _v1 = this._value;
        if (_v1 != UninitializedValue.INSTANCE) {
            @SuppressWarnings("unchecked") T typedValue = (T) _v1;
            return typedValue;
        }
        synchronized (this.lock) {
            // Checked again under the lock so that concurrent first callers run the initializer
            // only once.
            Object _v2 = this._value;
            if (_v2 != UninitializedValue.INSTANCE) {
                @SuppressWarnings("unchecked") T typedValue = (T) _v2;
                return typedValue;
            } else {
                // the initializer is kept so the value can be computed again after reset()
                T typedValue = this.initializer.invoke();
                this._value = typedValue;
                return typedValue;
            }
        }
    }

    /**
     * Returns `true` if the value for this instance of [Lazy] has been already initialized,
     * and `false` otherwise.
     */
    public boolean isInitialized() {
        return _value != UninitializedValue.INSTANCE;
    }

    @Override
    public String toString() {
        // Printing never forces the value to be computed.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
