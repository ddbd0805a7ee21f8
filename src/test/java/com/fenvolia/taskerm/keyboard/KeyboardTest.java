package com.fenvolia.taskerm.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;

import com.fenvolia.taskerm.clipboard.ClipboardGetter;
import com.fenvolia.taskerm.display.RunAction;
import com.fenvolia.taskerm.util.TaskerApp;

import net.ixletro.android.taskerm.Action;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Keyboard action types into the focused field through the app's own keyboard, then gives the user's keyboard back. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {

    private static final String USER_KEYBOARD = "com.example.keys/.Keys";
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_SECURE_SETTINGS");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, USER_KEYBOARD);
    }

    @Test
    public void keyboardActionWritesDeletesAndRestoresTheUsersKeyboard() throws Exception {
        EditText field = new EditText(app);
        Action keyboard = new Action(328);
        keyboard.setArg(1, "write(Hello world),delete(world),write(there)");
        keyboard.setArg(2, 0);
        RunAction run = RunAction.run(bindsOurKeyboardWhileSelected(field), keyboard);
        assertEquals(run.error, Action.ActionResult.OK, run.result);
        assertEquals("Hello there", field.getText().toString());
        assertEquals(USER_KEYBOARD, Settings.Secure.getString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
    }

    @Test
    public void keyboardActionWaitsForAnotherKeyboardSwitchBeforeItReadsTheKeyboard() throws Exception {
        EditText field = new EditText(app);
        Runnable binds = bindsOurKeyboardWhileSelected(field);
        // another user of the app's keyboard has switched to it for a moment and switches back in 2 s
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(app, InputMethodServiceTasker.class).flattenToString());
        ClipboardGetter.setChangingKeyboard(true);
        long switchedBack = System.currentTimeMillis() + 2000;
        Action keyboard = new Action(328);
        keyboard.setArg(1, "write(Hi)");
        keyboard.setArg(2, 0);
        RunAction run = RunAction.run(() -> {
            if (ClipboardGetter.isChangingKeyboard()) {
                if (System.currentTimeMillis() < switchedBack) return;
                Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, USER_KEYBOARD);
                ClipboardGetter.setChangingKeyboard(false);
            }
            binds.run();
        }, keyboard);
        assertEquals(run.error, Action.ActionResult.OK, run.result);
        assertEquals("Hi", field.getText().toString());
        assertEquals(USER_KEYBOARD, Settings.Secure.getString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
    }

    /**
     * The system binds the keyboard that the setting names to the focused field (here on each turn, so that the
     * action, which starts waiting for it just after the switch, doesn't miss it). One connection to the field,
     * made here: the action types through it from its own thread.
     */
    private Runnable bindsOurKeyboardWhileSelected(EditText field) {
        String ours = new ComponentName(app, InputMethodServiceTasker.class).flattenToString();
        InputMethod[] ime = {null};
        android.view.inputmethod.InputConnection connection = field.onCreateInputConnection(new EditorInfo());
        return () -> {
            if (ours.equals(Settings.Secure.getString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                if (ime[0] == null) {
                    ime[0] = (InputMethod) Robolectric.buildService(InputMethodServiceTasker.class).create().get().onCreateInputMethodInterface();
                }
                ime[0].bindInput(new InputBinding(connection, null, 0, 0));
            }
        };
    }
}
