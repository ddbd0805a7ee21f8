/*
 * Root of the result types: it holds only a success flag and derives an error message from
 * whichever subclass it turns out to be.
 */
package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class Result {
    /**
     * The companion has no members.
     */
    public static final Result.Companion companion = new Result.Companion();
    private final boolean success;

    public final boolean isSuccess() {
        return this.success;
    }

    /**
     * Only a MessageError, or a GenericResult whose error has a message, yields specific text;
     * success results and results without an error fall through to the fixed text.
     */
    public final String getErrorMessage() {

        String message;
        if (this instanceof MessageError) {
            message = ((MessageError) this).getMessage();
            if (message != null) {
                return message;
            }
        } else if (this instanceof GenericResult) {
            ErrorInfo errorInfo = ((GenericResult) this).getError();
            if (errorInfo != null) {
                message = errorInfo.getErrorMessage();
                if (message != null) {
                    return message;
                }
            }
        }

        return "Unkown error";
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Subclasses reach this through the public constructor, whose marker argument is ignored.
     */
    private Result(boolean success) {
        this.success = success;
    }

    public Result(boolean success, DefaultConstructorMarker marker) {
        this(success);
    }
}
