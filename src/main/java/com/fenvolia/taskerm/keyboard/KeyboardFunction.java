/*
 * Describes one keyboard function: its call name, its display name, the TextAction class that
 * carries it out, and a value getter. The value getter turns an Activity into a Single of the call
 * string. The three-argument constructor installs a DialogValueGetter, which asks the user for an
 * argument. useDefaultValueGetter swaps that for a getter that immediately yields the call with an
 * empty argument, and setValueGetter accepts any other getter. valueGetter is the only field that
 * can change after construction.
 */
package com.fenvolia.taskerm.keyboard;

import android.app.Activity;

import io.reactivex.Single;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class KeyboardFunction {
    private final Class<? extends TextAction> functionClass;
    private final String functionName;
    private final String prettyName;
    /**
     * Never null: both the constructor and the setter check it.
     */
    private Function1<? super Activity, ? extends Single<String>> valueGetter;

    public KeyboardFunction(String functionName, Class<? extends TextAction> cls, String prettyName, Function1<? super Activity, ? extends Single<String>> valueGetter) {
        Intrinsics.checkNotNullParameter(functionName, "functionName");
        Intrinsics.checkNotNullParameter(cls, "clzz");
        Intrinsics.checkNotNullParameter(prettyName, "prettyName");
        Intrinsics.checkNotNullParameter(valueGetter, "valueGetter");
        this.functionName = functionName;
        this.functionClass = cls;
        this.prettyName = prettyName;
        this.valueGetter = valueGetter;
    }

    public KeyboardFunction(String functionName, Class<? extends TextAction> cls, String prettyName) {
        // Mask 8 selects the dialog getter, so the null passed for valueGetter is discarded.
        this(functionName, cls, prettyName, null, 8, null);
    }

    public KeyboardFunction(String functionName, Class cls, String prettyName, Function1 valueGetter, int mask, DefaultConstructorMarker marker) {
        // Bit 8 of mask replaces valueGetter with a DialogValueGetter built from the same
        // prettyName and functionName. Otherwise the given getter is kept and then null-checked by
        // the main constructor.
        this(functionName, cls, prettyName, (mask & 8) != 0 ? (Function1) new DialogValueGetter(prettyName, functionName) : valueGetter);
    }

    public final void setValueGetter(Function1<? super Activity, ? extends Single<String>> valueGetter) {
        Intrinsics.checkNotNullParameter(valueGetter, "<set-?>");
        this.valueGetter = valueGetter;
    }

    public final String getFunctionName() {
        return this.functionName;
    }

    public final Class<? extends TextAction> getFunctionClass() {
        return this.functionClass;
    }

    public final String getPrettyName() {
        return this.prettyName;
    }

    public final Function1<Activity, Single<String>> getValueGetter() {
        // The cast narrows the stored wildcard type to the concrete types every getter here uses.
        return (Function1<Activity, Single<String>>) (Function1) this.valueGetter;
    }

    public final void useDefaultValueGetter() {
        // Produces the bare function call with an empty argument.
        final class DefaultValueGetter extends Lambda implements Function1 {
            DefaultValueGetter() {
                super(1);
            }

            @Override
            public Object invoke(Object o) {
                return getValue((Activity) o);
            }

            public final Single<String> getValue(Activity it) {
                Intrinsics.checkNotNullParameter(it, "it");
                // For example, functionName "pos" yields a Single that emits "pos()" without
                // showing anything.
                Single<String> single = Single.just(FunctionCallKt.buildFunctionCall(KeyboardFunction.this.getFunctionName(), ""));
                Intrinsics.checkNotNullExpressionValue((Object) single, "Single.just(buildFunctionCall(functionName, \"\"))");
                return single;
            }
        }
        // Replaces whatever getter was set before, including the dialog one.
        this.valueGetter = (Function1) new DefaultValueGetter();
    }
}
