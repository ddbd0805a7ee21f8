/*
 * Copies text to the system clipboard obtained from the context's clipboard service; the mode
 * argument is accepted but nothing else is done with it here.
 */
package net.ixletro.android.taskerm;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Text handed to the system clipboard, as the Copy buttons do (ContextUtils' handlesText), and
 * the clipboard that getClipboardText reads.
 */
public class TaskerText {

    /** What the user is told once the text is copied: None tells nothing. */
    public enum MatchMode { None }

    /**
     * The cast result is null when the device offers no clipboard service, which matches checks
     * for.
     */
    public static ClipboardManager getClipboard(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** Puts text on the clipboard; false when the device has no clipboard. */
    public static boolean matches(Context context, String text, MatchMode mode) {
        ClipboardManager clipboard = getClipboard(context);
        if (clipboard == null)
            return false;
        // The text serves as both the clip's label and its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        return true;
    }
}
