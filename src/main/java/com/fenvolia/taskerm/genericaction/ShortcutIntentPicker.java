/*
 * Builds the start Intent for a shortcut pick by asking the user to choose one of the installed
 * activities that handle CREATE_SHORTCUT. It queries the package manager and lists each match as
 * "App name: activity label" in a single-choice dialog. It then waits for the answer and returns
 * an Intent aimed at the chosen component, or throws when nothing is chosen.
 */
package com.fenvolia.taskerm.genericaction;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.DialogItem;
import com.fenvolia.taskerm.dialog.ItemListDialog;
import com.fenvolia.taskerm.dialog.TypedMessage;
import com.fenvolia.taskerm.util.ContextUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.ActionIcon;
import net.ixletro.android.taskerm.R;

import java.util.ArrayList;
import java.util.List;

final class ShortcutIntentPicker extends Lambda<Intent> implements Function0<Intent> {
    final Activity context;

    ShortcutIntentPicker(Activity activity) {
        super(0);
        this.context = activity;
    }

    @Override
    public final Intent invoke() {
        // MATCH_ALL turns off any filtering the platform would otherwise apply to the matches.
        List<ResolveInfo> currentActivities = this.context.getPackageManager().queryIntentActivities(
                new Intent("android.intent.action.CREATE_SHORTCUT"),
                PackageManager.MATCH_ALL);
        // Only the activityInfo of each match is kept, in query order, which becomes the order of
        // the dialog items.
        List<ActivityInfo> list = new ArrayList();
        for (ResolveInfo resolveInfo : currentActivities) {
            list.add(resolveInfo.activityInfo);
        }

        final class ShortcutDialogItemMapper extends Lambda<DialogItem> implements Function1<ActivityInfo, DialogItem> {
            ShortcutDialogItemMapper() {
                super(1);
            }

            @Override
            public final DialogItem invoke(ActivityInfo activityInfo) {
                ActionIcon actionIcon = new ActionIcon();
                actionIcon.setActivity(activityInfo.packageName, activityInfo.name);
                String label = activityInfo.loadLabel(ShortcutIntentPicker.this.context.getPackageManager()).toString();
                // For example, an app named Contacts with an activity labelled Direct dial gives
                // "Contacts: Direct dial". The ActionIcon points at the activity by its package
                // and class name.
                return new DialogItem(ContextUtils.getAppName(ShortcutIntentPicker.this.context, activityInfo.packageName) + ": " + label, actionIcon, false, 4, null);
            }
        }

        // blockingGet holds the calling thread until the dialog delivers a choice. The chosen
        // ActivityInfo is then read back from the message value.
        ActivityInfo selectedShortcut = (ActivityInfo) ((TypedMessage) DialogBuilders.showSingleChoiceDialog(
                new ItemListDialog(context, R.string.an_shortcut, list, true, new ShortcutDialogItemMapper(),
                        null, null, true, null, null, null, null, null, null,
                        null, 32608, null)
        ).blockingGet()).getValue();
        // A null value means no item was chosen, and the exception ends invoke without building an
        // Intent.
        if (selectedShortcut == null) throw new RuntimeException("No shortcut selected");
        // The Intent repeats the CREATE_SHORTCUT action with an explicit component, so starting it
        // reaches exactly the chosen activity.
        Intent shortCutIntent = new Intent();
        shortCutIntent.setAction("android.intent.action.CREATE_SHORTCUT");
        ComponentName shortcutComponent = new ComponentName(selectedShortcut.packageName, selectedShortcut.name);
        shortCutIntent.setComponent(shortcutComponent);
        shortCutIntent.addCategory("android.intent.category.DEFAULT");
        return shortCutIntent;
    }
}
