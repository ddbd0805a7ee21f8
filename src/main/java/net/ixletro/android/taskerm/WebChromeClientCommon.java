/*
 * Shows JavaScript alert, confirm and prompt calls from a WebView as AlertDialogs and forwards
 * console messages to an optional Handler. Only the most recent dialog is kept; each OK, Cancel or
 * cancel path resolves the JsResult and clears that reference. Dialogs need the context given to
 * the constructor. Without it, or after destroy, JavaScript requests are cancelled at once
 * instead.
 */
package net.ixletro.android.taskerm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

public class WebChromeClientCommon extends WebChromeClient {
    private Handler handler = null;
    private Dialog dialog = null;
    /**
     * When set, used as the dialog title for blank or file URLs.
     */
    private String elementName = null;
    private Context context = null;

    public static enum MessageLevel {
        DEBUG, ERROR, LOG, TIP, WARNING
    }

    public WebChromeClientCommon() {
        super();
    }

    public WebChromeClientCommon(Context context) {
        super();
        this.context = context;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * After this, dialogAux has no context, so later JavaScript dialogs are cancelled without
     * showing anything.
     */
    public void destroy() {
        destroyDialog();
        context = null;
    }

    public void destroyDialog() {
        if (dialog != null) {
            // Dialog.cancel triggers the OnCancelListener, so a pending JsResult is cancelled
            // rather than left waiting.
            dialog.cancel();
            dialog = null;
        }
    }

    @Override
    public boolean onJsAlert(android.webkit.WebView view, String url, String message, JsResult result) {
        return dialogAux(url, message, false, R.string.dt_alert, null, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return dialogAux(url, message, true, R.string.dt_alert, defaultValue, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return dialogAux(url, message, true, R.string.dt_confirm, null, result);
    }

    /**
     * Returns true when the request was handled, whether shown or cancelled for lack of a context.
     * It returns false only if an exception was caught, which lets the WebView fall back to its
     * own behaviour.
     */
    private boolean dialogAux(String url, String message, boolean cancellable, int titleResId, String defaultValue, final JsResult jsResult) {
        boolean result = false;

        try {
            if (this.context == null) {
                Logger.logError("WCCC", "dialogAux: no context");
                jsResult.cancel();
            } else {
                AlertDialog.Builder ab = new AlertDialog.Builder(context);

                EditText promptInput = null;
                // The prompt layout replaces the title, so prompts get no URL title; the message
                // is set further down either way.
                if (defaultValue != null) {
                    LinearLayout promptView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.js_prompt, null);
                    promptInput = (EditText) promptView.findViewById(R.id.value);
                    promptInput.setText(defaultValue);
                    ab.setView(promptView);
                } else {
                    ab.setTitle(urlToTitle(url, ResourceStrings.getFormattedString(context, titleResId)));
                }

                ab.setCancelable(true);
                // Copied into a final local so the anonymous listener can capture it.
                final EditText input = promptInput;
                ab.setPositiveButton(ResourceStrings.getFormattedString(context, R.string.button_label_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (input == null) doConfirm(dialog, jsResult);
                                else doConfirm(dialog, jsResult, input.getText().toString());
                            }
                        }
                );
                // Covers back, outside touch and destroyDialog, so each way of closing resolves
                // the JsResult.
                ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        doCancel(dialog, jsResult);
                    }
                });
                if (cancellable) {
                    ab.setNegativeButton(ResourceStrings.getFormattedString(context, R.string.button_label_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    doNegative(dialog, jsResult);
                                }
                            }
                    );

                }
                ab.setMessage(message);
                // Stored so destroyDialog can cancel it later.
                dialog = ab.create();
                dialog.show();
            }
            result = true;
        } catch (Exception e) {
            Logger.logException("WCCC", "dialogAux", e);
        }
        return result;
    }

    private void doNegative(DialogInterface dialog, JsResult jsResult) {
        // Uses dismiss rather than cancel so the OnCancelListener does not fire and cancel the
        // JsResult a second time; the confirm paths below rely on the same rule.
        dialog.dismiss();
        jsResult.cancel();
        this.dialog = null;
    }

    private void doCancel(DialogInterface dialog, JsResult jsResult) {
        dialog.cancel();
        jsResult.cancel();
        this.dialog = null;
    }

    private void doConfirm(DialogInterface dialog, JsResult jsResult) {
        dialog.dismiss();
        jsResult.confirm();
        this.dialog = null;
    }

    private void doConfirm(DialogInterface dialog, JsResult jsResult, String defaultValue) {
        dialog.dismiss();
        ((JsPromptResult) jsResult).confirm(defaultValue);
        this.dialog = null;
    }

    private String urlToTitle(String url, String defaultTitle) {
        String s = "about:blank".equals(url) || "file:".equals(url) || "file:///".equals(url) ?
                (elementName != null ? elementName : defaultTitle)
                :
                url;
        return s;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        // Maps the platform level to the local enum by name, so both enums must keep the same
        // constant names or valueOf throws.
        return onConsoleMessage(MessageLevel.valueOf(message.messageLevel().toString()), message.message(), message.lineNumber());
    }

    /**
     * Posts a message with what = 1 and Bundle keys m (text), l (line) and r (level name). It
     * returns false when no handler is set, so the WebView keeps its default console handling.
     */
    public boolean onConsoleMessage(MessageLevel r, String m, int l) {
        boolean result = true;

        if (handler != null) {
            // pass the message on to the handler
            Message msg = handler.obtainMessage();
            msg.what = 1;
            Bundle b = new Bundle();
            b.putString("m", m);
            b.putInt("l", l);
            b.putString("r", r.toString());
            msg.setData(b);
            handler.sendMessage(msg);

        } else {
            result = false;
        }
        return result;
    }
}
