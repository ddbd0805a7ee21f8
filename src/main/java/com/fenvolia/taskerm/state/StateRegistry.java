package com.fenvolia.taskerm.state;

import com.fenvolia.taskerm.monitor.ConfigTagsKt;

import java.util.List;

/**
 * Global lookup of states by code; both the state list and the tags are built lazily.
 */
public final class StateRegistry {
    private static final b.d_2 allStatesDelegate = b.e_2.a(StatesFactory.INSTANCE);
    private static final b.d_2 stateTagsDelegate = b.e_2.a(TagsFactory.INSTANCE);

    public static final boolean hasState(int id) {
        return getAllStates().containsKey(id);
    }

    public static final StateBase<?, ?, ?, ?, ?> getState(int id) {
        return getAllStates().get(id);
    }

    public static final void searchStates(String term, List<String> collector) {
        // Adds names of matching states to collector, converting codes with StateNames.
        ConfigTagsKt.addMatchingNames(getStateTags(), term, collector, CodeToStateName.INSTANCE);
    }

    public static final StateActionList getAllStates() {
        b.d_2 delegate = allStatesDelegate;
        return (StateActionList) delegate.b();
    }

    private static final TaggedCodes[] getStateTags() {
        b.d_2 delegate = stateTagsDelegate;
        return (TaggedCodes[]) delegate.b();
    }
}
