/*
 * Holds an optional Scene as an argument value, packs it as a PackedObject of type SceneArg
 * version 1, and unpacks it again through the PackedObject constructor.
 */
package net.ixletro.android.taskerm;

import android.content.res.Resources;

/**
 * A scene argument (arg type 6), such as the item layout of a list or spinner element or the
 * layout of a menu action: a whole scene kept inside the owner. Packs as type "SceneArg" with the
 * scene under "val" when one is set.
 */
public class SceneParam extends ElementParam {
    private Scene scene = null;

    public SceneParam() {
    }

    public SceneParam(Scene s) {
        scene = s;
    }

    /** A null object, or one without a scene, gives an unset param. */
    public SceneParam(PackedObject po) {
        // Missing "val", or a null object, leaves the param unset.
        if (po != null && po.contains("val"))
            scene = new Scene(po.getPackedObject("val"));
    }

    public Scene getScene() { return scene; }
    public void setScene(Scene s) { scene = s; }
    public boolean isSet() { return scene != null; }

    /** The scene's name, or "None" without a scene. */
    public String toLabel(Resources rr) {
        // The label reads "None" when no scene is set.
        return scene == null ? ResourceStrings.lookupString(rr, R.string.word_none) : scene.getName();
    }

    @Override
    public PackedObject toPackedObject(int flags) {
        PackedObject po = new PackedObject(getTypeName(), getVersion());
        // An unset param packs without "val", so unpacking it gives an unset param again.
        if (scene != null) po.putObject("val", scene.toPackedObject(flags));
        return po;
    }

    @Override
    public String toString() { return scene == null ? "" : scene.getName(); }

    public static String getTypeName() { return "SceneArg"; }
    public static int getVersion() { return 1; }
}
