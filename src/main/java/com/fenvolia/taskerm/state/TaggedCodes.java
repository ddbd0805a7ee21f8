/*
 * A named ConfigTag over state codes; the varargs array is copied before passing.
 */
package com.fenvolia.taskerm.state;

import com.fenvolia.taskerm.monitor.ConfigTag;

import java.util.Arrays;

final class TaggedCodes extends ConfigTag {
    public TaggedCodes(String name, int... codes) {
        super(name, Arrays.copyOf(codes, codes.length));
    }
}
