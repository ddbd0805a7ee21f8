/*
 * Builds in code a popup row holding an EditText and an accept button, shown below an anchor view
 * at an optional vertical offset. The IME action and the button both go through accept, which
 * marks the popup accepted and then dismisses it; every other dismissal leaves it cancelled. The
 * window's dismiss listener hides the keyboard and then calls the caller's DismissListener, which
 * reads isAccepted and getText or getEnteredText.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small popup with one text field, shown at an anchor view: the enter key or the accept button
 * accepts the text; back or a touch outside cancels it. The dismiss listener hears either way.
 */
public class SearchPopup {

    public interface DismissListener {
        void onDismiss(SearchPopup searchPopup);
    }

    /** The dismiss listener under the name some callers use. */
    public interface OnDismissListener extends DismissListener {
    }

    private final Activity activity;
    private final PopupWindow window;
    private final EditText textField;
    /**
     * Read only in show, so setVerticalOffset has effect only when it is called before show.
     */
    private int verticalOffset = 0;
    /**
     * Set only in accept, before the dismiss, so the dismiss listener can use isAccepted to tell
     * accepting from cancelling; it is never reset, so a popup shown again stays accepted.
     */
    private boolean accepted = false;
    private DismissListener dismissListener;

    public SearchPopup(Activity activity, String initialText) {
        this.activity = activity;
        LinearLayout content = new LinearLayout(activity);
        textField = new EditText(activity);
        textField.setSingleLine(true);
        textField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (initialText != null) {
            textField.setText(initialText);
            // Selecting the whole initial text lets the first keystroke replace it.
            textField.selectAll();
        }
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                accept();
                return true;
            }
        });
        // Zero width with weight 1 makes the field take the whole row except what the button
        // needs.
        content.addView(textField, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        ImageButton acceptButton = new ImageButton(activity);
        acceptButton.setImageResource(ThemeUtils.getThemedIconId(activity, R.attr.iconAccept));
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        content.addView(acceptButton);

        // A focusable window lets the field receive the keyboard, and lets back dismiss the popup.
        window = new PopupWindow(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(ThemeColours.getContentBackgroundColour(activity)));
        // With the background set above, a touch outside dismisses the popup without calling
        // accept, so it counts as a cancel.
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The keyboard is hidden on every dismissal path, and before the caller's listener
                // runs.
                hideKeyboard();
                if (dismissListener != null)
                    dismissListener.onDismiss(SearchPopup.this);
            }
        });
    }

    private void accept() {
        accepted = true;
        window.dismiss();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(textField.getWindowToken(), 0);
    }

    public void setVerticalOffset(int offset) { verticalOffset = offset; }

    public SearchPopup setDismissListener(DismissListener listener) {
        dismissListener = listener;
        return this;
    }

    /**
     * Same as setDismissListener; it exists for callers that use this name.
     */
    public SearchPopup setOnDismissListener(DismissListener listener) { return setDismissListener(listener); }

    /** Shows the popup under anchor; with showKeyboard the keyboard opens on the text field. */
    public void show(View anchor, boolean showKeyboard) {
        window.showAsDropDown(anchor, 0, verticalOffset);
        // Focus is requested after the window is shown, so the field is attached when the keyboard
        // is asked for.
        textField.requestFocus();
        if (showKeyboard) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public boolean isAccepted() { return accepted; }

    public boolean isCancelled() { return !accepted; }

    public String getText() { return textField.getText().toString(); }

    /**
     * Trims spaces at both ends: "  abc " gives "abc", while getText keeps them.
     */
    public String getEnteredText() { return getText().trim(); }
}
