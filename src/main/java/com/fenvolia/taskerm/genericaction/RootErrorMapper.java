/*
 * Turns any error from a Single into a successful Single holding a MessageError built from the
 * throwable, for use with onErrorResumeNext; ERROR_MAPPER is the shared stateless instance.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import com.fenvolia.taskerm.util.MessageError;

final class RootErrorMapper implements Function<Throwable, Single<MessageError>> {
    public static final RootErrorMapper ERROR_MAPPER = new RootErrorMapper();

    RootErrorMapper() {
    }

    @Override
    public Single<MessageError> apply(Throwable th) {
        return Single.just(new MessageError(th));
    }
}
