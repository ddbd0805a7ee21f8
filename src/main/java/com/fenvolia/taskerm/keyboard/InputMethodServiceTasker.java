/*
 * Input method service with no view of its own that lets other code type into whatever field it is
 * bound to. On each bind it posts an InputSender on EventBusRx. The sender carries a function that
 * fetches the current InputConnection each time it is called, rather than a fixed connection.
 * onKey commits a key's code as one character, or for code -5 deletes text. The remaining listener
 * callbacks do nothing.
 */
package com.fenvolia.taskerm.keyboard;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputConnection;

import com.fenvolia.taskerm.rx.EventBusRx;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class InputMethodServiceTasker extends InputMethodService implements KeyboardView.OnKeyboardActionListener {
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public View onCreateInputView() {
        // A null view means the service draws no keyboard on screen.
        return null;
    }

    @Override
    public void onBindInput() {
        super.onBindInput();
        final class InputConnectionGetter extends Lambda implements Function0 {
            InputConnectionGetter() {
                super(0);
            }

            @Override
            public Object invoke() {
                return getInputConnection();
            }

            /**
             * The connection is looked up on each call, so the sender uses whichever connection is
             * current at that moment; the check throws if there is none.
             */
            public final InputConnection getInputConnection() {
                InputConnection currentInputConnection = InputMethodServiceTasker.this.getCurrentInputConnection();
                Intrinsics.checkNotNullExpressionValue((Object) currentInputConnection, "currentInputConnection");
                return currentInputConnection;
            }
        }
        // A sender is posted on every bind, so subscribers may receive several over the service's
        // life.
        EventBusRx.post(new InputSender((Function0) new InputConnectionGetter()));
    }

    @Override
    public void onUnbindInput() {
        super.onUnbindInput();
    }

    @Override
    public void swipeUp() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        InputConnection currentInputConnection = getCurrentInputConnection();
        // With no connection the key is dropped.
        if (currentInputConnection != null) {
            if (primaryCode != -5) {
                // The code is cast to a single char, so code 65 commits "A"; cursor position 1
                // places the cursor after the inserted text.
                currentInputConnection.commitText(String.valueOf((char) primaryCode), 1);
            } else if (TextUtils.isEmpty(currentInputConnection.getSelectedText(0))) {
                // With nothing selected, one character before the cursor is removed.
                currentInputConnection.deleteSurroundingText(1, 0);
            } else {
                // Committing empty text replaces the selection, which deletes it.
                currentInputConnection.commitText("", 1);
            }
        }
    }
}
