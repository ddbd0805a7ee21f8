package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.helper.LabelProvider;

/**
 * Wraps a string id as a LabelProvider. getLabel and toString both return the id unchanged, with
 * no weight suffix added.
 */
public final class InputIdentifier implements LabelProvider {
    private final String id;

    public InputIdentifier(String id) {
        this.id = id;
    }

    @Override
    public String getLabel() {
        return this.id;
    }

    public String toString() {
        return getLabel();
    }
}
