/*
 * Robolectric tests of scenes. The tests cover scenes built in memory from element types, packed
 * to XML and read back, shown by SceneActivity, edited in SceneEdit, ElementEdit and DoodleEdit,
 * and driven by tasks that ExecuteService runs. Most tests add a scene to a data store and then
 * run a task through runOnService or runActions, which start the service, wait until its task list
 * is empty and destroy it. They then build the activity from the intent that the task started, and
 * check views, global variables or drawn pixels. The application holds the shared state: the
 * active and passive stores, the variables, the scenes SceneActivity shows or has created, and
 * Robolectric's queues of started services and activities. The helpers drain those queues in
 * order. The hooks stop leftover tasks so that one test's queued work never reaches the next.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvolia.taskerm.util.TaskerApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

    /**
     * The Robolectric application, cast to TaskerApp in awaitAppInit. Every store, variable and
     * started-intent queue used below is reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's start-up setup of its tables, as its screens and services wait for it. */
    @Before
    public void awaitAppInit() {
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        // no task service left over from an earlier test class: a task starts the service
        ExecuteService.stopAll(app);
        // Creates and destroys the service once with no start command, running its lifecycle
        // before any test queues a task.
        Robolectric.buildService(ExecuteService.class).create().destroy();
    }

    /** Tasks still queued (Robolectric's spinner hears a pick twice) don't reach the next test. */
    @After
    public void dropQueuedTasks() {
        // JUnit runs this after a failing test as well, so a test that stops partway through a
        // task still leaves nothing queued.
        ExecuteService.stopAll(app);
    }

    /** A scene of one element of each kind that the editor offers, each placed apart. */
    private Scene sceneOfEveryType(String name) {
        // The 400 comes back as the landscape width in the packing test, which checks
        // getWidth(Land) after the round trip.
        Scene scene = new Scene(name, 400, 600);
        // Element i is named "E" + i. That lets indexOf turn a type into its element's name, as
        // long as this list's order is the one indexOf reads.
        SceneElement.ElementType[] types = SceneElement.elementTypesExceptProperties();
        for (int i = 0; i < types.length; i++) {
            SceneElement e = SceneElement.createElement(app, types[i]);
            e.setName("E" + i);
            for (Scene.Orientation o : Scene.Orientation.values()) {
                // Each element is at x = i and y = 10 * i, 50 wide and 20 + i high, with the same
                // values in every orientation. For element 3 that is x 3, y 30, 50 by 23.
                e.setXIn(o, i);
                e.setYIn(o, 10 * i);
                e.setWidthIn(o, 50);
                e.setHeightIn(o, 20 + i);
            }
            // addElement appends, so scene.getElement(i) is element "E" + i. The packing test
            // compares the two scenes index by index on that basis.
            scene.addElement(e);
        }
        return scene;
    }

    @Test
    public void sceneOfEveryElementPacksToXmlAndBack() {
        Scene scene = sceneOfEveryType("Packed");
        // The button's name is "E" followed by its type's position in the element type list.
        ButtonElement button = (ButtonElement) scene.getElement("E" + indexOf(SceneElement.ElementType.BUTTON));
        button.setTextValue("Go");
        button.setEventTask(SceneElement.EventType.Click, 7);
        // The round trip must keep the scene's mode as well as its elements.
        scene.setSceneMode(Scene.SceneMode.Dialog);
        TextElement text = (TextElement) scene.getElement("E" + indexOf(SceneElement.ElementType.TEXT));
        StrokeFilter downLeft = new StrokeFilter();
        downLeft.setDirection(StrokeFilter.StrokeDirection.DownLeft);
        // indexOfEvent gives the slot of the Stroke event among the text element's events, and the
        // filter is placed in that slot.
        text.setFilterAt(text.indexOfEvent(SceneElement.EventType.Stroke), downLeft);
        text.setEventTask(SceneElement.EventType.Stroke, 9);   // a stroke filter is kept with its event's task

        // A store built here rather than the app's active data, so this test changes no store that
        // other tests read.
        TaskerDataStore data = new TaskerDataStore();
        data.addScene(scene, 0);
        String xml = data.toXml(app, false);
        // The XML string is parsed through PackedObject into a second store, and the scene is
        // looked up there by its name.
        Scene back = new TaskerDataStore(new PackedObject(xml)).getScene("Packed");

        assertNotNull(back);
        // Equal counts come first, so the loop below can pair elements by index without running
        // past the end of either scene.
        assertEquals(scene.getElementCount(), back.getElementCount());
        for (int i = 0; i < scene.getElementCount(); i++) {
            SceneElement was = scene.getElement(i), is = back.getElement(i);
            // Compares one value from each orientation's geometry along with the class and name.
            // Element 2, for example, must come back with landscape y 20 and portrait height 22.
            assertEquals(was.getClass(), is.getClass());
            assertEquals(was.getName(), is.getName());
            assertEquals(was.getYIn(Scene.Orientation.Land), is.getYIn(Scene.Orientation.Land));
            assertEquals(was.getHeightIn(Scene.Orientation.Port), is.getHeightIn(Scene.Orientation.Port));
        }
        ButtonElement b = (ButtonElement) back.getElement(button.getName());
        assertEquals("Go", b.getTextValue());
        // Only the id 7 is packed with the click event. No task with that id has to exist for the
        // round trip.
        assertEquals(7, b.getTaskIdFor(SceneElement.EventType.Click));
        assertEquals(Scene.SceneMode.Dialog, back.getSceneMode());
        StrokeFilter f = (StrokeFilter) back.getElement(text.getName()).getFilterFor(SceneElement.EventType.Stroke);
        // The direction is compared by ordinal because getDirectionOrdinal returns an int, not the
        // enum.
        assertEquals(StrokeFilter.StrokeDirection.DownLeft.ordinal(), f.getDirectionOrdinal());
        // The scene's own width, given to its constructor, survives packing as well.
        assertEquals(400, back.getWidth(Scene.Orientation.Land));
    }

    private static int indexOf(SceneElement.ElementType t) {
        // A type's position in elementTypesExceptProperties, which sceneOfEveryType puts into the
        // element's name. A type missing from the list gives -1, so a lookup of "E-1" finds no
        // element.
        return java.util.Arrays.asList(SceneElement.elementTypesExceptProperties()).indexOf(t);
    }

    /**
     * Does what queues a task (with no service running, that starts the service), then creates
     * the service, waits until it has run the task, and takes the service down again.
     */
    private void runOnService(Runnable start) throws InterruptedException {
        // Passes no screen callback, for tasks that open no screen the test has to act on while
        // they wait.
        runOnService(start, null);
    }

    /** As above; onScreen, if given, gets the intent of the screen that the task opens and waits on. */
    private void runOnService(Runnable start, java.util.function.Consumer<Intent> onScreen) throws InterruptedException {
        // start runs on the test thread. It has to queue a task through ExecuteService so that a
        // start intent for the service is recorded.
        start.run();
        Intent intent = shadowOf(app).getNextStartedService();   // others (the monitor) are passed over
        // Skips started services of other classes until ExecuteService's intent turns up. If the
        // queue runs dry, intent is null and the assert below fails.
        while (intent != null && !ExecuteService.class.getName().equals(intent.getComponent().getClassName()))
            intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // Opened once by the listener, when a task-state report finds no task left in the service.
        CountDownLatch done = new CountDownLatch(1);
        // The service is built with the captured intent, so startCommand below hands it the task
        // that start queued.
        ServiceController<ExecuteService> controller = Robolectric.buildService(ExecuteService.class, intent);
        // The listener is added before create and startCommand, so the first task-state report
        // already reaches it.
        controller.get().addListener(new ExecuteService.ActionCallback() {
            // Each task-state report reads the service's task list and opens the latch only when
            // that list is empty. The other callbacks do nothing.
            public void getTaskStates(int exeID, int flags) { if (controller.get().getTaskIds(0, true).isEmpty()) done.countDown(); }   // the last one
            public void notifyStatus(int exeID, int actionIndex, int flags) { }
            public void notifyChange(int exeID, int stageIndex, int actionCode, int sflags) { }
            public void notifyText(int exeID, int stageIndex, int actionCode, Action.ActionResult status,
                                   android.text.SpannableStringBuilder err, int sflags, int nextStageIndex) { }
        });
        // Robolectric's startCommand takes flags 0 and start id 1, and delivers the intent given
        // to buildService.
        controller.create().startCommand(0, 1);
        if (onScreen != null) {
            Intent screen = null;
            // Polls the started-activity queue up to 1000 times at 10 ms, about ten seconds. It
            // stops early if the task has already finished, in which case screen stays null and
            // the assert fails.
            for (int i = 0; i < 1000 && screen == null && !done.await(10, TimeUnit.MILLISECONDS); i++)
                screen = shadowOf(app).getNextStartedActivity();
            assertNotNull(screen);
            // The callback runs on the test thread while the task still waits in the service, so
            // it can answer or close the screen and let the task go on.
            onScreen.accept(screen);
        }
        // A task that never finishes fails here after ten seconds instead of hanging the run.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Destroying the service means the next call starts a fresh one from a fresh intent.
        controller.destroy();
    }

    @Test
    public void showSceneActionOpensTheSceneWhoseButtonRunsItsTask() throws Exception {
        // Tasks and shown scenes read the active store. The editors work on the passive store,
        // which Back in SceneEdit copies to the active one, as the editor test checks.
        TaskerDataStore data = TaskerDataStore.getActiveData(app);
        Task tapTask = new Task(-1);
        tapTask.setName("OnTap");
        // Built as in storeTask below. %scene_name and %element_name are filled in by the click,
        // which gives "Shown" and the button's name.
        Action set = new Action(547);
        set.setArg(0, "%TAPPED");
        set.setArg(1, "%scene_name %element_name");
        tapTask.addAction(set);
        // The task is added before its id is read for the button's click event, so the button
        // points at the id the store holds.
        data.addTask(tapTask);

        Scene scene = sceneOfEveryType("Shown");
        ButtonElement button = (ButtonElement) scene.getElement("E" + indexOf(SceneElement.ElementType.BUTTON));
        button.setTextValue("Go");
        button.setEventTask(SceneElement.EventType.Click, tapTask.getId());
        TextElement text = (TextElement) scene.getElement("E" + indexOf(SceneElement.ElementType.TEXT));
        text.setTextValue("Hi %WHO");
        // %WHO is stored before the scene is shown, so the shown text element resolves "Hi %WHO"
        // to "Hi Bob".
        TaskerVariables.storeValue(app, "%WHO", "Bob", "test");
        data.addScene(scene, 0);

        Task show = new Task(-1);
        // The nulls leave those arguments as the action defines them, and only the scene name, the
        // mode ordinal and the final boolean are set.
        show.addAction(action(47, "Shown", Scene.SceneMode.Activity.ordinal(), null, null, null, null, null, true));
        runOnService(() -> ExecuteService.executeTask(app, show, null));
        // Runs the main looper's posted work, so the activity start the task asked for is in the
        // queue before it is read.
        ShadowLooper.idleMainLooper();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SceneActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its content views exist.
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class, started).setup().get();

        // each element's view is in the activity's content, the button with its label
        View content = activity.findViewById(android.R.id.content);
        // The scene that SceneActivity shows. Its elements own the views, whereas the elements of
        // the scene added to the data have none here.
        Scene shown = SceneActivity.getShownScene("Shown");
        for (int i = 0; i < shown.getElementCount(); i++) {
            View v = shown.getElement(i).getMainView();
            // Walks up from each element's view to the content view. A view outside the content
            // runs out of parents, and the assert on the null parent fails.
            for (View p = v; p != content; p = (View) p.getParent()) assertNotNull(p);
        }
        TextView buttonView = (TextView) shown.getElement(button.getName()).getMainView();
        assertEquals("Go", buttonView.getText().toString());
        assertEquals("Hi Bob", ((TextView) shown.getElement(text.getName()).getMainView()).getText().toString());
        // The click runs inside runOnService, so the task it queues has finished before %TAPPED is
        // read.
        runOnService(() -> assertTrue(buttonView.performClick()));
        assertEquals("Shown " + button.getName(), TaskerVariables.getValue(app, "%TAPPED"));
    }

    private void assertNoTaskStarted() {
        // Drains every started service and fails on any ExecuteService intent. Draining also
        // empties the queue, so a later runOnService sees only intents started after this call.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService())
            assertTrue(!ExecuteService.class.getName().equals(i.getComponent().getClassName()));
    }

    /** A task that stores the text (with the event's variables) into the global variable. */
    private static Task storeTask(TaskerDataStore data, String var, String text) {
        Task task = new Task(-1);
        Action set = new Action(547);
        set.setArg(0, var);
        set.setArg(1, text);
        task.addAction(set);
        // Added to the given store so that the task's id exists when an element event is pointed
        // at it.
        data.addTask(task);
        return task;
    }

    @Test
    public void elementEventsRunTheirTasksWithTheEventsValues() throws Exception {
        TaskerDataStore data = TaskerDataStore.getActiveData(app);
        Scene scene = sceneOfEveryType("Values");
        SliderElement slider = (SliderElement) scene.getElement("E" + indexOf(SceneElement.ElementType.SLIDER));
        slider.setEventTask(SceneElement.EventType.ValueSelected, storeTask(data, "%SLID", "%old_val %new_val").getId());
        // A 300-wide bar, so a drag to three quarters of its width (x 225) moves the value well
        // past its start.
        for (Scene.Orientation o : Scene.Orientation.values()) slider.setWidthIn(o, 300);
        slider.setIntValue(2, 10);
        slider.setIntValue(3, 50);
        // The title read before the drag is asserted to be "20", the value set here.
        slider.setIntValue(4, 20);
        CheckBoxElement box = (CheckBoxElement) scene.getElement("E" + indexOf(SceneElement.ElementType.CHECKBOX));
        box.setEventTask(SceneElement.EventType.CheckChange, storeTask(data, "%CHK", "%old_val %new_val").getId());
        EditTextElement edit = (EditTextElement) scene.getElement("E" + indexOf(SceneElement.ElementType.TEXTEDIT));
        edit.setTextValue("old");
        edit.setEventTask(SceneElement.EventType.ValueSelected, storeTask(data, "%TYPED", "%old_val %new_val").getId());
        TextElement text = (TextElement) scene.getElement("E" + indexOf(SceneElement.ElementType.TEXT));
        text.setEventTask(SceneElement.EventType.Stroke, storeTask(data, "%STROKE", "%stroke_dir %stroke_len").getId());
        StrokeFilter left = new StrokeFilter();
        left.setDirection(StrokeFilter.StrokeDirection.Left);
        text.setFilterAt(text.indexOfEvent(SceneElement.EventType.Stroke), left);
        SpinnerElement spinner = (SpinnerElement) scene.getElement("E" + indexOf(SceneElement.ElementType.SPINNER));
        for (String label : new String[]{"A", "B", "C"}) spinner.addItem(new ActionEntry(label, null, null));
        spinner.setEventTask(SceneElement.EventType.ItemSelected, storeTask(data, "%PICK", "%tap_index %tap_label").getId());
        // The key event belongs to the scene's properties rather than to any element, and the
        // activity's onKeyDown reaches it.
        scene.getProperties().setEventTask(SceneElement.EventType.Key, storeTask(data, "%KEY", "%key_code").getId());
        data.addScene(scene, 0);
        // Opened straight from an intent naming the scene, without a task, so showing the scene
        // itself starts no service.
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class, new Intent(app, SceneActivity.class)
                .putExtra(SceneActivity.EXTRA_SCENE_NAME, "Values")).setup().get();

        // the spinner's first row, shown at the start, is no pick (a pick of the user's is the last step)
        ShadowLooper.idleMainLooper();
        assertNoTaskStarted();
        Scene shown = SceneActivity.getShownScene("Values");

        // a drag along the slider reports the value from before and the one it ends on
        View bar = shown.getElement(slider.getName()).getMainView();
        String before = shown.getElement(slider.getName()).getTitle(app);
        // Half the bar's height, so every touch falls inside the bar.
        int y = bar.getHeight() / 2;
        runOnService(() -> {
            // The press starts at x 1, the left end, and the move and the release both land at
            // three quarters of the bar's width.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, bar.getWidth() * 3 / 4, y, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, bar.getWidth() * 3 / 4, y, 0));
        });
        String after = shown.getElement(slider.getName()).getTitle(app);
        assertEquals("20", before);
        // Only a lower bound is checked for the new value, not an exact number.
        assertTrue(Integer.parseInt(after) > 30);
        assertEquals(before + " " + after, TaskerVariables.getValue(app, "%SLID"));
        assertEquals(before + " " + after, TaskerVariables.getValue(app, "%SLID"));

        runOnService(() -> shown.getElement(box.getName()).getMainView().performClick());
        // The box starts unchecked, so the click reports "off" as the old value and "on" as the
        // new one.
        assertEquals("off on", TaskerVariables.getValue(app, "%CHK"));

        // typed text is stored in the element and reported with the text from before
        runOnService(() -> {
            ((EditTextElement) shown.getElement(edit.getName())).getEditText().setText("new");
            // Idles inside the runnable, so any posted handling of the text change has queued its
            // task before runOnService looks for the service intent.
            ShadowLooper.idleMainLooper();
        });
        assertEquals("old new", TaskerVariables.getValue(app, "%TYPED"));
        // The shown element now holds the typed text as its value, not "old".
        assertEquals("new", ((EditTextElement) shown.getElement(edit.getName())).getTextValue());

        // a stroke the other way runs nothing; one to the left, long enough, reports its way and length
        View textView = shown.getElement(text.getName()).getMainView();
        // From x 10 to 160 is a stroke to the right, which the Left filter turns away. No task may
        // start.
        stroke(textView, 10, 160);
        assertNoTaskStarted();
        // From x 160 to 10 is a 150-pixel stroke to the left, which gives "Left 150" through
        // %stroke_dir and %stroke_len.
        runOnService(() -> stroke(textView, 160, 10));
        assertEquals("Left 150", TaskerVariables.getValue(app, "%STROKE"));

        runOnService(() -> assertTrue(activity.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP))));
        // KEYCODE_VOLUME_UP is 24 in Android's KeyEvent, and that is the value %key_code gives.
        assertEquals("24", TaskerVariables.getValue(app, "%KEY"));

        // (Robolectric's spinner hears a pick twice: the shadow's call and the real one)
        runOnService(() -> {
            ((android.widget.Spinner) shown.getElement(spinner.getName()).getMainView()).setSelection(2);
            ShadowLooper.idleMainLooper();
        });
        // Position 2 is reported as %tap_index 3 with the label "C", so the index the task sees
        // counts from one.
        assertEquals("3 C", TaskerVariables.getValue(app, "%PICK"));
    }

    /** The option of the editor's menu with that title. */
    static MenuItem menuItem(Activity a, String title) {
        // A RoboMenu filled by the activity's own onCreateOptionsMenu, so it holds the same items
        // as the real options menu. The first item whose title matches is returned.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        // No match fails the test, naming the title that was sought.
        throw new AssertionError("no menu item " + title);
    }

    private static void stroke(View v, int fromX, int toX) {
        // Every point sits at y 5, and the move goes to the midpoint. A stroke from 10 to 160
        // moves through x 85.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 5, 0));
    }

    private static void tap(View v, int x, int y) {
        // The press and the release share one time and one point, with no move between them.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The element T at 10,10, 100 by 40, alone in a scene of that name, which the scene editor opens. */
    private SceneEdit editSceneOfOneText(String name, TextElement text) {
        // T covers x 10 to 110 and y 10 to 50 in a 300 by 300 scene. A tap at 50,20 lands on it,
        // and a tap at 250,250 lands on nothing.
        Scene scene = new Scene(name, 300, 300);
        text.setName("T");
        for (Scene.Orientation o : Scene.Orientation.values()) {
            text.setXIn(o, 10);
            text.setYIn(o, 10);
            text.setWidthIn(o, 100);
            text.setHeightIn(o, 40);
        }
        scene.addElement(text);
        // An image element added after T, with an icon set. The editor test checks that its view
        // still shows a drawable after another element is added.
        ImageElement image = (ImageElement) scene.addNewElement(app, SceneElement.ElementType.IMAGE);
        image.setImageVariable(new ActionIcon(app.getResources(), R.drawable.cust_warning));
        // The passive store, from which SceneEdit opens the scene by the name in its intent.
        TaskerDataStore.getPassiveData(app).addScene(scene, 0);
        return Robolectric.buildActivity(SceneEdit.class,
                new Intent(app, SceneEdit.class).putExtra(SceneEdit.EXTRA_SCENE_NAME, name)).setup().get();
    }

    @Test
    public void geometryFieldsTakeWholeNumbers() {
        TextElement text = (TextElement) SceneElement.createElement(app, SceneElement.ElementType.TEXT);
        SceneEdit edit = editSceneOfOneText("Typed", text);
        // The parent of the scene's view is the frame that receives the taps.
        View frame = (View) TaskerDataStore.getPassiveData(app).getScene("Typed").getView().getParent();
        EditText width = edit.findViewById(R.id.width);
        // Selecting T fills the geometry fields with its values, so the text typed next edits T.
        tap(frame, 50, 20);
        // typed as on the field's keyboard: the point isn't taken
        width.getText().replace(0, width.length(), "12.5");
        // A tap on empty space takes the typed geometry into the element.
        tap(frame, 250, 250);
        // The point is dropped and the digits are kept, so "12.5" becomes width 125.
        assertEquals(125, text.getWidthIn(Scene.Orientation.Port));
        // a minus sign alone in x, a slip that the signed field takes, leaves x as it was
        tap(frame, 50, 20);
        EditText x = edit.findViewById(R.id.x);
        // A minus sign alone is no number, so x keeps its 10.
        x.getText().replace(0, x.length(), "-");
        tap(frame, 250, 250);
        assertEquals(10, text.getXIn(Scene.Orientation.Port));
    }

    /** Lays the activity's window out at a phone's size, 720 by 1280. */
    private static void measure(Activity a) {
        View decor = a.getWindow().getDecorView();
        // Exact specs, so the decor view and everything in it get real sizes and positions that
        // the asserts can read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    @Test
    public void typedGeometryMovesAndSizesTheElementAtOnce() {
        TextElement text = (TextElement) SceneElement.createElement(app, SceneElement.ElementType.TEXT);
        SceneEdit edit = editSceneOfOneText("Moved", text);
        View frame = (View) TaskerDataStore.getPassiveData(app).getScene("Moved").getView().getParent();
        tap(frame, 50, 20);
        ((EditText) edit.findViewById(R.id.x)).setText("150");
        ((EditText) edit.findViewById(R.id.width)).setText("76");
        // The tap on empty space applies the typed values.
        tap(frame, 250, 250);
        measure(edit);
        // After layout the view sits at left 150 and is 76 wide, the same numbers that were typed.
        assertEquals(150, text.getMainView().getLeft());
        assertEquals(76, text.getMainView().getWidth());
    }

    @Test
    public void editorSetsGeometryAddsAndDeletesElementsAndStoresTheData() {
        TextElement text = (TextElement) SceneElement.createElement(app, SceneElement.ElementType.TEXT);
        SceneEdit edit = editSceneOfOneText("Edited", text);
        View frame = ((View) TaskerDataStore.getPassiveData(app).getScene("Edited").getView().getParent());
        EditText width = edit.findViewById(R.id.width);

        // a tap on the element selects it; its geometry shows and an edit goes back to it
        tap(frame, 50, 20);
        // The width field shows T's 100 once the tap selects it.
        assertEquals("100", width.getText().toString());
        width.setText("77");
        tap(frame, 250, 250);
        // With nothing selected the field shows 300, the scene's own width, while T keeps the 77
        // typed into it.
        assertEquals("300", width.getText().toString());
        assertEquals(77, text.getWidthIn(Scene.Orientation.Port));

        // the menu adds an element of the chosen type in the middle, and deletes the selected one
        String buttonName = SceneElement.nameFor(edit.getResources(), SceneElement.ElementType.BUTTON);
        // The menu item titled with the button type's name adds a button to the scene.
        shadowOf(edit).clickMenuItem(menuItem(edit, buttonName).getItemId());
        Scene edited = TaskerDataStore.getPassiveData(app).getScene("Edited");
        // Three elements: T, the image and the new button.
        assertEquals(3, edited.getElementCount());
        ImageElement image = (ImageElement) edited.getElement(1);
        assertNotNull(((android.widget.ImageView) image.getMainView()).getDrawable());   // the new views show the image again
        SceneElement added = edited.getElement(2);
        assertTrue(added instanceof ButtonElement);
        // A new element 100 wide in the middle of a 300-wide scene starts at x (300 − 100) / 2 =
        // 100.
        assertEquals(100, added.getWidthIn(Scene.Orientation.Port));
        assertEquals(100, added.getXIn(Scene.Orientation.Port));
        // Deleting the selected element brings the count back to two.
        shadowOf(edit).clickMenuItem(menuItem(edit, edit.getString(R.string.button_label_delete)).getItemId());
        assertEquals(2, edited.getElementCount());

        // Back stores the edited passive scene into the active store, where the width of 77 is
        // read next.
        edit.onBackPressed();
        Scene active = TaskerDataStore.getActiveData(app).getScene("Edited");
        assertEquals(77, active.getElement("T").getWidthIn(Scene.Orientation.Port));
        // The editor records the name of the last scene it edited.
        assertEquals("Edited", SceneEdit.getLastSceneName(app, TaskerDataStore.getPassiveData(app)));
    }

    @Test
    public void editElementEditsEachTypesPropertiesAndEventTasksAndBackStoresThem() {
        TaskerDataStore data = TaskerDataStore.getPassiveData(app);
        Task chosen = new Task(-1);
        chosen.setName("Chosen");
        data.addTask(chosen);
        Scene scene = sceneOfEveryType("Props");
        data.addScene(scene, 0);
        SceneEdit edit = Robolectric.buildActivity(SceneEdit.class, new Intent(app, SceneEdit.class)
                .putExtra(SceneEdit.EXTRA_SCENE_NAME, "Props")).setup().get();
        SceneElement.ElementType[] types = SceneElement.elementTypesExceptProperties();
        for (int t = 0; t < types.length; t++) {
            if (types[t] == SceneElement.ElementType.DOODLE) continue;   // drawn in DoodleEdit
            SceneElement e = scene.getElement("E" + t);
            // Taps one pixel inside element t's top-left corner, which is at x t and y 10t.
            tap((View) scene.getView().getParent(), t + 1, 10 * t + 1);
            // The menu's edit item starts ElementEdit, and the intent is taken from the queue of
            // started activities.
            shadowOf(edit).clickMenuItem(menuItem(edit, edit.getString(R.string.ml_edit_element_direct)).getItemId());
            Intent opened = shadowOf(app).getNextStartedActivity();
            ElementEdit props = Robolectric.buildActivity(ElementEdit.class, opened).setup().get();
            measure(props);
            // a row for each param and each event: its label over the field, choice, box or picker of its kind
            assertEquals(e.getParamCount() + e.getEventCount(), props.getArgLayouts().length);
            for (int i = 0; i < props.getArgLayouts().length; i++)
                assertTrue(props.getArgLabels()[i].getText().length() > 0 && props.getArgLayouts()[i].getHeight() > props.getArgLabels()[i].getHeight());
            if (types[t] == SceneElement.ElementType.SLIDER) {
                props.getArgEditTextViews()[3].setText("100");   // its max
                // Choose buttons run through the params first and then the events, so index
                // getParamCount() belongs to the first event.
                props.getArgChooseButtons()[e.getParamCount()].performClick();   // its value event's task
                ShadowLooper.idleMainLooper();
                // The first ListView in the task chooser dialog. The row whose item is "Chosen" is
                // clicked.
                android.widget.ListView tasks = MainTest.first(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.ListView.class);
                for (int i = 0; i < tasks.getAdapter().getCount(); i++)
                    if ("Chosen".equals(tasks.getAdapter().getItem(i))) tasks.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
            } else if (types[t] == SceneElement.ElementType.TEXT) {
                props.getArgChooseButtons()[4].performClick();   // its colour, in the colour picker
                ShadowLooper.idleMainLooper();
                android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
                ((EditText) picker.findViewById(R.id.spec_text)).setText("#FF00FF00");
                // performClick returns true only when the OK button had a click listener to run.
                assertTrue(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick());
                ShadowLooper.idleMainLooper();
            }
            // Back is sent as key events, so ElementEdit sets its result. That result is then
            // handed to SceneEdit, which stores the edits in the scene.
            pressBack(props);
            shadowOf(edit).receiveResult(opened, shadowOf(props).getResultCode(), shadowOf(props).getResultIntent());
        }
        SliderElement slider = (SliderElement) scene.getElement("E" + indexOf(SceneElement.ElementType.SLIDER));
        // The max typed into the slider's editor, 100, now holds in the scene.
        assertEquals(100, slider.getMaxValue());
        assertEquals(chosen.getId(), slider.getTaskIdFor(SceneElement.EventType.ValueSelected));
        // Param 4 of the text element is the one that choose button 4 set through the colour
        // picker.
        assertEquals("#FF00FF00", scene.getElement("E" + indexOf(SceneElement.ElementType.TEXT)).getTextValue(4));
        // Opening and closing the editor for each element neither added nor removed an element.
        assertEquals(types.length, scene.getElementCount());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // the stroke draws
    public void editingADoodleInTheEditorOpensTheDoodleEditorAndStoresWhatItDrew() throws Exception {
        Scene scene = new Scene("Drawn", 300, 300);
        DoodleElement doodle = (DoodleElement) scene.addNewElement(app, SceneElement.ElementType.DOODLE);
        TaskerDataStore.getPassiveData(app).addScene(scene, 0);
        // The task's action is given the scene name and starts SceneEdit. The next line builds
        // SceneEdit from that started intent.
        runActions(action(143, "Drawn"));
        SceneEdit edit = Robolectric.buildActivity(SceneEdit.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // the selected doodle's edit opens the doodle editor, whose long-tapped colour opens the colour picker
        tap((View) scene.getView().getParent(), 150, 150);
        shadowOf(edit).clickMenuItem(menuItem(edit, edit.getString(R.string.ml_edit_element_direct)).getItemId());
        Intent drawing = shadowOf(app).getNextStartedActivity();
        DoodleEdit draw = Robolectric.buildActivity(DoodleEdit.class, drawing).setup().get();
        // The long click has to be handled, which opens the picker read below.
        assertTrue(draw.findViewById(R.id.colour1).performLongClick());
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog picker = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.spec_text)).setText("#FF00FF00");
        assertTrue(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick());
        ShadowLooper.idleMainLooper();
        // A stroke along y 5 from x 20 to 200, drawn in the colour just picked.
        stroke(draw.findViewById(R.id.doodle), 20, 200);
        draw.onBackPressed();

        // The doodle editor's result goes back to SceneEdit, which stores the drawing and the
        // colour in the doodle element.
        shadowOf(edit).receiveResult(drawing, Activity.RESULT_OK, shadowOf(draw).getResultIntent());
        assertEquals(0xFF00FF00, HexColorUtils.hexToColor(doodle.getColor(0)));
        // Point 110,5 lies on the line drawn from x 20 to 200 at y 5, and it must carry the picked
        // colour.
        assertEquals(0xFF00FF00, doodle.getBitmap(app, 240, 240).getPixel(110, 5));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // the stroke draws
    public void theDoodleEditorKeepsItsDrawingWhenTheScreenTurns() {
        DoodleElement doodle = (DoodleElement) new Scene("Turned", 300, 300).addNewElement(app, SceneElement.ElementType.DOODLE);
        org.robolectric.android.controller.ActivityController<DoodleEdit> drawing =
                Robolectric.buildActivity(DoodleEdit.class, DoodleEdit.createIntent(doodle)).setup();
        stroke(drawing.get().findViewById(R.id.doodle), 20, 200);
        // recreate destroys and rebuilds the activity as a screen turn does. The new instance has
        // to keep the stroke.
        DoodleEdit turned = drawing.recreate().get();
        turned.onBackPressed();

        // The result carries the drawing as a bundle under "doodle", which is unpacked into a new
        // element.
        DoodleElement drawn = new DoodleElement(new PackedObject(shadowOf(turned).getResultIntent().getBundleExtra("doodle")));
        // The drawn point takes the doodle's first colour, so the stroke was kept across the turn.
        assertEquals(HexColorUtils.hexToColor(doodle.getColor(0)), drawn.getBitmap(app, 240, 240).getPixel(110, 5));
    }

    @Test
    public void geometryTypedForADoodleStaysWhenItsDrawingIsEdited() {
        Scene scene = new Scene("Sized", 300, 300);
        DoodleElement doodle = (DoodleElement) scene.addNewElement(app, SceneElement.ElementType.DOODLE);
        TaskerDataStore.getPassiveData(app).addScene(scene, 0);
        SceneEdit edit = Robolectric.buildActivity(SceneEdit.class,
                new Intent(app, SceneEdit.class).putExtra(SceneEdit.EXTRA_SCENE_NAME, "Sized")).setup().get();
        tap((View) scene.getView().getParent(), 150, 150);
        ((EditText) edit.findViewById(R.id.width)).setText("120");
        shadowOf(edit).clickMenuItem(menuItem(edit, edit.getString(R.string.ml_edit_element_direct)).getItemId());
        Intent drawing = shadowOf(app).getNextStartedActivity();
        DoodleEdit draw = Robolectric.buildActivity(DoodleEdit.class, drawing).setup().get();
        draw.onBackPressed();

        // The drawing's result must not reset the width that was typed before the doodle editor
        // opened.
        shadowOf(edit).receiveResult(drawing, Activity.RESULT_OK, shadowOf(draw).getResultIntent());
        assertEquals("120", ((EditText) edit.findViewById(R.id.width)).getText().toString());
        assertEquals(120, doodle.getWidthIn(Scene.Orientation.Port));
    }

    @Test
    public void builtInPopupTakesItsActionsTextsAndItsButtonClosesTheScene() {
        Action popup = new Action(550);
        popup.setArg(0, "Note");
        popup.setArg(1, "%greeting there");
        // The same secondary code is passed to createScene, setupScene and describeScene, so all
        // three work on one layout.
        int arg = ActionInfoUtil.getSecondaryCode(550);
        Scene scene = ActionInfoUtil.createScene(app, 550, arg);
        Bundle vars = new Bundle();
        vars.putString("%greeting", "Hello");
        TaskerDataStore data = TaskerDataStore.getActiveData(app);
        // setupScene fills Title with the first argument and Text1 with the second, with variables
        // taken from the bundle. "%greeting there" becomes "Hello there".
        ActionInfoUtil.setupScene(app, data, scene, popup, arg, vars);

        assertEquals("Note", ((TextElement) scene.getElement("Title")).getTextValue());
        assertEquals("Hello there", ((TextElement) scene.getElement("Text1")).getTextValue());
        SceneDescription described = ActionInfoUtil.describeScene(app.getResources(), 550, arg, scene);
        assertEquals(ActionInfoUtil.getName(550), described.getTitle());
        // The description holds no line that starts with "- ".
        assertEquals(-1, described.getText().indexOf("\n- "));

        data.addScene(scene, -1);
        SceneActivity shown = Robolectric.buildActivity(SceneActivity.class, new Intent(app, SceneActivity.class)
                .putExtra(SceneActivity.EXTRA_SCENE_NAME, scene.getName())).setup().get();
        assertTrue(SceneActivity.getShownScene(scene.getName()).getElement("CancelButton").getMainView().performClick());
        // The cancel button finishes the activity.
        assertTrue(shown.isFinishing());
        // Closing the popup started no service, so it ran no task.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void builtInMenuFitsItsListToTheActionsItemsAndATappedItemRunsItsAction() throws Exception {
        Action menu = new Action(551);
        List<ActionEntry> items = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Action pick = new Action(547);
            pick.setArg(0, "%PICKED");
            pick.setArg(1, "%tap_index %tap_label");
            // Each item carries its own action, which stores the tapped index and label into
            // %PICKED.
            items.add(new ActionEntry("Item" + i, null, pick));
        }
        menu.setItems(items);
        int arg = ActionInfoUtil.getSecondaryCode(551);
        Scene scene = ActionInfoUtil.createScene(app, 551, arg);
        ActionInfoUtil.setupScene(app, TaskerDataStore.getActiveData(app), scene, menu, arg, new Bundle());

        LayoutConfig list = (LayoutConfig) scene.getElement("Menu");
        assertEquals(5, list.getItems().size());
        // The height of one row, taken from the list's item layout in portrait.
        int row = list.getDataSource().getHeight(Scene.Orientation.Port);
        // Five rows make the list five times the row height.
        assertEquals(5 * row, list.getHeightIn(Scene.Orientation.Port));
        SceneElement footer = scene.getElement("Footer");
        // The footer starts where the list ends, and in landscape its bottom is the scene's
        // bottom.
        assertEquals(list.getBottomIn(Scene.Orientation.Port), footer.getYIn(Scene.Orientation.Port));
        assertEquals(footer.getBottomIn(Scene.Orientation.Land), scene.getHeight(Scene.Orientation.Land));

        TaskerDataStore.getActiveData(app).addScene(scene, -1);
        Robolectric.buildActivity(SceneActivity.class, new Intent(app, SceneActivity.class)
                .putExtra(SceneActivity.EXTRA_SCENE_NAME, scene.getName())).setup();
        ViewGroup listView = (ViewGroup) SceneActivity.getShownScene(scene.getName()).getElement("Menu").getMainView();
        // One child view for each of the five items.
        assertEquals(5, listView.getChildCount());
        runOnService(() -> assertTrue(listView.getChildAt(2).performClick()));
        // The third row gives "3 Item2": the index counts from one and the label from zero.
        assertEquals("3 Item2", TaskerVariables.getValue(app, "%PICKED"));
    }

    @Test
    public void aListNarrowerThanItsItemLayoutShowsRowsAsWideAsItselfWithTheirLabels() {
        Scene scene = new Scene("Narrow", 400, 600);
        // Lists 300, 120 and 106 wide, placed 200 apart in y so they don't overlap, each with one
        // row.
        int[] widths = {300, 120, 106};
        for (int i = 0; i < widths.length; i++) {
            LayoutConfig list = (LayoutConfig) scene.addNewElement(app, SceneElement.ElementType.LIST);
            for (Scene.Orientation o : Scene.Orientation.values()) {
                list.setYIn(o, 200 * i);
                list.setWidthIn(o, widths[i]);
            }
            list.addItem(new ActionEntry("Row", null, null));
        }
        TaskerDataStore.getActiveData(app).addScene(scene, 0);
        SceneActivity shown = Robolectric.buildActivity(SceneActivity.class, new Intent(app, SceneActivity.class)
                .putExtra(SceneActivity.EXTRA_SCENE_NAME, "Narrow")).setup().get();
        measure(shown);
        for (int i = 0; i < widths.length; i++) {
            ViewGroup list = (ViewGroup) SceneActivity.getShownScene("Narrow").getElement(i).getMainView();
            View row = list.getChildAt(0);
            // Each row's tag is the Scene of its item layout, whose "Label" element holds the
            // text.
            TextView label = (TextView) ((Scene) row.getTag()).getElement("Label").getMainView();
            assertEquals(list.getWidth(), row.getWidth());
            assertEquals("Row", label.getText().toString());
            // The label is laid out with a width and ends inside the row.
            assertTrue(label.getWidth() > 0 && label.getRight() <= row.getWidth());
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // the rows draw
    public void aListsBackColourShowsBehindTheRowsOfItsDefaultItemLayout() throws Exception {
        Scene scene = new Scene("Backs", 400, 600);
        LayoutConfig list = (LayoutConfig) scene.addNewElement(app, SceneElement.ElementType.LIST);
        for (Scene.Orientation o : Scene.Orientation.values()) {
            list.setWidthIn(o, 150);
            list.setHeightIn(o, 150);
        }
        list.addItem(new ActionEntry("Red", null, null));
        list.addItem(new ActionEntry("Green", null, null));
        TaskerDataStore.getActiveData(app).addScene(scene, 0);
        runActions(action(47, "Backs", Scene.SceneMode.Activity.ordinal(), null, null, null, null, null, true));
        org.robolectric.android.controller.ActivityController<SceneActivity> screen = openedScreen();
        // A second task changes the shown list, with the same colour given twice.
        runActions(action(55, "Backs", list.getName(), "#FF008000", "#FF008000"));
        measure(screen.get());

        View listView = SceneActivity.getShownScene("Backs").getElement(list.getName()).getMainView();
        View label = ((Scene) ((ViewGroup) listView).getChildAt(0).getTag()).getElement("Label").getMainView();
        // The list is drawn into a bitmap of its own size so its pixels can be read.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(listView.getWidth(), listView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        listView.draw(new android.graphics.Canvas(drawn));
        screen.destroy();
        // Just inside the label's right end, at half its height, the list's colour must show.
        assertEquals(0xFF008000, drawn.getPixel(label.getRight() - 2, label.getHeight() / 2));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // the dropdown draws
    public void aNewSpinnersOpenDropdownDrawsItsRowsOpaque() throws Exception {
        Scene scene = new Scene("Dropped", 400, 600);
        SpinnerElement spinner = (SpinnerElement) scene.addNewElement(app, SceneElement.ElementType.SPINNER);
        for (String label : new String[]{"Red", "Green", "Blue"}) spinner.addItem(new ActionEntry(label, null, null));
        TaskerDataStore.getActiveData(app).addScene(scene, 0);
        runActions(action(47, "Dropped", Scene.SceneMode.Activity.ordinal(), null, null, null, null, null, true));
        org.robolectric.android.controller.ActivityController<SceneActivity> screen = openedScreen();
        measure(screen.get());

        assertTrue(SceneActivity.getShownScene("Dropped").getElement(spinner.getName()).getMainView().performClick());
        ShadowLooper.idleMainLooper();
        // Clicking the spinner opened its dropdown, which is the latest list popup window.
        ViewGroup rows = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        View row = rows.getChildAt(0), label = ((Scene) row.getTag()).getElement("Label").getMainView();
        // The root view of the rows is the dropdown's window, so the whole dropdown is drawn.
        View dropdown = rows.getRootView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(dropdown.getWidth(), dropdown.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        dropdown.draw(new android.graphics.Canvas(drawn));
        // The window positions of the label and the dropdown. Their difference places the label's
        // point in the dropdown's bitmap.
        int[] at = new int[2], from = new int[2];
        label.getLocationInWindow(at);
        dropdown.getLocationInWindow(from);
        screen.destroy();
        assertEquals("Red", ((TextView) label).getText().toString());
        // The point just inside the label's right end, at half its height, must be opaque black
        // and not see-through.
        assertEquals(0xFF000000, drawn.getPixel(at[0] - from[0] + label.getWidth() - 2, at[1] - from[1] + label.getHeight() / 2));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // the icon draws
    public void aLabelledButtonsIconStaysInItsHalf() throws Exception {
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFFF0000);
        java.io.File file = new java.io.File(app.getFilesDir(), "red.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // A 16 by 16 red PNG in the app's files, given to the button below as its icon file.
            red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Scene scene = new Scene("Iconed", 400, 600);
        ButtonElement button = (ButtonElement) scene.addNewElement(app, SceneElement.ElementType.BUTTON);
        for (Scene.Orientation o : Scene.Orientation.values()) {
            button.setWidthIn(o, 60);
            button.setHeightIn(o, 60);
        }
        button.setTextValue("Go");
        button.setButtonPosition(MyButton.BitmapPosition.Left);   // the label left, so the icon right
        ActionIcon icon = new ActionIcon();
        icon.setFilePath(file.getAbsolutePath());
        // The icon set with this call is the one the button draws.
        button.setClickAction(icon);
        TaskerDataStore.getActiveData(app).addScene(scene, 0);
        runActions(action(47, "Iconed", Scene.SceneMode.Activity.ordinal(), null, null, null, null, null, true));
        org.robolectric.android.controller.ActivityController<SceneActivity> screen = openedScreen();
        measure(screen.get());

        View view = SceneActivity.getShownScene("Iconed").getElement(button.getName()).getMainView();
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(drawn));
        screen.destroy();
        // right is 7 pixels in from the right edge, past the right padding. With a 60-pixel view
        // and padding of 4 it is x 49, while half is x 30.
        int right = view.getWidth() - 5 - view.getPaddingRight() - 2, half = view.getWidth() / 2;
        // The icon's red shows in the right half, where the label's left position puts it.
        assertEquals(0xFFFF0000, drawn.getPixel(right, view.getHeight() / 2));
        assertTrue(drawn.getPixel(half - 2, view.getHeight() / 2) != 0xFFFF0000);   // the label's half
    }

    /** An action of the scene actions: its arguments in order (strings, ints and booleans as given; null leaves one as it is). */
    private static Action action(int code, Object... args) {
        // args[i] becomes argument i, and a null skips i so that argument keeps its default.
        // action(47, "X", 0, null, true) sets arguments 0, 1 and 3 and leaves 2 alone. Any type
        // other than Integer or Boolean is cast to String.
        Action a = new Action(code);
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) continue;
            if (args[i] instanceof Integer) a.setArg(i, (Integer) args[i]);
            else if (args[i] instanceof Boolean) a.setArg(i, (Boolean) args[i]);
            else a.setArg(i, (String) args[i]);
        }
        return a;
    }

    private void runActions(Action... actions) throws InterruptedException {
        // One task holding every given action, run in order.
        Task task = new Task(-1);
        for (Action a : actions) task.addAction(a);
        runOnService(() -> ExecuteService.executeTask(app, task, null));
        // Idles the main looper, so any activity start the task posted is in the queue for the
        // caller to read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aTaskCreatesChangesShowsHidesAndDestroysAScene() throws Exception {
        Scene scene = sceneOfEveryType("Driven");
        TextElement text = (TextElement) scene.getElement("E" + indexOf(SceneElement.ElementType.TEXT));
        text.setTextValue("old");
        SceneElement button = scene.getElement("E" + indexOf(SceneElement.ElementType.BUTTON));
        TaskerDataStore.getActiveData(app).addScene(scene, 0);

        // created off the screen, its text appended to and an element hidden
        runActions(action(46, "Driven"), action(51, "Driven", text.getName(), 2, " new"),
                action(65, "Driven", button.getName(), false));
        // The created copy has views even though no activity shows it, and the actions change
        // those views.
        Scene created = SceneActivity.getCreatedScene("Driven");
        assertTrue(created.hasView());
        assertEquals("old new", ((TextView) created.getElement(text.getName()).getMainView()).getText().toString());
        assertEquals(View.GONE, created.getElement(button.getName()).getMainView().getVisibility());
        assertEquals("old", text.getTextValue());   // the data's scene stays as it is defined

        // The first two actions store the scene's status and the text element's value into
        // variables, and the third shows the scene.
        runActions(action(194, "Driven", 0, "%STATUS"), action(195, "Driven", text.getName(), 2, "%VALUE"),
                action(47, "Driven", Scene.SceneMode.Activity.ordinal(), null, null, null, null, null, true));
        // "hidden" is read before the show action that follows it in the same task.
        assertEquals("hidden", TaskerVariables.getValue(app, "%STATUS"));
        assertEquals("old new", TaskerVariables.getValue(app, "%VALUE"));
        org.robolectric.android.controller.ActivityController<SceneActivity> shown =
                Robolectric.buildActivity(SceneActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        View content = shown.get().findViewById(android.R.id.content);
        // The same root view shows that the created views were put on the screen, not built again.
        assertTrue(created.getElement(text.getName()).getMainView().getRootView() == content.getRootView());   // the created views are shown

        // The status is read before the hide action runs, so it reads "visible".
        runActions(action(194, "Driven", 0, "%STATUS"), action(48, "Driven"));
        assertEquals("visible", TaskerVariables.getValue(app, "%STATUS"));
        assertTrue(shown.get().isFinishing());
        shown.destroy();
        // Hiding finished the activity but kept the created scene and its views.
        assertTrue(created.hasView());   // hidden, still created

        runActions(action(49, "Driven"));
        assertTrue(!created.hasView());
        // Destroying removes the created scene, so the lookup gives null.
        assertNull(SceneActivity.getCreatedScene("Driven"));
    }

    @Test
    public void aDestroyedSceneShownAgainComesBackAsItIsDefined() throws Exception {
        Scene scene = sceneOfEveryType("Again");
        ImageElement image = (ImageElement) scene.getElement("E" + indexOf(SceneElement.ElementType.IMAGE));
        image.setImageVariable(new ActionIcon(app.getResources(), R.drawable.cust_warning));
        TextElement text = (TextElement) scene.getElement("E" + indexOf(SceneElement.ElementType.TEXT));
        text.setTextValue("old");
        TaskerDataStore.getActiveData(app).addScene(scene, 0);
        // One show action, run once before the scene is destroyed and once after.
        Action show = action(47, "Again", Scene.SceneMode.Activity.ordinal(), null, null, null, null, null, true);

        runActions(show, action(51, "Again", text.getName(), 0, "new"), action(65, "Again", image.getName(), false));
        org.robolectric.android.controller.ActivityController<SceneActivity> screen = openedScreen();
        Scene shown = SceneActivity.getShownScene("Again");
        assertEquals("new", ((TextView) shown.getElement(text.getName()).getMainView()).getText().toString());
        assertEquals(View.GONE, shown.getElement(image.getName()).getMainView().getVisibility());
        // Destroyed while shown. The activity is torn down next.
        runActions(action(49, "Again"));
        screen.destroy();

        runActions(show);
        screen = openedScreen();
        shown = SceneActivity.getShownScene("Again");
        // Shown again, the text is the defined "old", not the "new" set before it was destroyed.
        assertEquals("old", ((TextView) shown.getElement(text.getName()).getMainView()).getText().toString());
        android.widget.ImageView imageView = (android.widget.ImageView) shown.getElement(image.getName()).getMainView();
        assertEquals(View.VISIBLE, imageView.getVisibility());
        // The image is visible again and shows its drawable.
        assertNotNull(imageView.getDrawable());
        screen.destroy();
    }

    @Test
    public void popupRunAsATaskShowsItsTextClosesAfterItsTimeoutAndLeavesAUserLayoutAlone() throws Exception {
        TaskerDataStore data = TaskerDataStore.getActiveData(app);
        Scene mine = new Scene("MyPopup", 300, 200);
        TextElement myText = (TextElement) SceneElement.createElement(app, SceneElement.ElementType.TEXT);
        myText.setName("Text1");
        myText.setTextValue("mine");
        mine.addElement(myText);
        data.addScene(mine, 0);
        TaskerVariables.storeValue(app, "%WHO", "Bob", "test");

        // Two popups: one uses the built-in text layout, the other uses the user's MyPopup. Both
        // are given 5, and the checks below bracket it between 4 and 6 seconds.
        runActions(action(550, "Note", "Hi %WHO", null, GridSizes.getTextType(), 5),
                action(550, "Mine", "For %WHO", null, "MyPopup", 5));
        SceneActivity builtIn = Robolectric.buildActivity(SceneActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The second started activity is the second popup, since the task started them in order.
        SceneActivity user = Robolectric.buildActivity(SceneActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Scene shownBuiltIn = SceneActivity.getShownScene(GridSizes.getTextType());
        assertEquals("Hi Bob", ((TextView) shownBuiltIn.getElement("Text1").getMainView()).getText().toString());
        assertEquals("For Bob", ((TextView) SceneActivity.getShownScene("MyPopup").getElement("Text1").getMainView()).getText().toString());
        // Text set for the showing leaves the data's own MyPopup scene unchanged.
        assertEquals("mine", ((TextElement) data.getScene("MyPopup").getElement("Text1")).getTextValue());

        // Idling for a time moves the main looper's clock forward, so the delayed closes run at
        // the right moment.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(!builtIn.isFinishing());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(builtIn.isFinishing());
        assertTrue(user.isFinishing());
    }

    @Test
    public void elementActionsOfATaskChangeTheElementsOfAShownScene() throws Exception {
        Scene scene = sceneOfEveryType("Changed");
        TaskerDataStore.getActiveData(app).addScene(scene, 0);
        Robolectric.buildActivity(SceneActivity.class, new Intent(app, SceneActivity.class)
                .putExtra(SceneActivity.EXTRA_SCENE_NAME, "Changed")).setup();
        // Re-bound to the shown scene, whose elements own the views that the actions change.
        scene = SceneActivity.getShownScene("Changed");
        SceneElement text = scene.getElement("E" + indexOf(SceneElement.ElementType.TEXT));
        SceneElement box = scene.getElement("E" + indexOf(SceneElement.ElementType.CHECKBOX));
        ShapeElement rect = (ShapeElement) scene.getElement("E" + indexOf(SceneElement.ElementType.RECT));
        SceneElement button = scene.getElement("E" + indexOf(SceneElement.ElementType.BUTTON));
        SceneElement web = scene.getElement("E" + indexOf(SceneElement.ElementType.WEB));
        // Kept before the text element is removed, so the test can check afterwards that the view
        // left its parent.
        View textView = text.getMainView();

        runActions(action(50, "Changed", box.getName(), 1), action(54, "Changed", text.getName(), "#FFFF0000"),
                action(55, "Changed", rect.getName(), "#FF00FF00", "#FF0000FF"),
                action(57, "Changed", button.getName(), 0, 120, 130), action(58, "Changed", button.getName(), 1, 60, 70),
                action(53, "Changed", web.getName(), 0, "http://localhost/page"),
                action(195, "Changed", button.getName(), 0, "%POS"), action(73, "Changed", text.getName()),
                action(67, "Changed", web.getName(), 1), action(69, "Changed", indexOf(SceneElement.ElementType.TEXT), true, "Made"));

        assertTrue(((android.widget.CompoundButton) box.getMainView()).isChecked());
        assertEquals(0xFFFF0000, ((TextView) textView).getCurrentTextColor());
        assertEquals("#FF00FF00", rect.getProps().getStartColor());
        assertEquals("120,130", TaskerVariables.getValue(app, "%POS"));
        // The position action set x 120 and y 130 in landscape as well, while the size action
        // changed portrait only.
        assertEquals(130, button.getYIn(Scene.Orientation.Land));
        assertEquals(60, button.getWidthIn(Scene.Orientation.Port));
        assertEquals(50, button.getWidthIn(Scene.Orientation.Land));   // portrait only
        assertEquals("http://localhost/page", shadowOf((android.webkit.WebView) web.getMainView()).getLastLoadedUrl());
        assertNull(scene.getElement(text.getName()));
        assertNull(textView.getParent());
        // The web element moved to index 0, and its view to the bottom of the scene's view.
        assertTrue(scene.getElement(0) == web);
        assertEquals(0, scene.getView().indexOfChild(web.getMainView()));   // under all others
        // The element made by the last action is appended at the end of the scene.
        TextElement made = (TextElement) scene.getElement(scene.getElementCount() - 1);
        assertEquals("Made", ((TextView) made.getMainView()).getText().toString());
        assertTrue(made.getMainView().getParent() == scene.getView());
    }

    @Test
    public void elementActionsTakeEachTypeThatTheElementTableAllows() throws Exception {
        Scene scene = sceneOfEveryType("Allowed");
        // Sets the picker's int param 2 to 10 before the scene is shown.
        scene.getElement("E" + indexOf(SceneElement.ElementType.PICKER)).setIntValue(2, 10);
        for (String label : new String[]{"A", "B", "C"})
            ((SpinnerElement) scene.getElement("E" + indexOf(SceneElement.ElementType.SPINNER))).addItem(new ActionEntry(label, null, null));
        TaskerDataStore.getActiveData(app).addScene(scene, 0);
        Robolectric.buildActivity(SceneActivity.class, new Intent(app, SceneActivity.class)
                .putExtra(SceneActivity.EXTRA_SCENE_NAME, "Allowed")).setup();
        Scene shown = SceneActivity.getShownScene("Allowed");
        // The first two types get one colour action and the last two get the other. The loop below
        // checks start colours for i < 2 and paint colours after that.
        SceneElement.ElementType[] backed = {SceneElement.ElementType.IMAGE, SceneElement.ElementType.TEXT,
                SceneElement.ElementType.TEXTEDIT, SceneElement.ElementType.LIST};
        Action thumb = action(66, "Allowed", "E" + indexOf(SceneElement.ElementType.SLIDER));
        // The thumb action's argument 2 is an icon, which the action helper cannot set.
        thumb.setArg(2, new ActionIcon(app.getResources(), R.drawable.cust_warning));

        runActions(action(50, "Allowed", "E" + indexOf(SceneElement.ElementType.PICKER), 7),
                action(50, "Allowed", "E" + indexOf(SceneElement.ElementType.SPINNER), 2), thumb,
                action(55, "Allowed", "E" + indexOf(backed[0]), "#FF00FF00", "#FF00FF00"),
                action(55, "Allowed", "E" + indexOf(backed[1]), "#FF00FF00", "#FF00FF00"),
                action(56, "Allowed", "E" + indexOf(backed[2]), 3, "#FF0000FF"),
                action(56, "Allowed", "E" + indexOf(backed[3]), 3, "#FF0000FF"));
        assertEquals(7, ((android.widget.NumberPicker) shown.getElement("E" + indexOf(SceneElement.ElementType.PICKER)).getMainView()).getValue());
        // Argument 2 selects position 1, so this action's index counts from one.
        assertEquals(1, ((android.widget.Spinner) shown.getElement("E" + indexOf(SceneElement.ElementType.SPINNER)).getMainView()).getSelectedItemPosition());
        assertTrue(((SliderElement) shown.getElement("E" + indexOf(SceneElement.ElementType.SLIDER))).hasCustomThumb());
        for (int i = 0; i < backed.length; i++) {
            SceneElement el = shown.getElement("E" + indexOf(backed[i]));
            assertTrue(el.getMainView().getBackground() instanceof android.graphics.drawable.BitmapDrawable);
            assertEquals(i < 2 ? "#FF00FF00" : "#FF0000FF", i < 2 ? el.getBackgroundContext().getStartColor() : el.getBackgroundContext().getPaintColor());
        }
    }

    /** Query Variable's dialog, answered by its OK (or Cancel) button while the task waits. */
    private void answerQuery(String text, String button) throws InterruptedException {
        Task task = new Task(-1);
        // The action waits for the answer from its text-edit dialog and stores it in %ANSWER.
        task.addAction(action(595, "Name?", "%ANSWER", 0, "", null, GridSizes.getTextEditType(), 40));
        // The callback answers the dialog while the task waits. runOnService returns only after
        // the task has finished with the answer.
        runOnService(() -> ExecuteService.executeTask(app, task, null), screen -> {
            org.robolectric.android.controller.ActivityController<SceneActivity> dialog =
                    Robolectric.buildActivity(SceneActivity.class, screen).setup();
            Scene shown = SceneActivity.getShownScene(GridSizes.getTextEditType());
            ((EditTextElement) shown.getElement("TextEdit1")).getEditText().setText(text);
            assertTrue(shown.getElement(button).getMainView().performClick());
            // Destroying the dialog's activity leaves none behind for the next query.
            dialog.destroy();
        });
    }

    @Test
    public void queryVariableWaitsForItsDialogAndStoresTheAnswerOfItsOkButtonOnly() throws Exception {
        answerQuery("Ann", "OKButton");
        assertEquals("Ann", TaskerVariables.getValue(app, "%ANSWER"));
        answerQuery("Bob", "CancelButton");
        // Cancel leaves the answer given before in place.
        assertEquals("Ann", TaskerVariables.getValue(app, "%ANSWER"));
    }

    @Test
    public void popupTaskButtonsRunAsATaskShowsAButtonThatRunsItsTask() throws Exception {
        // The popup refers to the task by the name set here, not by its id.
        storeTask(TaskerDataStore.getActiveData(app), "%PRESSED", "yes").setName("Pressed");
        runActions(action(552, "Choose", 1, "Pressed", "", "", null, GridSizes.getButtonsType(), 10));
        SceneActivity popup = Robolectric.buildActivity(SceneActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View button = SceneActivity.getShownScene(GridSizes.getButtonsType()).getElement("Button1").getMainView();
        // The button shows the task's name as its label.
        assertEquals("Pressed", ((TextView) button).getText().toString());
        runOnService(() -> assertTrue(button.performClick()));
        assertEquals("yes", TaskerVariables.getValue(app, "%PRESSED"));
        // Pressing the button also closes the popup.
        assertTrue(popup.isFinishing());
    }

    @Test
    public void lockRunAsATaskOpensToItsCodeOnly() throws Exception {
        runActions(action(15, "Locked", "1234", false));
        SceneActivity lock = Robolectric.buildActivity(SceneActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Scene shown = SceneActivity.getShownScene(GridSizes.getPopupType());
        EditText field = ((EditTextElement) shown.getElement("TextEdit1")).getEditText();
        // With false as the last argument the lock hides its cancel button.
        assertEquals(View.GONE, shown.getElement("CancelButton").getMainView().getVisibility());
        field.setText("9999");
        assertTrue(shown.getElement("OKButton").getMainView().performClick());
        assertTrue(!lock.isFinishing());
        // A wrong code leaves the lock open and empties the field.
        assertEquals("", field.getText().toString());
        field.setText("1234");
        assertTrue(shown.getElement("OKButton").getMainView().performClick());
        // The right code closes the lock.
        assertTrue(lock.isFinishing());
    }

    /** Back, as the device's key sends it to the screen. */
    private static void pressBack(Activity screen) {
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Down and then up, as the device sends them, so the activity handles Back in the usual
        // way.
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void lockClosesByBackOnlyWhenItsCancelIsAllowed() throws Exception {
        runActions(action(15, "Locked", "777", false));
        SceneActivity lock = openedScreen().get();
        pressBack(lock);
        // Back is refused while the lock's cancel is not allowed.
        assertTrue(!lock.isFinishing());
        runActions(action(15, "Cancellable", "777", true));
        SceneActivity cancellable = openedScreen().get();
        pressBack(cancellable);
        // With true as the last argument, Back closes the lock.
        assertTrue(cancellable.isFinishing());
    }

    @Test
    public void htmlPopupLoadsItsCodeAsAPage() throws Exception {
        runActions(action(941, "<h1>Hi</h1>", GridSizes.getWebType(), 5, false));
        openedScreen();
        android.webkit.WebView web = (android.webkit.WebView) SceneActivity.getShownScene(GridSizes.getWebType()).getElement("Web1").getMainView();
        // The code is loaded as data with a base URL.
        assertEquals("<h1>Hi</h1>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        // No URL was loaded by loadUrl.
        assertNull(shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void dialogActionsShowOverTheKeyguardAsTheirArgumentSays() throws Exception {
        runActions(action(550, "Note", "Hi", null, GridSizes.getTextType(), 5, true));
        // true as the last argument lets the popup show over the keyguard.
        assertTrue(shadowOf(openedScreen().get()).getShowWhenLocked());
        runActions(action(941, "<p>", GridSizes.getWebType(), 5, false));
        // false leaves the HTML popup off the keyguard.
        assertTrue(!shadowOf(openedScreen().get()).getShowWhenLocked());
    }

    /** The screen that the last task opened. */
    private org.robolectric.android.controller.ActivityController<SceneActivity> openedScreen() {
        // visible() also attaches the window, which layout and drawing tests need.
        return Robolectric.buildActivity(SceneActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible();
    }

    @Test
    public void showSceneTakesItsDisplayModePlaceAnimationExitButtonAndKeyguardArguments() throws Exception {
        TaskerDataStore.getActiveData(app).addScene(new Scene("Placed", 200, 100), 0);
        android.util.DisplayMetrics dm = app.getResources().getDisplayMetrics();

        // an activity: the scene at the right and the top, fading in, the exit button in the action bar, over the keyguard
        runActions(action(47, "Placed", Scene.SceneMode.Activity.ordinal(), 200, 0, Scene.BackgroundType.Fade.ordinal(), true, true, true));
        org.robolectric.android.controller.ActivityController<SceneActivity> screen =
                Robolectric.buildActivity(SceneActivity.class, shadowOf(app).getNextStartedActivity()).create();
        View view = SceneActivity.getShownScene("Placed").getView();
        assertNotNull(view.getAnimation());
        screen.start().postCreate(null).resume().visible();
        ShadowLooper.idleMainLooper();
        // A 200-wide scene at the right edge sits at x parent width − 200.
        assertEquals(((View) view.getParent()).getWidth() - 200, (int) view.getX());
        assertEquals(0, (int) view.getY());
        assertTrue(shadowOf(screen.get()).getShowWhenLocked());
        assertTrue((screen.get().getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The home item is the exit button, and clicking it finishes the activity.
        assertTrue(shadowOf(screen.get()).clickMenuItem(android.R.id.home));
        assertTrue(screen.get().isFinishing());
        screen.destroy();

        // a dialog: a window of the scene's size in the middle, the screen behind dimmed
        runActions(action(47, "Placed", Scene.SceneMode.Dialog.ordinal(), 100, 100, 0, false, false, true));
        screen = openedScreen();
        android.view.WindowManager.LayoutParams lp = screen.get().getWindow().getAttributes();
        assertEquals(200, lp.width);
        // The window is centred. On a screen 320 pixels wide a 200-wide window sits at x (320 −
        // 200) / 2 = 60.
        assertEquals((dm.widthPixels - 200) / 2, lp.x);
        assertEquals((dm.heightPixels - 100) / 2, lp.y);
        assertTrue((lp.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertTrue(!shadowOf(screen.get()).getShowWhenLocked());
        screen.destroy();

        // an overlay: refused without the permission to draw over other apps; with it, a window over
        // other apps at the left and the bottom, which takes no keys, until Hide Scene takes it away
        runActions(action(47, "Placed", Scene.SceneMode.Overlay.ordinal(), 0, 200, 0, false, false, true));
        // Without the permission to draw over other apps, no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        runActions(action(47, "Placed", Scene.SceneMode.Overlay.ordinal(), 0, 200, 0, false, false, true));
        screen = openedScreen();
        View window = (View) SceneActivity.getShownScene("Placed").getView().getParent();
        lp = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
        assertEquals(android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, lp.type);
        assertEquals(0, lp.x);
        // A 100-high scene at the bottom sits at y screen height − 100.
        assertEquals(dm.heightPixels - 100, lp.y);
        assertTrue((lp.flags & android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertTrue(window.isAttachedToWindow());
        runActions(action(48, "Placed"));
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        ShadowLooper.idleMainLooper();
        // After hiding and idling, the overlay window has been taken off the screen.
        assertTrue(!window.isAttachedToWindow());
    }

    @Test
    public void showSceneAsADialogShowsTheWholeSceneInItsWindow() throws Exception {
        TaskerDataStore.getActiveData(app).addScene(new Scene("Boxed", 200, 100), 0);
        runActions(action(47, "Boxed", Scene.SceneMode.Dialog.ordinal(), 100, 100, 0, false, false, true));
        org.robolectric.android.controller.ActivityController<SceneActivity> screen = openedScreen();
        android.view.WindowManager.LayoutParams lp = screen.get().getWindow().getAttributes();
        View decor = screen.get().getWindow().getDecorView();
        // The decor is measured and laid out at the window's own size, as the dialog would be.
        decor.measure(View.MeasureSpec.makeMeasureSpec(lp.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, lp.width, lp.height);
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(SceneActivity.getShownScene("Boxed").getView().getGlobalVisibleRect(seen));
        // The scene's whole 200 by 100 is visible from 0,0.
        assertEquals(new android.graphics.Rect(0, 0, 200, 100), seen);
        screen.destroy();
    }

    @Test
    public void showSceneKeepsItsTaskWaitingUntilTheSceneIsClosedButNotForAMissingScene() throws Exception {
        TaskerDataStore.getActiveData(app).addScene(new Scene("Waited", 200, 100), 0);
        Task task = new Task(-1);
        // A show action with only a mode, followed by an action that stores "done" once the task
        // goes on.
        task.addAction(action(47, "Waited", Scene.SceneMode.Activity.ordinal()));
        task.addAction(action(547, "%AFTER", "done"));
        runOnService(() -> ExecuteService.executeTask(app, task, null), screen -> {
            org.robolectric.android.controller.ActivityController<SceneActivity> shown =
                    Robolectric.buildActivity(SceneActivity.class, screen).setup();
            assertTrue(!"done".equals(TaskerVariables.getValue(app, "%AFTER")));
            // meanwhile other tasks run, as the scene's own element tasks must
            Task other = new Task(-1);
            other.addAction(action(547, "%OTHER", "ran"));
            ExecuteService.executeTask(app, other, null);
            // Polls up to 1000 times at 10 ms for the other task to store its value.
            for (int i = 0; i < 1000 && !"ran".equals(TaskerVariables.getValue(app, "%OTHER")); i++) java.util.concurrent.locks.LockSupport.parkNanos(10_000_000L);
            assertEquals("ran", TaskerVariables.getValue(app, "%OTHER"));
            assertTrue(!"done".equals(TaskerVariables.getValue(app, "%AFTER")));
            // Finishing the scene lets the waiting task go on to store "done".
            shown.get().finish();
            shown.destroy();
        });
        assertEquals("done", TaskerVariables.getValue(app, "%AFTER"));

        // A scene that no store holds makes the show action give up at once, and the next action
        // still runs.
        runActions(action(47, "Nowhere", Scene.SceneMode.Activity.ordinal()), action(547, "%AFTER", "on"));
        assertEquals("on", TaskerVariables.getValue(app, "%AFTER"));
        // No screen was started for the missing scene.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
