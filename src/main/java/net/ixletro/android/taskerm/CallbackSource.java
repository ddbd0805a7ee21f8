/*
 * Something that accepts IntPairCallback listeners to notify later.
 */
package net.ixletro.android.taskerm;

public interface CallbackSource {
    void addCallback(IntPairCallback icb);
}
