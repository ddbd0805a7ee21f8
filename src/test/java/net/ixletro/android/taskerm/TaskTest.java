/*
 * Builds tasks from bare action codes and checks isValidStructure and closeBlocks on nested If,
 * Else and For blocks. As the asserts show, an Else is accepted only while an If is the innermost
 * open block. closeBlocks closes blocks still open at the end, but fails when a closer meets a
 * different block or no block at all.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The structure checks the task editor makes before it saves a task (MacroEditView.validateSelection). */
public class TaskTest {

    /**
     * Codes of the block actions, plus WAIT as a plain action that opens no block.
     */
    private static final int IF = 37, END_IF = 38, FOR = 39, END_FOR = 40, ELSE = 43, WAIT = 30;

    private static Task task(int... codes) {
        Task t = new Task(1);
        for (int code : codes) t.addAction(new Action(code));
        return t;
    }

    @Test
    public void anElseBelongsToTheInnermostIfAndBlocksCloseInOrder() {
        Task nested = task(IF, WAIT, ELSE, FOR, WAIT, END_FOR, END_IF);
        assertTrue(nested.isValidStructure());
        assertTrue(nested.closeBlocks(false));
        assertTrue(task(IF, FOR, END_FOR, ELSE, END_IF).isValidStructure());
        assertFalse(task(WAIT, ELSE).isValidStructure());
        // Here the Else sits inside the For, so it has no If as its innermost block.
        assertFalse(task(IF, FOR, ELSE, END_FOR, END_IF).isValidStructure());
        // After END_IF no If is open, so the trailing Else has no owner.
        assertFalse(task(IF, WAIT, END_IF, ELSE).isValidStructure());
        // blocks left open are closed at the end; a closer that meets the wrong block is refused
        assertTrue(task(IF, FOR, WAIT).closeBlocks(false));
        assertFalse(task(IF, FOR, END_IF, END_FOR).closeBlocks(false));
        assertFalse(task(END_IF).closeBlocks(false));
    }
}
