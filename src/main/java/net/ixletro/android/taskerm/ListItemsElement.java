/*
 * Base for scene elements that show a list of ActionEntry items, each of which can carry a label,
 * icon and action. It keeps the items, tracks selection according to the subclass's SelectMode,
 * and packs and loads items under indexed item keys. Edits set the dirty flag, and methods that
 * change what rows show notify the adapter, which the subclass creates and detachViews releases.
 * Every method here that takes an index expects a 0-based position, while indices sent in events
 * are 1-based.
 */
package net.ixletro.android.taskerm;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public abstract class ListItemsElement extends SceneElement {
    public enum SelectMode {
        None,
        Single,
        Multiple
    }

    protected List<ActionEntry> items;
    /**
     * Set to true at construction and whenever the list is added to, shortened, reordered or
     * replaced.
     */
    protected boolean dirty;
    protected ListElementAdapter adapter;

    /**
     * Label ids in SelectMode ordinal order.
     */
    private static int[] choiceLabelIds = {
            R.string.word_none,
            R.string.ml_single,
            R.string.ml_multiple
    };
    public int[] getSelectModeLabelIds() { return choiceLabelIds; }

    @Override
    public String getTitle(Context context) {
        return getSelectedLabels();
    }

    public ListItemsElement(ElementType type) {
        super(type);

        items = new ArrayList<ActionEntry>();

        dirty = true;
        adapter = null;
    }

    public ListItemsElement(ElementType type, PackedObject po, String name, int version) {
        super(type, po, name, version);

        items = new ArrayList<ActionEntry>();

        dirty = true;
        adapter = null;

        loadItems(po, items);
    }

    public List<ActionEntry> getItems() { return items; }

    /**
     * The indices must be ascending for the end-first loop to work, e.g. [1, 3] deletes 3 before 1
     * so 1 still points at the same item.
     */
    public void deleteItems(List<Integer> indices) {
        // delete from end so indices don't change
        for (int i = indices.size() - 1; i >= 0; i--) {
            deleteItem(indices.get(i));
        }
    }

    /**
     * Indices at or past the end are logged and ignored.
     */
    public void deleteItem(int index) {
        if (index >= items.size()) {
            Logger.logError("SEHI", "deleteItem: bad index: " + index + " size " + items.size());
        } else {
            items.remove(index);
            dirty = true;
        }
    }

    /**
     * A null list is ignored; otherwise the given list itself becomes the item list.
     */
    public void setItems(List<ActionEntry> actionEntries) {
        if (actionEntries != null) {
            items = actionEntries;
            dirty = true;
        }
    }

    /**
     * Reads indexed item keys from 0 upward and stops at the first missing one, so items after a
     * gap are not loaded. Items are appended to the given list.
     */
    public static void loadItems(PackedObject po, List<ActionEntry> items) {
        for (int ia=0;;ia++) {
            String key = PackedObject.appendIndex("item", ia);
            if (po.contains(key)) {
                items.add(new ActionEntry(po.getPackedObject(key)));
            } else {
                break;
            }
        }
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public void saveTo(PackedObject po, int version) {
        super.saveTo(po, version);
        saveItems(items, po, version);
    }

    /**
     * Checks only the key of item 0, in line with loadItems stopping at the first missing key.
     */
    public static boolean hasItems(PackedObject po) {
        return po.contains(PackedObject.appendIndex("item", 0));
    }

    /**
     * An empty list writes nothing, so a reload finds no items.
     */
    public static void saveItems(List<ActionEntry> items, PackedObject po, int eno) {
        if (items.size() > 0) {
            po.putList("item", items, eno);
        }
    }

    public void deselectAll() {
        for (ActionEntry ad : items) {
            ad.deselect();
        }
    }

    public int countSelected() {
        int count = 0;
        for (ActionEntry ad : items) {
            if (ad.isSelected()) {
                count++;
            }
        }

        return count;
    }

    public void notifyChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void notifyInvalidated() {
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Returns 1-based positions for event text: items 0 and 2 selected give [1, 3].
     */
    public List<Integer> getSelectedIndices() {
        List<Integer> indices = new ArrayList<Integer>();

        if (items != null) {
            int index = 0;
            while (index < items.size()) {
                if (items.get(index).isSelected())
                    indices.add(index + 1);
                index++;
            }
        }

        return indices;
    }

    /**
     * Comma-joined form of getSelectedIndices, e.g. 1,3, or empty when nothing is selected.
     */
    private String getSelectedIndicesText() {
        StringBuilder sb = new StringBuilder();
        for (int index : getSelectedIndices()) {
            if (sb.length() > 0)
                sb.append(',');
            sb.append(index);
        }
        return sb.toString();
    }

    /**
     * Selected items without a label are left out, so there may be fewer labels than selected
     * indices.
     */
    public String getSelectedLabels() {
        StringBuilder sb = new StringBuilder();
        for (ActionEntry ad : items) {
            if (ad.isSelected() && ad.hasLabel()) {
                if (sb.length() > 0)
                    sb.append(',');
                sb.append(ad.getLabel());
            }
        }
        return sb.toString();
    }

    public abstract ListElementAdapter createAdapter(Context context, ActionDragHelper actionDragHelper,
                                                     ListElementAdapter.ViewMode rowMode, Bundle extras);

    public abstract SelectMode getSelectMode();

    @Override
    public boolean isDisabledElement() { return true; }

    /**
     * The adapter is released and dropped after the parent detaches, so later notify calls do
     * nothing.
     */
    @Override
    public void detachViews() {
        super.detachViews();
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    public void addItem(ActionEntry item) {
        items.add(item);
        dirty = true;
    }

    /**
     * Turns a row event into a scene event; an index outside the list, negative included, is
     * ignored. Only ItemClick and ItemSelected run the item's action. ItemSelected gets just the
     * tapped row's extras, other events also get the current selection, with empty selection text
     * sent as null. Tapping row 0 sends %tap_index 1.
     */
    public void onItemEvent(ElementEventListener clickHandler, EventType event, int index) {
        if (items == null)
            return;

        ActionEntry item = null;
        try { item = items.get(index); } catch (IndexOutOfBoundsException e) { item = null; }
        if (item == null)
            return;

        Action[] actions = new Action[]{};
        if ((event == EventType.ItemClick ||
                event == EventType.ItemSelected) &&
                item.hasAction()) {
            actions = new Action[]{item.getAction()};
        }

        String selectedIndices = getSelectedIndicesText();
        String labels = getSelectedLabels();
        EventExtra tapIndex = new EventExtra("%tap_index", index + 1);
        EventExtra tapLabel = new EventExtra("%tap_label", item.hasLabel() ? item.getLabel() : null);
        EventExtra selectIndices = new EventExtra("%select_indices", selectedIndices.length() == 0 ? null : selectedIndices);
        EventExtra selectLabels = new EventExtra("%select_labels", labels.length() == 0 ? null : labels);
        fireEventWith(clickHandler, event, actions,
                event != EventType.ItemSelected ?
                        new EventExtra[]{tapIndex, tapLabel, selectIndices, selectLabels} :
                        new EventExtra[]{tapIndex, tapLabel}
        );

    }

    public ActionEntry getItem(int i) { return items.get(i); }

    /**
     * True when any item has an action, whether or not it is selected.
     */
    public boolean hasSelectedItem() {
        for (ActionEntry item : items) {
            if (item.hasAction()) {
                return true;
            }
        }
        return false;
    }

    public void resolveItems(PackageManager pm, Set<ItemRef> itemRefs) {
        for (ActionEntry item : items) {
            item.collectPackages(pm, itemRefs);
        }
    }

    /**
     * Returns true for any index inside the list, even if that item was not selected.
     */
    public boolean deselect(int index) {
        boolean changed = false;
        if (index >= items.size()) {
            Logger.logWarning("SEHI", "deselect: bad index: " + index + ", only " + items.size() + " items");
        } else {
            items.get(index).deselect();
            changed = true;
        }

        return changed;
    }

    // explicitly select scene item, regardless of mode
    public void selectIgnoreMode(int index) {
        if (index >= items.size()) {
            Logger.logWarning("SEHI", "selectIgnoreMode: bad index: " + index + ", only " + items.size() + " items");
        } else {
            items.get(index).select();
        }
    }

    public boolean isSelectable() {
        return getSelectMode() != SelectMode.None;
    }

    /**
     * Returns true for any valid index, also in None mode where nothing gets selected, so
     * toggleSelect still notifies then. In Single mode all items are cleared first, so only the
     * new one stays selected.
     */
    public boolean select(int index) {
        SelectMode selectMode = getSelectMode();

        boolean changed = false;
        if (index < 0) {
            Logger.logWarning("SEHI", "select: bad index: " + index);
        } else if (index >= items.size()) {
            Logger.logWarning("SEHI", "select: bad index: " + index + ", only " + items.size() + " items");
        } else {
            if (selectMode != SelectMode.None) {
                if (selectMode == SelectMode.Single)
                    deselectAll();

                items.get(index).select();
            }
            changed = true;
        }

        return changed;
    }

    /**
     * Sets the action on item i and derives icon and label from its first argument; a null action
     * changes nothing. When isFirstArgNumber holds, the first argument is read as an app: its icon
     * is used if useAppIcon is set, and its label replaces the item's when found. For message text
     * not starting with %, a task of that name supplies its icon if the item shows none and the
     * task icon is not blank, and the text becomes the label only when the item has none.
     */
    public void setItemAction(TaskerDataStore runner, PackageManager pm, int i, Action a, boolean useAppIcon) {
        if (a != null) {
            ActionEntry item = getItem(i);
            item.setAction(a);

            if (a.getArgCount() > 0) {
                if (ActionInfoUtil.isFirstArgNumber(a, 0)) {
                    AppArg appArg = a.getAppArg(0);
                    if (useAppIcon) {
                        ActionIcon ai = new ActionIcon();
                        ai.setApp(appArg.getPackageName(), appArg.getClassName());
                        item.setIcon(ai);
                    }
                    String label = PackageUtil.getAppLabel(pm, appArg.getPackageName());
                    if (label != null) {
                        item.setLabel(label);
                    }
                } else if (ActionInfoUtil.isFirstArgMessage(a, 0)) {
                    String msg = a.getStringArg(0).getValue();
                    if (!msg.startsWith("%")) {
                        // could be a Perform Task - use its icon
                        if (!item.hasVisibleIcon()) {
                            if (runner.hasTask(msg)) {
                                Task t = runner.getTask(msg);
                                if (!t.getIcon().isBlank()) {
                                    item.setIcon(t.getIcon());
                                }
                            }
                        }
                        // fall back to the text as label
                        if (TextUtils.isEmpty(item.getLabel())) {
                            item.setLabel(msg);
                        }
                    }
                }
            }

            notifyInvalidated();
        }
    }

    /**
     * An item matches on its label, or on its action, whose match is added as a child; when both
     * match, one entry holds the child. Returns null, not an empty list, when nothing matches.
     */
    public static List<ContextMatch> buildListItems(Resources res, FilterContext fc, List<ActionEntry> items) {
        List<ContextMatch> matches = null;
        for (ActionEntry ad : items) {
            String label = ad.getLabel();
            ContextMatch m1 = null;
            if (fc.matchesText(label)) {
                m1 = new ContextMatch(ContextMatch.MatchType.UserListItem, label, ad.hasIcon() ? ad.getIcon() : null, true, ad);
            }
            if (ad.hasAction()) {
                ContextMatch m2 = ad.getAction().matchFilter(res, fc);
                if (m2 != null) {
                    if (m1 == null) {
                        m1 = new ContextMatch(ContextMatch.MatchType.UserListItem, label, ad.hasIcon() ? ad.getIcon() : null, false, ad);
                    }
                    m1.addChild(m2);
                }
            }

            if (m1 != null) {
                if (matches == null) {
                    matches = new LinkedList<ContextMatch>();
                }
                matches.add(m1);
            }
        }

        return matches;
    }

    @Override
    public void onTextChange(String find, String replace) {
        if (items != null) {
            for (ActionEntry item : items) {
                item.updateVariables(find, replace);
            }
        }
    }

    /**
     * Flips one item through select or deselect, so the select mode applies, and notifies the
     * adapter only when notify is set and a change was reported.
     */
    public void toggleSelect(int ino, boolean notify) {

        boolean changed = false;

        if (ino >= items.size()) {
            Logger.logWarning("SEHI", "toggleSelect: bad index: " + ino + ", only " + items.size() + " items");
        } else {
            if (items.get(ino).isSelected()) {
                changed = deselect(ino);
            } else {
                changed = select(ino);
            }
        }

        if (changed && notify)
            notifyChanged();
    }

    /**
     * A null icon clears the current icon, or installs a default-named one when there is none. A
     * component icon also sets the label from the activity label and an action for that component,
     * but only when the label is found. The adapter is invalidated in every case.
     */
    public void setItemSource(PackageManager pm, int ino, ActionIcon ai) {
        ActionEntry item = getItem(ino);

        if (ai == null) {
            ActionIcon iconCurrent = item.getIcon();
            if (iconCurrent == null) {
                item.setIcon(new ActionIcon(GridSizes.getDefaultName()));
            } else {
                iconCurrent.clear();
            }
        } else {
            item.setIcon(ai);

            if (ai.hasComponent()) {
                ComponentName cn = new ComponentName(ai.getPackageName(), ai.getClassName());

                String label = PackageUtil.getActivityLabel(pm, cn);
                if (label != null) {
                    item.setLabel(label);

                    // action that starts the chosen component
                    Action a = new Action(20);
                    a.setAppArg(0, cn.getPackageName(), cn.getClassName(), label);
                    a.setStringArg(1, "");
                    a.setBooleanArg(2, false);
                    item.setAction(a);
                }
            }
        }

        notifyInvalidated();
    }

    /**
     * Moves the items at ascending indices to dest, keeping their order: for a b c d e f, moving
     * [1, 2] to 5 first gives a b d e f c, dest drops to 4, then a d e f b c.
     */
    public void moveItems(List<Integer> indices, int dest) {
        // if moving multiple, do from end
        for (int i = indices.size() - 1; i >= 0; i--) {
            int ino = indices.get(i);
            moveItem(ino, dest);
            // an item taken from before the destination shifts it down by one
            if (ino < dest) {
                dest--;
            }
        }
    }

    /**
     * Both positions must be inside the list; the item is removed and reinserted, so to is its
     * final position, and equal positions change nothing.
     */
    public void moveItem(int from, int to) {
        int count = items.size();
        if (from > count - 1) {
            Logger.logError("SEHI", "moveItem: from too large (" + from + "/" + count + ")");
        } else if (to > count - 1) {
            Logger.logError("SEHI", "moveAction: to too large (" + to + "/" + count + ")");
        } else if (from != to) {
            ActionEntry item = items.remove(from);
            items.add(to, item);
            dirty = true;
        }
    }

    /**
     * The adapter recomputes row visibility before the view is invalidated.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.updateVisibility();
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Item labels are searched only when the element's own text does not match, stopping at the
     * first matching label.
     */
    @Override
    public boolean matchesText(String pattern, String replacement) {
        boolean matches = super.matchesText(pattern, replacement);

        if (!matches) {
            for (ActionEntry item : items) {
                if (item.matchesLabel(pattern, replacement)) {
                    matches = true;
                    break;
                }
            }
        }

        return matches;
    }

    /**
     * After the element's own pass, each item receives the same filter arguments.
     */
    @Override
    public void collectVariables(boolean enabled, Set<String> pkgs, boolean componentOverPackage, boolean includeMine) {
        super.collectVariables(enabled, pkgs, componentOverPackage, includeMine);
        for (ActionEntry item : items) {
            item.applyFilter(enabled, pkgs, componentOverPackage, includeMine);
        }
    }
}
