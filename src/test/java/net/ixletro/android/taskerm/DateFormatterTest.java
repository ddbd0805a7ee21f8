/*
 * Reads %TIME between two formatted clock readings and accepts either one, so a minute that rolls
 * over between the reads cannot fail the test. HH.mm gives the 24-hour, zero-padded form with a
 * dot, as in 07.05.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/** The time variable, as conditions, filters and actions read it: %TIME is the hour and minute, 24-hour and zero-padded. */
@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

    @Test
    public void timeVariableIsTheTimeOfDay() {
        SimpleDateFormat hhmm = new SimpleDateFormat("HH.mm");
        String before = hhmm.format(new Date());
        String now = TaskerVariables.getValue(RuntimeEnvironment.getApplication(), "%TIME");
        String after = hhmm.format(new Date());
        assertTrue(now, Arrays.asList(before, after).contains(now));
    }
}
