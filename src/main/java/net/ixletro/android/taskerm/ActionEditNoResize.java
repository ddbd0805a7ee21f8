/*
 * Makes the action editor leave its window unchanged when the soft keyboard opens, rather than
 * resizing it.
 */
package net.ixletro.android.taskerm;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * The action editor for actions whose text fields must keep their size when the keyboard shows:
 * the window is not resized for the keyboard.
 */
public class ActionEditNoResize extends ActionEdit {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after the base onCreate, so it is the last input mode set while the screen is
        // created.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }
}
