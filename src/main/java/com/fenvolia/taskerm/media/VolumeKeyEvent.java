/*
 * Immutable pairing of a volume key with its repeat count. A null key is rejected when the object
 * is built, while repeatCount is stored without a range check.
 */
package com.fenvolia.taskerm.media;

import kotlin.jvm.internal.Intrinsics;

public final class VolumeKeyEvent {
    private final VolumeKey volumeKey;
    private final int repeatCount;

    public VolumeKeyEvent(VolumeKey volumeKey, int repeatCount) {
        Intrinsics.checkNotNullParameter(volumeKey, "volumeKey");
        this.volumeKey = volumeKey;
        this.repeatCount = repeatCount;
    }

    public final VolumeKey getVolumeKey() {
        return this.volumeKey;
    }

    public final int getRepeatCount() {
        return this.repeatCount;
    }

}
