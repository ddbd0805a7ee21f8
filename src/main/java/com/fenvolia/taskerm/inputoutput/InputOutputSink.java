/*
 * Wraps one reflected output method into a collector: createOutputs hands every argument to
 * createCollector, which builds a fresh sink and adds a single VariableOutputItem made from the
 * context, the two annotations, the method and the function and enabled flags, then returns that
 * sink typed as a List.
 */
package com.fenvolia.taskerm.inputoutput;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class InputOutputSink extends OutputCollector<VariableOutputItem> {
    @Override
    public List createOutputs(Context context, TaskerOutputObject taskerOutputObject, TaskerOutputVariable taskerVariable, Method method, Object obj, boolean isFunction, boolean isEnabled, ArrayList arrayList) {
        return (List) createCollector(context, taskerOutputObject, taskerVariable, method, obj, isFunction, isEnabled, arrayList);
    }

    public InputOutputSink createCollector(Context context, TaskerOutputObject taskerOutputObject, TaskerOutputVariable taskerVariable, Method method, Object obj, boolean isFunction, boolean isEnabled, ArrayList<Integer> arrayList) {
        InputOutputSink inputOutputSink = new InputOutputSink();
        inputOutputSink.addItem((OutputItem) new VariableOutputItem(context, taskerOutputObject, taskerVariable, method, isFunction, isEnabled));
        return inputOutputSink;
    }
}
