/*
 * Shows each dialog through DialogFactory or DialogBuilders, subscribes with a TestObserver, and
 * plays the user's part by clicking buttons, typing or clicking list rows. nextDialog() idles the
 * main looper until a new showing dialog appears, because dialogs are posted from other threads.
 * await() idles until the Single emits, then requires exactly one value and no error. Within a
 * test, each later dialog is found by passing the earlier ones as already seen. find() walks view
 * trees to reach the EditText, ListView or CheckBox to act on, and other tests use it too.
 */
package com.fenvolia.taskerm.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ixletro.android.taskerm.ActionCondition;
import net.ixletro.android.taskerm.Condition;
import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.Task;
import net.ixletro.android.taskerm.TaskerDataStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * The dialogs of DialogFactory and DialogBuilders hand the user's answer to the caller's Single:
 * the buttons of a yes/no or ok/cancel dialog, the text typed into an input dialog, the item
 * picked in a single choice list, the items checked in a multiple choice list, and the pickers
 * built on them.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    /**
     * Each test gets a new activity that hosts every dialog.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void yesNoDialogTellsWhichButtonWasPressed() {
        // Subscribing through test() is what shows the dialog.
        TestObserver<DialogMessage> yes = DialogFactory.showYesNoDialog(activity, R.string.word_action, "Run it?").test();
        AlertDialog dialog = (AlertDialog) nextDialog();
        // The positive button carries the Yes label.
        assertEquals(activity.getString(R.string.button_label_yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(yes).isPositive());

        TestObserver<DialogMessage> no = DialogFactory.showYesNoDialog(activity, R.string.word_action, "Run it?").test();
        // The first dialog is excluded, so the click goes to the second one.
        nextAlert(dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DialogMessage answer = await(no);
        assertTrue(answer.isNegative());
        assertFalse(answer.isPositive());
    }

    @Test
    public void dialogsShowOnlyTheButtonsTheyName() {
        DialogFactory.showOkDialog(activity, R.string.word_action, "Done.").test();
        AlertDialog ok = (AlertDialog) nextDialog();
        assertEquals(View.VISIBLE, ok.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, ok.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, ok.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        // Dismissed so that the following lookup lands on the yes/no dialog.
        ok.dismiss();
        DialogFactory.showYesNoDialog(activity, R.string.word_action, "Run it?").test();
        // A yes/no dialog hides the neutral button as well.
        assertEquals(View.GONE, nextAlert(ok).getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
    }

    @Test
    public void textInputDialogReturnsTheTypedTextOrTheCancel() {
        // "1" is the text the field starts with, as the next assertion shows.
        TestObserver<DialogMessage> ok = DialogFactory.showOkCancelDialog(activity, R.string.pl_url, "1", -1, true, null).test();
        AlertDialog dialog = (AlertDialog) nextDialog();
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("1", field.getText().toString());
        field.setText("https://example.org");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogMessage typed = await(ok);
        assertTrue(typed.isOk());
        assertEquals("https://example.org", typed.getText());

        TestObserver<DialogMessage> back = DialogFactory.showOkCancelDialog(activity, R.string.pl_url, "1", -1, true, null).test();
        // cancel() acts like the back key and yields a dismissed message, not an ok.
        nextAlert(dialog).cancel();
        DialogMessage cancelled = await(back);
        assertTrue(cancelled.isDismissed());
        assertFalse(cancelled.isOk());
    }

    @Test
    public void singleChoiceDialogReturnsTheClickedItem() {
        List<String> items = Arrays.asList("alpha", "beta", "gamma");
        TestObserver<TypedMessage<String>> picked = DialogBuilders.showSingleChoiceDialog(
                new ItemListDialog<String>(activity, "Pick", items, false, DialogItem::new)).test();
        ListView list = find(nextDialog().getWindow().getDecorView(), ListView.class);
        // Clicking row 1 returns "beta", with its index 1 as the flags.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        TypedMessage<String> answer = await(picked);
        assertEquals("beta", answer.getValue());
        assertEquals(Integer.valueOf(1), answer.getFlags());
    }

    @Test
    public void multipleChoiceDialogReturnsTheCheckedItems() {
        List<String> items = Arrays.asList("red", "green", "blue");
        TestObserver<ItemSelectionMessage<String>> checked = DialogBuilders.showMultipleChoiceDialog(
                new ItemListDialog<String>(activity, "Colours", items, true,
                        name -> new DialogItem(name, null, name.equals("red")))).test();
        AlertDialog dialog = (AlertDialog) nextDialog();
        // The checkboxes in the row views built by the adapter are clicked: red is unchecked and
        // blue is checked.
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // the rows as the list shows them: red starts checked; the user unchecks it and checks blue
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkbox)).performClick();
        ((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.checkbox)).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ItemSelectionMessage<String> answer = await(checked);
        assertTrue(answer.getMessage().isOk());
        assertEquals(Arrays.asList("blue"), answer.getSelectedItems());
        // Blue, the third of three items, is reported as index 3. The single-choice flags above
        // reported beta, the second item, as 1.
        assertEquals(Arrays.asList(3), answer.getSelectedIndexes());
    }

    @Test
    public void taskPickerReturnsTheChosenTask() {
        TaskerDataStore data = new TaskerDataStore();
        for (String name : new String[]{"Wake", "Alarm"}) {
            Task task = new Task(-1);
            task.setName(name);
            data.addTask(task);
        }
        // The picker lists tasks sorted by name, so row 1 is Wake.
        TestObserver<TypedMessage<Task>> picked = DialogFactory.showTaskPicker(activity, data).test();
        ListView list = find(nextDialog().getWindow().getDecorView(), ListView.class);
        // sorted by name: Alarm, Wake
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        assertEquals("Wake", await(picked).getValue().getName());
    }

    @Test
    public void sensorPickerAsksForTheNameOrTheType() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        // A single light sensor with a name, so the list has one row.
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setName("Light sensor");
        shadowOf(sensors).addSensor(light);

        TestObserver<SensorInfo> byType = DialogFactory.showSensorPicker(activity).test();
        // Both start as the first dialog; the loop below sorts the list from the tip.
        Dialog list = nextDialog(), tip = list;
        // a tip on the long click (sensor details) comes with the list the first time
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (find(shown.getWindow().getDecorView(), ListView.class) != null) list = shown;
            else tip = shown;
        ListView rows = find(list.getWindow().getDecorView(), ListView.class);
        // Row 0 is the only sensor.
        rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
        // the second question: the name (positive) or the type (negative)
        AlertDialog question = nextAlert(list, tip);
        // The negative button is labelled with the type and answers with the sensor type number as
        // a string.
        assertEquals(activity.getString(R.string.pl_type), question.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(String.valueOf(Sensor.TYPE_LIGHT), await(byType).getSensorString());
    }

    @Test
    public void sensorSetupKeepsEachAxisAtItsPlaceWhenAReadingHoldsZeros() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(gravity);

        // Asks for two readings in turn and then a margin.
        TestObserver<ActionCondition> setup = DialogFactory.showSensorSetup(activity, gravity, "as_values").test();
        // the phone lies flat in both situations: only the y axis reads anything
        AlertDialog first = nextAlert();
        // Each reading is sent while its capture dialog is showing, before that dialog's positive
        // button is clicked.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0f, 9.8f, 0f}).build());
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog second = nextAlert(first);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0f, 9.6f, 0f}).build());
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The margin dialog is the third one shown; 0.5 is typed into its field.
        AlertDialog margin = nextAlert(first, second);
        find(margin.getWindow().getDecorView(), EditText.class).setText("0.5");
        margin.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        List<String> variables = new ArrayList<>();
        // The left side of each Condition names the variable it tests.
        for (Condition part : await(setup)) variables.add(part.getLhs());
        // Even though x and z read 0 both times, each axis keeps its own index from 1 to 3, with
        // two conditions per axis.
        assertEquals(Arrays.asList("%as_values1", "%as_values1", "%as_values2", "%as_values2", "%as_values3", "%as_values3"), variables);
    }

    // the main looper runs until the dialog after previous is shown (dialogs come from other threads)
    public static Dialog nextDialog(Dialog... previous) {
        // Gives up after ten seconds with an AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Dialog latest = ShadowDialog.getLatestDialog();
            // The latest dialog counts only if it is showing and not among those already handled.
            if (latest != null && !Arrays.asList(previous).contains(latest) && latest.isShowing()) return latest;
        }
        throw new AssertionError("no dialog shown");
    }

    private static AlertDialog nextAlert(Dialog... previous) {
        // Throws ClassCastException if the next dialog shown is not an AlertDialog.
        return (AlertDialog) nextDialog(previous);
    }

    private static <T> T await(TestObserver<T> observer) {
        long end = System.currentTimeMillis() + 10000;
        // Idles until a value or an error arrives or time runs out; the asserts below then report
        // which happened.
        while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper();
        observer.assertNoErrors();
        observer.assertValueCount(1);
        return observer.values().get(0);
    }

    /** The first view of that type under root, depth first (also used by the edit screen's tests). */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself is checked before its children.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        // Returns null when no view of that type is under root.
        return null;
    }
}
