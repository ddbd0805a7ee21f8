/*
 * Fills annotated properties of an object from a callback: the annotated properties of the
 * receiver's runtime class are looked up through ReflectionHelper, each is bound to the receiver,
 * and each bound accessor gets the value valGetter returns for it. All accessors are built before
 * any value is set.
 */
package com.fenvolia.taskerm.inputoutput;

import com.fenvolia.taskerm.util.BoundPropertyAccessor;
import com.fenvolia.taskerm.util.PropertyAccessor;
import com.fenvolia.taskerm.util.ReflectionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class TaskerOutputFiller {
    /**
     * Shorthand that fills the properties marked with OutputFlags.
     */
    public static final <TInput> void fillValues(TInput receiver, Function1<? super BoundPropertyAccessor<? extends TInput, OutputFlags>, ? extends Object> valGetter) {
        fillValues(receiver, OutputFlags.class, valGetter);
    }

    /**
     * The same for the properties annotated with the given annotation class.
     */
    public static final <TInput, TAnnotation extends java.lang.annotation.Annotation> void fillValues(TInput receiver, Class<TAnnotation> annotationClass, Function1<? super BoundPropertyAccessor<? extends TInput, TAnnotation>, ? extends Object> valGetter) {
        Iterable iterable = (Iterable) ReflectionHelper.getAnnotatedProperties(receiver.getClass(), annotationClass);
        // Presized from the iterable's size, or 10 when collectionSizeOrDefault cannot tell it.
        Collection collection = (Collection) new ArrayList<>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (PropertyAccessor propertyAccessor : (Iterable<PropertyAccessor>) iterable) {
            collection.add(new BoundPropertyAccessor<>(receiver, propertyAccessor));
        }
        for (BoundPropertyAccessor boundPropertyAccessor : (List<BoundPropertyAccessor>) collection) {
            // Whatever valGetter returns, null included, is passed straight to setValue.
            boundPropertyAccessor.setValue(((Function1) valGetter).invoke(boundPropertyAccessor));
        }
    }
}
