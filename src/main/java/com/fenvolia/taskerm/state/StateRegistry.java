/*
 * Static entry point to all state definitions and their search tags. Both are built on first use
 * through Kotlin lazy delegates, whose default mode is synchronized, so each factory runs once.
 * Lookup is by integer id. searchStates hands the term, collector, tags and CodeToStateName to
 * ConfigTagsKt.addMatchingNames.
 */
package com.fenvolia.taskerm.state;

import com.fenvolia.taskerm.monitor.ConfigTagsKt;

import java.util.List;

public final class StateRegistry {
    private static final kotlin.Lazy allStatesDelegate = kotlin.LazyKt.lazy(StatesFactory.INSTANCE);
    private static final kotlin.Lazy stateTagsDelegate = kotlin.LazyKt.lazy(TagsFactory.INSTANCE);

    public static final boolean hasState(int id) {
        return getAllStates().containsKey(id);
    }

    public static final StateBase<?, ?, ?, ?, ?> getState(int id) {
        return getAllStates().get(id);
    }

    public static final void searchStates(String term, List<String> collector) {
        ConfigTagsKt.addMatchingNames(getStateTags(), term, collector, CodeToStateName.INSTANCE);
    }

    public static final StateActionList getAllStates() {
        kotlin.Lazy delegate = allStatesDelegate;
        return (StateActionList) delegate.getValue();
    }

    private static final TaggedCodes[] getStateTags() {
        kotlin.Lazy delegate = stateTagsDelegate;
        return (TaggedCodes[]) delegate.getValue();
    }
}
