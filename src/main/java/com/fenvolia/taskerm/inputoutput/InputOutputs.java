/*
 * Java-facing entry point that hands an input object to TaskerOutputFiller.fillValues, with
 * InputOutputArg as the annotation that marks the properties to fill.
 */
package com.fenvolia.taskerm.inputoutput;

import com.fenvolia.taskerm.util.BoundPropertyAccessor;

import kotlin.jvm.functions.Function1;

/**
 * Fills the input arguments of a definition's input object.
 */
public final class InputOutputs {
    private InputOutputs() {
    }

    /**
     * Every property of the input annotated with InputOutputArg is set to what valGetter returns
     * for it.
     */
    public static <TInput> void forEachArg(TInput input, Function1<? super BoundPropertyAccessor<? extends TInput, InputOutputArg>, ? extends Object> valGetter) {
        TaskerOutputFiller.fillValues(input, InputOutputArg.class, valGetter);
    }
}
