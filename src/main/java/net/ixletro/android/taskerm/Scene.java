/*
 * Holds a scene's data and, while it is shown, its views. Elements sit in a list whose order is
 * their depth: getElementAt walks it from the end, and setDepth reorders both the list and the
 * views. Sizes are stored unscaled for each orientation and multiplied by scale when read;
 * addElement hands each element the scene's orientation and scale so they stay in step.
 * createViews builds the views, layoutScene sizes them, updateScene refreshes them from the
 * variables, and destroyViews drops them while the data stays.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A scene: a screen that the user designs from elements. It keeps its size for each orientation,
 * its elements in depth order (the first lies lowest), a properties element for its own events and
 * menu items, a background colour and the mode it is shown in. It packs to and from XML like the
 * rest of the model ("Scene" objects, the elements under "el0", "el1", ...) and, while it is shown,
 * holds the view that carries its elements' views.
 */
public class Scene extends ProjectContext {

    /**
     * Its ordinal indexes widths, heights and SUFFIXES.
     */
    public enum Orientation { Port, Land }

    /** How a scene is shown; the ordinal is the Show Scene action's "Display As" argument. */
    public enum SceneMode { Overlay, OverlayBlocking, OverlayBlockingFullDisplay, Dialog, Activity }

    /** The animation a scene is shown or hidden with (Show Scene's and Hide Scene's argument). */
    public enum BackgroundType { None, System, Fade, Bottom }

    public enum SortOrder { Alpha, User }

    /** Key suffixes of the geometry of older data ("xP", "widthL", ...), by Orientation ordinal. */
    public static final String[] SUFFIXES = {"P", "L"};

    /** The display modes by name, as scripts give them; indexed by SceneMode ordinal. */
    public static final String[] MODE_NAMES = {"Overlay", "OverlayBlocking", "OverlayBlockingFullDisplay",
            "Dialog", "Activity"};

    /**
     * Parallel to SceneMode: the label at index i names the mode with ordinal i. animationLabelIds
     * does the same for BackgroundType.
     */
    private static final int[] modeLabelIds = {R.string.ml_scene_type_overlay, R.string.ml_scene_type_overlay_blocking,
            R.string.ml_scene_type_overlay_blocking_full, R.string.ml_scene_type_dialog, R.string.word_activity};
    private static final int[] animationLabelIds = {R.string.word_none, R.string.word_default, R.string.ml_fade,
            R.string.word_bottom};
    /** The Test Scene action's choices: the scene's status, its element names. */
    private static final int[] testLabelIds = {R.string.ml_scene_test_status, R.string.ml_scene_test_elements};

    /** Task IDs below -1 stand for the scene's own reactions (the built-in dialogs' buttons close it). */
    public static final int TASK_ID_DESTROY = -2;

    /**
     * Kept in depth order: index 0 is drawn lowest, and getElementAt checks the last one first.
     */
    private final List<SceneElement> elements = new ArrayList<>();
    private PropertiesElement properties = null;
    /**
     * Stored unscaled, by Orientation ordinal; -1 means not set and is packed as it is.
     */
    private final int[] widths = {-1, -1};
    private final int[] heights = {-1, -1};
    /**
     * The orientation in use; getWidth(), getHeight() and newly added elements follow it.
     */
    private Orientation orientation = Orientation.Port;
    private SceneMode sceneMode = SceneMode.Overlay;
    private String backgroundColour = "#FF000000";
    private String helpText = null;
    /**
     * Starts at 1.0, so sizes given to the constructors are stored as they are.
     */
    private double scale = 1.0;

    // while shown
    private MyRelativeLayout view = null;

    public Scene() {
        super();
    }

    /**
     * Both orientations start with the same size; setName also sets the edit time.
     */
    public Scene(String name, int width, int height) {
        super();
        setName(name);
        for (Orientation o : Orientation.values()) {
            setWidth(o, width);
            setHeight(o, height);
        }
    }

    public Scene(PackedObject po) {
        super();
        super.unpackFrom(po);
        po.checkType(getKind(), getVersion());

        // Missing sizes read as -1, and a missing colour keeps the field's default.
        widths[0] = po.getInt("widthP", -1);
        heights[0] = po.getInt("heightP", -1);
        widths[1] = po.getInt("widthL", -1);
        heights[1] = po.getInt("heightL", -1);
        backgroundColour = po.getString("bgc", backgroundColour);
        helpText = po.getString("help");
        int mode = po.getInt("mode", 0);
        // An out-of-range mode, like a missing one, leaves the scene in Overlay.
        if (mode >= 0 && mode < SceneMode.values().length) sceneMode = SceneMode.values()[mode];

        if (po.contains("props")) properties = new PropertiesElement(po.getPackedObject("props"));

        // elements stop at the first missing index; unknown classes are logged and skipped
        for (int i = 0; po.contains(PackedObject.appendIndex("el", i)); i++) {
            SceneElement e = SceneElement.fromProperties(po.getPackedObject(PackedObject.appendIndex("el", i)));
            // addElement runs while orientation is still Port and scale is still 1.0, so unpacked
            // elements start with those values.
            if (e != null) addElement(e);
        }
    }

    public static String getKind() { return "Scene"; }
    public static int getVersion() { return 1; }

    @Override
    public PackedObject toPackedObject(int flags) {
        PackedObject po = new PackedObject(getKind(), getVersion());
        super.packInto(po, flags);

        // Sizes are always written, -1 included; they are the stored, unscaled values.
        po.putInt("widthP", widths[0]);
        po.putInt("heightP", heights[0]);
        po.putInt("widthL", widths[1]);
        po.putInt("heightL", heights[1]);
        po.putString("bgc", backgroundColour);
        if (helpText != null) po.putString("help", helpText);
        // Overlay is left out because the reader's default of 0 is its ordinal.
        if (sceneMode != SceneMode.Overlay) po.putInt("mode", sceneMode.ordinal());
        if (properties != null) po.putObject("props", properties.toPackedObject(flags));

        // Indexes run from 0 without gaps, which the reading loop needs in order to find every
        // element.
        for (int i = 0; i < elements.size(); i++)
            po.putObject(PackedObject.appendIndex("el", i), elements.get(i).toPackedObject(flags));

        return po;
    }

    /** A copy of the scene, rebuilt from its packed form, without views. */
    public Scene createScene() {
        // Packs with flags 0; the copy has its own elements and no view, since the view is not
        // packed.
        return new Scene(toPackedObject(0));
    }

    @Override
    public ItemKind getItemKind() { return ItemKind.Scene; }

    /** The tasks, apps and files that the elements refer to. */
    @Override
    public Set<ItemRef> collectRefs(PackageManager pm) {
        // Elements come first, then the properties element; all of them add into one set, so equal
        // refs are held once.
        Set<ItemRef> refs = new HashSet<>();
        for (SceneElement e : elements) e.collectTasks(pm, refs);
        if (properties != null) properties.collectTasks(pm, refs);
        return refs;
    }

    @Override
    public String describe(Context c, TaskerDataStore data) {
        StringBuilder sb = new StringBuilder();
        Resources rr = c.getResources();
        // Only the portrait size is described.
        sb.append(getName()).append(": ").append(getWidth(Orientation.Port)).append('x')
                .append(getHeight(Orientation.Port)).append('\n');
        if (properties != null) properties.appendDescription(rr, sb);
        for (SceneElement e : elements) e.appendDescription(rr, sb);
        return sb.toString();
    }

    // labels ------------------------------------------------------------------------------------

    public static String[] getDisplayTypeLabels(Resources r) { return ResourceStrings.getStrings(r, modeLabelIds); }
    public static String[] getPositionLabels(Resources r) { return ResourceStrings.getStrings(r, animationLabelIds); }
    public static String[] getElementLabels(Resources r) { return ResourceStrings.getStrings(r, testLabelIds); }

    /** The animation a scene comes in with. */
    public static int keyOf(BackgroundType t) {
        // None gives 0, the same as any type without a case.
        switch (t) {
            case Fade: return R.anim.fadein;
            case Bottom: return R.anim.moveup;
            case System: return android.R.anim.fade_in;
            default: return 0;
        }
    }

    /** The animation a scene goes out with. */
    public static int nameOf(BackgroundType t) {
        switch (t) {
            case Fade: return R.anim.fadeout;
            case Bottom: return R.anim.movedown;
            case System: return android.R.anim.fade_out;
            default: return 0;
        }
    }

    /**
     * TASK_ID_DESTROY (-2) counts; -1 does not.
     */
    public static boolean isSpecialTaskId(int id) { return id < -1; }

    public static Orientation otherOrientation(Orientation o) {
        return o == Orientation.Port ? Orientation.Land : Orientation.Port;
    }

    public static File getDirectory() { return new File(AppUtil.getAppStorageDir(), "scenes"); }

    // elements ----------------------------------------------------------------------------------

    public int getElementCount() { return elements.size(); }
    public SceneElement getElement(int i) { return elements.get(i); }

    /** The element of that name, or the properties element under its own name; null if none. */
    public SceneElement getElement(String name) {
        // Elements are searched before the properties name, so an element called "__properties"
        // hides the properties element. name must not be null.
        for (SceneElement e : elements)
            if (name.equals(e.getName())) return e;
        if (PropertiesElement.getDefaultName().equals(name)) return getProperties();
        return null;
    }

    public boolean hasElement(String name) { return getElement(name) != null; }

    public void addElement(SceneElement e) {
        // The element takes the scene's current orientation and scale, so its geometry matches the
        // scene's from the start.
        e.setScene(this);
        e.setOrientation(orientation);
        e.setScaleValue(scale);
        elements.add(e);
    }

    /**
     * Adds an element of type t in the middle, at its default size, named by its type (with a
     * number when the name is taken); a shown scene shows it at once.
     */
    public SceneElement addNewElement(Context context, SceneElement.ElementType t) {
        SceneElement e = SceneElement.createElement(context, t);
        if (e == null) return null;
        // Spaces are dropped from the type's label, and a number is appended while the name is
        // taken: if "Rect" and "Rect1" exist, the element becomes "Rect2".
        String base = SceneElement.nameFor(context.getResources(), t).replace(" ", "");
        String name = base;
        for (int n = 1; hasElement(name); n++) name = base + n;
        e.setName(name);
        addElement(e);
        // Size and centring are set for each orientation in turn, using that orientation's scene
        // size; afterwards the current orientation is restored.
        for (Orientation o : Orientation.values()) {
            e.setOrientation(o);
            e.setSize(e.getDefaultWidth(getWidth(o)), e.getDefaultHeight(getHeight(o)));
            e.centerIn(getWidth(o), getHeight(o));
        }
        e.setOrientation(orientation);
        // Only a shown scene builds and adds the new element's views, with flags 0.
        if (view != null) {
            e.setupView(context, R.style.MyDark, 0);
            e.updateLayout(false);
            e.addToParent(view);
        }
        return e;
    }

    public void removeElement(SceneElement e) {
        if (view != null) {   // a shown element leaves the screen
            view.removeView(e.getMainView());
            if (e.hasFrameLayout()) view.removeView(e.getFrameLayout());
        }
        // The element then lets go of its views and its scene before it leaves the list.
        e.detachViews();
        e.clearScene();
        elements.remove(e);
    }

    /** Puts the element at depth (1 the lowest, under all others); a shown scene's views follow. */
    public void setDepth(SceneElement e, int depth) {
        elements.remove(e);
        // Depth 1 gives index 0, the lowest, and 0 or less also gives 0. A depth past the end
        // appends: with three others, depth 9 puts the element on top.
        elements.add(Math.max(0, Math.min(depth - 1, elements.size())), e);
        if (view != null)
            for (SceneElement each : elements) {
                view.removeView(each.getMainView());
                if (each.hasFrameLayout()) view.removeView(each.getFrameLayout());
                each.addToParent(view);
            }
    }

    public PropertiesElement getProperties() {
        // Created on demand and always re-tied to this scene, so callers get an element whose
        // scene is set.
        if (properties == null) properties = new PropertiesElement();
        properties.setScene(this);
        return properties;
    }

    /** Sets the text of a textual element (its label or text); false if there is none of that name. */
    public boolean setElementText(String name, String text) {
        SceneElement e = getElement(name);
        // Any other kind of element, or no element of that name, gives false and changes nothing.
        if (e instanceof TextElement2) {
            ((TextElement2) e).setTextValue(text);
            return true;
        }
        return false;
    }

    /**
     * Reads the field directly, so the check does not create a properties element;
     * getActionBarIconId does create one.
     */
    public boolean hasActionBarIcon() { return properties != null && !properties.getActionBarIcon().isEmpty(); }
    public ActionIcon getActionBarIconId() { return getProperties().getActionBarIcon(); }

    // geometry ----------------------------------------------------------------------------------

    public Orientation getOrientation() { return orientation; }

    /** Lays the scene and all its elements out for orientation o. */
    public void applyOrientation(Orientation o) {
        orientation = o;
        // Scene sizes stay stored per orientation, so switching only changes which pair getWidth()
        // and getHeight() read; each element switches too.
        for (SceneElement e : elements) e.setOrientation(o);
    }

    /**
     * A stored 400 at scale 1.5 reads as 600, and setWidth(600) stores 400 again. The casts
     * truncate, so at scale 3 setWidth(10) stores 3 and reads back as 9.
     */
    public int getWidth(Orientation o) { return (int) (widths[o.ordinal()] * scale); }
    public int getHeight(Orientation o) { return (int) (heights[o.ordinal()] * scale); }
    public void setWidth(Orientation o, int w) { widths[o.ordinal()] = (int) (w / scale); }
    public void setHeight(Orientation o, int h) { heights[o.ordinal()] = (int) (h / scale); }
    public int getWidth() { return getWidth(orientation); }
    public int getHeight() { return getHeight(orientation); }

    /** Multiplies size and element geometry of orientation o by factor (items of lists too unless skipItems). */
    public void scaleIn(Orientation o, float factor, boolean skipItems) {
        // Unlike setScale, this changes the stored sizes, and for one orientation only.
        widths[o.ordinal()] = (int) (widths[o.ordinal()] * factor);
        heights[o.ordinal()] = (int) (heights[o.ordinal()] * factor);
        for (SceneElement e : elements) e.scaleIn(o, factor, skipItems);
    }

    /** The factor between stored and shown sizes, handed on to every element. */
    public float getScale() { return (float) scale; }

    public void setScale(double newScale) {
        scale = newScale;
        // Every element gets the new factor, just as addElement gives it to elements added later.
        for (SceneElement e : elements) e.setScaleValue(newScale);
    }

    // properties --------------------------------------------------------------------------------

    public SceneMode getSceneMode() { return sceneMode; }

    public void setSceneMode(SceneMode mode) {
        sceneMode = mode;
        // Each element is told the new mode as well.
        for (SceneElement e : elements) e.setSceneMode(mode);
    }

    public String getHelpText() { return helpText; }
    public void setHelpText(String text) { helpText = text; }

    public String getBackgroundColourSpec() { return backgroundColour; }
    public void setBackgroundColourSpec(String colour) { backgroundColour = colour; }

    /** The background colour with its variables replaced from the scene's own. */
    public int getBackgroundColour(Context context) {
        // Variables in the colour spec are expanded from the scene's bundle; "#FF000000" is the
        // fallback text handed to expandText.
        return HexColorUtils.hexToColor(SceneElement.expandText(context, backgroundColour, "#FF000000", getBundle()));
    }

    /** The scene's local variables, which its elements' texts and colours read. */
    public Bundle getBundle() { return getLocalVars(); }

    // display -----------------------------------------------------------------------------------

    public boolean hasView() { return view != null; }
    public MyRelativeLayout getView() { return view; }

    /**
     * Builds the scene's view and its elements' views. flags are SceneElement's setup flags: 2 for
     * a placeholder (editing), 4 for edit frames.
     */
    public void createViews(Context context, int flags) {
        // An existing view is reused. Each element is tied to the scene and its orientation before
        // its view is built, and views are added in depth order.
        if (view == null) view = new MyRelativeLayout(context);
        view.setBackgroundColor(getBackgroundColour(context));
        for (SceneElement e : elements) {
            e.setScene(this);
            e.setOrientation(orientation);
            e.setupView(context, R.style.MyDark, flags);
            e.updateLayout(false);
            e.addToParent(view);
        }
    }

    /**
     * Gives the scene's view the size w by h and each element its place in it; with fit, elements
     * that would stick out are moved or shrunk to fit. tag names the caller in the log.
     */
    public void layoutScene(int w, int h, boolean fit, String tag) {
        Logger.logInfo("Scene", getName() + ": layout " + w + "x" + h + " (" + tag + ")");
        if (view != null) {
            // Existing layout params are changed in place; a view without any gets new ones of
            // that size.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp == null) view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
            else {
                lp.width = w;
                lp.height = h;
            }
        }
        for (SceneElement e : elements) {
            // Fitting comes before updateLayout, so the view takes the corrected place.
            if (fit) e.fitInsideScene(w, h);
            e.updateLayout(false);
        }
    }

    /** Brings each element's view up to date with its params; flags as SceneElement.updateWithContext. */
    public void updateScene(Context context, int flags) {
        // Passes the scene's own bundle, so applyStyle merges nothing.
        applyStyle(context, getBundle(), flags);
    }

    public void applyStyle(Context context, Bundle vars, int flags) {
        // Variables from elsewhere are copied into the scene's bundle before the elements read it,
        // overwriting values with the same name. The identity check skips copying the bundle into
        // itself.
        if (vars != null && vars != getBundle()) getBundle().putAll(vars);
        if (view != null) view.setBackgroundColor(getBackgroundColour(context));
        TaskerDataStore data = TaskerDataStore.getActiveData(context);
        for (SceneElement e : elements) {
            // The layout is refreshed before the element reads variables for its content.
            e.updateLayout(false);
            e.updateWithContext(context, data, flags, getBundle());
        }
    }

    /** Lets elements that play or move (videos, maps) start now that the scene is live. */
    public void startLive() {
        for (SceneElement e : elements) e.onResume();
    }

    /** Tells each element that the scene is shown, before its views take their values (a slider's default, ...). */
    public void attachElements(Context context) {
        for (SceneElement e : elements) e.onAttach(context, getBundle());
    }

    /** Starts the scene's reactions: each element with a task or filter for an event hands the event to listener. */
    public void bindHandlers(Context context, SceneElement.ElementEventListener listener) {
        for (SceneElement e : elements) e.setAllHandlers(listener);
        // The properties element is created if it is missing, so its Key event can be bound.
        getProperties().setAllHandlers(listener);
    }

    /** Takes the views down again; the scene keeps its data. */
    public void destroyViews(Context context) {
        for (SceneElement e : elements) {
            // Each element detaches before it drops its views.
            e.onDetach(context);
            e.detachViews();
        }
        if (view != null) {
            // The view leaves its parent and is forgotten, so a later createViews builds a fresh
            // one.
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }

    /** The topmost element under a point of the view, or null. */
    public SceneElement getElementAt(int x, int y) {
        // Walks from the top element down; an element without a main view is judged by its own
        // visibility and bounds alone.
        for (int i = elements.size() - 1; i >= 0; i--) {
            SceneElement e = elements.get(i);
            View v = e.getMainView();
            if (e.isVisible() && e.containsPoint(x, y) && (v == null || v.getVisibility() == View.VISIBLE))
                return e;
        }
        return null;
    }
}
