/*
 * Lets an object turn itself into a PackedObject, with flags the caller chooses.
 */
package net.ixletro.android.taskerm;

/**
 * An object that packs itself into a PackedObject, as PackedObject.putList and putMap expect of
 * their values.
 */
public interface Packable {
    PackedObject pack(int flags);
}
