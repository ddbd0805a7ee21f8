/*
 * Edits a scene of the passive data in place. onCreate loads it, records it as the last scene, and
 * lays out the scene frame above a GeomEditView. buildViews rebuilds the placeholder views after
 * each structural change, and select moves the yellow frame and loads the geometry editor. The
 * shared state is selected plus what geomEdit holds. storeGeometry must run before selected
 * changes or the screen is left, or the typed values are lost or written to the wrong target.
 * Leaving by Back marks the data dirty and activates it.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Edits a scene of the editors' copy of the user's data (named by the EXTRA_SCENE_NAME extra):
 * the scene is shown with its elements framed; a tap selects the element under it, whose geometry
 * (or, with none selected, the scene's size) the geometry editor below shows. The menu adds an
 * element of each type, edits the selected one (its properties and event tasks in ElementEdit, which
 * hands back the edited element; a doodle in DoodleEdit, which hands back the drawing and its colours)
 * or deletes it. Leaving stores the geometry and the data, and
 * the scene is remembered as the last one edited.
 */
public class SceneEdit extends MyActivity {

    public static final String EXTRA_SCENE_NAME = "sname";
    private static final String PREF_LAST_SCENE = "lScn";

    /**
     * Menu IDs; the add items start at MENU_ADD_BASE so their IDs (100 + type index) cannot clash
     * with these.
     */
    private static final int MENU_DELETE = 1;
    private static final int MENU_EDIT = 2;
    /**
     * Request codes tell the doodle editor's result apart from the element editor's in
     * onActivityResult.
     */
    private static final int REQUEST_DOODLE = 1;
    private static final int REQUEST_ELEMENT = 2;
    private static final int MENU_ADD_BASE = 100;

    private static final int FRAME_COLOUR = Color.GRAY;
    private static final int SELECTED_FRAME_COLOUR = Color.YELLOW;

    private Scene scene = null;
    /**
     * Null means the scene itself is selected, and the geometry editor then shows the scene's size
     * without a position.
     */
    private SceneElement selected = null;
    private FrameLayout sceneFrame;
    private GeomEditView geomEdit;

    /** The name of the scene last opened in the editor, if the data still has it; else null. */
    public static String getLastSceneName(Context c, TaskerDataStore data) {
        // Returns null when nothing is recorded, when data is null, or when the data no longer has
        // that scene.
        String name = AppUtil.getPrefs(c).getString(PREF_LAST_SCENE, null);
        if (name == null) {
            Logger.logInfo("SceneEdit", "no last scene recorded");
        } else if (data == null || !data.hasScene(name)) {
            Logger.logInfo("SceneEdit", "getLastSceneName: unknown scene: " + name);
            name = null;
        }
        return name;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setTitle(R.string.at_scene_edit);

        String name = getIntent().getStringExtra(EXTRA_SCENE_NAME);
        // The passive data is the editors' copy; edits reach the active data only through
        // onBackPressed.
        TaskerDataStore data = TaskerDataStore.getPassiveData(this);
        if (name == null || !data.hasScene(name)) {
            Logger.logWarning("SceneEdit", "no scene: " + name);
            finish();
            return;
        }
        scene = data.getScene(name);
        AppUtil.getPrefs(this).edit().putString(PREF_LAST_SCENE, name).apply();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        sceneFrame = new FrameLayout(this);
        // Zero height with weight 1 gives the scene frame all the room the geometry editor leaves.
        root.addView(sceneFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        geomEdit = new GeomEditView(this);
        root.addView(geomEdit);
        setContentView(root);

        sceneFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Selection happens on release, at the touch point. A miss gives a null element
                // and so selects the scene. Returning true consumes the down event, which is
                // needed to receive the up event.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    select(scene.getElementAt((int) event.getX(), (int) event.getY()), true);
                return true;
            }
        });

        buildViews();
        // Nothing has been typed yet, so there is nothing to store.
        select(null, false);
    }

    /** Shows the scene as a placeholder (flag 2) with edit frames (flag 4). */
    private void buildViews() {
        // The old views are destroyed and the frame emptied first so the rebuilt views do not
        // stack on them.
        scene.destroyViews(this);
        sceneFrame.removeAllViews();
        scene.createViews(this, 2 | 4);
        scene.layoutScene(scene.getWidth(), scene.getHeight(), false, "edit");
        scene.applyStyle(this, null, 2);
        sceneFrame.addView(scene.getView());
        // Every frame starts grey; select then colours the selected one.
        for (int i = 0; i < scene.getElementCount(); i++)
            scene.getElement(i).setFrameColour(FRAME_COLOUR);
    }

    /** Selects e (null: the scene), with store first storing what the geometry editor holds into the old selection. */
    private void select(SceneElement e, boolean store) {
        // Storing has to happen while selected still names the old target, else its typed geometry
        // would be lost or written to the new one.
        if (store) storeGeometry();
        if (selected != null) selected.setFrameColour(FRAME_COLOUR);
        selected = e;
        if (selected == null) {
            geomEdit.setWantPosition(false);
            geomEdit.setGeomFromScene(scene);
        } else {
            geomEdit.setWantPosition(true);
            geomEdit.setGeomFromElement(selected);
            selected.setFrameColour(SELECTED_FRAME_COLOUR);
        }
        // The geometry editor is given the scene's current orientation, so it shows and edits that
        // orientation's values.
        geomEdit.setInitOri(scene.getOrientation());
        geomEdit.setUIFromOri(scene.getOrientation());
    }

    private void storeGeometry() {
        // geomEdit is null if onCreate ended early, and Back can still call this.
        if (geomEdit == null) return;
        geomEdit.captureSelected();
        // The geometry editor's values go to the scene's size or to the selected element's
        // geometry.
        if (selected == null) geomEdit.setSceneGeometry(scene);
        else {
            geomEdit.setElementGeometry(selected);
            selected.updateLayout(false);   // shown where and as big as typed, at once
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add items follow edit and delete in type order; item i gets ID MENU_ADD_BASE + i,
        // which onOptionsItemSelected maps back.
        ActionMenus.addEditMenuItem(this, MENU_EDIT, menu);
        menu.add(0, MENU_DELETE, 0, R.string.button_label_delete);
        SceneElement.ElementType[] types = SceneElement.elementTypesExceptProperties();
        for (int i = 0; i < types.length; i++)
            menu.add(0, MENU_ADD_BASE + i, 0, SceneElement.nameFor(getResources(), types[i]));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == MENU_DELETE) {
            if (selected != null) {
                SceneElement gone = selected;
                // selected is cleared before the rebuild so that select(null, false) does not
                // touch the removed element's frame, and nothing is stored into it.
                selected = null;
                scene.removeElement(gone);
                buildViews();
                select(null, false);
            }
            return true;
        }
        if (id == MENU_EDIT) {
            if (selected instanceof DoodleElement) {
                // Geometry is stored before leaving so the element handed to the editor carries
                // it.
                storeGeometry();
                startActivityForResult(DoodleEdit.createIntent((DoodleElement) selected), REQUEST_DOODLE);
            } else if (selected != null) {
                storeGeometry();
                startActivityForResult(ElementEdit.createIntent(this, selected), REQUEST_ELEMENT);
            }
            return true;
        }
        SceneElement.ElementType[] types = SceneElement.elementTypesExceptProperties();
        // With 5 types, IDs 100 to 104 are add items; anything else goes to the superclass.
        if (id >= MENU_ADD_BASE && id < MENU_ADD_BASE + types.length) {
            addElement(types[id - MENU_ADD_BASE]);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** A new element of type t, named after its type, of its default size in the scene's middle. */
    private void addElement(SceneElement.ElementType t) {
        storeGeometry();
        SceneElement e = scene.addNewElement(this, t);
        if (e == null) return;
        // Geometry was already stored above, so the new element is selected without storing, after
        // selected is cleared for the rebuild.
        selected = null;
        buildViews();
        select(e, false);
    }

    /**
     * The element editor's result takes the selected element's place, at its depth; the doodle
     * editor's: the selected doodle takes the drawing's file and the colours.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ELEMENT && resultCode == RESULT_OK && selected != null) {
            SceneElement edited = SceneElement.fromProperties(new PackedObject(data.getBundleExtra(ElementEdit.EXTRA_ELEMENT)));
            // depth is the selected element's 1-based position: an element at index 2 gives depth
            // 3, and setDepth puts the edited one back there.
            int depth = 1;
            while (scene.getElement(depth - 1) != selected) depth++;
            scene.removeElement(selected);
            scene.addElement(edited);
            scene.setDepth(edited, depth);
            buildViews();
            select(edited, false);
            return;
        }
        // The doodle result is ignored unless it is OK and a doodle is still selected.
        if (requestCode != REQUEST_DOODLE || resultCode != RESULT_OK || !(selected instanceof DoodleElement)) return;
        DoodleElement doodle = (DoodleElement) selected, drawn = new DoodleElement(new PackedObject(data.getBundleExtra("doodle")));
        // Only the drawing's path and its colours are taken from the result; the selected doodle
        // keeps its geometry and other settings.
        doodle.getImageAction().setPath(drawn.getImageAction().getPath());
        for (int ci = 0; ci < DoodleElement.resetArrays(); ci++) doodle.setColor(ci, drawn.getColor(ci));
        buildViews();
        select(doodle, false);
    }

    @Override
    public void onBackPressed() {
        // The typed geometry is stored before the data is marked dirty and activated, so the
        // activated data includes it.
        storeGeometry();
        TaskerDataStore data = TaskerDataStore.getPassiveData(this);
        data.markDirty();
        TaskerDataStore.activate(this);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // scene is null when onCreate ended early.
        if (scene != null) scene.destroyViews(this);
        super.onDestroy();
    }
}
