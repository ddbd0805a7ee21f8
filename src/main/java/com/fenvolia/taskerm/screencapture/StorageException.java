/*
 * Unchecked exception whose message must be non-null; the check runs after super(message) has
 * stored it.
 */
package com.fenvolia.taskerm.screencapture;

import kotlin.jvm.internal.Intrinsics;

public final class StorageException extends RuntimeException {
    public StorageException(String message) {
        super(message);
        Intrinsics.checkParameterIsNotNull(message, "message");
    }
}
