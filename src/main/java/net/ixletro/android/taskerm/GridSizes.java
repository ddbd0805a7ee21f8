package net.ixletro.android.taskerm;

import android.content.Context;

/**
 * The built-in scenes that the scene actions show when the user gives none of their own (their
 * names), and the colours and default icon that scene elements use when nothing else is set.
 */
public class GridSizes {

    // the built-in scenes, by the action that shows them
    private static final String MENU = "Menu";              // 551, standard layout
    private static final String ICON_GRID_MENU = "Icon Grid Menu"; // 551, icon grid layout
    private static final String POPUP = "Popup";            // 550
    private static final String HTML_POPUP = "HTML Popup";  // 941
    private static final String BUTTONS = "Popup Task Buttons"; // 552
    private static final String QUERY = "Query Variable";   // 595
    private static final String INPUT = "Input Dialog";     // 436
    private static final String LOCK = "Lock";              // 15

    private static final String[] BUILTIN_NAMES = {MENU, ICON_GRID_MENU, POPUP, HTML_POPUP, BUTTONS, QUERY, INPUT, LOCK};

    /** The icon of a menu item that has none of its own: shows nothing. */
    private static final String DEFAULT_ICON_NAME = "cust_transparent";

    public static String getMenuType() { return MENU; }
    public static String forStandard() { return MENU; }
    public static String forIconGrid() { return ICON_GRID_MENU; }
    public static String getTextType() { return POPUP; }
    public static String getWebType() { return HTML_POPUP; }
    public static String getButtonsType() { return BUTTONS; }
    public static String getTextEditType() { return QUERY; }
    public static String getTextEditParType() { return INPUT; }
    public static String getPopupType() { return LOCK; }

    /** Whether name is that of a built-in scene, which needs no scene of the user's. */
    public static boolean isValidScene(String name) {
        for (String builtin : BUILTIN_NAMES)
            if (builtin.equals(name))
                return true;
        return false;
    }

    public static String getDefaultName() { return DEFAULT_ICON_NAME; }

    /** A button's colour while it is pressed in the scene editor. */
    public static int getColor(Context context) { return ThemeColours.getAccentColour(context); }

    /** An image's background while it is pressed in the scene editor: the accent, see-through. */
    public static int getBackgroundColour(Context context) {
        return (ThemeColours.getAccentColour(context) & 0x00FFFFFF) | 0x80000000;
    }

    /** A text's colour while it is pressed in the scene editor. */
    public static int getHighlightTextColour(Context context) { return ThemeColours.getAccentColour(context); }

    /** The frame of a selected list item, and a clicked item's background. */
    public static int getHighlightColour(Context context) { return ThemeColours.getAccentColour(context); }

    /** The labels of a slider. */
    public static int getTextColour(Context context) { return ThemeUtils.getPrimaryTextColour(context); }
}
