package net.ixletro.android.taskerm;

/**
 * The base of the argument classes that actions, states, events and scene elements hold in their
 * indexed slots (IntParam, TextParam, AppArg, BooleanValue, ActionIcon, FlagParam, SceneParam).
 * Each packs itself into a PackedObject under its own type name.
 */
public abstract class ElementParam implements Describable {

    /** The packed form of this argument, as it is stored at an argument key. */
    public PackedObject packAt(int flags) {
        return toPackedObject(flags);
    }
}
