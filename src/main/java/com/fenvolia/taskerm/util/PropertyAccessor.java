/*
 * Describes an annotated property through its getter, optional setter and annotation without tying
 * it to an object; BoundPropertyAccessor adds the instance to read and write through.
 */
package com.fenvolia.taskerm.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class PropertyAccessor<TAnnotation extends Annotation> {

    private final Method getter;
    /**
     * May be null for a read-only property; only the getter and the annotation are null-checked.
     */
    private final Method setter;
    private final TAnnotation annotation;
    private final Class<?> propertyType;

    public PropertyAccessor(Method getter, Method setter, TAnnotation annotation) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(getter, "getter");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(annotation, "annotation");
        this.getter = getter;
        this.setter = setter;
        this.annotation = annotation;
        Class returnType = getter.getReturnType();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(returnType, "getter.returnType");
        // The type is taken once from the getter's return type, so a primitive getter reports a
        // primitive class such as int.class.
        this.propertyType = returnType;
    }

    public final Method getGetter() {
        return this.getter;
    }

    public final Method getSetter() {
        return this.setter;
    }

    public final TAnnotation getAnnotation() {
        return this.annotation;
    }

    public final Class<?> getPropertyType() {
        return this.propertyType;
    }
}
