/*
 * Holds an integer argument as a literal, a variable name or both, with dataSet marking whether a
 * literal was given. The packed form round-trips through the PackedObject constructor and
 * toPackedObject, which write and read only the parts that are set. resolveValue turns the param
 * into a number at run time, reading the variable when one is named.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Bundle;

/**
 * An integer argument (arg type 0). It holds either a number or the name of a variable that gives
 * the number when resolved. Packs as type "Int" with "val" and/or "var".
 */
public class IntParam extends ElementParam implements Describable {
    protected int data;
    /**
     * False means data holds only the 0 placeholder; a param with neither a literal nor a variable
     * counts as unset.
     */
    protected boolean dataSet;
    private final int defaultValue;
    private String varName = null;

    public IntParam() {
        data = 0;
        dataSet = false;
        defaultValue = 0;
    }

    public IntParam(int value) {
        data = value;
        dataSet = true;
        defaultValue = value;
    }

    /** A null object gives an unset param, as for data that lacks the argument. */
    public IntParam(PackedObject po) {
        // Starts unset, so a packed object without "val" leaves dataSet false rather than
        // recording 0.
        this();
        if (po != null) {
            if (po.contains("val")) {
                data = po.getInt("val");
                dataSet = true;
            }
            varName = po.getString("var");
        }
    }

    public int getValue() { return data; }
    public int getIntValue() { return data; }
    public int getDefaultValue() { return defaultValue; }

    public void setValue(int value) {
        data = value;
        dataSet = true;
        // A literal replaces any variable, whereas setVarName does not clear the literal, so both
        // may end up packed.
        varName = null;
    }

    public void setVarName(String name) { varName = name; }
    public void setVariable(String name) { setVarName(name); }
    public String getVarName() { return varName; }
    public String getVariable() { return varName; }
    public boolean isVariable() { return varName != null; }

    public boolean hasValue() { return dataSet; }
    public boolean isSet() { return dataSet || isVariable(); }

    public String getValueText() { return isVariable() ? varName : Integer.toString(data); }
    public String getString() { return getValueText(); }

    public boolean containsVarName(String name) {
        return isVariable() && TaskerVariables.containsVarName(varName, name, true);
    }

    public Integer getValue(Context context, Bundle vars) { return resolveValue(context, vars); }

    /**
     * The number, or the value of the variable read from vars and the store. A variable whose
     * value is not a whole number gives Integer.MAX_VALUE.
     */
    public Integer resolveValue(Context context, Bundle vars) {
        // Without a variable the literal is returned even when it was never set, giving 0.
        if (!isVariable()) return data;
        String value = TaskerVariables.getValueWithBundle(context, varName, vars);
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            // Text such as "12a", an empty value, or a null value whose trim throws all land here
            // as Integer.MAX_VALUE; " 42 " gives 42.
            return Integer.MAX_VALUE;
        }
    }

    @Override
    public PackedObject toPackedObject(int flags) {
        PackedObject po = new PackedObject(getTypeName(), getVersion());
        // Leaving out unset parts lets the PackedObject constructor rebuild exactly the same
        // state.
        if (dataSet) po.putInt("val", data);
        if (varName != null) po.putString("var", varName);
        return po;
    }

    @Override
    public String toString() { return getValueText(); }

    public static String getTypeName() { return "Int"; }
    public static int getVersion() { return 1; }
}
