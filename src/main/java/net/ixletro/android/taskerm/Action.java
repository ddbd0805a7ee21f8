/*
 * Models one task step and converts it to and from the packed format, keeping its arguments in an
 * index-ordered list whose element class decides how each argument is shown, typed and checked.
 * Getters such as getIntArg create or replace the argument at an index when it is missing or of
 * another class, so reading can change the list. Run-time fields (result, annotation, fold state,
 * cached script, condition match) are never packed: copy gives an action with fresh state, and
 * copyFrom carries that state over. References, variable names and permissions are gathered from
 * the arguments, the list entries and the optional condition list.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.fenvolia.taskerm.util.PermissionRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One step of a task: an action code from the catalogue with its arguments, an optional label,
 * comment and "if" condition list, and run-time state (result of the last run, fold state).
 * Packs as type "Action" with "code", "label", "cmt", "on", "if", arguments arg0, arg1, ... (each
 * packed under its own type) and list entries item0, item1, ...
 */
public class Action implements ElementHost, Describable {

    /** How the last run of the action ended, as shown beside it in the task editor. */
    public enum ActionResult { OK, Err, Exception, IfFail, Disabled, Running }

    /** Key of the plugin bundle extra that lists the variables a plugin sets. */
    private static final String RELEVANT_VARIABLES = "net.ixletro.android.tasker.RELEVANT_VARIABLES";

    /**
     * Negative after unpacking without a "code" entry, which marks the action invalid.
     */
    private int code;
    private final List<ElementParam> args = new ArrayList<>();
    private String label = null;
    private String comment = null;
    private boolean enabled = true;
    private ActionCondition condition = null;
    /**
     * Null until list entries exist; null means no item keys are packed.
     */
    private List<ActionEntry> items = null;

    // run-time state
    private ActionResult result = null;
    /**
     * Set by the runner; reset puts it back to true.
     */
    private boolean conditionsMatch = true;
    private int foldState = 0;
    private String cachedScript = null;
    private SpannableStringBuilder annotation = null;
    private boolean invalid = false;

    public Action(int code) {
        this.code = code;
    }

    /**
     * Arguments are read first and then retyped against the spec of the code, so booleans packed
     * as numbers come back as BooleanValue.
     */
    public Action(PackedObject po) {
        po.checkType(getTypeName(), getVersion());
        code = po.getInt("code", -1);
        invalid = code < 0;
        label = po.getString("label");
        comment = po.getString("cmt");
        enabled = po.getBoolean("on", true);
        if (po.contains("if")) condition = new ActionCondition(po.getPackedObject("if"));
        readArgs(po, args);
        typeBoolArgs(ActionInfoUtil.getSpec(code), args);
        // Entries are read until the first missing index: item0, item1 and item3 yield two
        // entries.
        if (po.contains("item0")) {
            items = new ArrayList<>();
            for (int i = 0; po.contains("item" + i); i++)
                items.add(new ActionEntry(po.getPackedObject("item" + i)));
        }
    }

    /** Reads arg0, arg1, ... up to the first missing one; each packed under its own type. */
    public static void readArgs(PackedObject po, List<ElementParam> into) {
        // Arguments form a dense list: reading stops at the first index without a key, and
        // writeArgs writes no key for a null entry.
        for (int i = 0; po.contains(ArgTable.argKey(i)); i++)
            into.add(unpackArg(po.getPackedObject(ArgTable.argKey(i))));
    }

    /** Booleans are packed as numbers: the arguments that the spec types as booleans are read back as such. */
    public static void typeBoolArgs(ArgTable spec, List<ElementParam> args) {
        // Only indexes inside both the list and the spec are retyped; spec type 3 is the boolean
        // kind, as in getArgType.
        for (int i = 0; spec != null && i < args.size() && i < spec.getCount(); i++)
            if (spec.getType(i) == 3 && args.get(i) instanceof IntParam && !(args.get(i) instanceof BooleanValue))
                args.set(i, new BooleanValue(((IntParam) args.get(i)).toPackedObject(0)));
    }

    public static void writeArgs(PackedObject po, List<ElementParam> args, int flags) {
        for (int i = 0; i < args.size(); i++) {
            ElementParam arg = args.get(i);
            // Each argument is packed under arg plus its index, in its own type, so that unpackArg
            // can pick its class when reading back.
            if (arg != null) po.putObject(ArgTable.argKey(i), ((Describable) arg).toPackedObject(flags));
        }
    }

    /** The argument class is chosen by the type name it was packed under. */
    private static ElementParam unpackArg(PackedObject apo) {
        // The type name picks the class; any name not listed, including an unknown one, becomes an
        // ActionIcon.
        String type = apo.getTypeName();
        if (TextParam.getTypeName().equals(type)) return new TextParam(apo, false);
        if (AppArg.getTypeName().equals(type)) return new AppArg(apo);
        if (FlagParam.getTypeName().equals(type)) return new FlagParam(apo);
        if (SceneParam.getTypeName().equals(type)) return new SceneParam(apo);
        if (IntParam.getTypeName().equals(type)) return new IntParam(apo);
        return new ActionIcon(apo);
    }

    /**
     * Reads the code without building an Action; -1 when absent.
     */
    public static int getCode(PackedObject po) { return po.getInt("code", -1); }

    /** True if text argument i of actions with the code names a task (its spec's kind is "m"). */
    public static boolean isTaskNameArg(int code, int i) { return "m".equals(ActionInfoUtil.getArgString(code, i)); }

    @Override
    public PackedObject toPackedObject(int flags) {
        // Only values that differ from the defaults are written: a null label or comment, enabled
        // true and an empty condition list leave no key, and the reader restores those defaults.
        PackedObject po = new PackedObject(getTypeName(), getVersion());
        po.putInt("code", code);
        if (label != null) po.putString("label", label);
        if (comment != null) po.putString("cmt", comment);
        if (!enabled) po.putBoolean("on", false);
        if (hasCondition()) po.putObject("if", condition.toPackedObject(flags));
        writeArgs(po, args, flags);
        if (items != null) po.putList("item", items, flags);
        return po;
    }

    /**
     * The copy is rebuilt from the packed form, so it gets new argument objects and starts with
     * empty run-time state.
     */
    public Action copy() { return new Action(toPackedObject(0)); }

    /** The action packed as a string, as handed to the service that runs it. */
    public String getDataString() { return toPackedObject(0).toXmlString(0); }

    /**
     * Takes over the run-time state that a packed copy leaves behind (last result, its annotation,
     * condition match and fold state): callers make the copy first, then carry this over.
     */
    public void copyFrom(Action other) {
        result = other.result;
        // The annotation goes into a new builder, so later appendErrorText calls on one action do
        // not change the other.
        annotation = other.annotation == null ? null : new SpannableStringBuilder(other.annotation);
        conditionsMatch = other.conditionsMatch;
        foldState = other.foldState;
    }

    public boolean isInvalid() { return invalid; }

    // code, names, texts -----------------------------------------------------------------------

    public int getCode() { return code; }
    public void setCode(int c) { code = c; }
    @Override
    public int getEventCode() { return code; }

    public String getName() { return ActionInfoUtil.getName(code); }
    public String getBaseName() { return getName(); }
    public String getDisplayName() { return hasLabel() ? getLabel() : getName(); }

    /**
     * Null and "" both count as no label, and getDisplayName then falls back to the catalogue
     * name.
     */
    public boolean hasLabel() { return !TextUtils.isEmpty(label); }
    public String getLabel() { return label == null ? "" : label; }
    public void setLabel(String l) { label = l; }
    public String getExpandedLabel(Context c, Bundle vars) {
        return TaskerVariables.getValueWithBundle(c, getLabel(), vars);
    }

    public boolean hasComment() { return !TextUtils.isEmpty(comment); }
    public String getComment() { return comment; }
    public void setComment(String c) { comment = c; }

    /** The text of one argument as shown to the user. */
    public String getArgText(Resources r, int i) {
        // An index past the list or a null slot reads as empty text.
        if (i >= args.size() || args.get(i) == null) return "";
        ElementParam arg = args.get(i);
        if (arg instanceof BooleanValue) return ((BooleanValue) arg).getDisplayText(r);
        if (arg instanceof IntParam) {
            IntParam ip = (IntParam) arg;
            // an option's name, as the edit screen's spinner shows it
            String[] labels = r == null || ip.isVariable() ? null : ActionInfoUtil.getFieldLabels(r, code, i, this);
            // With three labels, value 1 shows labels[1]; a value of 5 or -1 is out of range and
            // shows the number instead.
            return labels != null && ip.getValue() >= 0 && ip.getValue() < labels.length ? labels[ip.getValue()] : ip.getValueText();
        }
        if (arg instanceof TextParam) return ((TextParam) arg).getText();
        if (arg instanceof AppArg) return ((AppArg) arg).getAppLabel();
        if (arg instanceof FlagParam) return ((FlagParam) arg).getDescription(true);
        return arg.toString();
    }

    /**
     * Passing null Resources means an int argument shows its number, not an option label.
     */
    public String getFirstArgText() { return getArgCount() > 0 ? getArgText(null, 0) : ""; }

    /** The set arguments joined by ", ". */
    public String getSummaryText(Resources r) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getArgCount(); i++) {
            // Unset arguments are skipped, so text "Hi", an empty text and int 5 join as "Hi, 5".
            if (!isArgSet(i)) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(getArgText(r, i));
        }
        return sb.toString();
    }

    /** For a Java call (code 664): "result = call", or the call alone. */
    public String getBlurb() {
        // Argument 2 is the call and argument 0 the variable that receives its result; both go
        // through getStringArg, which replaces a non-text argument at those indexes with empty
        // text.
        String call = getArgCount() > 2 ? getStringArg(2).getValue() : "";
        String result = getArgCount() > 0 ? getStringArg(0).getValue() : "";
        return TextUtils.isEmpty(result) ? call : result + " = " + call;
    }

    public String getText() { return getDisplayName(); }

    public String describe(Resources r) { return describe(r, false); }

    public String describe(Resources r, boolean omitNewlines) {
        String d = getName();
        String argsText = getSummaryText(r);
        // E.g. name "Flash" with argument "Hi" gives "Flash [ Hi ]"; with no set argument only the
        // name.
        if (argsText.length() > 0) d += " [ " + argsText + " ]";
        return omitNewlines ? d.replace('\n', ' ') : d;
    }

    public String getDescription(Resources r) { return describe(r, true); }

    /** True if the label, name, comment or an argument matches the filter. */
    private boolean matches(Resources r, FilterContext fc) {
        // Every argument is tested, set or not, by its display text.
        if (fc.matchesText(getName()) || (hasLabel() && fc.matchesText(label)) || (hasComment() && fc.matchesText(comment)))
            return true;
        for (int i = 0; i < getArgCount(); i++)
            if (fc.matchesText(getArgText(r, i))) return true;
        return false;
    }

    public ContextMatch buildTree(Resources r, FilterContext fc) {
        // Null tells the caller the action does not match, and it is left out of the tree.
        if (!matches(r, fc)) return null;
        return new ContextMatch(ContextMatch.MatchType.UserAction, describe(r, true), true, this);
    }

    public ContextMatch matchFilter(Resources r, FilterContext fc) { return buildTree(r, fc); }

    // arguments --------------------------------------------------------------------------------

    @Override
    public int getArgCount() { return args.size(); }
    public boolean hasArg(int i) { return i < args.size() && args.get(i) != null; }
    public ElementParam getArg(int i) { return args.get(i); }
    public ElementParam getParam(int i) { return getArg(i); }
    public ElementParam getParamAt(int i) { return getArg(i); }

    /** 0 int, 1 text, 2 app, 3 boolean, 4 icon, 5 plugin bundle, 6 scene; -1 if missing. */
    @Override
    public int getArgType(int i) {
        if (!hasArg(i)) return -1;
        ElementParam arg = args.get(i);
        // BooleanValue is tested before IntParam, so a value that passes both counts as a boolean.
        if (arg instanceof BooleanValue) return 3;
        if (arg instanceof IntParam) return 0;
        if (arg instanceof TextParam) return 1;
        if (arg instanceof AppArg) return 2;
        if (arg instanceof FlagParam) return 5;
        if (arg instanceof SceneParam) return 6;
        return 4;
    }

    public int getArgKind(int i) { return getArgType(i); }

    public boolean isArgSet(int i) {
        if (!hasArg(i)) return false;
        ElementParam arg = args.get(i);
        if (arg instanceof BooleanValue) return ((BooleanValue) arg).isSet();
        if (arg instanceof IntParam) return ((IntParam) arg).isSet();
        if (arg instanceof TextParam) return !TextUtils.isEmpty(((TextParam) arg).getText());
        if (arg instanceof AppArg) return ((AppArg) arg).hasApp();
        if (arg instanceof FlagParam) return ((FlagParam) arg).hasConfigData();
        // Any other argument class counts as set.
        return true;
    }

    /** Puts arg at i, filling any gap before it with empty text arguments. */
    public void putArg(int i, ElementParam arg) {
        while (args.size() <= i) args.add(new TextParam());
        // With two arguments, putArg(4, x) adds empty text at 2, 3 and 4, then puts x at 4.
        args.set(i, arg);
    }

    private <T extends ElementParam> T argAs(int i, Class<T> type, T fresh) {
        // A slot of another class is overwritten with fresh, so a getter of the wrong kind
        // discards the stored value; a missing slot is filled the same way.
        if (hasArg(i) && type.isInstance(args.get(i))) return type.cast(args.get(i));
        putArg(i, fresh);
        return fresh;
    }

    @Override
    public IntParam getIntArg(int i) { return argAs(i, IntParam.class, new IntParam()); }
    public IntParam getIntParam(int i) { return getIntArg(i); }

    @Override
    public TextParam getStringArg(int i) { return argAs(i, TextParam.class, new TextParam()); }
    public TextParam getTextParam(int i) { return getStringArg(i); }

    /** An int stored for a boolean argument is taken over as a boolean one. */
    @Override
    public BooleanValue getBoolArg(int i) {
        // The int's value becomes the boolean's value; argAs then finds a BooleanValue and returns
        // it.
        if (hasArg(i) && !(args.get(i) instanceof BooleanValue) && args.get(i) instanceof IntParam)
            putArg(i, new BooleanValue(((IntParam) args.get(i)).getValue()));
        return argAs(i, BooleanValue.class, new BooleanValue(false));
    }
    public BooleanValue getBoolParam(int i) { return getBoolArg(i); }

    public AppArg getAppArg(int i) { return argAs(i, AppArg.class, new AppArg()); }

    /** A copy of app argument i whose package names have their variables replaced. */
    public AppArg getAppArg(Context c, int i, Bundle vars) {
        // Only package names are expanded; class names and labels are copied as stored, and the
        // stored argument itself is left unchanged.
        AppArg stored = getAppArg(i), resolved = new AppArg();
        for (int p = 0; p < stored.size(); p++)
            resolved.add(TaskerVariables.getValueWithBundle(c, stored.getPackage(p), vars), stored.getClassName(p), stored.getLabel(p));
        return resolved;
    }

    @Override
    public FlagParam getBundleArg(int i) { return argAs(i, FlagParam.class, new FlagParam()); }

    public ActionIcon getImageArg(int i) { return argAs(i, ActionIcon.class, new ActionIcon()); }
    public ActionIcon getIcon(int i) { return getImageArg(i); }
    @Override
    public ActionIcon getArgAt(int i) { return getImageArg(i); }

    public void setArg(int i, String value) { getStringArg(i).setText(value); }
    public void setArg(int i, int value) { getIntArg(i).setValue(value); }
    public void setArg(int i, boolean value) { getBoolArg(i).setValue(value); }
    public void setArgRaw(int i, int value) { putArg(i, new IntParam(value)); }
    public void setArg(int i, ActionIcon icon) { putArg(i, icon); }

    @Override
    public void setStringArg(int i, String value) { setArg(i, value); }
    public void setIntArg(int i, int value) { setArg(i, value); }
    public void setBooleanArg(int i, boolean value) { setArg(i, value); }
    public void setParam(int i, int value) { setArg(i, value); }
    public void setParam(int i, boolean value) { setArg(i, value); }
    public void setParam(int i, String value) { setArg(i, value); }

    public void setAppArg(int i, String packageName, String className, String appLabel) {
        getAppArg(i).setApp(packageName, className, appLabel);
    }

    /** Adds the variable names a plugin's bundle at arg i says it sets. */
    public void addJsonKeys(Set<String> varNames, int i) {
        // getBundleArg puts an empty FlagParam at i when none is there; it has no config data, so
        // the method returns here.
        FlagParam fp = getBundleArg(i);
        if (!fp.hasConfigData()) return;
        String[] relevant = fp.getBundle().getStringArray(RELEVANT_VARIABLES);
        if (relevant == null) return;
        for (String spec : relevant) {
            // Only the first line of each entry is the name: "%title\nTitle\nText" gives "%title";
            // an entry whose name lacks the leading % is skipped.
            String name = spec.split("\n")[0].trim();
            if (name.startsWith("%")) varNames.add(name);
        }
    }

    // list entries (menus, grids) ---------------------------------------------------------------

    public List<ActionEntry> getListItems() { return items; }
    public void setItems(List<ActionEntry> entries) { items = entries; }
    public void setGridEntries(List<ActionEntry> entries) { setItems(entries); }

    /** The conditions of an array-comparing action are its condition list. */
    public boolean hasArrayParams() { return hasConditions(); }
    public List<Condition> getArrayItems() { return getConditions(); }

    // condition --------------------------------------------------------------------------------

    @Override
    public boolean hasIf() { return hasCondition(); }
    /**
     * An empty condition list counts as no condition, in packing and in evaluation alike.
     */
    public boolean hasCondition() { return condition != null && !condition.isEmpty(); }
    public boolean hasConditions() { return hasCondition(); }
    @Override
    public ActionCondition getCondition() { return condition; }
    public ActionCondition getConditionList() { return condition; }
    public ActionCondition getSetting() { return condition; }
    public boolean hasSetting() { return hasCondition(); }
    /**
     * When a condition is set, the live list is returned, so changing it changes the action; the
     * empty list for no condition is not attached.
     */
    public List<Condition> getConditions() { return condition == null ? new ArrayList<Condition>() : condition; }
    @Override
    public void setCondition(ActionCondition c) { condition = c; }

    public boolean evaluateConditions(Context c, boolean debug, Task task, Bundle vars, String source) {
        // No condition means the action runs.
        return !hasCondition() || condition.evaluate(c, debug, task, vars, source);
    }

    public boolean conditionsMatch() { return conditionsMatch; }
    public void setConditionsMatch(boolean m) { conditionsMatch = m; }

    @Override
    public int getType2() { return 0; }

    // state ------------------------------------------------------------------------------------

    public boolean isEnabled() { return enabled; }
    public boolean isDisabled() { return !enabled; }
    public void setDisabled(boolean d) { enabled = !d; }
    public void setEnabled(boolean e) { enabled = e; }

    public ActionResult getResult() { return result; }
    public ActionResult getLastResult() { return result; }
    public void setResult(ActionResult r) { result = r; }

    public int getFoldState() { return foldState; }
    public void setFoldState(int s) { foldState = s; }

    public boolean hasCachedScript() { return cachedScript != null; }
    public String getCachedScript() { return cachedScript; }
    public void setCachedScript(String s) { cachedScript = s; }

    public boolean hasAnnotation() { return annotation != null && annotation.length() > 0; }
    public SpannableStringBuilder getAnnotation() { return annotation; }
    public void appendErrorText(SpannableStringBuilder err) {
        // Errors are kept one per line; the builder is made for the first one.
        if (annotation == null) annotation = new SpannableStringBuilder();
        if (annotation.length() > 0) annotation.append('\n');
        annotation.append(err);
    }

    /** Clears what the last run left: result, annotation and cached script. */
    public void reset() {
        // Besides the documented fields, the condition match goes back to true; fold state is
        // kept.
        result = null;
        annotation = null;
        cachedScript = null;
        conditionsMatch = true;
    }

    // references and variables -----------------------------------------------------------------

    /** Apps, icons, tasks and plugins that the action refers to. */
    public void collectRefs(PackageManager pm, Set<ItemRef> refs) {
        for (int i = 0; i < getArgCount(); i++) {
            ElementParam arg = args.get(i);
            // An app argument may list several packages, and an empty package name adds nothing;
            // icons gather their own references.
            if (arg instanceof AppArg) {
                AppArg app = (AppArg) arg;
                for (int p = 0; p < app.size(); p++)
                    if (app.getPackage(p).length() > 0) refs.add(new ItemRef(ItemRef.RefType.App, app.getPackage(p)));
            } else if (arg instanceof ActionIcon) {
                ((ActionIcon) arg).collectRefs(refs);
            } else if (arg instanceof TextParam && isTaskNameArg(code, i)) {
                // Text only counts as a task name where the spec kind of the argument is "m".
                String taskName = ((TextParam) arg).getText();
                if (!TextUtils.isEmpty(taskName)) refs.add(new ItemRef(ItemRef.RefType.Task, taskName));
            }
        }
        // List entries add what they refer to as well.
        if (items != null)
            for (ActionEntry entry : items) entry.collectPackages(pm, refs);
    }

    public void collectPackages(PackageManager pm, Set<ItemRef> refs) { collectRefs(pm, refs); }

    /** True if something the action refers to is not available here. */
    public boolean hasProblem(Context c) {
        // References are gathered anew on each call, and the first one that is not available ends
        // the search.
        PackageManager pm = c.getPackageManager();
        Set<ItemRef> refs = new HashSet<>();
        collectRefs(pm, refs);
        TaskerDataStore data = TaskerDataStore.getActiveData(c);
        for (ItemRef ref : refs)
            if (!ref.isAvailable(pm, data, null)) return true;
        return false;
    }

    public boolean check(Context c) { return hasProblem(c); }

    /** Brings app arguments up to date with what is installed; name is the owning task's. */
    public void resolve(PackageManager pm, TaskerDataStore data, String name, Task task) {
        // App entries whose package is gone are removed; list entries then check themselves
        // against the installed packages and data.
        for (ElementParam arg : args)
            if (arg instanceof AppArg) ((AppArg) arg).removeUninstalled(pm);
        if (items != null)
            for (ActionEntry entry : items) entry.checkProblems(pm, data);
    }

    /** Collects (or, with checkOnly, only checks) the variables the action uses. */
    public void applyFilter(boolean checkOnly, Set<String> vars, boolean gatherBuiltIns, boolean gatherParamVar, boolean includeJsonKeys) {
        TaskerVariables.collectOrCheckActionVarsFull(this, checkOnly, vars, gatherBuiltIns, gatherParamVar, includeJsonKeys);
    }

    public void updateIds(boolean checkOnly, Set<String> vars, boolean gatherBuiltIns, boolean gatherParamVar, boolean includeJsonKeys) {
        applyFilter(checkOnly, vars, gatherBuiltIns, gatherParamVar, includeJsonKeys);
    }

    /**
     * Maps each Android permission that the action needs to the action names that need it, as
     * EventContext.withDefaults does for events: the import and the app factory request the keys.
     */
    public void collectVariableNames(Context c, HashMap<String, List<String>> varNames) {
        // The permission set is built from the action code, and each permission is added to the
        // map with this action's name.
        for (String permission : PermissionRequester.forSpecialApiPermissionSet(c, code, 241, false).getPermissions())
            AppUtil.addToListMap(varNames, permission, getName());
    }

    /** Renames a variable in the text arguments and conditions. */
    public void updateVariables(String oldName, String newName) {
        // Text arguments are rewritten wherever the name occurs; an int argument is renamed only
        // when its variable name equals oldName exactly.
        for (ElementParam arg : args)
            if (arg instanceof TextParam) {
                TextParam tp = (TextParam) arg;
                if (tp.getText() != null) tp.setText(renameVar(tp.getText(), oldName, newName));
            } else if (arg instanceof IntParam && oldName.equals(((IntParam) arg).getVarName())) {
                ((IntParam) arg).setVarName(newName);
            }
        // Both sides of each condition are renamed; a null right side, as a unary operator has, is
        // left alone.
        for (Condition cond : getConditions()) {
            cond.setLhs(renameVar(cond.getLhs(), oldName, newName));
            if (cond.getRhs() != null) cond.setRhs(renameVar(cond.getRhs(), oldName, newName));
        }
    }

    /** Replaces whole occurrences of a variable name only, not the start of a longer name. */
    private static String renameVar(String text, String oldName, String newName) {
        // The name is quoted as a literal pattern, the replacement as literal text, and the
        // lookahead refuses a following word character: renaming %foo to %bar turns "%foo %food"
        // into "%bar %food".
        return text.replaceAll(Pattern.quote(oldName) + "(?!\\w)", Matcher.quoteReplacement(newName));
    }

    public static String getTypeName() { return "Action"; }
    public static int getVersion() { return 1; }
}
