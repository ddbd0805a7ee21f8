/*
 * Holds a profile's state condition: a state code, the typed arguments its StateSpec creates, an
 * invert flag, an optional extra condition, and the variables monitors push while running. It
 * round-trips through PackedObject, and copy goes through that same path. Typed argument access
 * builds a temporary Action from the argument list and takes its list back afterwards, so Action's
 * code decides argument types. Labels and details come from StateNames and the argument texts.
 */
package net.ixletro.android.taskerm;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolia.taskerm.state.StateBase;
import com.fenvolia.taskerm.state.StateRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A state context of a profile (context types 4 to 6): a state code with its arguments, an
 * "invert" flag and an optional extra condition list. Packs as type "State" with "code", "pin"
 * (inverted), "if" and the arguments arg0, arg1, ... each under its own type.
 */
public class StateContext extends ContextItem implements ElementHost, Describable {
    private int code;
    private boolean inverted = false;
    private ActionCondition extraCondition = null;
    private final List<ElementParam> args = new ArrayList<>();
    private StateExtras pluginData = null;
    /**
     * Replaced as a whole by setArguments or by addOutput, whichever runs last.
     */
    private Bundle variables = null;

    public StateContext(int code) {
        super(4);
        this.code = code;
        // Creates the argument objects for the code, so the context has its full argument list
        // before any value is set.
        createArgs();
    }

    /** The arguments of the code's spec, unset. */
    private void createArgs() {
        StateSpec spec = StateNames.getStateSpec(code);
        // A code with no spec leaves the argument list empty.
        if (spec != null)
            spec.createArgs(args);
    }

    public StateContext(PackedObject po) {
        super(4);
        // The packed object's name and id must be "State" and 1; checkType compares them before
        // any field is read.
        po.checkType(getTypeName(), getTypeId());
        code = po.getInt("code");
        // The defaults for type, pin and "if" match what toPackedObject leaves out, so an omitted
        // key reads back as the value it stood for.
        setType(po.getInt("type", 4));
        inverted = po.getBoolean("pin", false);
        if (po.contains("if")) extraCondition = new ActionCondition(po.getPackedObject("if"));
        Action.readArgs(po, args);
        loadFields(po);
    }

    @Override
    public PackedObject toPackedObject(int flags) {
        PackedObject po = new PackedObject(getTypeName(), getTypeId());
        po.putInt("code", code);
        Action.writeArgs(po, args, flags);
        // Only values that differ from the defaults are written: type 4, no inversion and an empty
        // condition add no keys.
        if (getType() != 4) po.putInt("type", getType());
        if (inverted) po.putBoolean("pin", true);
        if (hasExtraCondition()) po.putObject("if", extraCondition.toPackedObject(flags));
        saveFields(po, flags);
        return po;
    }

    /**
     * Copies by packing with flags 0 and unpacking, so the copy shares no argument objects with
     * this context.
     */
    public StateContext copy() { return new StateContext(toPackedObject(0)); }
    public ContextItem toSubtype() { return copy(); }

    @Override
    public int compareTo(Object o) {
        // Anything that is not a StateContext compares as equal.
        if (!(o instanceof StateContext)) return 0;
        // Orders by name without regard to case, so a custom name sorts in place of the state's
        // name.
        return getName().compareToIgnoreCase(((StateContext) o).getName());
    }

    // identity ---------------------------------------------------------------------------------

    public int getCode() { return code; }
    /**
     * The old arguments are dropped and a fresh set is built for the new code, so existing values
     * are lost.
     */
    public void setCode(int c) { code = c; args.clear(); createArgs(); }
    @Override
    public int getEventCode() { return code; }
    public StateBase<?, ?, ?, ?, ?> getStateBase() { return StateRegistry.getState(code); }
    public String getHelpTag() { return "state_" + code; }

    public String getName() { return hasContextName() ? getContextName() : StateNames.getName(code); }
    public boolean hasName() { return hasContextName(); }
    public String getDisplayName() { return hasContextName() ? getContextName() : getName(); }
    /**
     * An inverted state's title is "! " followed by the display name.
     */
    public String getTitle(Resources r) { return (inverted ? "! " : "") + getDisplayName(); }

    public boolean isInverted() { return inverted; }
    public void setInverted(boolean i) { inverted = i; }

    /** The variables a state hands to its checks; set by the monitor while it runs. */
    public Bundle getArguments() { return variables; }
    public void setArguments(Bundle b) { variables = b; }

    /**
     * Kept in insertion order. In addOutput a key in a later monitor's bundle overrides the same
     * key from an earlier one, and re-adding an existing name keeps that name's original place.
     */
    private final Map<String, Bundle> outputs = new LinkedHashMap<>();

    /** Sets the output variables that the named monitor last pushed; the checks see all monitors' outputs together. */
    public void addOutput(String name, Bundle output) {
        outputs.put(name, output);
        Bundle all = new Bundle();
        // Null bundles are skipped, and the merged result replaces variables, discarding any
        // earlier setArguments value.
        for (Bundle b : outputs.values()) if (b != null) all.putAll(b);
        variables = all;
    }

    /** An id for the monitors of this state in the given profile. */
    public String getId(Context c, TaskerProfile profile) { return profile.getProfileId() + ":" + code + ":" + getType(); }

    // description ------------------------------------------------------------------------------

    public String getDetails(Resources r, boolean verbose) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < getParamCount(); i++) {
            String value = getParamValue(r, i);
            // Without verbose, empty values are skipped; with verbose they stay, shown as "*".
            if (TextUtils.isEmpty(value) && !verbose) continue;
            if (sb.length() > 0) sb.append(verbose ? " " : ", ");
            if (verbose) sb.append(getParamLabel(r, i)).append(':');
            // With values "a", "" and "b", the short form is "a, b" and the verbose form is "L0:a
            // L1:* L2:b", where each L is that argument's label.
            sb.append(TextUtils.isEmpty(value) ? "*" : value);
        }
        // The extra condition goes in brackets, with a leading space only when details come before
        // it.
        if (hasExtraCondition()) sb.append(sb.length() > 0 ? " [ " : "[ ").append(extraCondition.describe(r)).append(" ]");
        return sb.toString();
    }

    @Override
    public String getLabel(Context c) {
        String details = getDetails(c.getResources(), false);
        // The details follow the title only when there are any, so a state with no set values
        // shows just its title.
        return details.length() > 0 ? getTitle(c.getResources()) + " " + details : getTitle(c.getResources());
    }

    public int getParamCount() { return args.size(); }
    public ElementParam getParam(int i) { return args.get(i); }
    public String getParamLabel(Resources r, int i) { return ResourceStrings.lookupString(r, StateNames.getStateSpec(code).getFlags(i)); }
    public String getArgLabel(Resources r, int i) { return getParamLabel(r, i); }
    /**
     * Builds a new Action on every call, just to read one argument's text.
     */
    public String getParamValue(Resources r, int i) { return asAction().getArgText(r, i); }

    // arguments --------------------------------------------------------------------------------

    /** An Action view of the same argument list, which does the typed access. */
    private Action asAction() {
        // The same argument objects go into a fresh Action, so its typed getters and text
        // formatting can be used.
        Action a = new Action(code);
        for (int i = 0; i < args.size(); i++) a.putArg(i, args.get(i));
        return a;
    }

    private <T> T keep(Action a, T result) {
        args.clear();
        // Replaces the argument list with the Action's list after the typed getter has run, so
        // whatever the getter created or replaced stays in this context. The getter runs before
        // keep, because its result is keep's argument.
        for (int i = 0; i < a.getArgCount(); i++) args.add(a.getArg(i));
        return result;
    }

    @Override
    public int getArgCount() { return args.size(); }
    @Override
    public int getArgType(int i) { return asAction().getArgType(i); }
    @Override
    public IntParam getIntArg(int i) { Action a = asAction(); return keep(a, a.getIntArg(i)); }
    public IntParam getIntParam(int i) { return getIntArg(i); }
    @Override
    public TextParam getStringArg(int i) { Action a = asAction(); return keep(a, a.getStringArg(i)); }
    public TextParam getTextParam(int i) { return getStringArg(i); }
    @Override
    public BooleanValue getBoolArg(int i) { Action a = asAction(); return keep(a, a.getBoolArg(i)); }
    public BooleanValue getBooleanArg(int i) { return getBoolArg(i); }
    public BooleanValue getBoolParam(int i) { return getBoolArg(i); }
    @Override
    public FlagParam getBundleArg(int i) { Action a = asAction(); return keep(a, a.getBundleArg(i)); }
    public FlagParam getPluginArg(int i) { return getBundleArg(i); }
    @Override
    public ActionIcon getArgAt(int i) { Action a = asAction(); return keep(a, a.getImageArg(i)); }

    @Override
    public void setStringArg(int i, String s) { getStringArg(i).setText(s); }
    public void setIntArg(int i, int v) { getIntArg(i).setValue(v); }
    public void setBooleanArg(int i, boolean b) { getBoolArg(i).setValue(b); }
    public void setPluginBundle(int i, Bundle b) { getBundleArg(i).setBundle(b); }

    public void setPluginData(StateExtras extras) { pluginData = extras; }
    public StateExtras getPluginData() { return pluginData; }

    // extra condition --------------------------------------------------------------------------

    public boolean hasExtraCondition() { return extraCondition != null && !extraCondition.isEmpty(); }
    public ActionCondition getExtraCondition() { return extraCondition; }
    /**
     * Same as setCondition: it replaces the extra condition, and null removes it.
     */
    public void setValues(ActionCondition c) { extraCondition = c; }
    @Override
    public boolean hasIf() { return hasExtraCondition(); }
    @Override
    public ActionCondition getCondition() { return extraCondition; }
    @Override
    public void setCondition(ActionCondition c) { extraCondition = c; }
    @Override
    public int getType2() { return 2; }

    // helpers of particular states -------------------------------------------------------------

    /** True if the device's name or address matches the state's text argument 0. */
    public boolean matchesDevice(Context c, BluetoothDevice device) {
        // Variables in argument 0 are resolved first, and an empty result matches any device.
        String wanted = TaskerVariables.getValue(c, getStringArg(0).getText());
        if (TextUtils.isEmpty(wanted)) return true;
        String name = device.getName();
        // The address is checked first; the name is checked only when the device reports one,
        // because getName can be null.
        return ConditionEval.matchesPattern(wanted, device.getAddress()) ||
                (name != null && ConditionEval.matchesPattern(wanted, name));
    }

    /**
     * Checks a cell list: entries separated by newlines or commas, each "GSM:cid.lac" or
     * "CDMA:..." with an optional trailing "*". Valid entries go into seen when it is not null.
     */
    public static boolean parseCellSpec(String spec, List<String> seen) {
        // A null spec is invalid, but an empty or blank spec has no entries and returns true.
        if (spec == null) return false;
        boolean ok = true;
        // One bad entry makes the result false, but the loop goes on, so every valid entry still
        // reaches seen: "GSM:123.45, foo" returns false and adds "GSM:123.45".
        for (String entry : spec.split("[\\n,]")) {
            String e = entry.trim();
            if (e.length() == 0) continue;
            // The type prefix and the colon are both optional, so a bare "123.45" or "123.45*"
            // also passes.
            if (e.matches("^(GSM|CDMA|LTE|WCDMA|NR|TDSCDMA)?:?[0-9.\\-]+\\*?$")) {
                if (seen != null) seen.add(e);
            } else ok = false;
        }
        return ok;
    }

    /**
     * The name and id that the packed form carries, checked by the PackedObject constructor.
     */
    public static String getTypeName() { return "State"; }
    public static int getTypeId() { return 1; }
}
