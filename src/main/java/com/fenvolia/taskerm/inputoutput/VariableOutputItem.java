/*
 * Builds the declared output for one annotated getter. It resolves the annotation's string
 * resources through the given Context and keeps the Method so the getter can be reached again.
 */
package com.fenvolia.taskerm.inputoutput;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * An output variable read from a getter annotated with TaskerOutputVariable: the prefix comes from
 * the class's TaskerOutputObject, the label and description from the annotation's resources.
 */
public final class VariableOutputItem extends OutputValue {
    private final Method method;

    public VariableOutputItem(Context context, TaskerOutputObject taskerOutputObject, TaskerOutputVariable taskerVariable, Method method, boolean isFunction, boolean isEnabled) {
        // An empty varPrefix counts as none here, the same rule that OutputFiller.fill applies to
        // the values.
        super(taskerOutputObject != null && taskerOutputObject.varPrefix().length() > 0 ? taskerOutputObject.varPrefix() : null,
                taskerVariable.name(),
                context.getString(taskerVariable.labelResId()),
                context.getString(taskerVariable.htmlLabelResId()),
                isFunction, taskerVariable.minApi(), taskerVariable.maxApi());
        this.method = method;
        setEnabled(isEnabled);
    }

    public final Method getMethod() {
        return this.method;
    }
}
