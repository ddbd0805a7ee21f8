/*
 * Builds a text prompt for a task name and carries the disposable flag in both its arguments and
 * its result message.
 */
package net.ixletro.android.taskerm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Asks for a new task's name. OK sends what 0 with the name under "text" and, under "disposable",
 * whether the task is a disposable one, as the opener said; cancelling sends what 99. With
 * nameOptional the field's hint shows that a name may be given, an empty one starting a task
 * without a name.
 */
public class NewTaskDialog extends TextPromptDialog {

    // editable, keyboard shown, words capitalised (TextPromptDialog's EF_ flags)
    private static final int NAME_FLAGS = 0x1 | 0x20 | 0x100;

    /**
     * Fragments are recreated through the public no-argument constructor, with their arguments
     * bundle restored.
     */
    public NewTaskDialog() {
    }

    @SuppressLint("ValidFragment")
    public NewTaskDialog(Handler handler) {
        super(handler);
    }

    public static NewTaskDialog newInstance(Activity activity, Handler handler, boolean nameOptional, boolean disposable) {
        NewTaskDialog dialog = new NewTaskDialog(handler);
        // The dialog that createFromResources builds is used only for its arguments, which go on
        // the handler-bearing instance created above.
        Bundle args = createFromResources(activity, handler, R.string.dialog_entry_new_task, null,
                R.string.button_label_ok, R.string.button_label_cancel, -1, NAME_FLAGS).getArguments();
        if (nameOptional)
            setHintResource(activity, args, R.string.pl_name);
        // Kept in the arguments so that createMessage can read it back when the user answers.
        args.putBoolean("disposable", disposable);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected Message createMessage(int what, String typed) {
        Message message = super.createMessage(what, typed);
        // Added to every message, OK or cancel, so the handler learns which kind of task was asked
        // for.
        message.getData().putBoolean("disposable", getArguments().getBoolean("disposable"));
        return message;
    }
}
