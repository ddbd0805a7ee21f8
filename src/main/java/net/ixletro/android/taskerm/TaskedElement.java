/*
 * Supplies list items to an adapter that draws each one through the element's item layout scene.
 * The items come either from the stored list or from a numbered array variable. Subclasses name
 * the param slots, and getSource reads the source slot. updateFromSource rebuilds the shared items
 * list from %name1, %name2, ... in place, because createAdapter hands that same list to the
 * adapter. Only the source slot offers labelled choices in getValues.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * A list element whose items are shown through an item layout scene (the list and the spinner).
 * The items are stored with the element or, with the Variable source, read from an array
 * variable (%name1, %name2, ...) whenever the element is marked dirty. Each subclass names the
 * slots of its source, variable and item layout params.
 */
public abstract class TaskedElement extends ListItemsElement {

    /** Where the items come from; the source param holds the ordinal. */
    public enum Source { Static, Variable }

    /**
     * Labels in Source ordinal order: index 0 is Static, index 1 is Variable.
     */
    private static final int[] sourceLabelIds = {R.string.ml_static, R.string.pl_variable};

    /** An array variable is read up to this many entries. */
    private static final int MAX_VARIABLE_ITEMS = 1000;

    public TaskedElement(ElementType type) {
        super(type);
    }

    public TaskedElement(ElementType type, PackedObject po, String typeName, int version) {
        super(type, po, typeName, version);
    }

    public abstract int getSourceProgramIndex();
    public abstract int getVariableIndex();
    public abstract int getSourceIndex();

    /** The item layout scene, which each item is drawn through. */
    public Scene getDataSource() {
        return getParamScene(getSourceIndex());
    }

    public Source getSource() {
        int s = getIntValue(getSourceProgramIndex());
        // Any value other than Variable's ordinal, including out-of-range values, counts as
        // Static.
        return s == Source.Variable.ordinal() ? Source.Variable : Source.Static;
    }

    /**
     * Reads the items again from the array variable when that is the source; stored items stay
     * as they are. The selection of items whose label is unchanged is kept.
     */
    public void updateFromSource(Context context) {
        if (getSource() != Source.Variable) return;

        String varName = getTextValue(getVariableIndex());
        // With no variable name there is nothing to read, and the current items stay.
        if (varName == null || varName.length() == 0) return;

        java.util.List<ActionEntry> fresh = new java.util.ArrayList<>();
        Bundle vars = getSceneBundle();
        // Reads name1, name2, ... in order and stops at the first gap or after MAX_VARIABLE_ITEMS
        // entries.
        for (int i = 1; i <= MAX_VARIABLE_ITEMS; i++) {
            String name = varName + i;
            String value = TaskerVariables.getValueWithBundle(context, name, vars);
            // A null value ends the list, and so does a value equal to its own variable name. If
            // %items3 reads back as "%items3", the list ends after two items.
            if (value == null || value.equals(name)) break;
            ActionEntry item = new ActionEntry(value, null, null);
            // Selection is kept only at the same position with the same label. Old items a
            // (selected) and b, with new values a and c, keep a selected; c starts unselected.
            if (i - 1 < items.size() && items.get(i - 1).isSelected() && value.equals(items.get(i - 1).getLabel()))
                item.select();
            fresh.add(item);
        }
        // the adapter holds this list, so it is refilled rather than replaced
        items.clear();
        items.addAll(fresh);
    }

    @Override
    public ListElementAdapter createAdapter(Context context, ActionDragHelper helper,
                                            ListElementAdapter.ViewMode mode, Bundle extras) {
        // The adapter receives the element's own items list and is stored in the adapter field.
        adapter = new ListElementAdapter(context, helper, mode, items, getDataSource(), extras);
        adapter.setScale(getScale());
        adapter.setSelectionMode(getSelectMode());
        return adapter;
    }

    @Override
    public String[] getValues(Resources res, int index) {
        if (index == getSourceProgramIndex()) return ResourceStrings.getStrings(res, sourceLabelIds);
        return null;
    }

    @Override
    public String getDescription(Context context) { return null; }
}
