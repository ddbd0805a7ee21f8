/*
 * Defines four app shortcuts identified by the ordinal of ShortcutType: each has a label from
 * string resources, an icon and an Action built by createShortcut. The label and icon arrays are
 * indexed by that ordinal, so their order must follow the enum. Labels can append the name of the
 * last task or scene, and refreshing or reporting shortcuts happens only on SDK 25 and later.
 */
package net.ixletro.android.taskerm;

import android.content.Context;

public class ShortcutHelper
{
    /**
     * Indexed by ShortcutType ordinal, so this order must match the enum.
     */
    private static final int[] labelIds = {
            R.string.word_settings,
            R.string.ml_view_runlog,
            R.string.at_task_edit,
            R.string.at_scene_edit
    };

    /**
     * Same indexing as labelIds; both edit shortcuts use the same icon.
     */
    private static final int[] iconIds = {
            R.drawable.cust_appshortcut_settings,
            R.drawable.cust_appshortcut_log,
            R.drawable.cust_appshortcut_edit,
            R.drawable.cust_appshortcut_edit
    };

    /* ****************************************
       public interface
     *****************************************/

    public static int getShortcutCount()
    {
        return ShortcutType.values().length;
    }

    public static String getShortcutLabel(Context c, int shortcutTypeIndex, boolean showDynamic)
    {
        // All four labels are resolved and one is picked by index; an index outside 0..3 throws.
        String label = ResourceStrings.getStrings(c.getResources(), labelIds)[shortcutTypeIndex];
        if (showDynamic)
        {
            String detail = null;
            // Only the two "last" types get a detail; if no name is stored the plain label is
            // kept.
            if (shortcutTypeIndex == ShortcutType.LAST_TASK.ordinal())
                detail = Task.getLastTask(c, TaskerDataStore.getPassiveData(c));
            else if (shortcutTypeIndex == ShortcutType.LAST_SCENE.ordinal())
                detail = SceneEdit.getLastSceneName(c, TaskerDataStore.getPassiveData(c));

            if (detail != null)
                label += ": " + detail;
        }
        return label;
    }

    public static int getShortcutIcon(Context c, int shortcutTypeIndex)
    {
        return iconIds[shortcutTypeIndex];
    }

    public static boolean isShortcutSupported()
    {
        return AppUtil.getSdkVersion() >= 25;
    }


    /**
     * Maps an ordinal to an Action; the LAST_TASK and LAST_SCENE cases give null when no last name
     * is stored.
     */
    public static Action createShortcut(Context c, int shortcutTypeIndex)
    {
        Action ret;

        ShortcutType type = ShortcutType.values()[shortcutTypeIndex];
        switch (type)
        {
            case SETTINGS:
                ret = new Action(147);
                ret.setIntArg(0, 0);
                break;
            case RUNLOG:
                ret = new Action(148);
                break;
            case LAST_TASK:
                ret = createLastTaskShortcut(c);
                break;
            case LAST_SCENE:
                ret = createLastSceneShortcut(c);
                break;
            default:
                ret = null;
        }
        return ret;
    }

    public static void refreshShortcuts(Context c, boolean immediate)
    {
        if (isShortcutSupported())
        {
            // immediate skips the auto-update setting; otherwise updates follow
            // Settings.autoUpdateShortcuts.
            if (immediate || Settings.autoUpdateShortcuts(c))
                ShortcutUtils.updateShortcuts(c);
        }
    }

   /**
    * Builds an Action whose first string argument is the last task's name, or null (logged as an
    * error) when there is none.
    */
   public static Action createLastTaskShortcut(Context c)
   {
       Action ret;
       String lastTaskName = Task.getLastTask(c, TaskerDataStore.getPassiveData(c));
       if (lastTaskName == null)
       {
           Logger.e("SI", "no name for last edited task");
           ret = null;
       }
       else
       {
           ret = new Action(142);
           ret.setStringArg(0, lastTaskName);
       }
       return ret;
   }

   /**
    * Same as createLastTaskShortcut for scenes, except a missing name is logged only at info
    * level.
    */
   public static Action createLastSceneShortcut(Context c)
   {
       Action ret;
       String lastWhatToDoName = SceneEdit.getLastSceneName(c, TaskerDataStore.getPassiveData(c));
       if (lastWhatToDoName == null)
       {
           Logger.i("SI", "no name for last edited scene");
           ret = null;
       }
       else
       {
           ret = new Action(143);
           ret.setStringArg(0, lastWhatToDoName);
       }
       return ret;
   }


   /**
    * On SDK 25 and later, passes the shortcut ID to ShortcutUtils.reportShortcutUsed; does nothing
    * on older versions.
    */
   public static void updateShortcutLabel(Context c, String shortcutId)
   {
       if (isShortcutSupported())
           ShortcutUtils.reportShortcutUsed(c, shortcutId);
   }

    /**
     * The declaration order gives the indexes 0 to 3 used by the arrays and by callers.
     */
    public enum ShortcutType
    {
        SETTINGS,
        RUNLOG,
        LAST_TASK,
        LAST_SCENE
    }
}
