/*
 * Supplies the fixed text reported when device admin is not active. It is a stateless singleton
 * zero-argument function whose invoke just returns getMessage.
 */
package com.fenvolia.taskerm.genericaction;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DeviceAdminMessage extends Lambda<String> implements Function0<String> {
    public static final DeviceAdminMessage INSTANCE = new DeviceAdminMessage();

    @Override
    public String invoke() {
        return getMessage();
    }

    DeviceAdminMessage() {
        super(0);
    }

    public final String getMessage() {
        return "need device admin enabled";
    }
}
