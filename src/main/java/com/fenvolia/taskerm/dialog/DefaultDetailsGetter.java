/*
 * Default detail function for list items: it turns any value into a DialogItem whose text is
 * String.valueOf of that value.
 */
package com.fenvolia.taskerm.dialog;

final class DefaultDetailsGetter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final DefaultDetailsGetter instance = new DefaultDetailsGetter();

    public final DialogItem getDetails(final Object o) {
        // A null value becomes the text "null".
        return new DialogItem(String.valueOf(o), null, false, 6, null);
    }

    @Override
    public /* bridge */ /* synthetic */ Object invoke(final Object o) {

        return (Object) this.getDetails(o);
    }

    DefaultDetailsGetter() {
        super(1);
    }
}
