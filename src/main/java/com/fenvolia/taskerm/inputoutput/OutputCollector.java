/*
 * A list of output items that subclasses fill through createOutputs, which turns one annotated
 * getter into any number of items. addClassOutputs walks a class's public methods by reflection.
 * It asks createOutputs for each TaskerOutputVariable getter and descends into the return type of
 * each TaskerOutputAction getter, so nested output classes end up flattened into this one list.
 */
package com.fenvolia.taskerm.inputoutput;

import android.content.Context;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The output variables that an action, event or state declares, in the order they are shown.
 * Classes add theirs through their TaskerOutputVariable getters; each subclass decides which item
 * a getter becomes.
 */
public abstract class OutputCollector<T extends OutputItem> extends ArrayList<OutputItem> {

    public abstract List createOutputs(Context context, TaskerOutputObject taskerOutputObject, TaskerOutputVariable taskerVariable, Method method, Object obj, boolean isFunction, boolean isEnabled, ArrayList arrayList);

    public final void addItem(OutputItem item) {
        add(item);
    }

    /**
     * A variable known only by its name and value, listed with the value as its label.
     */
    public final void addValue(String name, CharSequence value) {
        // A null value is stored as a null label rather than as the text "null".
        add(new OutputValue(null, name, value != null ? value.toString() : null, null, false, 0, 0, 112, null));
    }

    public final void addClassOutputs(Context context, Class<?> clazz) {
        // Uses no prefix, no object, false for isEnabled and no index list.
        addClassOutputs(context, clazz, null, null, false, null);
    }

    /**
     * An array class lists its element's variables as arrays ("()" after the name). Getters marked
     * TaskerOutputAction hand on the variables of the class they return. A non-null prefix
     * replaces the class's own.
     */
    public final void addClassOutputs(Context context, Class<?> clazz, String prefix, Object obj, boolean isEnabled, ArrayList<Integer> indexes) {
        boolean isArray = clazz.isArray();
        // For String[] the element type String supplies the getters.
        Class<?> type = isArray ? clazz.getComponentType() : clazz;
        // May be null when the class has no TaskerOutputObject; it is passed to createOutputs as
        // it is.
        TaskerOutputObject outputObject = type.getAnnotation(TaskerOutputObject.class);
        // getMethods returns public methods, inherited ones included, and the JVM specifies no
        // order for them.
        for (Method method : type.getMethods()) {
            TaskerOutputVariable variable = method.getAnnotation(TaskerOutputVariable.class);
            if (variable != null) {
                // The array flag is passed in the isFunction slot of createOutputs.
                for (Object item : createOutputs(context, outputObject, variable, method, obj, isArray, isEnabled, indexes)) {
                    // The prefix is set after createOutputs, so it replaces whatever prefix the
                    // item was built with.
                    if (prefix != null) ((OutputItem) item).setPrefix(prefix);
                    add((OutputItem) item);
                }
            } else if (method.getAnnotation(TaskerOutputAction.class) != null) {
                // The same obj is passed down, not the value the getter returns; an array return
                // type is again expanded to its element's variables.
                addClassOutputs(context, method.getReturnType(), prefix, obj, isEnabled, indexes);
            }
        }
    }
}
