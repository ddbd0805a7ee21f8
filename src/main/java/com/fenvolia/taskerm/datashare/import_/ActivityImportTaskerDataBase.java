/*
 * Runs an import as a short-lived activity with a dialog theme. Subclasses supply the Single that
 * performs the import, and this base subscribes to it in onCreate. When the Single ends, the
 * activity finishes and clears the Sad preference that was set at the start. The subscription is
 * kept so that onDestroy can dispose it.
 */
package com.fenvolia.taskerm.datashare.import_;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.TaskerPrefsKt;

import net.ixletro.android.taskerm.R;

public abstract class ActivityImportTaskerDataBase extends Activity {

    private Disposable importDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Dialog);
        // This is set before the import starts and reset only in doFinally, so it stays on for the
        // whole run.
        TaskerPrefsKt.setSadEnabled(this, true);
        Single<Result> obs = createImportObservable();
        Single<Result> observable =
                obs.doFinally(new Action() {
                    @Override
                    public final void run() {
                        ActivityImportTaskerDataBase.this.finish();
                        TaskerPrefsKt.setSadEnabled(ActivityImportTaskerDataBase.this, false);
                    }
                });
        Intrinsics.checkNotNullExpressionValue((Object) observable, "import()\n               …= false\n                }");
        // The result goes to a callback that discards it, so only the finally step reacts to
        // completion.
        importDisposable = RxUtils.subscribe(observable, (Context) this, (kotlin.jvm.functions.Function1) ImportResultIgnorer.instance);
    }

    public abstract Single<Result> createImportObservable();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final Disposable disposable = importDisposable;
        // This is null if no subscription was stored during onCreate.
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
