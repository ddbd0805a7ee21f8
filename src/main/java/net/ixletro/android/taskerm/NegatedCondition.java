/*
 * A Condition preset to the NotSet operator, so callers create it without arguments.
 */
package net.ixletro.android.taskerm;

/**
 * A condition that holds while its variable is not set: the state check given to optional
 * configurables that are shown.
 */
public class NegatedCondition extends Condition {
    public NegatedCondition() {
        super(ConditionEval.ConditionOp.NotSet, "", null);
    }
}
