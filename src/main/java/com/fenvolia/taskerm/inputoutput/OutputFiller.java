/*
 * Turns an object's annotated getters into VariableOutput entries by reflection. For an array
 * class, the element type's getters are called on every element, and each getter's results are
 * gathered into one array output. A getter marked only TaskerOutputAction feeds its result back
 * into fill, so nested objects add their outputs to the same list.
 */
package com.fenvolia.taskerm.inputoutput;

import android.content.Context;

import com.fenvolia.taskerm.inputoutput.value.ActionInput;
import com.fenvolia.taskerm.inputoutput.value.VariableOutput;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

/**
 * Fills an ActionInput with the values of an object's output getters, the same getters that
 * OutputCollector.addClassOutputs lists as the declared outputs, in the same order.
 */
public final class OutputFiller {
    private OutputFiller() {
    }

    /**
     * Passes a null prefix, so each class's own TaskerOutputObject prefix is used.
     */
    public static void fill(ActionInput outputs, Context context, Class<?> clazz, Object obj) {
        fill(outputs, context, clazz, obj, null);
    }

    /**
     * A getter that returns an array gives an array output. An array gives one array output per getter, holding each element's value. Getters marked
     * TaskerOutputAction hand on the values of the object they return. A non-null prefix replaces
     * the class's own.
     */
    public static void fill(ActionInput outputs, Context context, Class<?> clazz, Object obj, String prefix) {
        boolean isArray = clazz.isArray();
        Class<?> type = isArray ? clazz.getComponentType() : clazz;
        TaskerOutputObject outputObject = type.getAnnotation(TaskerOutputObject.class);
        // An explicit prefix wins. Otherwise the annotation's prefix is used, and an empty one
        // counts as none, which leaves the outputs with a null prefix.
        String varPrefix = prefix != null ? prefix
                : outputObject != null && outputObject.varPrefix().length() > 0 ? outputObject.varPrefix() : null;
        // A null array counts as zero elements, so each getter still adds an output that holds an
        // empty array.
        int count = isArray && obj != null ? Array.getLength(obj) : 0;
        for (Method method : type.getMethods()) {
            TaskerOutputVariable variable = method.getAnnotation(TaskerOutputVariable.class);
            // A getter that carries both annotations is read as a variable and is never handed on.
            boolean handsOn = variable == null && method.getAnnotation(TaskerOutputAction.class) != null;
            if (variable == null && !handsOn) continue;
            if (!isArray) {
                Object value = invoke(method, obj);
                if (handsOn) {
                    // The caller's prefix goes down, not varPrefix, so the returned type's own
                    // prefix applies unless one was given.
                    fill(outputs, context, method.getReturnType(), value, prefix);
                } else if (value instanceof Object[]) {
                    outputs.add(new VariableOutput(varPrefix, variable.name(), (Object[]) value));
                } else {
                    outputs.add(new VariableOutput(varPrefix, variable.name(), value != null ? value.toString() : null));
                }
                continue;
            }
            // Handed-on results keep the getter's return type, so the recursive fill sees an array
            // of that type. Variable results become strings, and null elements stay null.
            Object[] values = (Object[]) Array.newInstance(handsOn ? method.getReturnType() : String.class, count);
            for (int i = 0; i < count; i++) {
                Object value = invoke(method, Array.get(obj, i));
                values[i] = handsOn || value == null ? value : value.toString();
            }
            if (handsOn) {
                // For example, elements whose handed-on getter returns type T give a T[] here, and
                // each variable getter of T then adds one array output across all elements.
                fill(outputs, context, values.getClass(), values, prefix);
            } else {
                outputs.add(new VariableOutput(varPrefix, variable.name(), values));
            }
        }
    }

    private static Object invoke(Method method, Object obj) {
        // A null object or a null array element gives a null value instead of a call. The getter's
        // own exceptions arrive wrapped in InvocationTargetException and are wrapped again with
        // the getter's name.
        if (obj == null) return null;
        try {
            return method.invoke(obj);
        } catch (Exception e) {
            throw new RuntimeException("Couldn't read output " + method.getName(), e);
        }
    }
}
