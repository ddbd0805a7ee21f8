/*
 * Shows a text dialog, either read-only or editable, and reports the result to a Handler as
 * Messages. The static factories put the title, message, button labels, bit flags, input type and
 * theme into the fragment's argument Bundle. Later, onCreateDialog reads that Bundle, builds the
 * text view with setupTextView, wraps it in a ScrollView and adds only the buttons that have a
 * label. Button clicks and the keyboard's Done action send OK, CANCEL or NEUTRAL along with the
 * current text, and a cancel sends 99. setMaxLines and withHint write into the same arguments, so
 * call them after create and before the dialog is built.
 */
package net.ixletro.android.taskerm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolia.taskerm.dialog.DialogDismisser;
import com.fenvolia.taskerm.helper.FragmentDialogSource;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.Callback;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextDialogHolder;

public class TextPromptDialog extends HandlerDialogFragment {


    // result codes
    private static final int OK = 0;
    /**
     * These values are sent as Message.what, while a dialog cancel sends 99 instead, so the
     * receiver can tell a Cancel button press apart from any other way of cancelling.
     */
    private static final int CANCEL = 1;
    private static final int NEUTRAL = 2;

    /**
     * This theme helper is bound to this fragment; onCreateDialog gets its dialog builder from it
     * and passes it to setupTextView to set the text colour.
     */
    com.fenvolia.taskerm.helper.ThemeHelper helper = new com.fenvolia.taskerm.helper.ThemeHelper(new FragmentDialogSource(this));

    /**
     * Android needs this public no-argument constructor to re-create the fragment; the factories
     * use the Handler constructor instead.
     */
    public TextPromptDialog() {
    }

    @SuppressLint("ValidFragment")
    public TextPromptDialog(Handler handler) {
        super(handler);
    }

    /**
     * The message comes from a string resource and is shown with OK and Cancel buttons, no title,
     * no neutral button and flags 0, so the text is read-only.
     */
    public static void showResource(Activity context, Handler handler, int messageResId) {
        TextPromptDialog textPromptDialog = createFromResources(context, handler, -1, ResourceStrings.getFormattedString(context, messageResId), R.string.button_label_ok, R.string.button_label_cancel, -1, 0);
        textPromptDialog
                .show(context);
    }

    public static void showMessage(Activity context, Handler handler, String message) {
        createFromResources(context, handler, -1, message, R.string.button_label_ok, R.string.button_label_cancel, -1, 0).show(context);
    }

    /**
     * This works like showMessage but adds a title taken from a resource.
     */
    public static void showWithTitle(Activity context, Handler handler, int titleResId, String message) {
        createFromResources(context, handler, titleResId, message, R.string.button_label_ok, R.string.button_label_cancel, -1, 0).show(context);
    }

    /**
     * A resource id of -1 becomes null, which leaves out that title or button; for example,
     * neutLabelResId -1 gives a dialog with no neutral button.
     */
    public static TextPromptDialog createFromResources(Context context, Handler handler, int titleResId, String message, int posLabelResId, int negLabelResId, int neutLabelResId, int flags) {
        return create(
                handler,
                titleResId == -1 ? null : ResourceStrings.getFormattedString(context, titleResId),
                message,
                posLabelResId == -1 ? null : ResourceStrings.getFormattedString(context, posLabelResId),
                negLabelResId == -1 ? null : ResourceStrings.getFormattedString(context, negLabelResId),
                neutLabelResId == -1 ? null : ResourceStrings.getFormattedString(context, neutLabelResId),
                flags);
    }

    public static TextPromptDialog create(Handler handler, String title, String message, String posLabel, String negLabel, String neutLabel, int flags) {
        return create(handler, title, message, posLabel, negLabel, neutLabel, flags, null);
    }

    public static TextPromptDialog create(Handler handler, String title, String message, String posLabel, String negLabel, String neutLabel, int flags, String textSecondaryText) {
        return create(handler, title, message, posLabel, negLabel, neutLabel, flags, textSecondaryText, 0, null);
    }

    /**
     * A null handler is replaced with the one from createNoOpHandler, so the dialog always has a
     * handler. Labels and optional extras are stored only when present, and that later decides
     * whether each button or the secondary message appears. editableType is always stored, and 0
     * means the input type is worked out from the flags.
     */
    public static TextPromptDialog create(Handler handler, String title, String message, String posLabel, String negLabel, String neutLabel, int flags, String textSecondaryText, int editableType, Integer themeId) {
        if (handler == null)
            handler = createNoOpHandler();
        TextPromptDialog textPromptDialog = new TextPromptDialog(handler);
        Bundle args = buildArgs(title, message, flags);
        if (posLabel != null)
            args.putString(EXTRA_POS_LABEL, posLabel);
        if (negLabel != null)
            args.putString(EXTRA_NEG_LABEL, negLabel);
        if (neutLabel != null)
            args.putString(EXTRA_NEUT_LABEL, neutLabel);
        if (!TextUtils.isEmpty(textSecondaryText))
            args.putString(EXTRA_TEXTSECONDARY, textSecondaryText);
        if (themeId != null)
            args.putInt(EXTRA_THEME, themeId);
        args.putInt(EXTRA_EDITABLETYPE, editableType);
        textPromptDialog
                .setArguments(
                        args);
        return textPromptDialog;
    }

    /**
     * The title is always stored, even when null, and getTextArg then returns null so no title is
     * set; a null message leaves its key out.
     */
    public static Bundle buildArgs(String title, String message, int flags) {
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        if (message != null)
            args.putString(EXTRA_MESSAGE, message);
        args.putInt(EXTRA_INFLAGS, flags);
        return args;
    }

    // flags
    private static final int EF_EDITABLE = 1;
    /**
     * Each flag is its own bit, so callers combine them with OR; for example, EF_EDITABLE |
     * EF_MULTILINE is 0x11, which gives a multi-line edit field.
     */
    private static final int EF_LINK_CONTENT = 2;
    private static final int EF_HTML = 4;
    private static final int EF_SELECT_CONTENT = 8;
    private static final int EF_MULTILINE = 0x10;
    private static final int EF_SHOW_KEYBOARD = 0x20;
    private static final int EF_NO_CANCEL = 0x40;
    private static final int EF_NO_CANCEL_ON_DISMISS = 0x80;
    private static final int EF_CAP_WORDS = 0x100;
    private static final int EF_LEFT = 0x200;
    private static final int EF_CAP_CHARACTERS = 0x400;
    private static final int EF_PASSWORD = 0x800;
    private static final int EF_NUMBER = 0x1000;
    private static final int EF_PHONE = 0x2000;
    private static final int EF_SELECT_ALL = 0x4000;

    /**
     * These are keys in the argument Bundle; EXTRA_MESSAGE is also the key that buildMessage uses
     * for the text in result Messages.
     */
    private static final String EXTRA_TEXTSECONDARY = "textsecondary";
    private static final String EXTRA_INFLAGS = "flags";
    private static final String EXTRA_SEL_FROM = "selfrom";
    private static final String EXTRA_HINT = "hint";
    private static final String EXTRA_POS_LABEL = "pos";
    private static final String EXTRA_NEG_LABEL = "neg";
    private static final String EXTRA_NEUT_LABEL = "neut";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "text";
    private static final String EXTRA_EDITABLETYPE = "editabletype";
    private static final String EXTRA_THEME = "theme";
    private static final String EXTRA_MAX_LINES = "maxlines";

    /**
     * onCreateDialog sets this field; it is null until then, and setText checks for that.
     */
    private TextView textView;

    /**
     * Builds the dialog's content view from data. The order of steps matters: the text is set
     * before the selection calls so that textView.length() includes it, and an explicit max-lines
     * value is applied last. It returns the view together with a callback that must run on the
     * created dialog, which exists only for editable fields on Lollipop or later; otherwise the
     * callback is null.
     */
    public static TextDialogHolder setupTextView(Activity context, Bundle data, com.fenvolia.taskerm.helper.ThemeHelper helper) {
        String txt = data.getString(EXTRA_MESSAGE);

        Logger.logBundle("setupTextView args", data);

        int flags = data.getInt(EXTRA_INFLAGS);
        // EF_EDITABLE chooses an EditText, and every later cast to EditText depends on that.
        boolean hasEdit = (flags & EF_EDITABLE) > 0;

        Callback<Dialog> dialogCallback = null;
        TextView textView;
        if (hasEdit)
            textView = new EditText(context);
        else
            textView = new TextView(context);

        if ((flags & EF_LEFT) > 0)
            textView.setGravity(Gravity.LEFT);

        if (hasEdit) {
            // Each edit is written back into data under EXTRA_MESSAGE. When data is the fragment's
            // arguments, rebuilding the view later starts from the typed text rather than the
            // original message.
            textView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    data.putString(EXTRA_MESSAGE, editable.toString());
                }
            });
            // Setting up focus needs the dialog, which does not exist yet, so it is saved as a
            // callback that onCreateDialog runs after builder.create().
            if (AndroidVersions.helper.isLollipopOrLater())
                dialogCallback = (Dialog dialog) -> setupFocus(textView, dialog);
        }

        // The method is static, so this uses the helper parameter rather than the field.
        helper.applyTextColor(textView);

        if (txt != null) {
            if ((flags & EF_HTML) > 0)
                textView.setText(Html.fromHtml(txt));
            else
                textView.setText(txt);
        }

        // A non-zero editableType overrides every input-type flag below.
        int editableType = data.getInt(EXTRA_EDITABLETYPE);

        if (hasEdit) {
            if (TaskerExtensions.hasFlag(flags, EF_SELECT_ALL))
                textView.setSelectAllOnFocus(true);
            if (editableType != 0)
                BluetoothCompat.setInputTypeSafely(textView, editableType);
        }

        if ((flags & EF_LINK_CONTENT) > 0)
            textView.setAutoLinkMask(Linkify.ALL);

        if (data.containsKey(EXTRA_HINT))
            textView.setHint(data.getString(EXTRA_HINT));

        // With no explicit type, the flags choose the input type in this order: EF_NUMBER, then
        // EF_PHONE (which keeps the phone class), then EF_CAP_WORDS, then EF_CAP_CHARACTERS, and
        // otherwise plain text. All the text variants turn suggestions off. For example, flags
        // 0x1101 (editable, cap words, number) give TYPE_CLASS_NUMBER because the number check
        // comes first.
        if (hasEdit && editableType == 0) { // if not otherwise specified
            int inputType = InputType.TYPE_CLASS_PHONE;
            if ((flags & EF_NUMBER) > 0)
                inputType = InputType.TYPE_CLASS_NUMBER;
            else if ((flags & EF_PHONE) <= 0) {
                if ((flags & EF_CAP_WORDS) > 0)
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                else if ((flags & EF_CAP_CHARACTERS) > 0)
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                else
                    inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
            }
            BluetoothCompat.setInputTypeSafely(textView, inputType);
        }

        // EF_PASSWORD hides the text and keeps the keyboard out of full-screen mode, and it
        // applies whether or not EF_EDITABLE is set.
        if ((flags & EF_PASSWORD) > 0) {
            textView.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
            textView.setTransformationMethod(new PasswordTransformationMethod() {
            });
        }

        // EXTRA_SEL_FROM is valid only together with EF_EDITABLE, because the view is cast to
        // EditText; it selects from that offset to the end of the text.
        if (data.containsKey(EXTRA_SEL_FROM))
            ((EditText) textView).setSelection(data.getInt(EXTRA_SEL_FROM), textView.length());

        // Read-only text can wrap onto up to 9999 lines, while edit fields become multi-line only
        // when EF_MULTILINE is set.
        if (!hasEdit) {
            textView.setMaxLines(9999);
            textView.setSingleLine(false);
        } else {
            if ((flags & EF_MULTILINE) > 0) {
                textView.setSingleLine(false);
            }

            // EF_SELECT_CONTENT selects all the text; otherwise the cursor goes to the end. For
            // edit fields this always runs after EXTRA_SEL_FROM, so it replaces that selection.
            if ((flags & EF_SELECT_CONTENT) > 0)
                ((EditText) textView).selectAll();
            else
                ((EditText) textView).setSelection(textView.length());
        }

        // A line limit set with setMaxLines replaces the defaults above.
        if (data.containsKey(EXTRA_MAX_LINES))
            textView.setMaxLines(data.getInt(EXTRA_MAX_LINES));

        return new TextDialogHolder(textView, dialogCallback);
    }

    /**
     * Makes the field focusable and sets the listener before calling requestFocus, so that the
     * very first focus gain already opens the keyboard through the dialog window.
     */
    private static void setupFocus(TextView inboxEdit, Dialog d) {
        inboxEdit.setEnabled(true);
        inboxEdit.setFocusable(true);
        inboxEdit.setFocusableInTouchMode(true);
        inboxEdit.setOnFocusChangeListener((v, hasFocus) -> showKeyboardOnFocus(d, v, hasFocus));
        inboxEdit.requestFocus();
    }

    /**
     * The soft input mode is set to always visible only when the field gains focus and the dialog
     * already has a window.
     */
    private static void showKeyboardOnFocus(Dialog d, View v, boolean hasFocus) {
        if (!hasFocus)
            return;
        Window window = d.getWindow();
        if (window == null)
            return;
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * EF_SHOW_KEYBOARD must only be used with an editable view, because the view is cast to
     * EditText.
     */
    public static void applyFocusFlag(Activity context, TextView textView, int flags) {
        if ((flags & EF_SHOW_KEYBOARD) > 0)
            AppUtil.setSoftKeyboardVisible(context, (EditText) textView, true, -1, -1L);
    }

    public static int getFlags(Bundle data) {
        return data.getInt(EXTRA_INFLAGS);
    }

    /**
     * The Bundle holds the text and, under "trim_text", the same text with leading and trailing
     * whitespace removed, so text must not be null. For example, "  hi " is stored as both "  hi "
     * and "hi".
     */
    public static Message buildMessage(Handler handler, int what, String text) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle data = new Bundle();
        data.putString(EXTRA_MESSAGE, text);
        data.putString("trim_text", text.trim());
        msg.setData(data);
        return msg;
    }

    public static void setHintResource(Context context, Bundle args, int hintResId) {
        args.putString(EXTRA_HINT, ResourceStrings.getFormattedString(context, hintResId));
    }

    /**
     * Cancelling the dialog (for example with the back key) reports 99 unless
     * EF_NO_CANCEL_ON_DISMISS is set; the Cancel button goes through onNegativeClick instead.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (handler != null && ((getInputFlags() & EF_NO_CANCEL_ON_DISMISS) == 0))
            handler.sendEmptyMessage(99);
    }

    /**
     * Subclasses can override this hook; by default it builds the view from the fragment's own
     * arguments, so edits are written back into them.
     */
    protected TextDialogHolder createView(Bundle savedInstanceState, com.fenvolia.taskerm.helper.ThemeHelper themeHelper) {
        return setupTextView(getActivity(), getArguments(), themeHelper);
    }

    protected void addNegativeButton(AlertDialog.Builder builder) {
        setNegativeButton(builder, (dialog, id) -> onNegativeClick(dialog, id));
    }

    /**
     * EF_NO_CANCEL stops the CANCEL message from being sent, but AlertDialog still closes the
     * dialog after the click.
     */
    private void onNegativeClick(DialogInterface dialog, int id) {
        if (handler != null && ((getInputFlags() & EF_NO_CANCEL) == 0))
            handler.sendEmptyMessage(CANCEL);
    }

    /**
     * If the arguments have no negative label, no negative button is added at all.
     */
    protected void setNegativeButton(AlertDialog.Builder builder, DialogInterface.OnClickListener listener) {
        String negLabel = getArguments().getString(EXTRA_NEG_LABEL);
        if (negLabel != null)
            builder.setNegativeButton(negLabel, listener);
    }

    protected void addPositiveButton(AlertDialog.Builder builder, TextView textView) {
        setPositiveButton(builder, textView, (dialog, id) -> onPositiveClick(textView, dialog, id));
    }

    /**
     * Sends OK together with the text currently in the field.
     */
    private void onPositiveClick(TextView textView, DialogInterface dialog, int id) {
        sendText(textView);
    }

    private void sendText(TextView textView) {
        sendMessage(OK, textView.getText().toString());
    }

    protected void setPositiveButton(AlertDialog.Builder builder, TextView textView, DialogInterface.OnClickListener listener) {
        String posLabel = getArguments().getString(EXTRA_POS_LABEL);
        if (posLabel != null)
            builder.setPositiveButton(
                    posLabel,
                    listener
            );
    }

    /**
     * As with the other buttons, a missing label leaves out the neutral button; clicking it
     * reports NEUTRAL with the current text.
     */
    private void addNeutralButton(AlertDialog.Builder builder, TextView textView) {
        String neutLabel = getArguments().getString(EXTRA_NEUT_LABEL);
        if (neutLabel != null)
            builder.setNeutralButton(neutLabel, (dialog, id) -> onNeutralClick(textView, dialog, id));
    }

    private void onNeutralClick(TextView textView, DialogInterface dialog, int id) {
        sendMessage(NEUTRAL, textView.getText().toString());
    }

    protected void applyInputFlags(TextView textView) {
        applyFocusFlag(getActivity(), textView, getInputFlags());
    }

    private int getInputFlags() {
        return getFlags(getArguments());
    }

    /**
     * Null or empty values are returned unchanged; with EF_HTML, the title and secondary text are
     * shown as HTML, just like the message.
     */
    private CharSequence getTextArg(String key) {
        String text = getArguments().getString(key);
        if (TextUtils.isEmpty(text))
            return text;
        if (TaskerExtensions.hasFlag(getInputFlags(), EF_HTML))
            return Html.fromHtml(text);
        else
            return text;
    }

    protected void addTitle(AlertDialog.Builder builder) {
        setTitle(builder, 0);
    }

    /**
     * A null title leaves the dialog without a title.
     */
    protected void setTitle(AlertDialog.Builder builder, int resId) {
        CharSequence title = getTextArg(EXTRA_TITLE);
        if (title != null)
            builder.setTitle(title);
    }

    /**
     * Wraps the text view so long content can scroll, and adds padding of 20 around the scroll
     * view.
     */
    protected ScrollView wrapInScrollView(TextView textView) {
        ScrollView sv = new ScrollView(
                getActivity());
        sv.addView(
                textView,
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        applyPadding(sv, 20);
        return sv;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Does nothing if onCreateDialog has not stored the view yet.
     */
    public void setText(String text) {
        TextView textView = getTextView();
        if (textView == null)
            return;
        textView.setText(text);
    }

    /**
     * Builds the dialog in a fixed order. The content view comes first because the buttons and the
     * editor listener use it. The secondary text becomes the dialog's message shown above the
     * scroll view. The deferred focus callback runs only after create(), because it needs the
     * dialog's window. The view is stored last so that setText and getTextView can reach it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        checkHandler(savedInstanceState);
        AlertDialog.Builder builder = helper.createDialogBuilder();

        TextDialogHolder textDialogHolder = createView(savedInstanceState, helper);
        TextView textView = textDialogHolder.getTextView();

        addTitle(builder);
        ScrollView sv = wrapInScrollView(textView);
        CharSequence textSecondary = getTextArg(EXTRA_TEXTSECONDARY);
        if (!TextUtils.isEmpty(textSecondary))
            builder.setMessage(textSecondary);
        builder.setView(sv);
        applyInputFlags(textView);
        addPositiveButton(builder, textView);
        addNegativeButton(builder);
        addNeutralButton(builder, textView);
        AlertDialog alertDialog = builder.create();
        Callback<Dialog> dialogSupplier = textDialogHolder.getDialogSupplier();
        if (dialogSupplier != null)
            dialogSupplier.call(alertDialog);

        // Pressing Done on the keyboard works like the positive button and also dismisses the
        // dialog.
        textView.setOnEditorActionListener((v, actionId, event) -> onEditorAction(textView, alertDialog, v, actionId, event));

        setTextView(textView);
        return alertDialog;
    }

    /**
     * Only IME_ACTION_DONE is handled and consumed; any other action returns false, so the view's
     * default handling still applies.
     */
    private boolean onEditorAction(TextView textView, Dialog alertDialog, TextView v, int actionId, KeyEvent event) {
        boolean sendEvent = actionId == EditorInfo.IME_ACTION_DONE;
        if (sendEvent) {
            sendText(textView);
            DialogDismisser.dismissDialog(alertDialog);
            return true;
        }
        return false;
    }

    /**
     * The parameter named OK holds whatever result code the caller passes in, which is not always
     * the OK constant.
     */
    protected Message createMessage(int OK, String typed) {
        return buildMessage(handler, OK, typed);
    }

    /**
     * If the handler is null, the result is dropped without any message.
     */
    private void sendMessage(int OK, String typed) {
        if (handler != null)
            handler.sendMessage(createMessage(OK, typed));
    }

    /**
     * 0 or less keeps the default line limit.
     */
    public TextPromptDialog setMaxLines(int maxLines) {
        if (maxLines > 0)
            getArguments().putInt(EXTRA_MAX_LINES, maxLines);
        return this;
    }

    /**
     * Like setMaxLines, this needs the arguments that create sets and must run before the dialog
     * is built, because setupTextView reads the hint from them.
     */
    public TextPromptDialog withHint(Context context, int hintResId) {
        setHintResource(context, getArguments(), hintResId);
        return this;
    }

    /**
     * Shows the dialog through showSafely under the tag "textbox".
     */
    public void show(Activity context) {
        showSafely(context, "textbox");
    }
}
