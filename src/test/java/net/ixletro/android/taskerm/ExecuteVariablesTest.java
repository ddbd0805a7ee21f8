/*
 * Runs each Variables action through a TaskRun and checks the stored globals afterwards. An array
 * is a set of plain globals named base plus a 1-based index. array() reads %Base1 to %BaseN and
 * shows an unset item as null, so a test sees both the items written and the ones cleared. ok()
 * runs an action and fails with the run's error text unless the action ended OK.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Variables category's actions, each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteVariablesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TaskRun run;

    @Before
    public void setUp() {
        run = new TaskRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private void ok(Action a) {
        run.run(a);
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
    }

    private static String global(String name) {
        return TaskerVariables.getStoredOrDefault(RuntimeEnvironment.getApplication(), name, null);
    }

    /**
     * E.g. array("%Arr", 4) reads %Arr1 to %Arr4; the slot past the last item shows that the array
     * ends where expected.
     */
    private String[] array(String base, int count) {
        String[] values = new String[count];
        for (int i = 0; i < count; i++) values[i] = global(base + (i + 1));
        return values;
    }

    @Test
    public void arraySetPushPopProcessAndClearChangeTheItems() {
        // Splits "pear;Fig;apple" on ";" into %Arr1 to %Arr3.
        ok(action(354, "%Arr", "pear;Fig;apple", ";"));
        assertArrayEquals(new String[]{ "pear", "Fig", "apple", null }, array("%Arr", 4));

        // Inserts kiwi at position 2, moving Fig and apple up one.
        ok(action(355, "%Arr", 2, "kiwi", false));
        assertArrayEquals(new String[]{ "pear", "kiwi", "Fig", "apple" }, array("%Arr", 4));

        // Pops item 1 into %Popped and moves the rest down, leaving %Arr4 unset.
        ok(action(356, "%Arr", 1, "%Popped"));
        assertEquals("pear", global("%Popped"));
        assertArrayEquals(new String[]{ "kiwi", "Fig", "apple", null }, array("%Arr", 4));

        ok(action(369, "%Arr", 7)); // sort alphabetically, case ignored
        assertArrayEquals(new String[]{ "apple", "Fig", "kiwi" }, array("%Arr", 3));
        // Rotating apple, Fig, kiwi to the right moves the last item to the front.
        ok(action(369, "%Arr", 3)); // rotate right
        assertArrayEquals(new String[]{ "kiwi", "apple", "Fig" }, array("%Arr", 3));

        ok(action(357, "%Arr"));
        assertArrayEquals(new String[]{ null, null, null }, array("%Arr", 3));
    }

    @Test
    public void arrayPushFillsAGapAndProcessSquashesGapsAndSortsNumbers() {
        TaskerVariables.storeValue(app, "%Num1", "10", null);
        TaskerVariables.storeValue(app, "%Num3", "9", null);
        // Pushing 100 at 1 shifts 10 from %Num1 into the empty %Num2 and stops there, so 9 stays
        // in %Num3.
        ok(action(355, "%Num", 1, "100", true)); // fill spaces: the shift stops at the gap
        assertArrayEquals(new String[]{ "100", "10", "9", null }, array("%Num", 4));

        TaskerVariables.storeValue(app, "%Num6", "2.5", null);
        // %Num4 and %Num5 are empty here, so squashing moves 2.5 from %Num6 down to %Num4.
        ok(action(369, "%Num", 13)); // squash
        assertArrayEquals(new String[]{ "100", "10", "9", "2.5", null }, array("%Num", 5));
        // Sorted as numbers, 9 comes before 10 and 100, which a text sort would not give.
        ok(action(369, "%Num", 12)); // numeric, floating point
        assertArrayEquals(new String[]{ "2.5", "9", "10", "100" }, array("%Num", 4));
    }

    @Test
    public void splitThenJoinWithDeletePartsGivesTheValueBack() {
        TaskerVariables.storeValue(app, "%Line", " a b\tc ", null);
        // Blanks at either end give no empty items: three parts, and %Line4 stays unset.
        ok(action(590, "%Line", "", false)); // no splitter: white space
        assertArrayEquals(new String[]{ "a", "b", "c", null }, array("%Line", 4));

        // Joins with "-" and, with the last argument true, deletes the parts, so %Line1 reads
        // null.
        ok(action(592, "%Line", "-", true));
        assertEquals("a-b-c", global("%Line"));
        assertNull(global("%Line1"));

        // With the last argument true the parts are written and %Line itself is removed.
        ok(action(590, "%Line", "-", true)); // delete base
        assertNull(global("%Line"));
        assertArrayEquals(new String[]{ "a", "b", "c" }, array("%Line", 3));
    }

    @Test
    public void sectionTakesPartOfTheValueAndFailsPastTheEndUnlessAdapted() {
        // Taking a section of an unset variable fails.
        run.run(action(597, "%Word", 2, 3, false, "%Part"));
        assertEquals(Action.ActionResult.Err, run.result()); // %Word isn't set yet

        TaskerVariables.storeValue(app, "%Word", "section", null);
        // The start is 1-based and the length is 3, so "section" gives "ect".
        ok(action(597, "%Word", 2, 3, false, "%Part"));
        assertEquals("ect", global("%Part"));

        // Start 5 with length 10 runs past the seven characters and fails; with adapt true it
        // takes what is left, "ion", and an empty target writes it back into %Word.
        run.run(action(597, "%Word", 5, 10, false, "%Part"));
        assertEquals(Action.ActionResult.Err, run.result());
        ok(action(597, "%Word", 5, 10, true, ""));
        assertEquals("ion", global("%Word"));
    }

    @Test
    public void searchReplaceStoresMatchesAndReplacesThem() {
        TaskerVariables.storeValue(app, "%Song", "Red red RED blue", null);
        // With the third argument true, Red, red and RED all match; each is stored in %Hits and
        // replaced by green.
        ok(action(598, "%Song", "red", true, false, false, "%Hits", true, "green"));
        assertArrayEquals(new String[]{ "Red", "red", "RED", null }, array("%Hits", 4));
        assertEquals("green green green blue", global("%Song"));

        // With the fifth argument true only the first match counts: one hit, the old %Hits2 and
        // %Hits3 cleared, and $1 puts the captured g back before "old".
        ok(action(598, "%Song", "(g)reen", false, false, true, "%Hits", true, "$1old"));
        assertArrayEquals(new String[]{ "green", null }, array("%Hits", 2));
        assertEquals("gold green green blue", global("%Song"));
    }

    @Test
    public void addAndSubtractCountAndWrapAround() {
        TaskerVariables.storeValue(app, "%Count", "8", null);
        // 8 plus 5 with wrap 0 gives 13 unwrapped; then 13 plus 2 with wrap 10 is 15, stored as 5;
        // then 5 minus 7 with wrap 10 is -2, stored as 8.
        ok(action(888, "%Count", 5, 0));
        assertEquals("13", global("%Count"));
        ok(action(888, "%Count", 2, 10));
        assertEquals("5", global("%Count"));
        ok(action(890, "%Count", 7, 10));
        assertEquals("8", global("%Count"));

        TaskerVariables.storeValue(app, "%Count", "many", null);
        // A value that is not a number fails the run and leaves the variable as it was.
        run.run(action(890, "%Count", 1, 0));
        assertEquals(Action.ActionResult.Err, run.result());
        assertEquals("many", global("%Count"));
    }

    @Test
    public void randomizeStaysWithinItsBounds() {
        for (int i = 0; i < 5; i++) {
            ok(action(545, "%Dice", 1, 3));
            int v = Integer.parseInt(global("%Dice"));
            assertTrue(String.valueOf(v), v >= 1 && v <= 3);
        }
        // A minimum above the maximum fails.
        run.run(action(545, "%Dice", 4, 3));
        assertEquals(Action.ActionResult.Err, run.result());
    }

    @Test
    public void convertAppliesTheFunctionNamedInConvertModeNames() {
        TaskerVariables.storeValue(app, "%Temp", "37", null);
        // 37 × 9/5 + 32 = 98.6, stored in %Fahr while %Temp keeps its value.
        ok(action(596, "%Temp", mode("celsToFahr"), "%Fahr", 0));
        assertEquals("98.6", global("%Fahr"));
        assertEquals("37", global("%Temp"));

        TaskerVariables.storeValue(app, "%Text", "a b??>", null);
        ok(action(596, "%Text", mode("base64encode"), "%B64", 3)); // URL safe
        // The URL-safe alphabet writes "-" where the standard one writes "+".
        assertEquals("YSBiPz8-", global("%B64"));
        // An empty target writes the result back into the source variable.
        ok(action(596, "%B64", mode("base64decode"), "", 3));
        assertEquals("a b??>", global("%B64"));
        ok(action(596, "%Text", mode("toMd5"), "%Md5", 0));
        assertEquals("8ce7421483757c2342d29e2fc99056ef", global("%Md5"));
        ok(action(596, "%Text", mode("urlEncode"), "", 0));
        // The space becomes "+", and ?, ? and > become their percent escapes.
        assertEquals("a+b%3F%3F%3E", global("%Text"));

        TaskerVariables.storeValue(app, "%Hex", "zz", null);
        run.run(action(596, "%Hex", mode("hexToDec"), "", 0));
        // "zz" is not hexadecimal, so the conversion fails.
        assertEquals(Action.ActionResult.Err, run.result());
    }

    private static int mode(String name) {
        // The mode argument is the name's index in CONVERT_MODE_NAMES; a name missing from it
        // gives -1.
        return java.util.Arrays.asList(ActionInfoUtil.CONVERT_MODE_NAMES).indexOf(name);
    }

    @Test
    public void testVariableStoresTheLengthOfTheData() {
        TaskerVariables.storeValue(app, "%Name", "Robolectric", null);
        ok(action(345, 0, "%Name", "%Len"));
        // "Robolectric" has 11 characters.
        assertEquals("11", global("%Len"));
    }
}
