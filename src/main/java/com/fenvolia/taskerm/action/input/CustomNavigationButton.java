/*
 * Immutable pair of key code and icon source that renders itself as the text of a navigation bar
 * button.
 */
package com.fenvolia.taskerm.action.input;

/**
 * A navigation bar button that sends a key code and shows the given icon, written as
 * "key(CODE:ICON)", the form NavigationBarConfig checks.
 */
public final class CustomNavigationButton {
    private final String iconSource;
    private final int keyCode;

    public CustomNavigationButton(String iconSource, int keyCode) {
        this.iconSource = iconSource;
        this.keyCode = keyCode;
    }

    public String getValue() {
        // A key code of 4 with icon "ic" gives "key(4:ic)"; the icon text is inserted as given.
        return "key(" + keyCode + ":" + iconSource + ")";
    }
}
