/*
 * Default mapper that turns any object into a DialogItem labelled with String.valueOf, so null
 * shows as "null"; the other two arguments take DialogItem's defaults through mask 6.
 */
package com.fenvolia.taskerm.dialog;

final class ObjectToTextFunction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ObjectToTextFunction INSTANCE = new ObjectToTextFunction();

    @Override
    public Object invoke(Object obj) {
        return toItem(obj);
    }

    public final DialogItem toItem(Object obj) {
        return new DialogItem(String.valueOf(obj), null, false, 6, null);
    }

    ObjectToTextFunction() {
        super(1);
    }
}
