/*
 * Default mapper for ItemListDialog's resource-id title constructors; builds the same DialogItem
 * as ObjectToTextFunction, labelled with String.valueOf and with mask 6 defaults.
 */
package com.fenvolia.taskerm.dialog;

final class ObjectToTextFunctionDefault extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ObjectToTextFunctionDefault INSTANCE = new ObjectToTextFunctionDefault();

    @Override
    public Object invoke(Object obj) {
        return toItem(obj);
    }

    public final DialogItem toItem(Object obj) {
        return new DialogItem(String.valueOf(obj), null, false, 6, null);
    }

    ObjectToTextFunctionDefault() {
        super(1);
    }
}
