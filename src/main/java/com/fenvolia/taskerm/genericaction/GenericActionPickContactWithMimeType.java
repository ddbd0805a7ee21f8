/*
 * Dialog action that lets the user pick one contact of a given MIME type. showDialog runs
 * ContactLoader under a progress dialog. The loader queries contacts for the stored mimetype,
 * shows them in a single-choice list labelled by ContactToItemMapper, blocks until a choice
 * arrives and returns it as a success result. The mimetype is the only state and the only value
 * written to and read back from a Parcel, so the action can be carried in an Intent extra.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import com.fenvolia.taskerm.contacts.ContactData;
import com.fenvolia.taskerm.contacts.ContactQueries;
import com.fenvolia.taskerm.dialog.DialogBuilders;
import com.fenvolia.taskerm.dialog.ItemListDialog;
import com.fenvolia.taskerm.dialog.ProgressDialogController;
import com.fenvolia.taskerm.dialog.TypedMessage;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.StringErrorInfo;

import java.util.List;

import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.ThemeUtils;

public final class GenericActionPickContactWithMimeType extends GenericActionDialog {
    private final String mimetype;

    public GenericActionPickContactWithMimeType(String mimetype) {
        // The fixed id is replaced with the Intent's EXTRA_ID when ActionRunner loads the action.
        super("GenericActionPickContactWithMimeType");
        Intrinsics.checkParameterIsNotNull(mimetype, "mimetype");

        this.mimetype = mimetype;
    }

    @Override
    public Single<Result> showDialog(Activity activity, int dialogCode) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Function0<GenericResult<ContactData, StringErrorInfo>> contactLoader = new ContactLoader(activity);
        // ContactLoader runs under a progress dialog showing the getting_contacts text; the
        // returned value is cast to Single<Result>.
        return (Single) ProgressDialogController.Companion.runWithProgress((Context) activity, R.string.getting_contacts, contactLoader);
    }

    public final String getMimetype() {
        return this.mimetype;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // The mimetype is the only field written, matching the single readString in
        // createFromParcel.
        parcel.writeString(this.mimetype);
    }

    public static final Parcelable.Creator CREATOR = new PickContactCreator();

    public static final class PickContactCreator implements Parcelable.Creator {
        @Override
        public final GenericActionPickContactWithMimeType createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            return new GenericActionPickContactWithMimeType(in.readString());
        }

        @Override
        public final GenericActionPickContactWithMimeType[] newArray(int size) {
            return new GenericActionPickContactWithMimeType[size];
        }
    }

    /**
     * Holds the Activity so the query and the dialog can use it as Context and as dialog host.
     */
    private final class ContactLoader extends Lambda<GenericResult<ContactData, StringErrorInfo>> implements Function0<GenericResult<ContactData, StringErrorInfo>> {
        private final Activity activity;

        ContactLoader(Activity activity) {
            super(0);
            this.activity = activity;
        }

        @Override
        public GenericResult<ContactData, StringErrorInfo> invoke() {
            Context context = (Context) activity;
            try {
                // Contacts are filtered by the stored mimetype, for example a ContactMimeType
                // string such as vnd.android.cursor.dir/phone_v2.
                List<ContactData> contacts = ContactQueries.getContactsByMimeType(context, getMimetype());
                // blockingGet waits on this thread for the user's single choice; each list row is
                // labelled by ContactToItemMapper.
                TypedMessage selectedItem =
                        (TypedMessage) DialogBuilders.showSingleChoiceDialog(new ItemListDialog<ContactData>(
                                activity,
                                R.string.an_contact_via_app,
                                contacts,
                                false,
                                (Function1) ContactToItemMapper.INSTANCE,
                                null,
                                null,
                                true,
                                null,
                                ThemeUtils.getThemeStyle(context),
                                null,
                                null,
                                null,
                                null,
                                null,
                                32104,
                                null
                        )).blockingGet();
                ContactData selectedContact = (ContactData) selectedItem.getValue();
                // A choice without ContactData fails the load with an exception rather than
                // returning an empty success.
                if (selectedContact == null) throw new RuntimeException("No contact Selected");
                return Results.success(selectedContact);
            } catch (Throwable e) {
                // Errors are rethrown unchanged to whoever invoked the loader.
                throw e;
            }
        }

    }
}
