/*
 * Puts a scene on the screen and turns its element events into task runs. onCreate takes the scene
 * from the EXTRA_SCENE bundle or from the created copies (createScene), builds or rebinds its
 * views, registers the screen in shown, and places the scene inside a frame using the mode and
 * offsets, either as this screen's content or as an overlay window. onEvent either closes the
 * screen for special task IDs or hands a copied task with the event's variables to ExecuteService.
 * closeScene sets keepViews before finish, and onDestroy reads it to decide whether the views and
 * the created copy survive. The two static maps are shared by every screen and by the static
 * helpers.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows a scene of the user's data (named by the EXTRA_SCENE_NAME extra) as the activity's
 * content, and runs the tasks that its elements' events are bound to, with the event's local
 * variables (%scene_name, %element_name, %new_val, ...). A task ID below -1 (the built-in dialogs'
 * close buttons) closes the scene. A scene handed in packed (EXTRA_SCENE: a built-in dialog, or a
 * copy of a user's scene set up by a dialog action) is shown without touching the data; with
 * EXTRA_TIMEOUT (seconds) the screen closes by itself. Hide Scene takes a scene off the screen and
 * keeps its views (it stays created); Destroy Scene takes them down. A user's scene is shown, and
 * changed by element actions, as a copy of its definition (the created scene), made when it is
 * created and dropped when it is destroyed, so that it comes back as it is defined.
 * Show Scene's arguments come as extras: the display mode (the overlay modes put the scene in a
 * window over other apps and send this screen to the back; Dialog sizes this screen's window to
 * the scene; Activity, the default, shows the action bar, with the exit button on it if asked),
 * the offsets (0 to 200 of the room left around the scene, 100 the middle), the animation it comes
 * in with, and whether it shows over the keyguard.
 */
public class SceneActivity extends MyActivity implements SceneElement.ElementEventListener {

    public static final String EXTRA_SCENE_NAME = "sname";
    public static final String EXTRA_SCENE = "scene";
    public static final String EXTRA_TIMEOUT = "timeout";
    /** A dialog that a task waits on: its OK button answers with the text of its field TextEdit1. */
    public static final String EXTRA_ANSWER = "answer";
    /** A lock: its OK button closes it only when the field holds this code. */
    public static final String EXTRA_CODE = "code";
    /** A lock: whether Back may close it (its Allow Cancel); other screens close by Back. */
    public static final String EXTRA_ALLOW_CANCEL = "allowCancel";
    /**
     * Modes are compared by ordinal, so the code relies on the order of Scene.SceneMode: ordinals
     * below Dialog are the overlay modes, and Dialog and above use this screen's own window.
     */
    public static final String EXTRA_MODE = "mode", EXTRA_OFFSETS = "offsets", EXTRA_ANIMATION = "animation",
            EXTRA_EXIT_BUTTON = "exitButton", EXTRA_KEYGUARD = "keyguard";
    /** Popup Task Buttons: a tapped element's task closes the scene too. */
    public static final String EXTRA_CLOSE_ON_TASK = "closeOnTask";

    /** The screens that show a scene now, by the scene's name. */
    private static final Map<String, SceneActivity> shown = new ConcurrentHashMap<>();
    /** The user's scenes that are created (by Create Scene, or shown, and kept while hidden): copies, so the data's stay as defined. */
    private static final Map<String, Scene> created = new ConcurrentHashMap<>();

    /**
     * Stays null when onCreate finishes early, and onDestroy then skips all cleanup.
     */
    private Scene scene = null;
    /**
     * Set by closeScene just before finish. False, the default, makes onDestroy destroy the views
     * and drop the created copy; true only detaches the view so a later show can reuse it.
     */
    private boolean keepViews = false;
    /**
     * Set only from TextEdit1 when OKButton is tapped, and reset on a wrong code. It stays null
     * for any other close button and is passed as is to ExecuteService.dialogClosed.
     */
    private String answer = null;
    /** The overlay window's content while the scene is shown over other apps. */
    private View overlay = null;

    @Override
    public void onCreate(Bundle bundle) {
        int mode = getIntent().getIntExtra(EXTRA_MODE, Scene.SceneMode.Activity.ordinal());
        if (mode == Scene.SceneMode.Activity.ordinal()) super.onCreate(bundle);
        else applyTheme(bundle);   // dialog-styled, no action bar

        Bundle packed = getIntent().getBundleExtra(EXTRA_SCENE);
        String name = getIntent().getStringExtra(EXTRA_SCENE_NAME);
        TaskerDataStore data = TaskerDataStore.getActiveData(this);
        // A packed scene needs no lookup. A name missing from the active data ends the screen
        // before scene is set.
        if (packed == null && (name == null || !data.hasScene(name))) {
            Logger.logWarning("SceneActivity", "no scene: " + name);
            finish();
            return;
        }

        // createScene returns the existing created copy when there is one, so a scene made by
        // Create Scene, or hidden, comes back with its views and current state.
        scene = (packed != null) ? new Scene(new PackedObject(packed)) : createScene(data, name);
        // The scene's own name is used from here on, because a packed scene may come without
        // EXTRA_SCENE_NAME; shown and created are keyed by this name.
        name = scene.getName();
        // The scene's bundle is the base that onEvent copies for every task's variables, so each
        // task gets %scene_name.
        scene.getBundle().putString("%scene_name", name);
        // Only the handlers are rebound, so that events from the kept views reach this screen.
        if (scene.hasView()) scene.bindHandlers(this, this);   // created before (Create Scene, or shown and hidden)
        else showScene(this, scene, this, getResources().getConfiguration().orientation);
        // A second screen for the same name replaces the map entry. onDestroy removes the entry
        // only while it still points to this screen.
        shown.put(name, this);
        int timeout = getIntent().getIntExtra(EXTRA_TIMEOUT, 0);
        // The timeout is in seconds, so 5 gives a finish after 5000 ms.
        if (timeout > 0) scene.getView().postDelayed(this::finish, timeout * 1000L);
        View view = scene.getView();
        // Without the extra both offsets are 0, which puts the scene at the top left.
        int[] given = getIntent().getIntArrayExtra(EXTRA_OFFSETS), offsets = (given == null) ? new int[2] : given;
        // In full mode the window fills the display, and the scene is positioned inside the frame
        // by the layout listener rather than by the window's x and y.
        boolean full = mode == Scene.SceneMode.Activity.ordinal() || mode == Scene.SceneMode.OverlayBlockingFullDisplay.ordinal();
        FrameLayout frame = new FrameLayout(this);
        frame.addView(view);
        // The listener runs on every layout. The position is the room left over times offset/200.
        // For example, a frame 1080 wide with a view 480 wide leaves 600: offset 100 gives x=300
        // (centred) and 200 gives 600 (flush right).
        if (full) frame.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            view.setX((r - l - view.getWidth()) * offsets[0] / 200f);
            view.setY((b - t - view.getHeight()) * offsets[1] / 200f);
        });
        // Overlay modes do not set content; their frame goes to the window manager instead.
        if (mode >= Scene.SceneMode.Dialog.ordinal()) setContentView(frame);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Dialog mode changes this screen's own window attributes; the other modes start from
        // fresh parameters.
        WindowManager.LayoutParams lp = (mode == Scene.SceneMode.Dialog.ordinal()) ? getWindow().getAttributes() : new WindowManager.LayoutParams();
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        // The room is clamped at 0 when the scene is larger than the display. With a 1080-pixel
        // display, a scene 600 wide and offset 100, x = 480*100/200 = 240.
        lp.x = Math.max(0, dm.widthPixels - scene.getWidth()) * offsets[0] / 200;
        lp.y = Math.max(0, dm.heightPixels - scene.getHeight()) * offsets[1] / 200;
        lp.width = full ? ViewGroup.LayoutParams.MATCH_PARENT : scene.getWidth();
        lp.height = full ? ViewGroup.LayoutParams.MATCH_PARENT : scene.getHeight();
        boolean keyguard = getIntent().getBooleanExtra(EXTRA_KEYGUARD, false);
        setShowWhenLocked(keyguard);
        // The overlay window is added through the application context and kept in overlay so
        // onDestroy can remove it. The task is then sent to the back, and the screen stays alive
        // behind other apps until it finishes.
        if (mode < Scene.SceneMode.Dialog.ordinal()) {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            lp.format = PixelFormat.TRANSLUCENT;
            // The plain Overlay mode does not take focus and lets touches outside it through to
            // other apps. The blocking overlay modes get neither flag.
            lp.flags = (mode == Scene.SceneMode.Overlay.ordinal() ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL : 0) | (keyguard ? WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED : 0);
            ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).addView(frame, lp);
            overlay = frame;
            moveTaskToBack(true);
        } else if (mode == Scene.SceneMode.Dialog.ordinal()) {
            // Dims what lies behind the dialog-sized window.
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            getWindow().setAttributes(lp);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));   // the theme's inset background would pad the scene off the window
        } else if (getIntent().getBooleanExtra(EXTRA_EXIT_BUTTON, false)) ActionMenus.setupActionBar(this, false);
        // The animation extra is an index into Scene.BackgroundType; keyOf gives a resource ID,
        // and 0 means the scene appears without animation.
        int in = Scene.keyOf(Scene.BackgroundType.values()[getIntent().getIntExtra(EXTRA_ANIMATION, 0)]);
        if (in != 0) view.startAnimation(AnimationUtils.loadAnimation(this, in));
    }

    /** The exit button: the scene goes. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item (the exit button) is handled here; other items go to the superclass.
        if (item.getItemId() != android.R.id.home) return super.onOptionsItemSelected(item);
        finish();
        return true;
    }

    /** Builds the scene's views for the orientation of the screen and starts its reactions. */
    public static void showScene(Context context, Scene scene, SceneElement.ElementEventListener listener, int screenOrientation) {
        // Any orientation other than landscape counts as portrait.
        scene.applyOrientation(screenOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                Scene.Orientation.Land : Scene.Orientation.Port);
        // Flags 0 build the live views, unlike the editor's placeholder and frame flags.
        scene.createViews(context, 0);
        scene.layoutScene(scene.getWidth(), scene.getHeight(), true, "show");
        scene.attachElements(context);
        scene.applyStyle(context, null, 0);
        // Handlers are bound after the elements are attached and styled; reactions start last.
        scene.bindHandlers(context, listener);
        scene.startLive();
    }

    /** The created copy of the data's scene of that name; one is made now, still without views, if there is none. */
    public static Scene createScene(TaskerDataStore data, String name) {
        // computeIfAbsent makes one copy per name even with concurrent callers. The data must hold
        // the name, which the callers check with hasScene.
        return created.computeIfAbsent(name, n -> data.getScene(n).createScene());
    }

    /** The created copy of the user's scene of that name, shown or not, or null. */
    public static Scene getCreatedScene(String name) { return created.get(name); }

    /** The scene of that name on the screen now, or null. */
    public static Scene getShownScene(String name) {
        SceneActivity a = shown.get(name);
        return (a == null) ? null : a.scene;
    }

    /** Takes the scene of that name off the screen, keeping its views unless destroy; a destroyed scene goes, shown or not. */
    public static void closeScene(Context context, String name, boolean destroy) {
        // Four cases: shown and hidden (views kept); shown and destroyed (onDestroy drops views
        // and copy); not shown and destroyed (the copy is removed and its views destroyed here);
        // not shown and hidden (nothing happens).
        SceneActivity a = shown.get(name);
        Scene hidden = (a == null && destroy) ? created.remove(name) : null;
        if (hidden != null) hidden.destroyViews(context);
        else if (a != null) {
            // keepViews must be set before finish, because onDestroy, which runs later, reads it.
            a.keepViews = !destroy;
            a.finish();
        }
    }

    @Override
    public void onEvent(SceneElement.EventType evType, int taskId, Action[] onGoingEvents, ArrayList<EventExtra> extras) {
        // Special IDs are the close buttons of built-in dialogs; the loop records the field's text
        // only when OKButton fired the event.
        if (Scene.isSpecialTaskId(taskId)) {
            for (EventExtra e : extras)
                if ("%element_name".equals(e.getName()) && "OKButton".equals(e.getValue()) && scene.getElement("TextEdit1") instanceof EditTextElement)
                    answer = ((EditTextElement) scene.getElement("TextEdit1")).getEditText().getText().toString();
            String code = getIntent().getStringExtra(EXTRA_CODE);
            // A lock whose code does not match clears the field and stays open. A close button
            // other than OK leaves answer null and closes even a lock. answer is non-null only
            // after TextEdit1 was seen to be an EditTextElement.
            if (code != null && answer != null && !code.equals(answer)) {
                ((EditTextElement) scene.getElement("TextEdit1")).getEditText().setText("");
                answer = null;
                return;
            }
            finish();
            return;
        }

        TaskerDataStore data = TaskerDataStore.getActiveData(this);
        Task task = null;
        // The data's task is copied so that inserting actions leaves the stored task unchanged.
        if (data.hasTaskId(taskId)) task = data.getTask(taskId).copy();
        else if (onGoingEvents != null && onGoingEvents.length > 0) task = new Task(-1);
        if (task == null) return;

        // an item's own action runs before the event's task
        if (onGoingEvents != null)
            for (int i = onGoingEvents.length - 1; i >= 0; i--) task.insertAction(onGoingEvents[i], 0);

        // A copy of the scene bundle is used so that one event's variables do not carry into later
        // events.
        Bundle vars = new Bundle(scene.getBundle());
        for (EventExtra e : extras) e.putInto(vars);
        ExecuteService.executeTask(this, task, vars);
        // Closing happens after the task has been handed off.
        if (getIntent().getBooleanExtra(EXTRA_CLOSE_ON_TASK, false)) finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scene's properties get the key first; a key they take stops here.
        if (scene != null && scene.getProperties().onKey(keyCode)) return true;
        // Back is swallowed only when the extra is false; it defaults to allowed.
        if (keyCode == KeyEvent.KEYCODE_BACK && !getIntent().getBooleanExtra(EXTRA_ALLOW_CANCEL, true)) return true;
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (scene != null) {
            // remove(key, value) leaves the entry alone if a newer screen for the same name
            // replaced this one.
            shown.remove(scene.getName(), this);
            if (getIntent().getBooleanExtra(EXTRA_ANSWER, false)) ExecuteService.dialogClosed(scene.getName(), answer);
            if (overlay != null) ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).removeView(overlay);
            if (!keepViews) {
                scene.destroyViews(this);
                // The copy is dropped only if it is this very scene, so a packed scene, which is
                // never in created, changes nothing.
                created.remove(scene.getName(), scene);
            }
            else if (scene.getView().getParent() instanceof ViewGroup) ((ViewGroup) scene.getView().getParent()).removeView(scene.getView());
        }
        super.onDestroy();
    }
}
