/*
 * Creates action bar setups and menu items for activities and menus. Most add* helpers route
 * through addMenuItemFull or addMenuItemByRes and then addMenuItemRaw. Those helpers turn a string
 * resource into the label with ResourceStrings and turn a theme attribute into a drawable id with
 * ThemeUtils. A few helpers format a composite label or pass a ready string straight to
 * addMenuItemRaw. The select-all and invert items and the two action-view items call menu.add
 * themselves and set no icon. Each helper is stateless and differs only in label, icon attribute
 * and show-as-action flags, with the menu item id supplied by the caller.
 */
package net.ixletro.android.taskerm;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ImageView;

public class ActionMenus {

    /**
     * Returns the activity's action bar. When it is null, it logs a warning prefixed with the
     * caller tag s and also shows an error to the user, but it still returns null, so callers must
     * check the result.
     */
    public static ActionBar getActionBarOrWarn(Activity activity, String s) {
        ActionBar ab = activity.getActionBar();
        if (ab == null) {
            Logger.logWarning("ABU", s + ": no action bar, using xposed ?");
            AppUtil.showError(activity, "getting action bar errors, using xposed ?");
        }
        return ab;
    }

    /**
     * Returns the action bar, or null after only a warning when the activity has none, in which
     * case nothing is configured.
     */
    public static ActionBar setupActionBar(Activity activity, boolean showTitle) {
        final int TITLE_OPT = ActionBar.DISPLAY_SHOW_TITLE;
        ActionBar ab = activity.getActionBar();
        if (ab == null) {
            Logger.logWarning("ABU", "setup: no actionbar");
        } else {
            // The single-argument setDisplayOptions replaces the whole option mask, so any flag
            // left out is cleared. Under the light theme the home icon is therefore hidden and
            // only up plus the optional title remain, while other themes also enable the home
            // button and show the home icon.
            if (ThemeUtils.isLightThemeNow()) {
                ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | (showTitle ? TITLE_OPT : 0));
            } else {
                ab.setHomeButtonEnabled(true);
                ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | (showTitle ? TITLE_OPT : 0));
            }
        }
        return ab;
    }

    /**
     * Puts the caller's CompoundButton into the bar as the item's action view and always shows it,
     * with no icon; the caller keeps the button and wires its listener.
     */
    public static void addEnableToggleMenuItem(Context c, int id, CompoundButton cb, Menu menu) {
        MenuItem enableMenuItem = menu.add(Menu.NONE, id, 0, ResourceStrings.getFormattedString(c, R.string.pl_enable));
        enableMenuItem.setActionView(cb).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Same action-view pattern as the toggle, but with an ImageView that is shown only if there is
     * room.
     */
    public static void addSharingMenuItem(Context c, int id, ImageView iv, Menu menu) {
        MenuItem enableMenuItem = menu.add(Menu.NONE, id, 0, ResourceStrings.getFormattedString(c, R.string.ml_sharing));
        enableMenuItem.setActionView(iv).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Uses the cancel icon attribute with the clear label, always shown with text.
     */
    public static void addClearMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.button_label_clear, R.attr.iconCancelAB, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * Goes through addLabeledMenuItem, so it gets the cancel icon, the cancel label and if-room
     * placement.
     */
    public static void addCancelMenuItem(Context c, int id, Menu menu) {
        addLabeledMenuItem(c, id, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT, R.string.button_label_cancel, menu);
    }

    /**
     * Pairs any label resource with the cancel icon attribute; flags pass through unchanged, so
     * the caller picks the placement.
     */
    public static void addLabeledMenuItem(Context c, int id, int flags, int labelStringId, Menu menu) {
        addMenuItemFull(c, id, menu, labelStringId, R.attr.iconCancelAB, flags);
    }

    /**
     * The flags hold only ALWAYS without WITH_TEXT, so the bar normally shows just the search
     * icon.
     */
    public static void addSearchMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.an_search, R.attr.iconSearchAB, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Uses addMenuItemByRes, so it gets the default if-room-with-text placement.
     */
    public static void addBackMenuItem(Context c, int id, Menu menu) {
        addMenuItemByRes(c, id, menu, R.string.button_label_back, R.attr.iconBackAB);
    }

    public static void addUpMenuItem(Context c, int id, Menu menu) {
        addMenuItemByRes(c, id, menu, R.string.word_up, R.attr.iconDirUpAB);
    }

    /**
     * The edit item reuses the sort icon attribute.
     */
    public static void addEditMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.ml_edit_element_direct, R.attr.iconSortTwoAB, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    public static void addCopyMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.ml_copy, R.attr.iconCopyAB, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * The flags hold only WITH_TEXT, and SHOW_AS_ACTION_NEVER is zero, so no placement bit is set
     * and the item stays in the overflow menu.
     */
    public static void addCloneMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.ml_clone, R.attr.iconCopyAB, MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    public static void addDeleteMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.button_label_delete, R.attr.iconTrashAB, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * Returns the item so the caller can change it later. For example, showAsAction true gives
     * WITH_TEXT | ALWAYS, and false gives WITH_TEXT | IF_ROOM.
     */
    public static MenuItem addExportMenuItem(Context c, int id, boolean showAsAction, Menu menu) {
        return addMenuItemFull(c, id, menu, R.string.ml_export, R.attr.iconExportAB, MenuItem.SHOW_AS_ACTION_WITH_TEXT | (showAsAction ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM));
    }

    public static void addNameMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.pl_name, R.attr.iconNameAB, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    public static void addPlayMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.word_play, R.attr.iconPlayAB, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    public static void addPropertiesMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.button_label_properties, R.attr.iconPrefsAB, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * Added directly, with no icon and NEVER, so it only appears in the overflow menu.
     */
    public static void addSelectAllMenuItem(Context c, int id, Menu menu) {
        menu.add(Menu.NONE, id, 0, ResourceStrings.getFormattedString(c, R.string.ml_select_all)).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /**
     * Also has no icon; it sits in the bar as text when there is room.
     */
    public static void addInvertSelection(Context c, int id, Menu menu) {
        menu.add(Menu.NONE, id, 0, ResourceStrings.getFormattedString(c, R.string.word_invert)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    public static void addCutMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.ml_cut, R.attr.iconCutAB, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * The destroy item uses the stop icon attribute and only shows in the bar if there is room.
     */
    public static void addDestroyMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.ml_destroy, R.attr.iconStopAB, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    public static void addPasteMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.ml_paste, R.attr.iconPasteAB, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    public static void addPasteBelowMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.ml_paste_below, R.attr.iconPasteAB, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    public static void addEnableMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.pl_enable, R.attr.iconEnableAB, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    public static void addDisableMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.ml_disable, R.attr.iconDisableAB, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * The caller supplies the label resource, and the accept icon is fixed.
     */
    public static void addAcceptMenuItem(Context c, int id, int menuLabelResId, Menu menu) {
        addMenuItemByRes(c, id, menu, menuLabelResId, R.attr.iconAcceptAB);
    }

    public static void addStopLocationMenuItem(Context c, int id, Menu menu) {
        addMenuItemByRes(c, id, menu, R.string.pl_stop, R.attr.iconStopLocationAB);
    }

    public static void addGrabLocationMenuItem(Context c, int id, Menu menu) {
        addMenuItemByRes(c, id, menu, R.string.pl_grab, R.attr.iconGetLocationAB);
    }

    public static void addGesturePrefsMenuItem(Context c, int id, Menu menu) {
        addMenuItemByRes(c, id, menu, R.string.settings_button_label_gesture_prefs, R.attr.iconPrefsAB);
    }

    public static void addForwardMenuItem(Context c, int id, Menu menu) {
        addMenuItemByRes(c, id, menu, R.string.button_label_forward, R.attr.iconForwardAB);
    }

    public static void addHelpMenuItem(Context c, int id, Menu menu) {
        addMenuItemByRes(c, id, menu, R.string.help, R.attr.iconHelpAB);
    }

    public static void addNowMenuItem(Context c, int id, Menu menu) {
        addMenuItemByRes(c, id, menu, R.string.button_label_now, R.attr.iconTimeAB);
    }

    /**
     * The labelled flag only chooses between ALWAYS and IF_ROOM, and WITH_TEXT is set either way;
     * addUnlockMenuItem below follows the same rule.
     */
    public static void addLockMenuItem(Context c, int id, boolean labelled, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.ml_lock, R.attr.iconLockedAB, MenuItem.SHOW_AS_ACTION_WITH_TEXT | (labelled ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM));
    }

    public static void addUnlockMenuItem(Context c, int id, boolean labelled, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.ml_unlock, R.attr.iconUnlockedAB, MenuItem.SHOW_AS_ACTION_WITH_TEXT | (labelled ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_IF_ROOM));
    }

    /**
     * Builds the label by formatting ml_move_to_x with the formatted word_top as its argument. It
     * then uses the iconSolidUp attribute through addMenuItemWithIcon.
     */
    public static void addMoveToTopMenuItem(Context c, int id, Menu menu) {
        String label = ResourceStrings.getFormattedString(c, R.string.ml_move_to_x,
                ResourceStrings.getFormattedString(c, R.string.word_top));
        addMenuItemWithIcon(c, id, menu, label, R.attr.iconSolidUp);
    }

    public static void addDragToMenuItem(Context c, int id, Menu menu) {
        addMenuItemFull(c, id, menu, R.string.ml_drag_to, R.attr.iconDragAB, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * For labels already formatted by the caller; it resolves the icon from the theme and places
     * the item if room with text.
     */
    public static void addMenuItemWithIcon(Context c, int id, Menu menu, String label, int iconAttrId) {
        addMenuItemRaw(id, menu, label, ThemeUtils.getThemedIconId(c, iconAttrId), MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * The label is bl_switch_x formatted with the string from the caller's contextNameResId,
     * always shown with the reselect icon.
     */
    public static void addSwitchToMenuItem(Context c, int id, int contextNameResId, Menu menu) {
        String label = ResourceStrings.getFormattedString(c, R.string.bl_switch_x, ResourceStrings.getFormattedString(c, contextNameResId));
        addMenuItemRaw(id, menu, label, ThemeUtils.getThemedIconId(c, R.attr.iconReselectAB), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    public static void addReselectTaskMenuItem(Context c, int id, Menu menu) {
        String label = ResourceStrings.getFormattedString(c, R.string.ml_reselect_task);
        addMenuItemRaw(id, menu, label, ThemeUtils.getThemedIconId(c, R.attr.iconReselectAB), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * The default placement for resource-labelled items is if room, with text.
     */
    public static MenuItem addMenuItemByRes(Context c, int id, Menu menu, int labelStringId, int iconAttrId) {
        return addMenuItemFull(c, id, menu, labelStringId, iconAttrId, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    /**
     * A labelStringId of -1 yields an empty label instead of a lookup, while the icon is still
     * resolved from the theme attribute.
     */
    public static MenuItem addMenuItemFull(Context c, int id, Menu menu, int labelStringId, int iconAttrId, int flags) {
        return addMenuItemRaw(id, menu,
                (labelStringId == -1) ? "" : ResourceStrings.getFormattedString(c, labelStringId),
                ThemeUtils.getThemedIconId(c, iconAttrId), flags);
    }

    /**
     * Adds the item with group NONE and order 0, so items from these helpers appear in the order
     * they are added. drawableId must be a drawable resource id, since it goes to setIcon(int).
     */
    public static MenuItem addMenuItemRaw(int id, Menu menu, String label, int drawableId, int flags) {
        MenuItem enableMenuItem = menu.add(Menu.NONE, id, 0, label);
        enableMenuItem.setShowAsActionFlags(flags);
        enableMenuItem.setIcon(drawableId);
        return enableMenuItem;
    }
}
