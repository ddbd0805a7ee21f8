/*
 * Defines the contact-via-app action: its argument layout, the permissions it needs, and which
 * objects edit and run it. The constructor's FlaggedMessage lists labels for output variables,
 * contact, app, text and back out, in the same order as argument indexes 0 to 4 in
 * ContactViaAppArgs. getHelper hands editing to ContactViaAppEditHelper, and createHelper hands
 * running to ContactSendAction. getPermissions combines the contacts permissions with whatever the
 * chosen app and any typed text require.
 */
package com.fenvolia.taskerm.action.phone;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.action.input.KeyboardAction;
import com.fenvolia.taskerm.action.input.KeyboardInputArgs;
import com.fenvolia.taskerm.contacts.ContactQueries;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.TextUtils2;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.Action;

public final class ContactViaAppAction extends ActionBase {
    public ContactViaAppAction() {
        super(new FlaggedMessage(381, R.string.an_contact_via_app, 90, 4,
                "contact_via_app", 5, R.string.pl_output_variables,
                "", 1, 0, 1, R.string.pl_contact,
                "t:1:?", 0, 1, 1, R.string.pl_app, "t:1:?",
                0, 1, 1, R.string.pl_text, "t:1:?",
                0, 1, 3, R.string.pl_back_out,
                "", 0, 1));
    }

    @Override
    public Integer getVersionCode() {
        return 5229;
    }

    @Override
    public Object createInput() {
        return newArgs();
    }

    public ContactViaAppArgs newArgs() {
        // New inputs start with every argument defaulted: mask 31 sets all five bits, giving null
        // contact, app, text and back-out plus a fresh InputOutputSink.
        return new ContactViaAppArgs(null, null, null, null, null,
                31, null);
    }

    public ContactViaAppEditHelper newEditHelper(ActionEdit actionEdit) {
        return new ContactViaAppEditHelper(actionEdit, this);
    }

    @Override
    public String[] getPermissions(Context context, Object input) {
        // Casts the untyped input to ContactViaAppArgs, so callers must pass that type or null.
        return getRequiredPermissions(context, (ContactViaAppArgs) input);
    }

    public String[] getRequiredPermissions(final Context context, final ContactViaAppArgs input) {
        // Contacts permissions are always included, even when input is null.
        String[] permissions = PermissionRequester.Companion.getContactsPermissions();
        if (input != null) {
            String mimetype = input.getMimetype();
            if (mimetype != null) {
                // tryOrNull wraps the lookup of the activity that handles this MIME type; a null
                // result or a null permission adds nothing.
                ActivityInfo activityInfo = (ActivityInfo) TaskerExtensions.tryOrNull(null,
                        new ActivityInfoLookup(context, mimetype));
                if (activityInfo != null) {
                    String str = activityInfo.permission;
                    if (str != null) {
                        // Example: contacts permissions [C] plus an app activity declaring
                        // permission P give [C, P]; text, if present, then adds the keyboard
                        // action's permissions.
                        permissions = ArraysKt.plus(permissions, str);
                    }
                }
            }
            // Typing text needs the keyboard input action's permissions too, whether the app is
            // set or picked at run time. A sample keyboard argument set is built only to ask which
            // permissions that action requires.
            return TextUtils2.hasText(input.getText()) ?
                    ArraysKt.plus(permissions, new KeyboardAction().getPermissions(context,
                            new KeyboardInputArgs("write(test)",
                                    500, null, null, 12, null))) :
                    permissions;
        }
        // Only reached when input is null.
        return permissions;
    }

    public ContactSendAction newRunner(ExecuteService service, Action action, Bundle taskVars) {
        // Each run gets a new ContactSendAction built from the service, the configured action, the
        // task's variables bundle and this action.
        return new ContactSendAction(service, action, taskVars, this);
    }

    @Override
    public ActionRunner createHelper(ExecuteService service,
                                     Action config,
                                     Bundle bundle) {
        return newRunner(service, config, bundle);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit he) {
        // Assumes the editor passed in is an ActionEdit; the cast fails for any other HasArgsEdit.
        return newEditHelper((ActionEdit) he);
    }

    /**
     * Deferred lookup of the activity registered for a MIME type, run through tryOrNull in
     * getRequiredPermissions.
     */
    private static final class ActivityInfoLookup extends Lambda<ActivityInfo> implements Function0<ActivityInfo> {
        final Context context;
        final String mimetype;

        ActivityInfoLookup(Context context, String str) {
            super(0);
            this.context = context;
            this.mimetype = str;
        }

        public final ActivityInfo loadActivityInfo() {
            return ContactQueries.getAppForMimeType(this.context, this.context, this.mimetype);
        }

        @Override
        public ActivityInfo invoke() {
            return this.loadActivityInfo();
        }
    }
}
