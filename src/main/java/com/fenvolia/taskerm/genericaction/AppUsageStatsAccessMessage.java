/*
 * Supplies the fixed text reported when app usage stats access is missing. It is a stateless
 * singleton zero-argument function whose invoke just returns getMessage.
 */
package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AppUsageStatsAccessMessage extends Lambda<String> implements Function0<String> {
    public static final AppUsageStatsAccessMessage INSTANCE = new AppUsageStatsAccessMessage();

    @Override
    public String invoke() {
        return getMessage();
    }

    AppUsageStatsAccessMessage() {
        super(0);
    }

    public final String getMessage() {
        return "need app usage stats access";
    }
}
