/*
 * Runs the Java actions through a TaskRun: a function is given as "name {return type} (parameter
 * types)" against a class or a stored object, with its arguments as text converted to the
 * parameter types. Constructed objects are kept under the name given instead of a variable and
 * stay usable in later runs until deleted. Lower-case names belong to one task, shown with
 * RunAction running several actions as a single task. Failures leave the result variable unset and
 * report the class, function or exception in the error.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvolia.taskerm.action.TaskRun;
import com.fenvolia.taskerm.display.RunAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Java category's actions (Java Function, Java Object), each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteJavaTest {

    private TaskRun run;

    @Before
    public void setUp() {
        run = new TaskRun();
    }

    @After
    public void tearDown() {
        // A null check because one test closes and clears the run itself.
        if (run != null) run.close();
    }

    @Test
    public void staticFunctionReturnsIntoAVariable() {
        // "3" and "7" become ints for max(int, int), and the int result is stored as text.
        assertArrayEquals(new String[]{"7"}, run.run(action(664, "%res", "java.lang.Math", "max {int} (int, int)", "3", "7"), "%res"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());

        // The bare name "String" is found as java.lang.String.
        assertArrayEquals(new String[]{"42"}, run.run(action(664, "%res", "String", "valueOf {String} (int)", "42"), "%res"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
    }

    @Test
    public void constructedObjectIsKeptForLaterActionsUntilDeleted() {
        // A result name without % keeps the new StringBuilder as an object named myBuilder.
        run.run(action(664, "myBuilder", "java.lang.StringBuilder", "new {StringBuilder} (String)", "ab"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        // With no result variable the return value is dropped; append changes the stored builder
        // itself, so toString later gives "ab5".
        run.run(action(664, null, "myBuilder", "append {StringBuilder} (int)", "5"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertArrayEquals(new String[]{"ab5"}, run.run(action(664, "%res", "myBuilder", "toString {String} ()"), "%res"));

        // Deletes every stored object whose name matches "myBuil*", after which the name is
        // unknown.
        run.run(action(665, 0, "myBuil*"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        run.run(action(664, "%res", "myBuilder", "toString {String} ()"));
        assertEquals("unknown class or object: myBuilder", run.error());
    }

    @Test
    public void lowerCaseObjectBelongsToItsTask() throws Exception {
        run.close();                                         // one service at a time: RunAction runs tasks of several actions
        run = null;
        // "sb" is lower case, so it lives only in this task; the last action copies %res into the
        // global %Local to get it out.
        RunAction.run(() -> { }, action(664, "sb", "java.lang.StringBuilder", "new {StringBuilder} (String)", "local"),
                action(664, "%res", "sb", "toString {String} ()"), action(547, "%Local", "%res"));
        assertEquals("local", TaskerVariables.getValue(RuntimeEnvironment.getApplication(), "%Local"));

        // A new task no longer finds the previous task's "sb".
        assertEquals("unknown class or object: sb", RunAction.run(action(664, "%res", "sb", "toString {String} ()")).error);
    }

    @Test
    public void unknownClassFunctionOrThrowingCallFails() {
        run.run(action(664, "%res", "java.lang.NoSuchClass", "foo {int} ()"));
        assertEquals(Action.ActionResult.Err, run.result());
        assertEquals("unknown class or object: java.lang.NoSuchClass", run.error());

        run.run(action(664, "%res", "java.lang.Math", "nosuch {int} (int)", "1"));
        assertEquals("no function nosuch {int} (int) in java.lang.Math", run.error());

        // When the call throws, %res stays unset and run.run hands back the name itself; the error
        // names the exception class.
        assertArrayEquals(new String[]{"%res"}, run.run(action(664, "%res", "Integer", "parseInt {int} (String)", "x1"), "%res"));
        assertEquals(Action.ActionResult.Err, run.result());
        assertTrue(run.error(), run.error().contains("NumberFormatException"));
    }
}
