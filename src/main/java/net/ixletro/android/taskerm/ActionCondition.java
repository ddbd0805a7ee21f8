/*
 * Holds the conditions of an action or context in list order, with a parallel list of joiners, and
 * evaluates them strictly left to right with no precedence. Joiners are stored sparsely: any
 * missing slot reads as And, and packing writes one joiner between each pair. Copying goes through
 * the packed form.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of conditions joined by boolean operators, read left to right: the "if" of an action,
 * an event or a state. Joiner i stands between condition i and i + 1. Packs as type
 * "ConditionList" with c0, c1, ... and bool0, bool1, ...
 */
public class ActionCondition extends ArrayList<Condition> implements Describable {

    public enum BoolOp { And, Or, Xor }

    /**
     * May be shorter than the condition list; setJoiner pads it with And.
     */
    private final List<BoolOp> joiners = new ArrayList<>();

    public ActionCondition() {
    }

    public ActionCondition(Condition condition) {
        add(condition);
    }

    public ActionCondition(List<Condition> conditions, List<BoolOp> boolOps) {
        addAll(conditions);
        joiners.addAll(boolOps);
    }

    public ActionCondition(PackedObject po) {
        for (int i = 0; po.contains("c" + i); i++) {
            add(new Condition(po.getPackedObject("c" + i)));
            // bool i is read only after condition i is added, and the loop ends at the first
            // missing c key.
            if (po.contains("bool" + i)) setJoiner(i, i + 1, BoolOp.valueOf(po.getString("bool" + i)));
        }
    }

    public List<Condition> getConditions() { return this; }

    /** The joiner between conditions first and second (second is first + 1); And if unset. */
    public BoolOp getJoiner(int first, int second) {
        // Only first picks the slot; an index past the stored joiners gives And.
        return first < joiners.size() && joiners.get(first) != null ? joiners.get(first) : BoolOp.And;
    }

    public void setJoiner(int first, int second, BoolOp op) {
        while (joiners.size() <= first) joiners.add(BoolOp.And);
        // E.g. with no joiners, setJoiner(2, 3, Or) stores [And, And, Or].
        joiners.set(first, op);
    }

    /** An empty list holds. Source names the caller in the debug log. */
    public boolean evaluate(Context c, boolean debug, Task task, Bundle vars, String source) {
        if (isEmpty()) return true;
        // Explicit vars come first, then the task's local variables; with neither, the conditions
        // get null.
        Bundle scope = vars != null ? vars : (task != null ? task.getLocalVars() : null);
        boolean result = get(0).evaluate(c, debug, scope);
        // Every condition is evaluated even once the outcome is fixed, and there is no precedence:
        // A Or B And C is (A || B) && C, so A true, B false and C false give false.
        for (int i = 1; i < size(); i++) {
            boolean next = get(i).evaluate(c, debug, scope);
            switch (getJoiner(i - 1, i)) {
                case Or: result = result || next; break;
                case Xor: result = result ^ next; break;
                default: result = result && next; break;
            }
        }
        if (debug) Logger.logInfo("ActionCondition", source + ": " + result);
        return result;
    }

    public String describe(Resources r) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (i > 0) sb.append(' ').append(getJoiner(i - 1, i).toString().toUpperCase()).append(' ');
            sb.append(get(i).describe(r));
        }
        return sb.toString();
    }

    public String getDescription(Resources r) { return describe(r); }
    public String getText(Resources r) { return describe(r); }

    public boolean matches(FilterContext fc) {
        for (Condition c : this)
            if (c.matches(fc)) return true;
        return false;
    }

    public ActionCondition copy() { return new ActionCondition(toPackedObject(0)); }

    @Override
    public PackedObject toPackedObject(int flags) {
        PackedObject po = new PackedObject(getTypeName(), getVersion());
        for (int i = 0; i < size(); i++) {
            po.putObject("c" + i, get(i).toPackedObject(flags));
            // n conditions give n - 1 joiners, with unset ones written as And.
            if (i < size() - 1) po.putString("bool" + i, getJoiner(i, i + 1).toString());
        }
        return po;
    }

    public static String getTypeName() { return "ConditionList"; }
    public static int getVersion() { return 1; }
}
