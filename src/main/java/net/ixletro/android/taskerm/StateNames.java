/*
 * Indexes the built-in states from StateRegistry once, by code and by category, and answers
 * lookups for names, categories and argument rules. Codes of 1000 and above go to ActionLimits and
 * one shared spec instead. The static arrays stateSpecs and stateNames run index for index, so
 * getName and findCode expect refresh to have filled stateNames after loadSpecs. init with force
 * rebuilds in order: clear, loadSpecs, refresh for the names, then refreshAll for the sorting,
 * which needs those names.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;

import com.fenvolia.taskerm.state.StateRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The catalogue of states (conditions), like EventSpecs for events and ActionInfoUtil for
 * actions: the states that StateRegistry holds, by code and by category, with their localised
 * names and what their arguments allow. Codes of 1000 and above are plugin conditions, which
 * share one spec and are listed by ActionLimits.
 */
public class StateNames {
    /**
     * The one category whose members come from ActionLimits instead of the registry; getStateCount
     * and getCodeInCategory test for it.
     */
    private static final int PLUGIN_CATEGORY = 50;

    // category code -> label string id, and -> icon attribute
    private static final Map<Integer, Integer> categoryLabels = new HashMap<>();
    private static final Map<Integer, Integer> categoryIcons = new HashMap<>();

    static {
        // Only these three categories exist. loadSpecs builds categoryIds and the per-category
        // lists from these keys, so every registry state's group must be one of them.
        categoryLabels.put(15, R.string.cn_display);
        categoryLabels.put(PLUGIN_CATEGORY, R.string.cn_plugin);
        categoryLabels.put(70, R.string.cn_sensor);

        categoryIcons.put(15, R.attr.iconDisplay);
        categoryIcons.put(PLUGIN_CATEGORY, R.attr.iconPlugin);
        categoryIcons.put(70, R.attr.iconSensor);
    }

    /**
     * Shared by every plugin condition: code 1000, no label (-1), and three argument blocks of
     * five values each (type, label, spec, access, required). Only the first block, the
     * configuration, ends in 1; the package and name blocks end in 0.
     */
    private static final StateSpec pluginStateSpec = new StateSpec(1000, -1, PLUGIN_CATEGORY, null, null, "plugin",
            5, R.string.pl_configuration, "", 0, 1,
            1, R.string.pl_package, "", 0, 0,
            1, R.string.pl_name, "", 0, 0);

    /**
     * Null until loadSpecs runs; init with force sets it back to null so that the registry is
     * indexed again.
     */
    private static StateSpec[] stateSpecs = null;
    /**
     * Filled by refresh, with the same length and order as stateSpecs.
     */
    private static String[] stateNames = null;
    /**
     * Built-in states only; plugin codes never enter these maps.
     */
    private static final Map<Integer, StateSpec> specsById = new HashMap<>();
    private static final List<Integer> categoryIds = new ArrayList<>();
    private static final Map<Integer, List<Integer>> stateIdsByCategory = new HashMap<>();

    // indexes the registry's specs once, on first use
    private static synchronized void loadSpecs() {
        // The check runs inside the class lock, so concurrent first calls index the registry only
        // once.
        if (stateSpecs != null)
            return;
        List<StateSpec> specs = StateRegistry.getAllStates().getSpecs();
        stateSpecs = specs.toArray(new StateSpec[0]);
        // Every category gets an empty list before the specs are filed. categoryIds starts in the
        // HashMap's iteration order until refreshAll sorts it.
        for (int category : categoryLabels.keySet()) {
            categoryIds.add(category);
            stateIdsByCategory.put(category, new ArrayList<>());
        }
        for (StateSpec spec : stateSpecs) {
            // Each spec is filed by its code and appended to its category's list, in registry
            // order until refreshAll sorts the lists.
            specsById.put(spec.getResId(), spec);
            stateIdsByCategory.get(spec.getGroup()).add(spec.getResId());
        }
    }

    /**
     * Indexes the registry's states; with force the index is built anew, with its names and its
     * order by name, as the pickers show them.
     */
    public static synchronized void init(Context context, boolean force) {
        // Clearing stateSpecs makes loadSpecs rebuild the index instead of returning early.
        if (force) {
            stateSpecs = null;
            specsById.clear();
            categoryIds.clear();
            stateIdsByCategory.clear();
        }
        loadSpecs();
        // Names are loaded before sorting because refreshAll compares states through getName,
        // which reads stateNames.
        if (force) {
            refresh(context);
            refreshAll(context);
        }
    }

    // loads the names in the current language, index for index with the specs
    public static void refresh(Context context) {
        // The names go into a local array that is assigned only at the end, so readers see either
        // the old set of names or the complete new one.
        loadSpecs();
        String[] names = new String[stateSpecs.length];
        for (int i = 0; i < stateSpecs.length; i++)
            names[i] = ResourceStrings.getFormattedString(context, stateSpecs[i].getLabelResId());
        stateNames = names;
    }

    // sorts the categories and the states in each category by their names; refresh must run first
    public static void refreshAll(Context context) {
        loadSpecs();
        // Orders the category codes by their label strings through TaskSorter, with
        // PLUGIN_CATEGORY passed as the priority entry.
        TaskSorter.sortWithPriority(context, PLUGIN_CATEGORY, -1, categoryIds, categoryLabels);
        for (List<Integer> ids : stateIdsByCategory.values())
            Collections.sort(ids, (a, b) -> getName(a).compareToIgnoreCase(getName(b)));
    }

    public static boolean isPlugin(int code) {
        // Everything from 1000 upward is a plugin condition, so 999 is the highest code a built-in
        // state can use.
        return code >= 1000;
    }

    public static StateSpec getStateSpec(int code) {
        loadSpecs();
        // A plugin code always yields the shared plugin spec; a built-in code with no spec yields
        // null, which isStateKnown relies on.
        return isPlugin(code) ? pluginStateSpec : specsById.get(code);
    }

    public static boolean isStateKnown(int code) {
        return getStateSpec(code) != null;
    }

    // a state can be checked when the registry holds it, a plugin condition when it is installed
    public static boolean isAvailable(int code) {
        // A plugin condition depends on its plugin being installed, a built-in one on
        // StateRegistry.
        return isPlugin(code) ? ActionLimits.hasPluginCode(ActionLimits.PluginType.Condition, code) : StateRegistry.hasState(code);
    }

    public static String getName(int code) {
        loadSpecs();
        if (isPlugin(code))
            return ActionLimits.getPluginNameByCode(ActionLimits.PluginType.Condition, code);
        // A linear scan over the specs finds the index into stateNames; the result is null when no
        // spec has the code.
        for (int i = 0; i < stateSpecs.length; i++) {
            if (stateSpecs[i].getResId() == code)
                return stateNames[i];
        }
        return null;
    }

    // category code of a state, -1 for a code that no state of this program has
    public static int getCode(int code) {
        // Example: a state filed under category 70 returns 70, and any plugin code returns
        // PLUGIN_CATEGORY through the shared spec.
        StateSpec spec = getStateSpec(code);
        return spec == null ? -1 : spec.getGroup();
    }

    // state code for a localised name, built-in names before plugin names
    public static int findCode(String name) {
        loadSpecs();
        // A built-in name wins. Plugin labels are searched only when AppUtil returns -1, so a
        // plugin labelled like a built-in state is never found here.
        int index = AppUtil.findStringIndex(name, stateNames);
        return index != -1 ? stateSpecs[index].getResId() : ActionLimits.getCodeByLabel(ActionLimits.PluginType.Condition, name);
    }

    public static List<String> findMatching(String filter) {
        loadSpecs();
        // Built-in names come first. Matching plugin labels are then added, the list is sorted by
        // label, and the registry adds its own search results last.
        List<String> result = AppUtil.filterContaining(stateNames, filter);
        ActionLimits.collectMatchingLabels(ActionLimits.PluginType.Condition, filter, result);
        ActionLimits.sortByLabel(ActionLimits.PluginType.Condition, result);
        StateRegistry.searchStates(filter, result);
        return result;
    }

    public static void search(Context context, FilterContext fc, boolean includeHtml, List<ContextMatch> matches) {
        loadSpecs();
        HelpArgTable.loadHelpItems(context, fc, ContextMatch.MatchType.FeatureState, stateNames, "sh", stateSpecs, includeHtml, matches);
        ActionLimits.addPluginListItems(context, fc, ActionLimits.PluginType.Condition, ContextMatch.MatchType.FeatureStatePlugin, matches);
    }

    public static int getCategoryCount() {
        loadSpecs();
        return categoryIds.size();
    }

    public static int categoryIdFromIndex(int index) {
        loadSpecs();
        // index must lie in 0 to getCategoryCount()-1, or List.get throws.
        return categoryIds.get(index);
    }

    public static int categoryIndexFromId(int category) {
        loadSpecs();
        // Returns -1 for a category that is not in the list.
        return categoryIds.indexOf(category);
    }

    public static String getCategoryName(Resources r, int category) {
        return ResourceStrings.lookupString(r, categoryLabels.get(category));
    }

    public static int getCategoryIcon(int category) {
        return categoryIcons.get(category);
    }

    // plugin conditions are listed by ActionLimits
    public static int getStateCount(int categoryIndex) {
        int category = categoryIdFromIndex(categoryIndex);
        // For the plugin category the count comes from the installed condition plugins, not from
        // the index.
        if (category == PLUGIN_CATEGORY)
            return ActionLimits.getPluginCount(ActionLimits.PluginType.Condition);
        return stateIdsByCategory.get(category).size();
    }

    public static int getCodeInCategory(int categoryIndex, int index) {
        int category = categoryIdFromIndex(categoryIndex);
        if (category == PLUGIN_CATEGORY)
            return ActionLimits.getCodeByIndex(ActionLimits.PluginType.Condition, index);
        return stateIdsByCategory.get(category).get(index);
    }

    // labels of an int argument's choices, or null when it has none
    public static String[] getChoices(Resources r, int code, int argIndex, StateContext state) {
        // The registry decides which string array applies, which can depend on the state's current
        // settings; -1 means the argument has no choices.
        int resId = StateRegistry.getAllStates().resolveResId(code, r, argIndex, state);
        return resId == -1 ? null : ResourceStrings.lookupStringArray(r, resId);
    }

    private static String getArgSpec(int code, int argIndex) {
        // The spec string of an argument, such as "t:3" or "0:4", is read from the name slot of
        // that argument's block.
        return getStateSpec(code).getName(argIndex);
    }

    // the name part of an argument's spec, e.g. "ssid"
    public static String getArgSubtype(int code, int argIndex) {
        return ArgSpec.getName(getArgSpec(code, argIndex));
    }

    // a text argument's spec gives its line count after the name, e.g. "t:3"
    public static int getLines(int code, int argIndex) {
        return ArgSpec.getVersion(getArgSpec(code, argIndex));
    }

    // an int argument's spec is min:max:default
    public static int getIntMax(int code, int argIndex) {
        return ArgSpec.getMaxValue(getArgSpec(code, argIndex));
    }

    public static int getIntDefault(int code, int argIndex) {
        return ArgSpec.getDefaultValue(getArgSpec(code, argIndex));
    }

    // an int argument with a range is set with a seek bar
    public static boolean usesSeekBar(int code, int argIndex, boolean force) {
        // An empty spec means the argument has no range, so a seek bar is used only when force is
        // set.
        return force || !getArgSpec(code, argIndex).equals("");
    }

    /**
     * The label is the bare number; the resources and the state code do not change it.
     */
    public static String getIntLabel(Resources r, int code, int argIndex, int value) {
        return Integer.toString(value);
    }

    // signal levels run from 0 to 4
    public static boolean isSignalLevelArg(int code, int argIndex) {
        // Both the type and the exact spec must match, so a range written with a default, such as
        // "0:4:2", does not count.
        return getStateSpec(code).getType(argIndex) == 0 && getArgSpec(code, argIndex).equals("0:4");
    }

    public static boolean isIntMandatory(int code, int argIndex) {
        // Any non-zero extra value of the argument's block counts as mandatory.
        return getStateSpec(code).getExtra(argIndex) != 0;
    }

    public static boolean isStringMandatory(int code, int argIndex) {
        return getStateSpec(code).getExtra(argIndex) != 0;
    }
}
