/*
 * Builds each default scene from elements placed in fixed, unscaled units, giving every element
 * the same box in every orientation. Elements get fixed names such as "Menu", "Footer" and
 * "TextEdit1", and fitMenu and the describe methods find them by those names, so a name changed
 * here must change there too. fitMenu resizes the list, footer and scene of a menu once its item
 * count is known. The colour helpers all derive from the theme's accent or primary text colour.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in scenes that the scene actions show when the user gives none of their own: their
 * names, how they are built and described, and how a menu scene fits its items; and the colours
 * and default icon that scene elements use when nothing else is set. The elements carry the names
 * that ActionInfoUtil's setup of each scene looks up.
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

    /**
     * isValidScene compares against these names exactly, including case and spacing.
     */
    private static final String[] BUILTIN_NAMES = {MENU, ICON_GRID_MENU, POPUP, HTML_POPUP, BUTTONS, QUERY, INPUT, LOCK};

    // sizes, in unscaled scene units
    private static final int DIALOG_WIDTH = 300, MARGIN = 10, TITLE_HEIGHT = 50, FOOTER_HEIGHT = 50,
            ROW_HEIGHT = 50, GRID_CELL = 80, MAX_MENU_HEIGHT = 400;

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
    /** The menu whose items carry their index and label. */
    public static String getMenuEditType() { return MENU; }
    /** The menu whose items are picked by their icon alone. */
    public static String getMenuSelectType() { return ICON_GRID_MENU; }
    /** The scene that the exported app's predefined scene actions use. */
    public static String getSceneName() { return MENU; }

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
        // Keeps the accent's RGB and replaces its alpha with 0x80, about half opacity: an accent
        // of 0xFF112233 becomes 0x80112233.
        return (ThemeColours.getAccentColour(context) & 0x00FFFFFF) | 0x80000000;
    }

    /** A text's colour while it is pressed in the scene editor. */
    public static int getHighlightTextColour(Context context) { return ThemeColours.getAccentColour(context); }

    /** The frame of a selected list item, and a clicked item's background. */
    public static int getHighlightColour(Context context) { return ThemeColours.getAccentColour(context); }

    /** The labels of a slider. */
    public static int getTextColour(Context context) { return ThemeUtils.getPrimaryTextColour(context); }

    // building ------------------------------------------------------------------------------------

    private static <T extends SceneElement> T place(Scene scene, T element, String name, int x, int y, int width, int height) {
        // Sets the same box in every orientation, so a built-in scene looks the same in portrait
        // and landscape until fitMenu or the user changes one orientation.
        element.setName(name);
        for (Scene.Orientation o : Scene.Orientation.values()) {
            element.setXIn(o, x);
            element.setYIn(o, y);
            element.setWidthIn(o, width);
            element.setHeightIn(o, height);
        }
        // The element is added only after its box is set, and is returned so that callers can
        // chain setters that are specific to its type.
        scene.addElement(element);
        return element;
    }

    private static TextElement addText(Scene scene, String name, int y, int height, String text) {
        // Full inner width at x = MARGIN, so text runs from 10 to 290 in a 300-wide dialog.
        TextElement e = place(scene, new TextElement(), name, MARGIN, y, DIALOG_WIDTH - 2 * MARGIN, height);
        e.setTextValue(text);
        return e;
    }

    /** A button that closes the scene when it is tapped. */
    private static ButtonElement addCloseButton(Scene scene, String name, int x, int y, int width, String label) {
        // The button is FOOTER_HEIGHT - MARGIN = 40 high. Placed at a band's top + MARGIN / 2, it
        // leaves 5 units above and below inside a 50-high band.
        ButtonElement b = place(scene, new ButtonElement(), name, x, y, width, FOOTER_HEIGHT - MARGIN);
        b.setTextValue(label);
        // Using TASK_ID_DESTROY as the click task makes a tap close the scene without running any
        // task of the user's.
        b.setEventTask(SceneElement.EventType.Click, Scene.TASK_ID_DESTROY);
        return b;
    }

    /** Header band and title over the top of a dialog scene. */
    private static void addTitle(Scene scene) {
        place(scene, new RectElement(), "Header", 0, 0, DIALOG_WIDTH, TITLE_HEIGHT);
        // The title text covers the header band's full height and is drawn over it, because it is
        // added after the band.
        addText(scene, "Title", 0, TITLE_HEIGHT, "");
    }

    /** A dialog scene: header and title, contentHeight of room, then a footer band. */
    private static Scene dialog(String name, int contentHeight) {
        // Total height is title + content + footer. For example, Lock is 50 + 50 + 50 = 150 high.
        Scene scene = new Scene(name, DIALOG_WIDTH, TITLE_HEIGHT + contentHeight + FOOTER_HEIGHT);
        addTitle(scene);
        return scene;
    }

    private static void addFooter(Scene scene, int y) {
        place(scene, new RectElement(), "Footer", 0, y, DIALOG_WIDTH, FOOTER_HEIGHT);
    }

    /** The OK and Cancel buttons at y: both close the scene, OK after the text is taken. */
    private static void addOkCancel(Context context, Scene scene, int y) {
        // Two buttons with a margin before, between and after them: (300 - 30) / 2 = 135 wide
        // each, at x 10 and x 155.
        int width = (DIALOG_WIDTH - 3 * MARGIN) / 2;
        addCloseButton(scene, "OKButton", MARGIN, y, width, ResourceStrings.getFormattedString(context, R.string.button_label_ok));
        addCloseButton(scene, "CancelButton", 2 * MARGIN + width, y, width, ResourceStrings.getFormattedString(context, R.string.button_label_cancel));
    }

    /** Lock (15): title, the code field, and OK and Cancel. */
    public static Scene createLockScene(Context context) {
        // Unlike the other dialogs, Lock gets no Footer element. Its buttons sit directly on the
        // scene background below the field.
        Scene scene = dialog(LOCK, ROW_HEIGHT);
        place(scene, new EditTextElement(), "TextEdit1", MARGIN, TITLE_HEIGHT, DIALOG_WIDTH - 2 * MARGIN, ROW_HEIGHT)
                .setInputType(ActionInfoUtil.InputType.Password);
        // y = 50 + 50 + 5 = 105, inside the 50-high band under the field.
        addOkCancel(context, scene, TITLE_HEIGHT + ROW_HEIGHT + MARGIN / 2);
        scene.setSceneMode(Scene.SceneMode.OverlayBlockingFullDisplay);
        return scene;
    }

    /** Popup (550): title and text, closed by tapping its footer's button. */
    public static Scene createPopupScene(Context context) {
        // Three rows of text make the scene 50 + 150 + 50 = 250 high.
        Scene scene = dialog(POPUP, 3 * ROW_HEIGHT);
        addText(scene, "Text1", TITLE_HEIGHT, 3 * ROW_HEIGHT, "");
        addFooter(scene, TITLE_HEIGHT + 3 * ROW_HEIGHT);
        // A single full-width button labelled OK, under the name CancelButton, running from x 10
        // to 290 and closing the scene.
        addCloseButton(scene, "CancelButton", MARGIN, TITLE_HEIGHT + 3 * ROW_HEIGHT + MARGIN / 2, DIALOG_WIDTH - 2 * MARGIN,
                ResourceStrings.getFormattedString(context, R.string.button_label_ok));
        return scene;
    }

    /** HTML Popup (941): a web view between title and footer. */
    public static Scene createWebScene(Context context) {
        // Six rows give 300 units of web view, placed edge to edge with no side margin.
        int webHeight = 6 * ROW_HEIGHT;
        Scene scene = dialog(HTML_POPUP, webHeight);
        place(scene, new WebElement(), "Web1", 0, TITLE_HEIGHT, DIALOG_WIDTH, webHeight);
        addFooter(scene, TITLE_HEIGHT + webHeight);
        addCloseButton(scene, "CancelButton", MARGIN, TITLE_HEIGHT + webHeight + MARGIN / 2, DIALOG_WIDTH - 2 * MARGIN,
                ResourceStrings.getFormattedString(context, R.string.button_label_ok));
        return scene;
    }

    /** Popup Task Buttons (552): a text over three button slots in a row. */
    public static Scene createButtonsScene(Context context) {
        // No header or title here: just the text, 100 high, over a footer-high row of buttons, 150
        // in all.
        Scene scene = new Scene(BUTTONS, DIALOG_WIDTH, 2 * ROW_HEIGHT + FOOTER_HEIGHT);
        addText(scene, "Text1", 0, 2 * ROW_HEIGHT, "");
        // Three buttons with four margins: (300 - 40) / 3 = 86 wide each, at x 10, 106 and 202.
        int width = (DIALOG_WIDTH - 4 * MARGIN) / 3;
        for (int i = 0; i < 3; i++)
            place(scene, new ButtonElement(), "Button" + (i + 1), MARGIN + i * (width + MARGIN), 2 * ROW_HEIGHT, width, FOOTER_HEIGHT - MARGIN);
        return scene;
    }

    /** Query Variable (595): title, a text field, OK and Cancel; withButtons false leaves them out. */
    public static Scene createQueryScene(Context context, boolean withButtons) {
        Scene scene = dialog(QUERY, ROW_HEIGHT);
        place(scene, new EditTextElement(), "TextEdit1", MARGIN, TITLE_HEIGHT, DIALOG_WIDTH - 2 * MARGIN, ROW_HEIGHT);
        addFooter(scene, TITLE_HEIGHT + ROW_HEIGHT);
        // With withButtons false, the footer band is still added but stays empty.
        if (withButtons)
            addOkCancel(context, scene, TITLE_HEIGHT + ROW_HEIGHT + MARGIN / 2);
        return scene;
    }

    /** Input Dialog (436): title, a label and a text field, OK and Cancel. */
    public static Scene createInputScene(Context context) {
        // A label row and then a field row: 50 + 100 + 50 = 200 high.
        Scene scene = dialog(INPUT, 2 * ROW_HEIGHT);
        addText(scene, "Label", TITLE_HEIGHT, ROW_HEIGHT, "");
        place(scene, new EditTextElement(), "TextEdit1", MARGIN, TITLE_HEIGHT + ROW_HEIGHT, DIALOG_WIDTH - 2 * MARGIN, ROW_HEIGHT);
        addFooter(scene, TITLE_HEIGHT + 2 * ROW_HEIGHT);
        addOkCancel(context, scene, TITLE_HEIGHT + 2 * ROW_HEIGHT + MARGIN / 2);
        return scene;
    }

    /**
     * Menu (551): title, the item list "Menu" and a footer. The icon grid is columns cells wide
     * (-1: as wide as a dialog); its items are picked by icon, the standard ones by index and label.
     */
    public static Scene createMenuScene(Context context, LayoutConfig.LayoutStyle style, int columns) {
        boolean grid = style == LayoutConfig.LayoutStyle.IconGrid;
        // A grid is columns * 80 wide but never narrower than a dialog. Three columns give
        // max(240, 300) = 300, and five give 400. A columns value of 0 or less, such as -1, keeps
        // 300.
        int width = grid && columns > 0 ? Math.max(columns * GRID_CELL, DIALOG_WIDTH) : DIALOG_WIDTH;
        // Starting list height: 160 for two grid rows or 200 for four standard rows. fitMenu later
        // changes it to match the item count.
        int listHeight = grid ? 2 * GRID_CELL : 4 * ROW_HEIGHT;
        // The scene's name follows the style, so an icon grid menu carries ICON_GRID_MENU even
        // though both menus come from this method.
        Scene scene = new Scene(grid ? ICON_GRID_MENU : MENU, width, TITLE_HEIGHT + listHeight + FOOTER_HEIGHT);
        addTitle(scene);
        // The LayoutConfig element is placed under the name "Menu", which is where fitMenu and
        // describeMenuScene look for it.
        place(scene, new LayoutConfig(context, style), "Menu", 0, TITLE_HEIGHT, width, listHeight);
        addFooter(scene, TITLE_HEIGHT + listHeight);
        return scene;
    }

    /** The predefined scene of the exported app (see getSceneName). */
    public static Scene createScene(Context context) {
        // The -1 for columns has no effect with the standard style.
        return createMenuScene(context, LayoutConfig.LayoutStyle.Standard, -1);
    }

    /** The item of a list or menu, drawn transparent: the list's own background shows behind its rows. */
    public static SceneParam forStyle(Context context, LayoutConfig.LayoutStyle style) {
        SceneParam item = itemLayout(context, style);
        // A background spec with alpha 00, fully transparent.
        item.getScene().setBackgroundColourSpec("#00000000");
        return item;
    }

    /** An item scene, on a scene's opaque default background: icon and label side by side, or the label under the icon. */
    private static SceneParam itemLayout(Context context, LayoutConfig.LayoutStyle style) {
        Scene item;
        if (style == LayoutConfig.LayoutStyle.IconGrid) {
            item = new Scene("Icon Grid Item", GRID_CELL, GRID_CELL);
            // Grid item: a 40-square icon centred across the 80-wide cell at x 20, y 5, with the
            // label below it from y 50, filling the cell's last 30 units.
            place(item, new ImageElement(context), "Icon", GRID_CELL / 4, MARGIN / 2, GRID_CELL / 2, GRID_CELL / 2);
            place(item, new TextElement(), "Label", 0, GRID_CELL / 2 + MARGIN, GRID_CELL, GRID_CELL / 2 - MARGIN);
        } else {
            item = new Scene("Standard Item", DIALOG_WIDTH, ROW_HEIGHT);
            // A hidden, zero-size Index element carries the item's index without taking any room
            // in the row.
            place(item, new TextElement(), "Index", 0, 0, 0, 0).setVisible(false);
            // A 40-square icon inset 5 from the row's top-left corner. The label starts at x 60
            // and runs 230 wide to the right margin.
            place(item, new ImageElement(context), "Icon", MARGIN / 2, MARGIN / 2, ROW_HEIGHT - MARGIN, ROW_HEIGHT - MARGIN);
            place(item, new TextElement(), "Label", ROW_HEIGHT + MARGIN, 0, DIALOG_WIDTH - ROW_HEIGHT - 2 * MARGIN, ROW_HEIGHT);
        }
        return new SceneParam(item);
    }

    /** The item of a new spinner, opaque: its open dropdown hides what lies under it. */
    public static SceneParam getDefaultItemLayout(Context context) {
        return itemLayout(context, LayoutConfig.LayoutStyle.Standard);
    }

    // fitting a menu ------------------------------------------------------------------------------

    /** Fits a menu of count picked-by-icon items: rows of as many cells as the list is wide. */
    public static void setMenuCount(Scene scene, int count) {
        fitMenu(scene, count, true);
    }

    /** Fits a menu of count items with index and label: one a row. */
    public static void setMenuCountAlt(Scene scene, int count) {
        fitMenu(scene, count, false);
    }

    /** Sizes list, footer and scene to the rows that count items take, up to MAX_MENU_HEIGHT of list. */
    private static void fitMenu(Scene scene, int count, boolean cells) {
        SceneElement menu = scene.getElement("Menu");
        // Only a menu element that is a TaskedElement with an item scene can be fitted. Anything
        // else leaves the scene unchanged.
        if (!(menu instanceof TaskedElement) || ((TaskedElement) menu).getDataSource() == null)
            return;
        Scene item = ((TaskedElement) menu).getDataSource();
        SceneElement footer = scene.getElement("Footer");
        for (Scene.Orientation o : Scene.Orientation.values()) {
            // Items per row is the list width divided by the item width, at least 1, with both
            // values guarded against 0. For example, a 300-wide list of 80-wide cells holds 3 per
            // row. In the index-and-label style it is always 1.
            int perRow = cells ? Math.max(1, menu.getWidthIn(o) / Math.max(1, item.getWidth(o))) : 1;
            // Ceiling division, with an empty menu counted as one item so the list keeps one row.
            // For example, 7 items at 3 a row give (7 + 2) / 3 = 3 rows.
            int rows = (Math.max(count, 1) + perRow - 1) / perRow;
            // For example, 3 rows of 80 make 240. The cap limits the list to 400, so 9 standard
            // rows of 50 (450) become 400.
            int listHeight = Math.min(rows * item.getHeight(o), MAX_MENU_HEIGHT);
            menu.setHeightIn(o, listHeight);
            // The footer is moved to sit directly under the resized list. The scene then ends at
            // the footer's bottom, or at the list's bottom when there is no footer.
            int bottom = menu.getBottomIn(o);
            if (footer != null) {
                footer.setYIn(o, bottom);
                bottom = footer.getBottomIn(o);
            }
            scene.setHeight(o, bottom);
        }
    }

    // describing ----------------------------------------------------------------------------------

    /**
     * The scene's name, then the elements that the action fills: those the scene has, then, each
     * after a "-", those it lacks.
     */
    private static SceneDescription describe(Resources resources, Scene scene, String... filled) {
        List<String> present = new ArrayList<>(), missing = new ArrayList<>();
        // Each name goes to the present or missing list according to hasElement. With a null
        // scene, every name counts as missing.
        for (String name : filled)
            (scene != null && scene.hasElement(name) ? present : missing).add(name);
        // A null scene gives an empty first line.
        StringBuilder text = new StringBuilder(scene == null ? "" : scene.getName());
        // The present names are joined by ", " on the second line, which stays empty when none are
        // present.
        text.append("\n").append(android.text.TextUtils.join(", ", present));
        for (String name : missing)
            text.append("\n- ").append(name);
        return new SceneDescription(text.toString());
    }

    public static SceneDescription describeLockScene(Resources resources, Scene scene) {
        // The Lock list includes CancelButton but not Footer, matching what createLockScene
        // builds.
        return describe(resources, scene, "Title", "Header", "TextEdit1", "CancelButton");
    }

    public static SceneDescription describeInputScene(Resources resources, Scene scene) {
        return describe(resources, scene, "Title", "Header", "Footer", "TextEdit1");
    }

    public static SceneDescription describePopupScene(Resources resources, Scene scene) {
        return describe(resources, scene, "Title", "Header", "Footer", "Text1");
    }

    public static SceneDescription describeMenuScene(Resources resources, Scene scene) {
        return describe(resources, scene, "Title", "Header", "Footer", "Menu");
    }

    public static SceneDescription describeButtonsScene(Resources resources, Scene scene) {
        return describe(resources, scene, "Text1", "Button1", "Button2", "Button3");
    }

    public static SceneDescription describeQueryScene(Resources resources, Scene scene) {
        return describe(resources, scene, "Title", "Header", "Footer", "TextEdit1");
    }

    public static SceneDescription describeWebScene(Resources resources, Scene scene) {
        // The web list has no Header entry, unlike the other dialogs.
        return describe(resources, scene, "Title", "Footer", "Web1");
    }
}
