package com.fenvolia.taskerm.action.phone;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.contacts.ContactData;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.helper.ActionArgsHelper.ArgActionEntry;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;

public final class ContactViaAppEditHelper extends ActionEditBase<ContactViaAppArgs> {
    public ContactViaAppEditHelper(ActionEdit actionEdit, ActionBase<ContactViaAppArgs, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    protected ArgActionEntry[] getActionEntries() {
        // Argument 2 picks the app's mime type, filtered by the current contact; argument 1 picks
        // a contact, filtered by the current mime type.
        ArgActionEntry[] argActionEntryArr = new ArgActionEntry[2];
        final ContactViaAppArgs args = getInput();
        final class AppMimeTypeLoader extends Lambda<Single<String>> implements Function0<Single<String>> {
            @Override
            public Single<String> invoke() {
                return ContactPicker.pickMimeType((Activity) ContactViaAppEditHelper.this.getActionEdit(), args.getContact());
            }

            AppMimeTypeLoader() {
                super(0);
            }
        }
        final class ContactNameLoader extends Lambda<Single<String>> implements Function0<Single<String>> {
            @Override
            public Single<String> invoke() {
                Single b = DialogFactory.pickContact((Context) ContactViaAppEditHelper.this.getActionEdit(), args.getMimetype()).map(ContactNameMapper.instance);
                return b;
            }

            ContactNameLoader() {
                super(0);
            }
        }
        argActionEntryArr[0] = new ArgActionEntry(2, new AppMimeTypeLoader());
        argActionEntryArr[1] = new ArgActionEntry(1, new ContactNameLoader());
        return argActionEntryArr;
    }

    @Override
    public Map<Integer, Function1<String, Unit>> getArgTextChangedListeners() {
        // Changing the app can change whether the text and back-out arguments show; changing the
        // text affects back out only.
        return MapsKt.mapOf(new Pair(Integer.valueOf(2), new AppChangeListener()),
                new Pair(Integer.valueOf(3), new TextChangeListener()));
    }

    // Text only applies to the WhatsApp profile app; back out only when that text is set
    @Override
    public boolean isArgHidden(int index) {
        // The output variables argument is never shown in the editor.
        if (index == 0) {
            return true;
        }
        ContactViaAppArgs args = getInput();
        boolean matches = ContactPicker.isWhatsAppProfile(args.getMimetype());
        if (index == 3) {
            return !matches;
        }
        if (index == 4) {
            boolean hidden = (!matches || (args.getText() == null || ((CharSequence) args.getText()).length() == 0));
            return hidden;
        }
        return false;
    }

    private static final class ContactNameMapper implements Function<ContactData, String> {
        public static final ContactNameMapper instance = new ContactNameMapper();

        ContactNameMapper() {
        }

        public final String extractName(ContactData it) {
            String name = it.getName();
            if (name != null) {
                return name;
            }
            // A contact without a name cannot be stored, so the pick fails instead of saving a
            // null.
            throw new RuntimeException("Contact has no name");
        }

        @Override
        public String apply(ContactData it) {
            return extractName(it);
        }
    }

    private final class AppChangeListener extends Lambda<Unit> implements Function1<String, Unit> {
        public final void onAppChanged(String it) {
            // Refresh 3 and 4 first so their visibility matches the new app before the message
            // appears.
            ContactViaAppEditHelper.this.getActionEdit().refreshArgs(new int[]{3, 4});
            if (ContactPicker.isWhatsAppProfile(it)) {
                ContactViaAppEditHelper.this.showMessage(R.string.contact_via_app_text_screen_must_be_on);
            }
        }

        AppChangeListener() {
            super(1);
        }

        @Override
        public Unit invoke(String obj) {
            onAppChanged(obj);
            return Unit.INSTANCE;
        }
    }

    private final class TextChangeListener extends Lambda<Unit> implements Function1<String, Unit> {
        public final void onTextChanged(String it) {
            ContactViaAppEditHelper.this.getActionEdit().refreshArgs(new int[]{4});
        }

        TextChangeListener() {
            super(1);
        }

        @Override
        public Unit invoke(String obj) {
            onTextChanged(obj);
            return Unit.INSTANCE;
        }
    }
}
