/*
 * Defines the authentication dialog action. The constructor hands ActionBase a FlaggedMessage
 * holding the action's argument specs. The base-class hooks are routed to typed factories: one
 * builds the runner (AuthDialogAction), one the editor helper (BiometricArgsHelper), and one an
 * empty AuthenticationDialogSettings input. The companion's isBiometric reads argument 0 of a
 * stored Action as an AuthType, so callers can test the chosen type without an instance of this
 * class.
 */
package com.fenvolia.taskerm.action.input;

import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.jvm.internal.DefaultConstructorMarker;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.IntParam;
import net.ixletro.android.taskerm.R;

public final class AuthenticationDialogAction extends ActionBase {
    /**
     * Single companion instance, built through its marker constructor; the static isBiometric
     * below forwards to it.
     */
    public static final com.fenvolia.taskerm.action.input.AuthenticationDialogAction.AuthenticationDialogCompanion Companion = new com.fenvolia.taskerm.action.input.AuthenticationDialogAction.AuthenticationDialogCompanion(null);

    public AuthenticationDialogAction() {
        super(new FlaggedMessage(314, R.string.an_authentication_dialog, 55, 4, "authentication_dialog", 0, R.string.pl_type, "", 0, 1, 1, R.string.pl_title, "t:1", 0, 1, 1, R.string.pl_subtitle, "t:1:?", 0, 1, 1, R.string.pl_description, "t:1:?", 0, 1, 1, R.string.pl_cancel_button_text, "t:1:?", 0, 1, 0, R.string.pl_number_of_attempts, "1:5:3", 0, 1, 1, R.string.pl_read_result_to, "uvar:1:?", 0, 0, 0, R.string.pl_timeout_seconds, "5:120:10", 0, 0, 3, R.string.pl_confirmation_required, "", 0, 0, 3, R.string.pl_device_credentialAllowed, "", 0, 0));
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle bundle) {
        return createRunner(service, action, bundle);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // The cast assumes the editor is an ActionEdit; any other HasArgsEdit throws
        // ClassCastException here.
        return createEdit((ActionEdit) edit);
    }

    @Override
    public Integer getIconResId(Resources resources, int i, ElementHost elementHost) {
        // The ElementHost must be an Action for this cast to succeed.
        return getTypeSourcesResId(resources, i, (Action) elementHost);
    }

    @Override
    public Object createInput() {
        return createSettings();
    }

    public AuthenticationDialogSettings createSettings() {
        // Mask 1023 is 1+2+4+...+512, so all ten bits are set and every field of the new settings
        // starts null, whatever values are passed.
        return new AuthenticationDialogSettings(null, null, null, null, null, null, null, null, null, null, 1023, null);
    }

    public AuthDialogAction createRunner(ExecuteService executeService, Action action, Bundle bundle) {
        return new AuthDialogAction(executeService, action, bundle, this);
    }

    public BiometricArgsHelper createEdit(ActionEdit actionEdit) {
        return new BiometricArgsHelper(actionEdit, this);
    }

    public Integer getTypeSourcesResId(Resources resources, int i, Action action) {
        // Only argument index 0, the type, gets a source list; every other index returns null.
        return i != 0 ? null : Integer.valueOf(R.array.authentication_dialog_type_sources);
    }

    public static final boolean isBiometric(Action action) {
        return Companion.isBiometric(action);
    }

    public static final class AuthenticationDialogCompanion {
        private AuthenticationDialogCompanion() {
        }

        public AuthenticationDialogCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isBiometric(Action action) {
            IntParam intParam;
            // A null action or a missing argument 0 gives a null type, so the result is false.
            // Otherwise the int value is mapped by its index to an AuthType constant and compared
            // to Biometric.
            AuthType type = (action == null || (intParam = action.getIntParam(0)) == null) ? null : (AuthType) TaskerExtensions.enumFromIndex(intParam.getValue(), AuthType.class);
            return type == AuthType.Biometric;
        }
    }
}
