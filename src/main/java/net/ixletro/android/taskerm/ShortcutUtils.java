/*
 * Rebuilds the app's dynamic launcher shortcuts from the per-slot settings. For each slot an
 * action is chosen: either a built-in shortcut action or an action with code 130 naming a custom
 * task. The action is wrapped in a new task, packed to XML and put in an intent aimed at the
 * IntentHandler class, then given a label and icon. The whole list replaces the current dynamic
 * shortcuts in one call, or all of them are removed when shortcuts are disabled in settings.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShortcutUtils {

    private static final String TAG = "Shortcuts";

    private static ShortcutManager getShortcutManager(Context context, String why) {
        return (ShortcutManager) BluetoothCompat.getSystemServiceSafely(context, Context.SHORTCUT_SERVICE, TAG, why);
    }

    public static void updateShortcuts(Context context) {
        Logger.info(TAG, "update");

        // When the service can't be obtained the update ends with nothing changed.
        ShortcutManager shortcutManager = getShortcutManager(context, "ua");
        if (shortcutManager == null) return;

        TaskerDataStore runner = TaskerDataStore.getActiveData(context);

        if (!Settings.areShortcutsEnabled(context)) {
            shortcutManager.removeAllDynamicShortcuts();
        } else {
            List<ShortcutInfo> siList = new ArrayList<ShortcutInfo>();
            for (int i = 0; i < ShortcutHelper.getShortcutCount(); i++) {
                String customTaskName = Settings.getShortcutTaskName(context, i);

                Action sca = null;
                Bitmap icon = null;
                int iconId = 0;
                String label = null;

                // start with default intent
                String pakdot = PackageUtil.getBasePackage();
                String classname = pakdot + ".IntentHandler";
                Intent intent = new Intent("net.ixletro.android.tasker.WIDICKYUM");
                intent.setClassName(context.getPackageName(), classname);

                Task task = TaskerDataStore.newTask();

                // With no custom task name, the kid app build gets no shortcut for that slot, and
                // neither does a slot where createShortcut returns null.
                if (TextUtils.isEmpty(customTaskName)) {
                    if (!Kid.isKidApp()) {
                        sca = ShortcutHelper.createShortcut(context, i);
                        if (sca != null) {
                            iconId = ShortcutHelper.getShortcutIcon(context, i);
                            label = ShortcutHelper.getShortcutLabel(context, i, true);
                        }
                    }
                } else { // custom task
                    Logger.info(TAG, "index " + i + " have custom task " + customTaskName);
                    label = customTaskName;
                    sca = new Action(130);
                    sca.setArg(0, customTaskName);

                    // Custom tasks use the task's own icon, scaled to the manager's maximum icon
                    // size. If it is missing, empty or fails to load, a list icon drawable is
                    // rendered to a bitmap of that size instead.
                    ActionIcon shortcutIcon = runner.getTaskIcon(customTaskName);
                    if (shortcutIcon != null && !shortcutIcon.isEmpty()) {
                        try {
                            icon = shortcutIcon
                                    .loadBitmap(context, shortcutManager.getIconMaxWidth(),
                                            shortcutManager.getIconMaxHeight(),
                                            TAG);
                        } catch (Exception e) {
                            icon = null;
                            Logger.warn(TAG, "updateAll: couldn't create icon for " + customTaskName);
                        }
                    }
                    if (icon == null) {
                        iconId = 0;
                        Drawable d = Mirror.ResourcesApi.getDrawable(context.getResources(),
                                R.drawable.mw_editor_format_list_numbered, null);
                        icon = BitmapUtils.drawableToBitmap(d, shortcutManager.getIconMaxWidth(), shortcutManager.getIconMaxHeight(),
                                0xff000000);
                    }
                }

                if (sca != null) {
                    task.addAction(sca);

                    // The packed task travels as XML in "mcro", together with the shortcut id and
                    // a source string of "appshort" joined with the label.
                    intent.putExtra("mcro", task.pack(0).toXml(0));
                    intent.putExtra("shortcutID", getShortcutId(i));
                    intent.putExtra("source", TaskerVariables.joinKeyValue("appshort", label));

                    ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, getShortcutId(i));

                    builder.setIntent(intent);
                    builder.setShortLabel(label);

                    // A resource icon wins over a bitmap: built-in slots use the resource id and
                    // custom tasks use the bitmap.
                    if (iconId != 0) {
                        builder.setIcon(Icon.createWithResource(context, iconId));
                    } else if (icon != null) {
                        builder.setIcon(Icon.createWithBitmap(icon));
                    }

                    // Inserting at 0 puts later slots first, so slot 0 ends up last in the list.
                    siList.add(0, builder.build());
                }
            }

            try {
                // An IllegalStateException from the system is logged, and the previous shortcuts
                // stay in place.
                shortcutManager.setDynamicShortcuts(siList);
            } catch (IllegalStateException e) {
                Logger.info(TAG, "couldn't update shortcuts, probably user locked");
            }
        }
    }

    /**
     * Ids depend only on the slot index, so a rebuild updates the same shortcut for a slot instead
     * of adding a new one.
     */
    public static String getShortcutId(int i) {
        return Constants.SHORTCUT_ID_PREFIX + i;
    }

    public static void reportShortcutUsed(Context context, String id) {
        ShortcutManager shortcutManager = getShortcutManager(context, "ru");
        shortcutManager.reportShortcutUsed(id);
    }
}
