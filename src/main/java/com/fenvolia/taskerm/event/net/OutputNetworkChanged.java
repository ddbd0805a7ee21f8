/*
 * Immutable result of a network-changed event, published under the nc prefix. Types, capabilities
 * and mobile type are annotated output variables with short and description labels. Every field
 * may be null.
 */
package com.fenvolia.taskerm.event.net;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import net.ixletro.android.taskerm.R;

@TaskerOutputObject(varPrefix = "nc")
public final class OutputNetworkChanged {

    private final String[] types;
    private final String[] capabilities;
    private final String mobileType;
    /**
     * A boxed Boolean, so null is a third state alongside true and false.
     */
    private final Boolean connected;

    public OutputNetworkChanged(String[] types, String[] capabilities, String mobileType, Boolean connected) {
        this.types = types;
        this.capabilities = capabilities;
        this.mobileType = mobileType;
        this.connected = connected;
    }

    @TaskerOutputVariable(name = "types", labelResId = R.string.types_short, htmlLabelResId = R.string.types_description)
    public final String[] getTypes() {
        return types;
    }

    @TaskerOutputVariable(name = "capabilities", labelResId = R.string.capabilities_short, htmlLabelResId = R.string.capabilities_description)
    public final String[] getCapabilities() {
        return capabilities;
    }

    @TaskerOutputVariable(name = "mobile_type", labelResId = R.string.mobile_type_short, htmlLabelResId = R.string.mobile_type_description)
    public final String getMobileType() {
        return mobileType;
    }

    /**
     * Unlike the other three getters, this one has no TaskerOutputVariable annotation, so it
     * declares no variable name or label.
     */
    public final Boolean getConnected() {
        return connected;
    }
}
