/*
 * The scene's properties element stores an icon and list items like other list elements, but it
 * has no view: createView and getView return null and onUpdate does nothing. Its only event is
 * Key. bindHandlers keeps the listener only when the scene's filters include Key, and onKey then
 * fires the event with the key's code and name as %key_code and %key_name. It packs through the
 * base class's saveTo plus saveItems, and it copies itself by unpacking its own packed form.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.Set;

/**
 * The scene's own element: it has no view, and holds the scene's icon, the menu items shown with
 * the scene (its list items) and the tasks of the scene's own events (a key pressed while the
 * scene has focus).
 */
public class PropertiesElement extends ListItemsElement implements Describable {
    /**
     * Two params: the element's name, checked with the same "sename:1" spec as other elements'
     * names, and its icon.
     */
    protected static final ArgTable propertyDefs = new ArgTable(4,
            1, R.string.pl_name, "sename:1", 0,
            4, R.string.pl_icon, "", 0
    );

    /**
     * Parallel to eventTypes: the label at index i names the event at index i.
     */
    private static final int[] eventNameIds = {R.string.scene_event_type_key};
    private static final EventType[] eventTypes = {EventType.Key};

    private ElementEventListener keyListener = null;

    /**
     * A new one takes the name that Scene.getElement looks up to find it.
     */
    public PropertiesElement() {
        super(ElementType.PROPERTIES);
        setName(getDefaultName());
    }

    public PropertiesElement(PackedObject po) {
        super(ElementType.PROPERTIES, po, getTypeName(), getElementVersion());
    }

    /** The name under which a scene's properties appear (in search results, for instance). */
    public static String getDefaultName() { return "__properties"; }

    /** The type label of a search result row that continues the one above it. */
    public static String getContinuationLabel() { return "\u2026"; }

    public static String getTypeName() { return "PropertiesElement"; }
    public static int getElementVersion() { return 1; }

    @Override
    public PackedObject toPacked(int flags) {
        PackedObject po = new PackedObject(getTypeName(), getElementVersion());
        super.saveTo(po, flags);
        saveItems(items, po, flags);
        return po;
    }

    /**
     * Round-trips through toPacked(0), so the copy shares no state with this one; complete makes
     * no difference here.
     */
    @Override
    public SceneElement copy(boolean complete) { return new PropertiesElement(toPacked(0)); }

    public ActionIcon getActionBarIcon() { return getActionIcon(1); }

    /** The icon's file or app, beside the event tasks that collectTasks gathers. */
    public void collectIds(Set<ItemRef> refs) {
        getActionBarIcon().collectRefs(refs);
    }

    /** A key pressed while the scene has focus; true if the Key event has a task to run. */
    public boolean onKey(int keyCode) {
        // Returns false when no listener was bound for Key or the Key event has no task; in that
        // case nothing fires.
        if (keyListener == null || !hasEventTaskFor(EventType.Key)) return false;
        fireEvent(keyListener, EventType.Key,
                new EventExtra("%key_code", keyCode),
                new EventExtra("%key_name", KeyEvent.keyCodeToString(keyCode)));
        return true;
    }

    @Override
    public void bindHandlers(ElementEventListener listener, EventFilterList filters) {
        // Called again on each bind, so a filter list without Key clears a listener kept from
        // before.
        keyListener = filters.hasEvent(EventType.Key) ? listener : null;
    }

    @Override
    public ListElementAdapter createAdapter(Context context, ActionDragHelper helper,
                                            ListElementAdapter.ViewMode mode, Bundle extras) {
        // Kept in the inherited adapter field as well as returned.
        adapter = new ListElementAdapter(context, helper, mode, items, null, extras);
        return adapter;
    }

    @Override
    public SelectMode getSelectMode() { return SelectMode.None; }

    @Override
    public View getView() { return null; }

    @Override
    public View createView(Context ctx, int style) { return null; }

    @Override
    protected void onUpdate(Context ctx, TaskerDataStore taskContext, int flags) {
    }

    @Override
    public EventType[] getEvents() { return eventTypes; }

    @Override
    public int[] getParamCodesAll() { return eventNameIds; }

    @Override
    protected ArgTable getArgTable() { return propertyDefs; }

    /**
     * Uses the scene's name once the element belongs to a scene, and otherwise its own name
     * ("__properties" for a new one).
     */
    @Override
    public String getTitle(Context ctx) { return scene == null ? getName() : scene.getName(); }

    @Override
    public String getDescription(Context ctx) { return null; }

    @Override
    public String[] getValues(Resources rr, int index) { return null; }
}
