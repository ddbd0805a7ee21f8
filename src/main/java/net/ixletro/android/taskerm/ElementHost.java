/*
 * Declares one view of an element's indexed arguments and condition, so editors and edit helpers
 * can read and write any host the same way. A host supplies getName, the condition pair and one
 * name of each accessor pair. getArg picks the typed accessor from getArgType, and the remaining
 * defaults give -1, false or the name for hosts with no code, type, index or extras.
 */
package net.ixletro.android.taskerm;

import android.content.Context;

/**
 * Something that holds numbered, typed arguments and an optional condition: an action, an event,
 * a state or a scene element. The editors, edit helpers and monitors read and write arguments
 * through it.
 *
 * The models name the typed accessors in two ways (Action, EventContext and StateContext use
 * getStringArg, getIntArg, ...; SceneElement uses getTextParam, getIntParam, ...). Each pair is
 * one accessor: each implementor overrides one name of a pair and the other name calls it.
 */
public interface ElementHost {

    /** Argument types as getArgType gives them. */
    int ARG_INT = 0, ARG_TEXT = 1, ARG_APP = 2, ARG_BOOL = 3, ARG_ICON = 4, ARG_PLUGIN = 5, ARG_SCENE = 6;

    String getName();

    ActionCondition getCondition();

    void setCondition(ActionCondition condition);

    /**
     * Hosts without their own label show their name; the context lets an override read resources.
     */
    default String getLabel(Context context) { return getName(); }

    /**
     * Each default of a pair calls the other, so a host that overrides neither name recurses
     * without end when either is called; this holds for every pair below.
     */
    default TextParam getStringArg(int index) { return getTextParam(index); }
    default TextParam getTextParam(int index) { return getStringArg(index); }

    default IntParam getIntArg(int index) { return getIntParam(index); }
    default IntParam getIntParam(int index) { return getIntArg(index); }

    default BooleanValue getBoolArg(int index) { return getToggleParam(index); }
    default BooleanValue getToggleParam(int index) { return getBoolArg(index); }

    default FlagParam getBundleArg(int index) { return getFlagParam(index); }
    default FlagParam getFlagParam(int index) { return getBundleArg(index); }

    default ActionIcon getArgAt(int index) { return getActionIcon(index); }
    default ActionIcon getActionIcon(int index) { return getArgAt(index); }

    default void setStringArg(int index, String text) { setText(index, text); }
    default void setText(int index, String text) { setStringArg(index, text); }

    /**
     * Answers with one of the ARG_ constants above, which getArg switches on.
     */
    default int getArgType(int index) { return getParamType(index); }
    default int getParamType(int index) { return getArgType(index); }

    default int getArgCount() { return getParamCount(); }
    default int getParamCount() { return getArgCount(); }

    /** The argument at index, read through the accessor of its type. */
    default ElementParam getArg(int index) {
        // Int, text, bool and plugin arguments go to their own accessors; every other type, app,
        // icon and scene included, is read through getArgAt.
        switch (getArgType(index)) {
            case ARG_INT: return getIntArg(index);
            case ARG_TEXT: return getStringArg(index);
            case ARG_BOOL: return getBoolArg(index);
            case ARG_PLUGIN: return getBundleArg(index);
            default: return getArgAt(index);
        }
    }

    /** The condition that must hold for the host to apply, as the edit helpers call it. */
    default ActionCondition getStateVarCheck() { return getCondition(); }
    /**
     * Writes through setCondition, so both names change the same condition.
     */
    default void setStateVarCheck(ActionCondition condition) { setCondition(condition); }

    default boolean hasIf() { return getCondition() != null; }

    /** The code of the action, event or state; -1 for a host without one. */
    default int getEventCode() { return -1; }

    /** 0 action, 1 event, 2 state; -1 for other hosts. */
    default int getType2() { return -1; }

    /**
     * From here on the defaults fit a host without stickiness, index, default id or extras.
     */
    default boolean isSticky() { return false; }

    default int getIndex() { return -1; }

    default int getDefaultId() { return -1; }

    default boolean hasExtras() { return false; }
}
