/*
 * Checks each string array that an editor offers as choices against the number of values the code
 * indexes with the chosen position. Those counts come from enums' values(), from ActionInfoUtil's
 * name arrays, and, for intent categories, from the choice index of a known entry plus one.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import com.fenvolia.taskerm.action.display.FontScale;
import com.fenvolia.taskerm.action.net.BluetoothAction;
import com.fenvolia.taskerm.net.MobileNetworkType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The choice lists that the editors show, against the lists that the code indexes with the chosen
 * position: each label has its own entry there, so no choice runs off the end (as a density past
 * FontScale's sizes did) or picks another entry's value.
 */
@RunWith(RobolectricTestRunner.class)
public class ArraysTest {

    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /**
     * The resource entry name is the failure message, so a wrong count names the array rather than
     * its numeric id.
     */
    private void assertCount(int arrayId, int expected) {
        assertEquals(res.getResourceEntryName(arrayId), expected, res.getStringArray(arrayId).length);
    }

    @Test
    public void testChoiceListsHaveOneLabelPerEntryOfTheCodesList() {
        assertCount(R.array.display_density_sources, FontScale.values().length);
        assertCount(R.array.bluetooth_connection_action, BluetoothAction.values().length);
        assertCount(R.array.mobile_network_type_sources, MobileNetworkType.values().length);
        assertCount(R.array.variable_query_input_types, ActionInfoUtil.InputType.values().length);
        assertCount(R.array.reboot_choices, ActionInfoUtil.REBOOT_TYPE_NAMES.length);
        assertCount(R.array.button_choices, ActionInfoUtil.BUTTON_NAMES.length);
        assertCount(R.array.audio_record_sources, ActionInfoUtil.AUDIO_SOURCE_NAMES.length);
        // The expected count is the index ActionInfoUtil gives the CARDBOARD category plus one, so
        // the check holds only while that category is the array's last entry: an index of 40 would
        // require exactly 41 labels.
        assertCount(R.array.android_intent_categories, ActionInfoUtil.getChoiceIndex("com.google.intent.category.CARDBOARD") + 1);
    }
}
