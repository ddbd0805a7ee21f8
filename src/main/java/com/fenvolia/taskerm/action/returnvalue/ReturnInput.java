/*
 * Holds the return action's five arguments as nullable fields, where null means unset. Value and
 * list carry their InputOutputArg indexes on the fields, while the three flags carry theirs (1 to
 * 3) on the raw get_ getters; the plain boolean getters used by ReturnExecutor and ReturnEdit turn
 * null into a default.
 */
package com.fenvolia.taskerm.action.returnvalue;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.helper.settingactions.ActionInput;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ReturnInput extends ActionInput {
    @InputOutputArg(getIndex = 0)
    private String value;
    /**
     * Raw getters return these flags as stored, null included; only the boolean getters below
     * apply defaults.
     */
    private Boolean stop;
    private Boolean variablePassthrough;
    private Boolean variablePassthroughReplace;
    @InputOutputArg(getIndex = 4, getType = true)
    private String variablePassthroughList;

    public ReturnInput(String value, Boolean stop, Boolean variablePassthrough, Boolean variablePassthroughReplace, String variablePassthroughList) {
        this.value = value;
        this.stop = stop;
        this.variablePassthrough = variablePassthrough;
        this.variablePassthroughReplace = variablePassthroughReplace;
        this.variablePassthroughList = variablePassthroughList;
    }

    // each set bit in i leaves the matching argument null
    public ReturnInput(String value, Boolean stop, Boolean variablePassthrough, Boolean variablePassthroughReplace, String variablePassthroughList, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? null : value, (i & 2) != 0 ? null : stop, (i & 4) != 0 ? null : variablePassthrough,
                (i & 8) != 0 ? null : variablePassthroughReplace, (i & 16) != 0 ? null : variablePassthroughList);
    }

    /**
     * Unset stop defaults to true, so ReturnExecutor ends with -4 when no error occurred, unless
     * stop is explicitly false.
     */
    public final boolean getStop() {
        Boolean bool = this.stop;
        return bool != null ? bool.booleanValue() : true;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    @InputOutputArg(getIndex = 1)
    public final Boolean get_stop() {
        return this.stop;
    }

    public final void set_stop(Boolean stop) {
        this.stop = stop;
    }

    /**
     * Unset passthrough defaults to false, which keeps args 3 and 4 hidden in ReturnEdit and skips
     * the local-variable copy in ReturnExecutor.
     */
    public final boolean getVariablePassthrough() {
        Boolean bool = this.variablePassthrough;
        return bool != null ? bool.booleanValue() : false;
    }

    @InputOutputArg(getIndex = 2)
    public final Boolean get_variablePassthrough() {
        return this.variablePassthrough;
    }

    public final void set_variablePassthrough(Boolean variablePassthrough) {
        this.variablePassthrough = variablePassthrough;
    }

    /**
     * Unset replace defaults to false, so a caller's non-empty local variable is left as is.
     */
    public final boolean getVariablePassthroughReplace() {
        Boolean bool = this.variablePassthroughReplace;
        return bool != null ? bool.booleanValue() : false;
    }

    @InputOutputArg(getIndex = 3)
    public final Boolean get_variablePassthroughReplace() {
        return this.variablePassthroughReplace;
    }

    public final void set_variablePassthroughReplace(Boolean variablePassthroughReplace) {
        this.variablePassthroughReplace = variablePassthroughReplace;
    }

    public final String getVariablePassthroughList() {
        return this.variablePassthroughList;
    }

    public final void setVariablePassthroughList(String variablePassthroughList) {
        this.variablePassthroughList = variablePassthroughList;
    }

    /**
     * Mask 31 is 1+2+4+8+16, nulling all five arguments.
     */
    public ReturnInput() {
        this((String) null, (Boolean) null, (Boolean) null, (Boolean) null, (String) null, 31, (DefaultConstructorMarker) null);
    }
}
