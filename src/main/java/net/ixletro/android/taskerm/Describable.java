package net.ixletro.android.taskerm;

/**
 * A model object that is stored as a PackedObject; packing it is the same as describing it as one.
 */
public interface Describable extends Packable {
    PackedObject toPackedObject(int flags);

    @Override
    default PackedObject pack(int flags) { return toPackedObject(flags); }

    default PackedObject packAt(int flags) { return toPackedObject(flags); }
}
