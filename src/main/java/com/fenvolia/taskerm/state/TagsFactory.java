package com.fenvolia.taskerm.state;

import b.f.b.l;

final class TagsFactory extends l implements b.f.a.a_2<TaggedCodes[]> {
    public static final TagsFactory INSTANCE = new TagsFactory();

    public final TaggedCodes[] createTags() {
        // One tag mapping the term "bluetooth" to state code 3.
        return new TaggedCodes[]{new TaggedCodes("bluetooth", 3)};
    }

    TagsFactory() {
        super(0);
    }

    @Override
    public TaggedCodes[] invoke() {
        return createTags();
    }
}
