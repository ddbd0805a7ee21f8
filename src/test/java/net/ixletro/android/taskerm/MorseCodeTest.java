/*
 * Checks MorseCode's element list for text and the durations of its elements.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class MorseCodeTest {

    @Test
    public void unknownCharactersBetweenLettersBecomeOneWordSpace() {
        // The two lists differ only in the fourth code, so ",, " between letters collapses into
        // one gap element, and "A" and "b" give the same codes as "a" and "b".
        assertEquals(Arrays.asList(0, 2, 1, 4, 1, 2, 0, 2, 0, 2, 0), MorseCode.toMorseElements("A,, b"));
        assertEquals(Arrays.asList(0, 2, 1, 3, 1, 2, 0, 2, 0, 2, 0), MorseCode.toMorseElements("ab"));
    }

    @Test
    public void dashLastsThreeDots() {
        assertEquals(3 * MorseCode.elementDuration(0, 50), MorseCode.elementDuration(1, 50));
    }
}
