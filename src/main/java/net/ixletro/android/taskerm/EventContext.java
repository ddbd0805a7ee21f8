/*
 * Holds one event trigger: an event code, a priority, an abort flag, an optional if-condition and
 * a list of typed arguments whose count, types, names and labels come from EventSpecs for that
 * code. An instance is built either fresh from a code, where init creates the default arguments,
 * or by unpacking a PackedObject, where older stored layouts are shifted into the current argument
 * order. toPackedObject writes the version-2 layout back, and copy round-trips through it. matches
 * compares this configured event with an occurred EventContext, argument by argument, using rules
 * by type and by code, and records the outcome in the inherited marked field. The describe
 * methods, getArgString and buildExtras turn the same arguments into display text or a Bundle, and
 * withDefaults gathers the permissions each code needs.
 */
package net.ixletro.android.taskerm;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventRegistry;
import com.fenvolia.taskerm.media.MediaKeyController;
import com.fenvolia.taskerm.util.PermissionRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EventContext extends ContextItem implements ElementHost, Describable {
    /**
     * Selects the EventSpecs entry that gives the argument layout, so every typed accessor below
     * depends on it. For plugin events the unpacking constructor may replace it with the value
     * returned by ActionLimits.setMetaData.
     */
    private int eventCode;
    /**
     * Defaults to 2 in init and when the packed data has no "pri"; toPackedObject writes it only
     * when it differs from 2.
     */
    private int priority;
    private boolean abort;

    /**
     * Null means no condition, which is what hasIf tests.
     */
    private ActionCondition ifCondition = null;
    /**
     * Filled lazily by getEvent from EventRegistry for the current code.
     */
    private Event cachedEvent = null;

    /**
     * Index i holds the parameter for argument i of the spec. The typed getters and setters cast
     * without checking, so a wrong index or type throws; only getStringArg, getBundleArg and
     * setBundleArg check first through checkArg.
     */
    private List<ElementParam> args = new ArrayList<ElementParam>();

    @Override
    public int compareTo(Object another) {
        // Ordering is by display name only; see compareNames.
        return compareNames((ContextItem) another);
    }

    @Override
    public ContextItem resolveSubtype() {
        // The subtype is a full copy made by packing and unpacking.
        return copy();
    }

    public EventContext(int code) {
        super(7);
        // Sets the code, resets abort and priority to their defaults and creates the spec's
        // default arguments.
        init(code);
    }

    public EventContext(PackedObject packedObject) {
        super(7);

        // The packed data is checked against this type's name "Event" and id 2 before any field is
        // read.
        packedObject.checkType(getTypeName(), getTypeId());

        setActive(false);

        setEventCode(packedObject.getInt("code"));
        // Fills cachedEvent from the registry for the loaded code before the arguments are read.
        getEvent();
        // A code that is neither a plugin event nor in the spec table has no argument layout, so
        // priority, abort, condition and arguments are all skipped, args stays empty and the item
        // is set active.
        if (!EventSpecs.isPluginEvent(eventCode) && !EventSpecs.hasEventSpec(eventCode)) {
            setActive(true);
            Logger.logWarning("TaskerContext", "found unknown event code: " + eventCode);
        } else {
            // Missing keys fall back to 2 and false, the same defaults init uses.
            priority = packedObject.getInt("pri", 2);
            abort = packedObject.getBoolean("abort", false);

            if (packedObject.contains("if"))
                ifCondition = new ActionCondition(packedObject.getPackedObject("if"));

            // The loop builds exactly as many arguments as the current spec has, whatever the
            // stored data holds.
            int event_arg_count = EventSpecs.getArgCount(eventCode);
            int ea_version = packedObject.getObjectVersion();
            // Version 2 and later store argument i under argKey(i); earlier versions used argKey(i
            // + 1). For example, argument 0 of a version-1 object is read from argKey(1).
            boolean ea_zero_base = ea_version >= 2;

            for (int arg_index = 0; arg_index < event_arg_count; arg_index++) {

                PackedObject po = null;

                // Before version 2, events 2000 and 7 gained a new first argument. When the data
                // lacks the key the newer layout would have, the new argument is synthesized and
                // the old ones are shifted back by one.
                if (ea_version < 2) {
                    if (eventCode == 2000) {
                        //add app param if none
                        if (packedObject.getPackedObject(ArgTable.argKey(2)) == null) {
                            // For code 2000 with no argKey(2), argument 0 becomes an app argument
                            // for this package and argument 1 takes the old app from argKey(1);
                            // higher indexes fall through to the versioned read below.
                            if (arg_index == 0) {
                                po = (new AppArg(PackageUtil.getOwnPackageName(), Main.class.getName(), "Tasker")).pack(0);
                            } else {
                                //old app param is now second
                                po = packedObject.getPackedObject(ArgTable.argKey(1));
                            }
                        }
                    } else if (eventCode == 7) {
                        //add int param if none
                        if (packedObject.getPackedObject(ArgTable.argKey(3)) == null) {
                            // For code 7 with no argKey(3), argument 0 becomes an integer 0, and
                            // arguments 1 and 2 keep the values that were stored under argKey(1)
                            // and argKey(2).
                            switch (arg_index) {
                                case 0:
                                    po = (new IntParam(0)).pack(0);
                                    break;
                                case 1:
                                    po = packedObject.getPackedObject(ArgTable.argKey(1));
                                    break;
                                case 2:
                                    po = packedObject.getPackedObject(ArgTable.argKey(2));
                                    break;
                            }
                        }
                    }
                }

                // Applies for every version. When argKey(7) is absent, a fresh text parameter is
                // inserted at index 4 and each later argument reads the key one below its index,
                // so argument 5 comes from argKey(4); indexes 0 to 3 use the normal read.
                if (eventCode == 461) {
                    //insert text param at index 4 if none
                    if (packedObject.getPackedObject(ArgTable.argKey(7)) == null) {
                        switch (arg_index) {
                            case 4:
                                po = (new TextParam()).pack(0);
                                break;
                            default:
                                if (arg_index > 4)
                                    po = packedObject.getPackedObject(ArgTable.argKey(arg_index - 1));
                                break;
                        }
                    }
                }


                // Any argument the migration steps did not supply is read from its versioned key.
                if (po == null)
                    po = packedObject.getPackedObject(ArgTable.argKey(ea_zero_base ? arg_index : arg_index + 1));

                // The spec turns the packed value into a parameter for this index in args, so this
                // loop's order sets the list order.
                EventSpecs.getSpec(eventCode).unpackArg(arg_index, po, args);
            }
            // Runs only after all arguments exist, because setMetaData receives this object and
            // returns the code that is stored from here on.
            if (EventSpecs.isPluginEvent(eventCode))
                setEventCode(ActionLimits.setMetaData(this, eventCode, ActionLimits.PluginType.Event));
        }


        // Inherited fields are loaded on both paths, including for unknown codes.
        loadFields(packedObject);
    }

    public Event getEvent() {
        Event evt = cachedEvent;
        // A null lookup result is stored as null, so the registry is asked again on the next call.
        if (evt == null) {
            evt = EventRegistry.getEvent(this.eventCode);
        }
        cachedEvent = evt;
        return evt;
    }

    private void setEventCode(int newCode) {
        eventCode = newCode;
    }

    @Override
    public boolean isExtra() {
        // Plugin events are reported as extra.
        return EventSpecs.isPluginEvent(getEventCode());
    }

    public void reset(int code) {
        // The list is emptied first so that none of the old code's arguments remain beside the new
        // defaults.
        args.clear();
        init(code);
    }

    @Override
    public int getEventCode() {
        return eventCode;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int pri) {
        priority = pri;
    }

    public boolean isAbort() {
        return abort;
    }

    public void setAbort(boolean a) {
        abort = a;
    }

    public String describe(Resources res) {
        String label = null;

        // For plugin events the label is looked up by the strings in arguments 1 and 2; if that
        // gives nothing, the spec's event name is used.
        if (EventSpecs.isPluginEvent(eventCode)) {
            label = ActionLimits.getLabelByPackageAndClass(ActionLimits.PluginType.Event,
                    this.getStringArg(1).getText(),
                    this.getStringArg(2).getText(),
                    this.getStringArg(2).getText());
        }

        if (TextUtils.isEmpty(label))
            label = EventSpecs.getEventName(eventCode);

        return label;
    }

    public String describeWithArgs(Resources res, boolean verbose) {
        String label = describe(res);
        String argsText = describeArgs(res, verbose);
        // For example, label "Call" with argument text "a, b" gives "Call a, b"; with empty
        // argument text only the label is returned.
        return !TextUtils.isEmpty(argsText) ? label + " " + argsText : label;
    }

    /**
     * Returns "" when there are no arguments. Non-verbose output joins the non-empty values with
     * ", ". Verbose output is "[ label:value label:value ]", with "*" for empty values and an
     * abort note at the end.
     */
    public String describeArgs(Resources res, boolean verbose) {
        String ret = "";

        if (getArgCount() > 0) {
            boolean is_plugin = EventSpecs.isPluginEvent(eventCode);

            if (verbose) {
                ret += "[ ";
            }

            boolean at_least_one_arg = false;
            for (int i = 0; i < getArgCount(); i++) {
                // Plugin events show only their first argument.
                if (is_plugin && i != 0)
                    continue;

                try {
                    String argString;
                    // In short form a boolean shows its own label when set; when unset it gives
                    // null and is then dropped as empty.
                    if (!verbose && getArgType(i) == 3) {
                        argString = getBoolArg(i).isSet() ? getArgLabel(res, i) : null;
                    } else {
                        argString = getArgString(res, i);
                    }

                    boolean use_arg = true;

                    if (!verbose & eventCode == 3001 && i != 0) {
                        // only the first arg of event 3001 is shown if not verbose
                        use_arg = false;
                    }

                    //omit empty args for non-verbose
                    if (use_arg) {
                        // Empty values are dropped in short form and shown as "*" in verbose form.
                        if (TextUtils.isEmpty(argString)) {
                            if (!verbose)
                                use_arg = false;
                            else {
                                argString = "*";
                            }
                        }
                    }

                    if (use_arg) {
                        // A separator goes before every shown argument except the first.
                        if (at_least_one_arg)
                            ret += (verbose ? " " : ", ");

                        if (verbose)
                            ret += getArgLabel(res, i) + ":";

                        ret += argString;

                        at_least_one_arg = true;
                    }
                } catch (Exception e) {
                    // A failure in one argument adds an error marker and the loop goes on with the
                    // next.
                    ret += " !error getting description! ";
                }
            }

            // The abort note uses the second entry of the boolean choices array as its value.
            if (verbose && isAbort())
                ret += " " + ResourceStrings.lookupString(res, R.string.pl_stop_event) + ": " +
                        ResourceStrings.lookupStringArray(res, R.array.choices_bool_value)[1];

            if (verbose) {
                ret += " ]";
            }
        }

        return ret;
    }

    @Override
    public String getLabel(Context ctx) {
        // Labels use the short, non-verbose argument form.
        return describeWithArgs(ctx.getResources(), false);
    }

    /**
     * Records the result in the inherited field marked as well as returning it. Once the Event
     * rejects the data, the result is false. A one-shot Event matches only its own code, and
     * there isTriggered alone decides.
     */
    public boolean matches(EventContext otherEventContext, MonitorService service,
                           ContentResolver cr, Bundle extras) {
        // everything matches until it doesn't

        marked = true;

        int otherEventCode = otherEventContext.getEventCode();

        // When no Event is registered, only the code and argument comparison below decides.
        Event evt = getEvent();
        if (evt != null) {
            // A disabled event fails before any argument is compared.
            if (!evt.isEnabled((Context) service, (ElementHost) this, extras)) {
                return false;
            }
            if (evt.isOneShot()) {
                // the event judges only its own occurrences: another event's arguments don't make its input
                return otherEventCode == eventCode && evt.isTriggered(service, this, otherEventContext);
            }
        }

        // these events match without checking the code or arguments
        if (otherEventCode != 599 && otherEventCode != 3000 && otherEventCode != 3001 && otherEventCode != 309 &&
                (EventSpecs.getPriority(otherEventCode) != 30 || otherEventCode == 222)) {
            // Only codes other than 599, 3000, 3001 and 309, and either not of spec priority 30 or
            // equal to 222, reach here; the others keep marked true.
            if (otherEventCode != eventCode)
                // no match for other fields if this is differnt event type
                marked = false;
            else {
                // event of same type, so check all event's arguments
                for (int event_index = 0;
                     event_index < EventSpecs.getArgCount(eventCode) && marked; event_index++) {

                    // The loop condition includes marked, so the first failing argument ends the
                    // comparison. For code 222, argument 0 is never compared.
                    if (otherEventCode == 222 && event_index == 0) {
                        continue;
                    }

                    // Bundle arguments (type 5) are never compared. Boolean arguments (type 3) are
                    // compared only for code 461 argument 7, where a set flag here requires the
                    // occurred flag to be set too, while an unset flag matches either way.
                    switch (EventSpecs.getArgType(eventCode, event_index)) {
                        case 5:
                            break;
                        case 3:
                            if (otherEventCode == 461 && event_index == 7) {
                                boolean thisSet = getBoolArg(event_index).isSet(),
                                        otherSet = otherEventContext.getBoolArg(event_index).isSet();
                                if (thisSet && thisSet != otherSet) {
                                    marked = false;
                                }
                            }
                            break;
                        case 0:
                            //integer
                            IntParam thisIntArg = getIntArg(event_index);
                            // An integer argument with no value here acts as a wildcard.
                            if (thisIntArg.hasValue()) {
                                int otherIntArgValue = otherEventContext.getIntArg(event_index).getValue(),
                                        thisIntArgValue = thisIntArg.getValue();
                                // Example: this 5 and other 15 give 15 % 5 == 0, a match; other 12
                                // fails. A value of 0 or 1 matches anything, which also keeps 0
                                // out of the modulo.
                                if (otherEventCode == 134) {
                                    //other value must be a multiple of this value
                                    if (thisIntArgValue > 1) {
                                        if (otherIntArgValue % thisIntArgValue != 0) {
                                            marked = false;
                                        }
                                    }
                                    continue;
                                }

                                // Argument 1 of code 303 matches on an equal value or on the Any
                                // timer event ordinal.
                                if (otherEventCode == 303 && event_index == 1) {
                                    //any or same value matches
                                    if (thisIntArgValue != otherIntArgValue &&
                                            thisIntArgValue != TaskTimer.TimerEvent.Any.ordinal()) {
                                        marked = false;
                                    }
                                    continue;
                                }

                                // value 4 matches anything
                                if (otherEventCode == 446 && event_index == 4) {
                                    if (thisIntArgValue != otherIntArgValue &&
                                            thisIntArgValue != 4) {
                                        marked = false;
                                    }
                                    continue;
                                }
                                // For codes 463 and 7, a value of 0 here matches any occurred
                                // value for every integer argument.
                                if (otherEventCode == 463) {
                                    if (thisIntArgValue != 0) {
                                        if (otherIntArgValue != thisIntArgValue) {
                                            marked = false;
                                        }
                                    }
                                    continue;
                                }
                                if (otherEventCode == 7) {
                                    if (thisIntArgValue != 0) {
                                        if (otherIntArgValue != thisIntArgValue) {
                                            marked = false;
                                        }
                                    }
                                    continue;
                                }
                                // Setting marked to true keeps it as it was, because the loop only
                                // runs while marked is true.
                                if (otherEventCode == 2079 && event_index == 0 && thisIntArgValue == 2) {
                                    //value 2 matches everything
                                    marked = true;
                                    continue;
                                }
                                if (otherEventCode == 8 && event_index == 1 && thisIntArgValue == -1) {
                                    //-1 matches everything
                                    continue;
                                }
                                // For code 462, arguments 1 to 3 treat 0 as a wildcard; any other
                                // integer argument of 462 is not compared.
                                if (otherEventCode == 462) {
                                    //0 matches anything
                                    if (event_index == 1) {
                                        if (thisIntArgValue != 0) {
                                            if (otherIntArgValue != thisIntArgValue) {
                                                marked = false;
                                            }
                                        }
                                        continue;
                                    } else if (event_index == 2) {
                                        if (thisIntArgValue != 0) {
                                            if (otherIntArgValue != thisIntArgValue) {
                                                marked = false;
                                            }
                                        }
                                        continue;
                                    } else if (event_index == 3) {
                                        if (thisIntArgValue != 0) {
                                            if (otherIntArgValue != thisIntArgValue) {
                                                marked = false;
                                            }
                                        }
                                        continue;
                                    }
                                    continue;
                                }

                                // The registry can decide a code and index; a non-null answer is
                                // final, and null falls through to plain equality.
                                final Boolean matchResult = EventRegistry.evaluateEvent(otherEventCode, event_index, thisIntArgValue);
                                if (matchResult != null) {
                                    marked = matchResult;
                                    continue;
                                }

                                if (thisIntArgValue != otherIntArgValue)
                                    marked = false;
                            }
                            break;
                        case 2:
                            AppArg thisAppArg = getPackageArg(event_index);
                            // An app argument with no app or no packages here matches anything. An
                            // occurred event with no packages is logged and also counts as a
                            // match.
                            if (thisAppArg.hasApp() && thisAppArg.getPackageCount() > 0) {
                                AppArg otherAppArg = otherEventContext.getPackageArg(event_index);
                                if (otherAppArg.getPackageCount() == 0) {
                                    Logger.logInfo("TaskerContext", "No packages for app event " + otherEventCode);
                                    continue;
                                }

                                String occurredPackage = otherAppArg.getPackageName();
                                boolean matchingApp = false;
                                // The first wanted package that is empty or equal to the occurred
                                // package makes a match.
                                for (int event_package_index = 0; event_package_index < thisAppArg.getPackageCount(); event_package_index++) {
                                    // empty packages are wildcards
                                    String wantedPackage = thisAppArg.getPackage(event_package_index);
                                    if (wantedPackage.length() == 0 || wantedPackage.length() > 0 && wantedPackage.equals(occurredPackage)) {
                                        Logger.logInfo("TaskerContext", "checkMatch wantedPkg " + wantedPackage + " occuredPackage " + occurredPackage);
                                        matchingApp = true;
                                        break;
                                    }
                                }
                                if (!matchingApp) {
                                    marked = false;
                                }
                            }
                            break;
                        case 1:
                            // string
                            boolean incomingCall = (eventCode == 3050),
                                    incomingText = (eventCode == 3060 && event_index == 0);
                            // For argument 0 of codes 3050 and 3060, a set flag rejects occurred
                            // text that contains a variable reference.
                            if (incomingText || incomingCall && event_index == 0) {
                                // flag is arg 2 for event 3050, arg 1 otherwise
                                if (getBoolArg(incomingCall ? 2 : 1).isSet() &&
                                        TaskerVariables.containsVarRef(otherEventContext.getStringArg(event_index).getText())) {
                                    marked = false;
                                    continue;
                                }
                            }
                            // Those arguments are compared literally; every other string filter
                            // has its variables resolved through TaskerVariables first.
                            String expr = incomingText || incomingCall && event_index == 0 ?
                                    getStringArg(event_index).getText() : //literal
                                    TaskerVariables.getValue(service, getStringArg(event_index).getText()),
                                    occuredEventValue = otherEventContext.getStringArg(event_index).getText(),
                                    evtArgName = EventSpecs.getArgName(eventCode, event_index);

                            // Argument 1 of code 3050 gets a state suffix from ConditionEval
                            // before it is compared.
                            if (incomingCall && event_index == 1) {
                                expr = ConditionEval.addStateSuffix(service.getResources(), expr);

                            }

                            if (otherEventCode == 2079 && TextUtils.isEmpty(expr)) {
                                //empty filter matches value 0
                                expr = "0";

                            }
                            // An empty filter matches any occurred value.
                            if (!TextUtils.isEmpty(expr)) {
                                boolean used = false;

                                // Arguments named "p" or "sms" are matched as contacts, and
                                // "buttprsti" through the media key count comparison, with the
                                // occurred value given first.
                                if (evtArgName.equals("p") || evtArgName.equals("sms")) {

                                    //contact match
                                    used = true;
                                    if (!ContactHelper.matchesContact(service, expr, occuredEventValue)) {
                                        marked = false;
                                    }
                                } else if (evtArgName.equals("buttprsti")) {
                                    //comparison
                                    used = true;
                                    if (!MediaKeyController.matchesContinuousCount(occuredEventValue, expr)) {
                                        marked = false;
                                    }
                                }

                                if (!used) {

                                    // The Event's own evaluate comes next; null means it has no
                                    // opinion and the generic pattern match decides.
                                    Boolean evaluated = evt == null ? null : evt.evaluate(event_index, expr, occuredEventValue);
                                    if (evaluated != null) {
                                        if (!evaluated) {
                                            marked = false;
                                        }
                                        continue;
                                    }

                                    //straight match
                                    if (!ConditionEval.matchesPattern(expr, occuredEventValue)) {
                                        marked = false;
                                    }
                                }
                            }
                            break;
                        default:
                            // An unknown argument type is logged and leaves marked unchanged.
                            Logger.logError("TaskerContext", "checkMatch: unhandled arg type");
                            break;
                    }
                }
            }
        }

        return marked;
    }

    /**
     * The setters cast the stored parameter to the expected class, so they rely on the caller
     * passing an index of that type.
     */
    @Override
    public void setStringArg(int index, String s) {
        ((TextParam) args.get(index)).setText(s);
    }

    public void setIntArg(int index, int i) {
        ((IntParam) args.get(index)).setValue(i);
    }

    public void setBoolArg(int index, boolean b) {
        ((BooleanValue) args.get(index)).setChecked(b);
    }

    public ElementParam getArg(int index) {
        return args.get(index);
    }

    @Override
    public IntParam getIntArg(int index) {
        return (IntParam) args.get(index);
    }

    @Override
    public BooleanValue getBoolArg(int index) {
        return (BooleanValue) args.get(index);
    }

    @Override
    public TextParam getStringArg(int index) {
        // A bad index or type gives a new placeholder TextParam that is not stored, so writing to
        // it changes nothing.
        if (checkArg(index, 1))
            return (TextParam) args.get(index);
        else
            return new TextParam("error, see logs");
    }

    public void setAppArg(int index, String appName, String className, String pathAndArgs) {
        AppArg arg = (AppArg) args.get(index);
        arg.setApp(appName, className, pathAndArgs);
    }

    public void setPackageArg(int index, AppArg arg) {
        // The whole parameter object is replaced, not just its value.
        args.set(index, arg);
    }

    public AppArg getPackageArg(int index) {
        return (AppArg) args.get(index);
    }

    @Override
    public int getArgCount() {
        return args.size();
    }

    @Override
    public void onPackageUpdate(PackageManager pm, TaskerDataStore cr) {
        // Each argument is told its own index. Any changed argument sets the inherited ready flag
        // to true; nothing here sets it back to false.
        int arg_index = 0;
        for (ElementParam arg : args) {
            arg.updatePackages(pm, cr, eventCode, arg_index);

            if (arg.isChanged())
                ready = true;

            arg_index++;
        }
    }

    public String getArgString(Resources res, int index) {

        // An integer argument with options shows the label at its value, or "index N" when the
        // value is past the end. Without options, the "*" cases mirror the wildcard rules in
        // matches for codes 134 and 8.
        switch (EventSpecs.getArgType(eventCode, index)) {
            case 0: {
                IntParam hostArg = getIntArg(index);

                String byIntLabels[] =
                        EventSpecs.getArgOptions(res, eventCode, index, this);

                if (byIntLabels == null) {
                    //no options for arg: wildcard if value unset or too small
                    if (eventCode == 134 && (!hostArg.hasValue() || hostArg.getValue() < 2))
                        return "*";
                    if (eventCode == 8 && index == 1 && (!hostArg.hasValue() || hostArg.getValue() == -1))
                        return "*";
                    return getIntArg(index).getValueText();
                } else {
                    int argValue = hostArg.getValue();

                    if (argValue < byIntLabels.length)
                        return byIntLabels[argValue];
                    else
                        return "index " + Integer.toString(argValue);
                }
            }
            case 3:
                return getBoolArg(index).getDisplayText(res);
            case 1:
                // Arguments named "acc" are shown as "..." instead of their text.
                if (EventSpecs.getArgName(eventCode, index).equals("acc"))
                    return "...";
                else return getStringArg(index).getText();
            case 2:
                return getPackageArg(index).getAppLabel();
            case 5:
                // The bundle description depends on whether this is a plugin event.
                return getBundleArg(index).getDescription(isExtra());
            default:
                Logger.logError("TaskerContext", "getArgString: unknown arg type: " + String.valueOf(EventSpecs.getArgType(eventCode, index)));
                return "???";
        }
    }

    public String getEventName() {
        return EventSpecs.getEventName(eventCode);
    }

    public String getEventLabel() {
        final String name = EventSpecs.getEventName(eventCode);
        // Plugin events show the plugin's name looked up through ActionLimits.
        return (EventSpecs.isPluginEvent(eventCode)) ?
                ActionLimits.getPluginName(ActionLimits.PluginType.Event, name) :
                name;
    }

    public String getArgLabel(Resources res, int arg_index) {
        return EventSpecs.getArgLabel(res, eventCode, arg_index);
    }

    @Override
    public int getArgType(int index) {
        return EventSpecs.getArgType(eventCode, index);
    }

    @Override
    public PackedObject toPackedObject(int flags) {
        // Version 2 makes the unpacking constructor read argument i from argKey(i). Abort and
        // priority are written only when they differ from their defaults, which the constructor
        // restores.
        PackedObject po = new PackedObject(getTypeName(), 2);
        po.putInt("code", eventCode);
        if (abort) po.putBoolean("abort", abort);
        if (priority != 2) po.putInt("pri", priority);

        EventSpecs.getSpec(eventCode).packArgs(po, args, flags);

        if (hasIf())
            po.putObject("if", ifCondition.toPackedObject(flags));

        saveFields(po, flags);

        return po;
    }

    public int compareNames(ContextItem i2) {
        int result = 0;
        // Only exact EventContext instances are compared; any other class gives 0.
        if (i2.getClass() == EventContext.class) {
            EventContext two = (EventContext) i2;
            String tn2 = two.hasContextName() ? two.getContextName() : two.getEventName();
            String tn1 = hasContextName() ? getContextName() : getEventName();
            // The other name is compared to this one, ignoring case, so ordering is descending.
            // Example: this "alpha" and other "beta" give a positive result, so "alpha" sorts
            // after "beta".
            result = tn2.compareToIgnoreCase(tn1);
        }
        return result;
    }

    private void init(int code) {
        setEventCode(code);
        abort = false;
        priority = 2;

        // defaults
        EventSpecs.getSpec(eventCode).createArgs(args);
    }

    public EventContext copy() {
        // The copy gets a new argument list through a pack with flags 0, and its constructor looks
        // the Event up again.
        return new EventContext(toPackedObject(0));
    }

    @Override
    public ActionIcon getArgAt(int index) {
        return (ActionIcon) args.get(index);
    }

    public String getCodeName() {
        return EventSpecs.getEventTag(getEventCode());
    }

    /**
     * Returns null when there are no arguments. Otherwise each argument gets one string, in order,
     * named %evtprm1, %evtprm2 and so on, with "" for missing values.
     */
    public Bundle buildExtras(Resources res) {
        Bundle data = null;

        if (getArgCount() > 0) {
            data = new android.os.Bundle();

            int numExtras = 0;
            for (int i = 0; i < getArgCount(); i++) {
                numExtras++;
                String dataName = "%evtprm" + Integer.toString(numExtras);

                String argVal = getArgValue(res, i);
                if (TextUtils.isEmpty(argVal))
                    argVal = "";

                data.putString(dataName, argVal);
            }
        }

        return data;
    }

    private String getArgValue(Resources res, int index) {
        String val = null;
        int argType = getArgType(index);
        // App arguments give the package name, or "" through buildExtras when no app is set,
        // whereas getValue would give the app label.
        if (argType == 2) {
            AppArg appArg = getPackageArg(index);
            if (appArg.hasApp())
                val = appArg.getPackageName();
        } else
            val = getValue(res, index, argType);
        return val;
    }

    /**
     * Passing null makes getValue look the type up itself.
     */
    String getArgText(Resources res, int index) {
        return getValue(res, index, null);
    }

    private String getValue(Resources res, int index, Integer argType) {
        String val = null;
        if (argType == null)
            argType = getArgType(index);
        switch (argType) {
            case 0:
                IntParam intParam = getIntArg(index);
                String byIntLabels[] =
                        EventSpecs.getArgOptions(res, eventCode, index, this);
                // Unlike getArgString, there is no "*" wildcard here, and a value past the options
                // stays as its number: with three options, value 5 gives "5".
                if (byIntLabels == null) {
                    val = getIntArg(index).getValueText();
                } else {
                    int argValue = intParam.getValue();
                    val = String.valueOf(argValue);
                    if (argValue < byIntLabels.length) {
                        val = byIntLabels[argValue];
                    }
                }
                break;
            case 3:
                // Booleans become the literal "true" or "false".
                val = getBoolArg(index).isSet() ? "true" : "false";
                break;
            case 1:
                val = getStringArg(index).getText();
                break;
            case 2:
                val = getPackageArg(index).getAppLabel();
                break;
            // Bundle arguments give null.
            case 5:
                break;
            default:
                Logger.logError("TaskerContext", "getSearchValue: unhandled arg type: " + Integer.toString(argType));
        }
        return val;
    }

    @Override
    public FlagParam getBundleArg(int index) {
        if (checkArg(index, 5))
            return (FlagParam) args.get(index);
        else
            return new FlagParam();
    }

    private boolean checkArg(int index, int type) {
        boolean ok = true;

        // Both failures are logged and return false, so callers can fall back instead of casting.
        if (index >= args.size()) {
            Logger.logError("TaskerContext", "event: " + eventCode + " arg: " + index + " type: " + type + ": not that many args");
            ok = false;
        } else if (type != getArgType(index)) {
            // error: wrong type
            Logger.logError("TaskerContext", "event: " + eventCode + " arg: " + index + " type: " + type + ": not that arg type");
            ok = false;
        }
        return ok;
    }

    public void setBundleArg(int argIndex, Bundle b) {
        // A bad index or type is logged by checkArg and the bundle is dropped.
        if (checkArg(argIndex, 5))
            ((FlagParam) args.get(argIndex)).setBundle(b);
    }

    @Override
    public int getType2() {
        return 1;
    }

    @Override
    public boolean hasIf() {
        return ifCondition != null;
    }

    @Override
    public ActionCondition getCondition() {
        return ifCondition;
    }

    @Override
    public void setCondition(ActionCondition condition) {
        ifCondition = condition;
    }

    /**
     * Adds the message "<context name or the unnamed word> <event word>" under each given
     * permission key in the map.
     */
    private void addEventNote(Context context, HashMap<String, List<String>> map, String... permissions) {
        final String contextName = getContextName();
        String prefix = TextUtils.isEmpty(contextName) ? ResourceStrings.getFormattedString(context, R.string.word_unnamed) : contextName;
        String message = prefix + " " + ResourceStrings.getFormattedString(context, R.string.word_event);
        for (String permission : permissions) {
            AppUtil.addToListMap(map, permission, message);
        }
    }

    @Override
    public HashMap<String, List<String>> withDefaults(Context applicationContext, HashMap<String, List<String>> permissions) {
        // A null map is replaced, so callers must use the returned map.
        if (permissions == null) permissions = new HashMap<>();
        final int eventCode = getEventCode();
        // Every code first adds the permissions of PermissionRequester's phone-state set for that
        // code; the switch then adds fixed permissions for particular codes, and codes not listed
        // add nothing more.
        addEventNote(applicationContext, permissions, PermissionRequester.forPhoneStateApiPermissionSet(applicationContext, eventCode, 231, false).getPermissions());
        switch (eventCode) {
            case 2:
            case 4:
                addEventNote(applicationContext, permissions, "android.permission.READ_PHONE_STATE");
                break;
            case 6:
                addEventNote(applicationContext, permissions, "android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE");
                break;
            case 7:
            case 8:
                addEventNote(applicationContext, permissions, "android.permission.RECEIVE_SMS", "android.permission.READ_CONTACTS", "android.permission.READ_SMS");
                break;
            case 2005:
            case 2010:
                addEventNote(applicationContext, permissions, "android.permission.READ_CONTACTS");
                break;
            case 2003:
                addEventNote(applicationContext, permissions, "android.permission.READ_CALL_LOG", "android.permission.READ_CONTACTS");
                break;
        }
        return permissions;
    }

    // the same members under the names other callers use
    public int getCode() { return eventCode; }
    public int getEventId() { return eventCode; }
    public void setInt(int index, int i) { setIntArg(index, i); }
    public void setStr(int index, String s) { setStringArg(index, s); }
    public TextParam getTextParam(int index) { return getStringArg(index); }
    public String getTitle(Resources res) { return describe(res); }
    public String getDetails(Resources res, boolean verbose) { return describeArgs(res, verbose); }

    /**
     * Checked by the unpacking constructor and written by toPackedObject, together with the id
     * from getTypeId.
     */
    public static String getTypeName() {
        return "Event";
    }

    public static int getTypeId() {
        return 2;
    }
}
