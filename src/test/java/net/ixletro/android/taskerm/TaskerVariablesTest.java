/*
 * Checks, under Robolectric, how TaskerVariables.expandVars replaces variables in text, using one
 * global stored in setUp and a bundle of locals. Every test goes through expand, which passes
 * those locals with false as third argument, so a name with no value stays as written.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A task's text arguments get their variables replaced (ExecuteService.getArgument): globals from
 * the store, locals from the task's bundle, array items, counts and ranges, indirect names and
 * escapes.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskerVariablesTest {

    private Context app;
    private Bundle locals;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TaskerVariables.storeValue(app, "%Room", "kitchen", "test");
        // Clears %Nowhere so that it is unset whatever the store held before, which the unset-name
        // checks rely on.
        TaskerVariables.clearVar(app, "%Nowhere");
        locals = new Bundle();
        // Index 4 is absent, so the array has four items spread over indices 1 to 5, which the
        // count and range checks below rely on.
        for (String[] kv : new String[][] { { "%arr1", "a" }, { "%arr2", "b" }, { "%arr3", "c" }, { "%arr5", "e" },
                { "%idx", "2" }, { "%which", "Room" } })
            locals.putString(kv[0], kv[1]);
    }

    private String expand(String text) {
        return TaskerVariables.expandVars(app, text, false, locals);
    }

    @Test
    public void globalsAndLocalsAreReplacedAndUnsetOrEscapedNamesStay() {
        assertEquals("lights in kitchen, item b", expand("lights in %Room, item %arr2"));
        assertEquals("%Nowhere stays", expand("%Nowhere stays"));
        // With true as third argument, an unset name gives 0 instead of staying as written.
        assertEquals("0", TaskerVariables.expandVars(app, "%Nowhere", true, locals));
        assertEquals("%Room is kitchen", expand("\\%Room is %Room"));
        // %which holds Room, so %%which becomes %Room and then kitchen.
        assertEquals("kitchen", expand("%%which"));
        // With no locals bundle, the local %arr2 has no value and stays as written.
        assertEquals("%arr2", TaskerVariables.expandVars(app, "%arr2", false, null));
    }

    @Test
    public void arrayCallsGiveItemsCountsRangesAndMatches() {
        assertEquals("b", expand("%arr(2)"));
        assertEquals("b", expand("%arr(%idx)"));
        assertEquals("b,c", expand("%arr(2:3)"));
        assertEquals("c,b,a", expand("%arr(3:1)"));
        // An open range runs up to the highest index, 5, and the missing index 4 stays as its
        // name.
        assertEquals("c,%arr4,e", expand("%arr(3:)"));
        assertEquals("4", expand("%arr(#)"));
        // #< gives the highest index, 5, and #> the lowest, 1, just as < and > give the items at
        // those indices, e and a.
        assertEquals("5", expand("%arr(#<)"));
        assertEquals("1", expand("%arr(#>)"));
        assertEquals("e", expand("%arr(<)"));
        assertEquals("a", expand("%arr(>)"));
        // #?c gives the index of the item c, 3, and a value that matches no item gives 0.
        assertEquals("3", expand("%arr(#?c)"));
        assertEquals("0", expand("%arr(#?z)"));
    }
}
