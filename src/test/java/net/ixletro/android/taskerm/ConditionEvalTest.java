/*
 * Builds a Condition from an operator and two sides and evaluates it against a Bundle of local
 * variables that the left side names. Numeric operators treat the expanded values as arithmetic
 * expressions. Pattern operators cover slash-separated alternatives, star wildcards, a leading !
 * for negation and a ~R prefix that switches to a regular expression.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.ixletro.android.taskerm.ConditionEval.ConditionOp;

/** The rules of an action's condition, as a task's run checks it: numbers, patterns and regular expressions. */
@RunWith(RobolectricTestRunner.class)
public class ConditionEvalTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Name and value pairs fill the Bundle; an odd count of arguments would index past the end of
     * the array.
     */
    private boolean holds(String lhs, ConditionOp op, String rhs, String... nameValues) {
        Bundle vars = new Bundle();
        for (int i = 0; i < nameValues.length; i += 2) vars.putString(nameValues[i], nameValues[i + 1]);
        return new Condition(op, lhs, rhs).evaluate(app, false, vars);
    }

    @Test
    public void numbersCompareAsRoundedExpressions() {
        assertTrue(holds("%num", ConditionOp.Equals, "1+1", "%num", "2"));
        // 0.1+0.2 is 0.30000000000000004 in doubles, so this holds only because the values are
        // rounded before the comparison.
        assertTrue(holds("%num", ConditionOp.Equals, "0.3", "%num", "0.1+0.2"));
        assertTrue(holds("%num", ConditionOp.Even, null, "%num", "-4"));
        // 2.5 must come out odd, which follows if it is rounded to 3 before the parity check.
        assertTrue(holds("%num", ConditionOp.Odd, null, "%num", "2.5"));
        // not a number: neither equal nor unequal
        assertFalse(holds("%word", ConditionOp.Equals, "3", "%word", "three"));
        assertFalse(holds("%word", ConditionOp.NotEquals, "3", "%word", "three"));
    }

    @Test
    public void patternsTakeAlternativesWildcardsCaseAndRegularExpressions() {
        assertTrue(holds("%app", ConditionOp.Matches, "mail/*chat*", "%app", "WeChat"));
        // Read with the line above, an all-lowercase pattern matches whatever the value's case,
        // while a pattern with a capital letter must match its case exactly.
        assertFalse(holds("%app", ConditionOp.Matches, "mail/*Chat", "%app", "wechat"));
        // + is no wildcard here, so we+chat is compared literally and fails.
        assertFalse(holds("%app", ConditionOp.Matches, "we+chat", "%app", "wechat"));
        assertTrue(holds("%app", ConditionOp.Matches, "!mail", "%app", "chat"));
        // ~R marks the rest as a regular expression; ^c.a covers only "cha", so a match found at
        // the start is enough and the whole value need not match.
        assertTrue(holds("%app", ConditionOp.Matches, "~R^c.a", "%app", "chat"));
        // Regex operators find a match anywhere in the value: abc123 holds three digits even
        // though it does not consist of them.
        assertTrue(holds("%code", ConditionOp.MatchesRegex, "\\d{3}", "%code", "abc123"));
        assertFalse(holds("%code", ConditionOp.NotMatchesRegex, "\\d{3}", "%code", "abc123"));
    }
}
