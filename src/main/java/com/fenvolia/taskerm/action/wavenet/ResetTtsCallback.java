/*
 * Shared doFinally callback that clears the static WaveNet client once a speak or save finishes.
 */
package com.fenvolia.taskerm.action.wavenet;

import io.reactivex.functions.Action;

final class ResetTtsCallback implements Action {
    @Override
    public final void run() {
        SayWavenetExecute.COMPANION.setTts(null);
    }

    public static final ResetTtsCallback instance = new ResetTtsCallback();

}
