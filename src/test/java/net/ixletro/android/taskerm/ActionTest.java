/*
 * Robolectric tests of Action and its ActionCondition. They cover how conditions joined by And, Or
 * and Xor decide whether an action runs, and how Set and NotSet treat variables with no value.
 * They also cover how each argument kind survives a Task's trip to XML and back, and the text a
 * task produces to describe its actions. Local variables arrive as a Bundle keyed by names with
 * the % prefix, while a global is stored through TaskerVariables. Evaluation receives the context,
 * a flag, a null third value and a caller tag such as "exe".
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** An action's "if" (the conditions that decide whether it runs), its arguments kept through packing, and how a task describes its actions. */
@RunWith(RobolectricTestRunner.class)
public class ActionTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
    }

    /**
     * Builds a variable Bundle from alternating name and value strings. An odd count throws
     * ArrayIndexOutOfBoundsException when it reaches the last name.
     */
    private static Bundle vars(String... nameValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < nameValues.length; i += 2) b.putString(nameValues[i], nameValues[i + 1]);
        return b;
    }

    /** Flash "hi" if %level > 3 OP %mode ~ work*, as ExecuteService asks before it runs the action. */
    private boolean runs(ActionCondition.BoolOp op, Bundle vars) {
        Action flash = new Action(548);
        flash.setArg(0, "hi");
        flash.setCondition(new ActionCondition(Arrays.asList(
                new Condition(ConditionEval.ConditionOp.MoreThan, "%level", "3"),
                new Condition(ConditionEval.ConditionOp.Matches, "%mode", "work*")),
                Arrays.asList(op)));
        return flash.evaluateConditions(app, false, null, vars, "exe");
    }

    @Test
    public void andOrXorDecideWhetherTheActionRuns() {
        // With both, 5 > 3 holds and workday matches work*, so both conditions are true. With
        // first, only the level check is true. With none, both are false.
        Bundle both = vars("%level", "5", "%mode", "workday"), first = vars("%level", "5", "%mode", "home"),
                none = vars("%level", "1", "%mode", "home");
        assertTrue(runs(ActionCondition.BoolOp.And, both));
        assertFalse(runs(ActionCondition.BoolOp.And, first));
        assertTrue(runs(ActionCondition.BoolOp.Or, first));
        assertFalse(runs(ActionCondition.BoolOp.Or, none));
        // Xor is true when exactly one side holds, so first gives true and both gives false.
        assertTrue(runs(ActionCondition.BoolOp.Xor, first));
        assertFalse(runs(ActionCondition.BoolOp.Xor, both));
        // An action with no condition runs here, even with values that fail every condition above.
        assertTrue(new Action(548).evaluateConditions(app, false, null, none, "exe"));
    }

    @Test
    public void conditionsReadGlobalVariablesAndJoinLeftToRight() {
        // Stored as a global rather than passed in the Bundle, so the empty Bundles below still
        // see %Battery as 80.
        TaskerVariables.storeValue(app, "%Battery", "80", "test");
        ActionCondition c = new ActionCondition();
        c.add(new Condition(ConditionEval.ConditionOp.LessThan, "%Battery", "20"));
        c.add(new Condition(ConditionEval.ConditionOp.EqualsString, "%Battery", "80"));
        c.add(new Condition(ConditionEval.ConditionOp.Equals, "%Battery", "81"));
        c.setJoiner(0, 1, ActionCondition.BoolOp.Or);
        c.setJoiner(1, 2, ActionCondition.BoolOp.And);
        // (false OR true) AND false
        assertFalse(c.evaluate(app, false, null, new Bundle(), "exe"));
        // With Xor the chain reads (false OR true) XOR false, which is true. The joiners are
        // applied left to right, not And before Or.
        c.setJoiner(1, 2, ActionCondition.BoolOp.Xor);
        assertTrue(c.evaluate(app, false, null, new Bundle(), "exe"));
    }

    @Test
    public void setAndNotSetAskWhetherTheVariableHasAValue() {
        // Set and NotSet compare against no right-hand value, hence null.
        Condition set = new Condition(ConditionEval.ConditionOp.Set, "%name", null);
        Condition notSet = new Condition(ConditionEval.ConditionOp.NotSet, "%name", null);
        assertTrue(set.evaluate(app, false, vars("%name", "Bob")));
        assertFalse(notSet.evaluate(app, false, vars("%name", "Bob")));
        assertFalse(set.evaluate(app, false, new Bundle()));
        assertTrue(notSet.evaluate(app, false, new Bundle()));
        // the check an optional configurable gets while it is shown and nothing is filled in
        assertTrue(new ActionCondition(new NegatedCondition()).evaluate(app, true, null, new Bundle(), "stateVarValEasy"));
    }

    @Test
    public void argumentsLabelAndConditionKeepTheirValuesThroughPacking() {
        // Arguments 0 to 7 cover plain text, text with XML-special characters, a number, a number
        // bound to a variable, a bool, an app, a plugin bundle and an icon, so each argument kind
        // goes through packing once.
        Action a = new Action(547);
        a.setArg(0, "%Greeting");
        a.setArg(1, "a < b & \"c\"");
        a.setArg(2, 42);
        // Argument 3 holds a variable name instead of a number; after loading it resolves to 7
        // from the Bundle passed in.
        a.getIntArg(3).setVarName("%count");
        a.setArg(4, true);
        a.setAppArg(5, "com.example.mail", "com.example.mail.Inbox", "Mail");
        Bundle plugin = new Bundle();
        plugin.putString("com.example.setting", "on");
        a.getBundleArg(6).setBundle(plugin);
        ActionIcon icon = new ActionIcon();
        icon.setApp("com.example.mail", "com.example.mail.Inbox");
        a.setArg(7, icon);
        a.setLabel("greet");
        a.setCondition(new ActionCondition(Arrays.asList(
                new Condition(ConditionEval.ConditionOp.Set, "%name", null),
                new Condition(ConditionEval.ConditionOp.MatchesRegex, "%name", "^B.*")),
                Arrays.asList(ActionCondition.BoolOp.Xor)));

        Task task = new Task(1);
        task.addAction(a);
        // Round trip through the task: pack it, write it as an XML string, parse that into a new
        // Task, and take its first action.
        Action loaded = new Task(new PackedObject(task.toPackedObject(0).toXmlString(0))).getAction(0);

        assertEquals(547, loaded.getCode());
        assertEquals("%Greeting", loaded.getStringArg(0).getText());
        // The <, & and quotes must come back unchanged, so writing and reading the XML have to
        // agree on escaping.
        assertEquals("a < b & \"c\"", loaded.getStringArg(1).getText());
        assertEquals(42, loaded.getIntArg(2).getValue());
        assertEquals(7, (int) loaded.getIntArg(3).resolveValue(app, vars("%count", "7")));
        assertEquals(ElementHost.ARG_BOOL, loaded.getArgType(4));
        assertTrue(loaded.getBoolArg(4).isTrue());
        assertEquals("com.example.mail.Inbox", loaded.getAppArg(5).getClassName());
        assertEquals("Mail", loaded.getAppArg(5).getAppLabel());
        assertEquals("on", loaded.getBundleArg(6).getBundle().getString("com.example.setting"));
        assertEquals("com.example.mail", loaded.getImageArg(7).getPackageName());
        assertEquals("greet", loaded.getLabel());
        assertEquals(ActionCondition.BoolOp.Xor, loaded.getCondition().getJoiner(0, 1));
        assertEquals("^B.*", loaded.getCondition().get(1).getRhs());
        // The condition is Set %name XOR %name matching ^B.*. Bob makes both true, so the result
        // is false; Al makes only Set true, so the result is true.
        assertFalse(loaded.evaluateConditions(app, false, null, vars("%name", "Bob"), "exe"));
        assertTrue(loaded.evaluateConditions(app, false, null, vars("%name", "Al"), "exe"));
    }
    @Test
    public void taskDescriptionNamesEachActionWithItsArgumentsAndCondition() {
        Task task = new Task(1);
        Action flash = new Action(548);
        flash.setArg(0, "hi");
        flash.setLabel("say");
        flash.setCondition(new ActionCondition(Arrays.asList(
                new Condition(ConditionEval.ConditionOp.MoreThan, "%level", "3"),
                new Condition(ConditionEval.ConditionOp.Set, "%mode", null)),
                Arrays.asList(ActionCondition.BoolOp.Or)));
        task.addAction(flash);
        Action run = new Action(130);
        run.setArg(0, "Other");
        task.addAction(run);
        // The label appears tab-indented in angle brackets on its own line. Each action follows as
        // A<n>: name [ args ] with an If clause where the operators are written as words and Set
        // comes after the variable.
        String first = "\n\t<say>\n\tA1: Flash [ hi ] If [ %level > 3 OR %mode Set ]\n";
        assertEquals(first + "\tA2: Run Task [ Other ] \n", task.describe(app, null));
        // With 1 and true, describeActions stops after the first action and ends with a tab and an
        // ellipsis instead of the rest.
        assertEquals(first + "\t...", task.describeActions(app.getResources(), 1, true));
    }
}
