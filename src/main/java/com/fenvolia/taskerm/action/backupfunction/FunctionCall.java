/*
 * Pairs a resolved function with the string parameters it is called with; FunctionChainWorker
 * hands both to the function's doIt. Both are checked non-null at construction and never
 * reassigned.
 */
package com.fenvolia.taskerm.action.backupfunction;

import com.fenvolia.taskerm.function.FunctionBase;

import kotlin.jvm.internal.Intrinsics;

public final class FunctionCall {
    private final FunctionBase<?, ?> function;
    private final String[] parameters;

    public FunctionCall(FunctionBase<?, ?> functionBase, String[] strArr) {
        Intrinsics.checkParameterIsNotNull(functionBase, "function");
        Intrinsics.checkParameterIsNotNull(strArr, "parameters");
        this.function = functionBase;
        this.parameters = strArr;
    }

    public final FunctionBase<?, ?> getFunction() {
        return this.function;
    }

    public final String[] getParameters() {
        return this.parameters;
    }
}
