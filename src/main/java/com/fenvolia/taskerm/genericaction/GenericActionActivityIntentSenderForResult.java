/*
 * Base for actions launched through an IntentSender instead of a plain Intent. Subclasses supply
 * the sender, and startForResult launches it with an empty Intent as fill-in data.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.fenvolia.taskerm.util.Result;

public abstract class GenericActionActivityIntentSenderForResult extends GenericActionActivityForResult {
    public abstract Single<IntentSender> getIntentSenderToStartForResult(Activity context);

    @Override
    public Single<Intent> getIntentToStartForResult(Activity context) {
        Intent intent = new Intent();
        Single<Intent> just = Single.just(intent);
        return just;
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        return super.execute$app_marketNoTrialRelease(context);
    }

    @Override
    protected void startForResult(Activity context) throws IntentSender.SendIntentException {
        // Each blockingGet waits on the calling thread for its value before the sender is
        // launched.
        IntentSender intentSender = getIntentSenderToStartForResult(context).blockingGet();
        Intent intent = getIntentToStartForResult(context).blockingGet();
        // 12 is the request code the result is delivered with
        context.startIntentSenderForResult(intentSender, 12, intent, 0, 0, 0);
    }

    public GenericActionActivityIntentSenderForResult(String id) {
        super(id);
    }
}
