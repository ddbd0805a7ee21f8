/*
 * Failed Result whose error text is a plain message; Result.getErrorMessage returns that message
 * for this type.
 */
package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.Intrinsics;

public class MessageError extends Result {
    private final String message;

    public final String getMessage() {
        return this.message;
    }

    public MessageError(String message) {
        // The success flag is fixed to false for every constructor.
        super(false, null);
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
    }

    public MessageError(Throwable throwable) {
        // The message is worked out in a static helper because it has to be ready before
        // delegating to the main constructor.
        this(messageOf(throwable));
    }

    // Falls back to the throwable's string form when it has no message.
    private static String messageOf(Throwable throwable) {
        Intrinsics.checkNotNullParameter(throwable, "t");
        String text = throwable.getMessage();
        if (text == null) {
            text = throwable.toString();
        }
        return text;
    }

    @Override
    public String toString() {
        return this.message;
    }

    public MessageError() {
        this("");
    }
}
