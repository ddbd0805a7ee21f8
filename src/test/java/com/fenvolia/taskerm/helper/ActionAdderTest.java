/*
 * Checks that a block-opening action added through the task editor brings its chosen companion
 * actions in right after it. addThroughTaskEditor builds and stores a one-Flash task and opens
 * MacroEdit on it. It then hands the editor an action editor's result as the system would, picks a
 * row from the companion dialog, and reads the task back from the data store once the editor is
 * left. codes turns the stored task into its action codes, in order, for comparison.
 */
package com.fenvolia.taskerm.helper;

import static com.fenvolia.taskerm.dialog.DialogFactoryTest.find;
import static com.fenvolia.taskerm.dialog.DialogFactoryTest.nextDialog;
import static org.junit.Assert.assertArrayEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.MacroEdit;
import net.ixletro.android.taskerm.Task;
import net.ixletro.android.taskerm.TaskerDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A new action from the action editor joins the task through ActionAdder; a block's opening
 * action (If, For) offers its companions, which go in right after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionAdderTest {
    /**
     * The action codes as the tests use them; FLASH is the single action each task starts with.
     */
    private static final int IF = 37, END_IF = 38, FOR = 39, END_FOR = 40, ELSE = 43, FLASH = 548;

    /** The task editor on a task of one Flash, given a new action of code at position (-9999: appended). */
    private static Task addThroughTaskEditor(int code, int position, int choice) {
        Task task = TaskerDataStore.createTask();
        // The name includes the task's ID so that each created task gets its own name.
        task.setName("T" + task.getId());
        task.addAction(new Action(FLASH));
        TaskerDataStore.get(RuntimeEnvironment.getApplication()).addTask(task);
        // The editor opens the stored task chosen by its ID through the "tid" extra.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MacroEdit.class).putExtra("tid", task.getId());
        MacroEdit edit = Robolectric.buildActivity(MacroEdit.class, start).setup().get();
        ShadowLooper.idleMainLooper();

        // The new action travels as a packed bundle under "actisss"; "actionindex" carries the
        // position it goes to.
        Intent result = new Intent().putExtra("actisss", new Action(code).toPackedObject(0).toBundle())
                .putExtra("actionindex", position);
        // as the system hands the action editor's result back
        ReflectionHelpers.callInstanceMethod(Activity.class, edit, "onActivityResult", ClassParameter.from(int.class, 65031),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, result));
        // The companion choices appear as a dialog with a list; the row at index choice is
        // clicked.
        ListView choices = find(nextDialog().getWindow().getDecorView(), ListView.class);
        choices.performItemClick(null, choice, choices.getAdapter().getItemId(choice));
        ShadowLooper.idleMainLooper();
        // Leaves the editor with back, after which the stored task is read back by its ID.
        edit.onBackPressed();
        return TaskerDataStore.get(edit).getTaskById(task.getId());
    }

    private static int[] codes(Task task) {
        // One entry per action, in task order.
        int[] codes = new int[task.actionCount()];
        for (int i = 0; i < codes.length; i++) codes[i] = task.getAction(i).getCode();
        return codes;
    }

    @Test
    public void anIfAppendedWithElseAndEndIfBringsThemAfterIt() {
        // choices: If; If, End If; If, Else, End If
        assertArrayEquals(new int[]{FLASH, IF, ELSE, END_IF}, codes(addThroughTaskEditor(IF, -9999, 2)));
    }

    @Test
    public void aForInsertedBeforeTheFirstActionGetsItsEndForRightAfterIt() {
        // position 0 comes as -1 - 0; choices: For; For, End For
        assertArrayEquals(new int[]{FOR, END_FOR, FLASH}, codes(addThroughTaskEditor(FOR, -1, 1)));
    }
}
