/*
 * Supplies the fixed text reported when the accessibility service is not enabled. It is a
 * stateless singleton zero-argument function whose invoke just returns getMessage.
 */
package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AccessibilityAccessMessage extends Lambda<String> implements Function0<String> {
    public static final AccessibilityAccessMessage INSTANCE = new AccessibilityAccessMessage();

    @Override
    public String invoke() {
        return getMessage();
    }

    AccessibilityAccessMessage() {
        super(0);
    }

    public final String getMessage() {
        return "need accessibility service enabled";
    }
}
