/*
 * Immutable pair of a reflected method and an annotation instance; both are fixed at construction
 * and returned unchanged by the getters.
 */
package com.fenvolia.taskerm.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class AnnotatedMethod<TAnnotation extends Annotation> {
    private final Method method;
    private final TAnnotation annotation;

    public AnnotatedMethod(Method method, TAnnotation annotation) {
        this.method = method;
        this.annotation = annotation;
    }

    public final Method getMethod() {
        return method;
    }

    public final TAnnotation getAnnotation() {
        return this.annotation;
    }
}
