/*
 * Immutable description of one dialog list entry: a required name, an icon that may be null, and
 * an enabled flag.
 */
package com.fenvolia.taskerm.dialog;

import net.ixletro.android.taskerm.ActionIcon;

public final class DialogItem {
    private final boolean enabled;
    private final ActionIcon icon;
    private final String name;

    public final boolean getEnabled() {
        return this.enabled;
    }

    public final ActionIcon getIcon() {
        return this.icon;
    }

    public final String getName() {
        return this.name;
    }

    public DialogItem(String name, ActionIcon actionIcon, boolean enabled) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(name, "name");
        this.name = name;
        this.icon = actionIcon;
        this.enabled = enabled;
    }

    public DialogItem(String name, ActionIcon actionIcon, boolean z, int i, kotlin.jvm.internal.DefaultConstructorMarker dcm) {
        // Kotlin default-argument bridge: mask bit 2 replaces the icon with null and bit 4 the
        // flag with false, so mask 6 keeps only the name.
        this(name, ((i & 2) != 0) ? null : actionIcon, ((i & 4) != 0) ? false : z);
    }

    public DialogItem(String name, ActionIcon actionIcon) {
        // Mask 4 keeps the icon; enabled ends up false.
        this(name, actionIcon, false, 4, null);
    }

    public DialogItem(String name) {
        this(name, null, false, 6, null);
    }
}
