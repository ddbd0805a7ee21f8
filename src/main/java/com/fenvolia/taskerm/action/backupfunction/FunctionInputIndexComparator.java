/*
 * FunctionEditHelper uses this comparator to order a function's properties before prompting for
 * them. Each element is cast to PropertyAccessor and its FunctionInput index is compared
 * numerically, so indexes 2, 0, 1 sort to 0, 1, 2. An element that is not a PropertyAccessor fails
 * with a ClassCastException.
 */
package com.fenvolia.taskerm.action.backupfunction;

import com.fenvolia.taskerm.function.FunctionInput;
import com.fenvolia.taskerm.util.PropertyAccessor;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders function properties by the index declared in their FunctionInput annotation.
 */
public final class FunctionInputIndexComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues((Comparable) Integer.valueOf(((FunctionInput) ((PropertyAccessor) first).getAnnotation()).index()),
                (Comparable) Integer.valueOf(((FunctionInput) ((PropertyAccessor) second).getAnnotation()).index()));
    }
}
