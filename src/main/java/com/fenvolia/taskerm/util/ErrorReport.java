/*
 * Holds the two strings of an error report. Each is set once in the constructor and never checked,
 * so either may be null or empty.
 */
package com.fenvolia.taskerm.util;

/**
 * Subject and body of an error report that the user can send to the developer by email.
 */
public final class ErrorReport {
    private final String subject;
    private final String body;

    public ErrorReport(String subject, String body) {
        this.subject = subject;
        this.body = body;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final String getBody() {
        return this.body;
    }
}
