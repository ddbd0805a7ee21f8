package com.fenvolia.taskerm.state;

import io.reactivex.Single;

import com.fenvolia.taskerm.helper.ActionArgsHelper;

import net.ixletro.android.taskerm.StateContext;
import net.ixletro.android.taskerm.StateEdit;

/**
 * Edit-screen helper for a state, keeping its StateEdit and StateBase for subclasses.
 */
abstract public class StateHelper<TInput> extends ActionArgsHelper<StateContext, TInput, StateEdit> {
    private final StateEdit stateEdit;
    private final StateBase<TInput, ?, ?, ?, ?> stateBase;

    public StateHelper(StateEdit stateEdit, StateBase<TInput, ?, ?, ?, ?> stateBase) {
        super(stateEdit, stateBase);
        this.stateEdit = stateEdit;
        this.stateBase = stateBase;
    }

    public final StateEdit getActivity() {
        return stateEdit;
    }

    @Override
    public <T> void subscribeOn(Single<T> subscribeOn, io.reactivex.functions.Consumer<T> onSuccess) {
        this.stateEdit.helper.subscribeSingle(subscribeOn, onSuccess);
    }

    /**
     * Whether the int argument at argIndex is shown as a seek bar even though its spec gives no
     * range (StateEditHelper.forceSeekBar); no argument is by default.
     */
    public boolean isBufferType(int argIndex) {
        return false;
    }
}
