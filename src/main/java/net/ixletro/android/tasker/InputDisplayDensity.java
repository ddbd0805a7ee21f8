/*
 * Immutable holder for one int, set by the constructor and read back through getValue.
 */
package net.ixletro.android.tasker;

import android.support.annotation.Keep;

@Keep
public final class InputDisplayDensity {

    private final int value;

    public InputDisplayDensity(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
