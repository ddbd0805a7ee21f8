/*
 * Unchecked exception carrying an HTTP-style code and a readable message, and wrapping the
 * original failure as its cause. The detail message joins customMessage with the original's
 * message through ErrorMessages.withDetail. equals, hashCode and toString compare and show code,
 * customMessage and original, like a data value.
 */
package com.fenvolia.taskerm.retrofit;

public final class RetrofitException extends RuntimeException {
    private final int code;
    private final String customMessage;
    private final Throwable original;

    public RetrofitException(int code, String customMessage, Throwable original) {
        // The super call runs before the null checks, so a null original fails here with a
        // NullPointerException. For example, "Server error" plus an original message "timeout"
        // gives "Server error (timeout)", and a null original message leaves "Server error".
        super(ErrorMessages.withDetail(customMessage, original.getMessage()), original);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(customMessage, "customMessage");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(original, "original");
        this.code = code;
        this.customMessage = customMessage;
        this.original = original;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getCustomMessage() {
        return this.customMessage;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof RetrofitException) {
                RetrofitException exception = (RetrofitException) other;
                // The originals are compared with their own equals, which for most throwables
                // means the same instance.
                if ((this.code == exception.code ? 1 : 0) != 0 && kotlin.jvm.internal.Intrinsics.areEqual((Object) this.customMessage, (Object) exception.customMessage) && kotlin.jvm.internal.Intrinsics.areEqual(this.original, exception.original)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        // Combines code, customMessage and original with the usual factor 31, for example 500*31
        // for the code step.
        int i = this.code * 31;
        String str = this.customMessage;
        i = ((str != null ? str.hashCode() : 0) + i) * 31;
        Throwable th = this.original;
        return i + (th != null ? th.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ExceptionHandledRetrofit(code=" + this.code + ", customMessage=" + this.customMessage + ", original=" + this.original + ")";
    }
}
