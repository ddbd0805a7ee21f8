/*
 * Base for generic actions that show a dialog inside the hosting activity. onCreate switches the
 * activity to the dialog style after the base setup. execute sets a preference flag through
 * setSadEnabled around the subclass's showDialog call, passing the current theme style.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.util.TaskerPrefsKt;
import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.ThemeUtils;

public abstract class GenericActionDialog extends GenericActionActivity {
    public GenericActionDialog(String str) {
        super(str);
    }

    @Override
    public void onCreate(ActivityGenericAction activityGenericAction) {
        super.onCreate(activityGenericAction);
        activityGenericAction.setTheme(R.style.Dialog);
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction activityGenericAction) {
        Context context = activityGenericAction;
        TaskerPrefsKt.setSadEnabled(context, true);
        try {
            return showDialog(activityGenericAction, ThemeUtils.getThemeStyle(context));
        } finally {
            TaskerPrefsKt.setSadEnabled(context, false);
        }
    }

    public abstract Single<Result> showDialog(Activity activity, int i);
}
