package com.fenvolia.taskerm.datashare.import_;

import a.a.b.b_2;
import a.a.d.a_2;
import a.a.l_2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import b.f.b.k;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.TaskerPrefsKt;

import net.ixletro.android.taskerm.R;

/**
 * Base dialog-styled activity that runs one import and closes itself once the import terminates.
 */
public abstract class ActivityImportTaskerDataBase extends Activity {

    private b_2 importDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Dialog);
        // This flag is set before the import starts and cleared in the terminate action, so it
        // covers the whole import.
        TaskerPrefsKt.setSadEnabled(this, true);
        l_2<Result> obs = createImportObservable();
        l_2<Result> observable =
                obs.a(new a_2() {
                    @Override
                    public final void run() {
                        ActivityImportTaskerDataBase.this.finish();
                        TaskerPrefsKt.setSadEnabled(ActivityImportTaskerDataBase.this, false);
                    }
                });
        k.a((Object) observable, "import()\n               …= false\n                }");
        importDisposable = RxUtils.subscribe(observable, (Context) this, (b.f.a.b_2) ImportResultIgnorer.instance);
    }

    public abstract l_2<Result> createImportObservable();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        final b_2 disposable = importDisposable;
        if (disposable != null) {
            // Disposing on destroy stops the import from outliving the activity. The disposable is
            // null if onCreate never reached subscribe.
            disposable.b();
        }
    }
}
