/*
 * Lazy initializer for StateRegistry's search tags; each invoke builds one tag named "bluetooth"
 * covering state code 3.
 */
package com.fenvolia.taskerm.state;

import kotlin.jvm.internal.Lambda;

final class TagsFactory extends Lambda<TaggedCodes[]> implements kotlin.jvm.functions.Function0<TaggedCodes[]> {
    public static final TagsFactory INSTANCE = new TagsFactory();

    public final TaggedCodes[] createTags() {
        return new TaggedCodes[]{new TaggedCodes("bluetooth", 3)};
    }

    TagsFactory() {
        // super(0) declares zero arguments.
        super(0);
    }

    @Override
    public TaggedCodes[] invoke() {
        return createTags();
    }
}
