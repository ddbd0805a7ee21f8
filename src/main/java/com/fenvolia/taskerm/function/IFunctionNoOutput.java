/*
 * Base for functions that return nothing: the output class is fixed to Kotlin's Unit.
 */
package com.fenvolia.taskerm.function;

import kotlin.Unit;

public abstract class IFunctionNoOutput<TInput> extends FunctionBase<TInput, Unit> {
    @Override
    public Class<Unit> getOutputClass() {
        return Unit.class;
    }
}
