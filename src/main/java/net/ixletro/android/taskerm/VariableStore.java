/*
 * Holds named values in a map that is created on the first set and dropped on clear, with null
 * meaning no variables. Every method is synchronized on the store, so reads, writes and pattern
 * removals do not interleave.
 */
package net.ixletro.android.taskerm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class VariableStore {
    private HashMap<String, Object> variables = null;

    public synchronized void clearVariables() {
        if (variables != null) {
            variables.clear();
            variables = null;
        }
    }

    public synchronized void removeVariables(String sr) {
        // Matching names are collected first and removed afterwards, because removing while
        // iterating the key set would throw ConcurrentModificationException. With no map the list
        // stays empty, so the second loop does nothing.
        List<String> toRemove = new LinkedList<String>();
        if (variables != null)
            for (String name : variables.keySet()) {
                if (net.ixletro.android.taskerm.ConditionEval.matchesPattern(sr, name))
                    toRemove.add(name);
            }
        for (String name : toRemove)
            variables.remove(name);
    }

    public synchronized List<String> getVariableNames() {
        List<String> list;

        if (variables != null) {
            list = AppUtil.toArrayList(variables.keySet());
            Collections.sort(list);
        } else
            list = new ArrayList<String>();

        return list;
    }

    public synchronized boolean hasVariable(String name) {
        if (variables == null)
            return false;
        return variables.containsKey(name);
    }

    public synchronized Object getVariable(String name) {
        if (variables == null)
            return null;
        return variables.get(name);
    }

    public synchronized Class<?> getVariableType(String name) {
        // Returns null both when the name is absent and when its stored value is null; hasVariable
        // tells these cases apart.
        Object value = getVariable(name);
        if (value == null)
            return null;
        return value.getClass();
    }

    public synchronized void setVariable(String name, Object value) {
        // A null name is logged and ignored; a null value is stored.
        if (name == null) {
            Logger.logWarning("VW", "set: ignoring attempt to set null name");
        } else {
            if (variables == null)
                variables = new HashMap<String, Object>();
            variables.put(name, value);
        }
    }

}
