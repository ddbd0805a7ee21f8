// Stand-in for Google Play services' Task (com.google.android.gms.tasks): the outcome of a Play
// services call. The stand-ins finish their work before they hand a task back, so a task here is
// always complete, holding either a result or the exception that the call failed with.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** The result; a failure is thrown as a RuntimeException around its cause. */
    public T getResult() {
        // Wraps the failure in a plain RuntimeException, where the library throws a
        // RuntimeExecutionException.
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    /** The result; a failure of the given type is thrown as it is, any other as in getResult(). */
    public <X extends Throwable> T getResult(Class<X> failureType) throws X {
        if (failureType.isInstance(exception)) throw failureType.cast(exception);
        return getResult();
    }
}
