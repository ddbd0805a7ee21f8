/*
 * An unchecked exception that carries only a message about a sign-in failure.
 */
package com.fenvolia.taskerm.signin;

public final class SignInException extends RuntimeException
{
    public SignInException(String message) {
        super(message);
    }
}
