/*
 * Groups action codes under one tag name; the class is package-private, so only the action package
 * creates these tags.
 */
package com.fenvolia.taskerm.action;

import com.fenvolia.taskerm.monitor.ConfigTag;

import java.util.Arrays;

/**
 * Tagging class for action codes
 */
final class ActionTag extends ConfigTag {
    public ActionTag(String tag, int... codes) {
        // The varargs array is copied, so a caller that changes its own array later does not
        // change the tag.
        super(tag, Arrays.copyOf(codes, codes.length));
    }
}
