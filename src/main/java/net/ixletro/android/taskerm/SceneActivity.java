package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * Shows a scene of the user's data (named by the EXTRA_SCENE_NAME extra) as the activity's
 * content, and runs the tasks that its elements' events are bound to, with the event's local
 * variables (%scene_name, %element_name, %new_val, ...). A task ID below -1 (the built-in dialogs'
 * close buttons) closes the scene.
 */
public class SceneActivity extends MyActivity implements SceneElement.ElementEventListener {

    public static final String EXTRA_SCENE_NAME = "sname";

    private Scene scene = null;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        String name = getIntent().getStringExtra(EXTRA_SCENE_NAME);
        TaskerDataStore data = TaskerDataStore.getActiveData(this);
        if (name == null || !data.hasScene(name)) {
            Logger.logWarning("SceneActivity", "no scene: " + name);
            finish();
            return;
        }

        scene = data.getScene(name);
        scene.getBundle().putString("%scene_name", name);
        showScene(this, scene, this, getResources().getConfiguration().orientation);
        FrameLayout frame = new FrameLayout(this);
        frame.addView(scene.getView());
        setContentView(frame);
    }

    /** Builds the scene's views for the orientation of the screen and starts its reactions. */
    public static void showScene(Context context, Scene scene, SceneElement.ElementEventListener listener, int screenOrientation) {
        scene.applyOrientation(screenOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                Scene.Orientation.Land : Scene.Orientation.Port);
        scene.createViews(context, 0);
        scene.layoutScene(scene.getWidth(), scene.getHeight(), true, "show");
        scene.attachElements(context);
        scene.applyStyle(context, null, 0);
        scene.bindHandlers(context, listener);
        scene.startLive();
    }

    @Override
    public void onEvent(SceneElement.EventType evType, int taskId, Action[] onGoingEvents, ArrayList<EventExtra> extras) {
        if (Scene.isSpecialTaskId(taskId)) {
            finish();
            return;
        }

        TaskerDataStore data = TaskerDataStore.getActiveData(this);
        Task task = null;
        if (data.hasTaskId(taskId)) task = data.getTask(taskId).copy();
        else if (onGoingEvents != null && onGoingEvents.length > 0) task = new Task(-1);
        if (task == null) return;

        // an item's own action runs before the event's task
        if (onGoingEvents != null)
            for (int i = onGoingEvents.length - 1; i >= 0; i--) task.insertAction(onGoingEvents[i], 0);

        Bundle vars = new Bundle(scene.getBundle());
        for (EventExtra e : extras) e.putInto(vars);
        ExecuteService.executeTask(this, task, vars);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (scene != null && scene.getProperties().onKey(keyCode)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (scene != null) scene.destroyViews(this);
        super.onDestroy();
    }
}
