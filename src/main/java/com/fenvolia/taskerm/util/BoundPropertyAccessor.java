/*
 * Ties a getter, optional setter and annotation from PropertyAccessor to one object, so the
 * property can be read and written on that object through reflection. Both the read and the write
 * pass reflection exceptions on unchanged through rethrow.
 */
package com.fenvolia.taskerm.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public final class BoundPropertyAccessor<TInstance, TAnnotation extends Annotation> extends PropertyAccessor<TAnnotation> {
    private final TInstance instance;

    public BoundPropertyAccessor(TInstance instance, Method getter, Method setter, TAnnotation annotation) {
        super(getter, setter, annotation);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(instance, "instance");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(getter, "getter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(annotation, "annotation");
        this.instance = instance;
    }

    public BoundPropertyAccessor(TInstance instance, PropertyAccessor<? extends TAnnotation> propertyAndAnnotation) {
        // Copies the getter, setter and annotation of an existing accessor, so one unbound
        // accessor can be bound to many instances.
        this(instance, propertyAndAnnotation.getGetter(), propertyAndAnnotation.getSetter(), propertyAndAnnotation.getAnnotation());
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(instance, "instance");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(propertyAndAnnotation, "propertyAndAnnotation");
    }

    public final Object getValue() {
        try {
            // The getter is called with no arguments; an exception thrown inside it arrives as
            // InvocationTargetException, which is passed on without being unwrapped.
            return getGetter().invoke(this.instance, new Object[0]);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public final void setValue(Object value) {
        try {
            Method setter = getSetter();
            // With no setter the write is skipped without error, so a read-only property quietly
            // keeps its value.
            if (setter != null) {
                setter.invoke(this.instance, value);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows checked reflection exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The declared RuntimeException return type lets callers write throw rethrow(...), but the
        // method never returns; it always throws the object it was given.
        throw (T) thrown;
    }
}
