/*
 * Listener that receives a pair of ints: a top and a bottom value.
 */
package net.ixletro.android.taskerm;

public interface IntPairCallback {
    void onIntPair(int top, int bottom);
}
