package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * One comparison of a condition list: a left side (usually a variable), an operator and a right
 * side. Packs as type "Condition" with "lhs", "op" (the operator's ordinal) and "rhs".
 */
public class Condition implements Describable {
    private static final String[] OP_SYMBOLS = {
            "eq", "neq", "~", "!~", "~R", "!~R", "<", ">", "=", "!=", "Even", "Odd", "Set", "!Set"
    };

    private ConditionEval.ConditionOp operator;
    private String lhs;
    private String rhs;

    public Condition(ConditionEval.ConditionOp operator, String lhs, String rhs) {
        this.operator = operator;
        this.lhs = lhs;
        this.rhs = rhs;
    }

    public Condition(PackedObject po) {
        this(ConditionEval.ConditionOp.values()[po.getInt("op", 0)], po.getString("lhs", ""), po.getString("rhs", ""));
    }

    public ConditionEval.ConditionOp getOperator() { return operator; }
    public void setOperator(ConditionEval.ConditionOp op) { operator = op; }
    public String getLhs() { return lhs; }
    public String getName() { return lhs; }
    public void setLhs(String s) { lhs = s; }
    public String getRhs() { return rhs; }
    public String getValue() { return rhs; }
    public void setRhs(String s) { rhs = s; }

    public static String getOperatorSymbol(ConditionEval.ConditionOp op) { return OP_SYMBOLS[op.ordinal()]; }

    /**
     * Both sides have their variables replaced from vars and the store before they are compared;
     * Set and NotSet get whether the variable (or, for other text, the replaced text) has a value.
     */
    public boolean evaluate(Context c, boolean debug, Bundle vars) {
        String left = TaskerVariables.getValueWithBundle(c, lhs, vars);
        if (operator == ConditionEval.ConditionOp.Set || operator == ConditionEval.ConditionOp.NotSet)
            left = String.valueOf(TaskerVariables.matchesVarName(lhs) ? TaskerVariables.isSetInBundle(c, lhs.trim(), vars) : !android.text.TextUtils.isEmpty(left));
        String right = rhs == null ? null : TaskerVariables.getValueWithBundle(c, rhs, vars);
        return ConditionEval.conditionsMatch(c.getResources(), debug, operator, left, right);
    }

    public String describe(Resources r) {
        String d = lhs + " " + getOperatorSymbol(operator);
        if (ConditionEval.isBinaryOp(operator)) d += " " + rhs;
        return d;
    }

    public boolean matches(FilterContext fc) {
        return fc.matchesText(lhs) || (rhs != null && fc.matchesText(rhs));
    }

    public Condition copy() { return new Condition(operator, lhs, rhs); }

    @Override
    public PackedObject toPackedObject(int flags) {
        PackedObject po = new PackedObject(getTypeName(), getVersion());
        po.putString("lhs", lhs == null ? "" : lhs);
        po.putInt("op", operator.ordinal());
        if (rhs != null) po.putString("rhs", rhs);
        return po;
    }

    public static String getTypeName() { return "Condition"; }
    public static int getVersion() { return 1; }
}
