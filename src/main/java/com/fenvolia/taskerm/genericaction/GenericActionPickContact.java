/*
 * Picks a contact through the system contact picker and returns its data.
 * getIntentToStartForResult builds an ACTION_PICK intent on the contacts URI, optionally narrowed
 * to the MIME type of the chosen ContactMimeType. getResult reads the returned URI and loads it
 * with ContactQueries.getContactData. A missing URI and a missing contact produce distinct error
 * messages. The optional type is the only field and is parcelled by enum name behind a presence
 * marker.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;

import com.fenvolia.taskerm.contacts.ContactData;
import com.fenvolia.taskerm.contacts.ContactQueries;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

public final class GenericActionPickContact extends GenericActionActivityForResult {
    public static final Parcelable.Creator CREATOR = new PickContactCreator();
    /**
     * Null means the pick intent carries no MIME filter.
     */
    private final ContactMimeType type;

    public GenericActionPickContact(ContactMimeType contactMimeType) {
        super("GenericActionPickContact");
        this.type = contactMimeType;
    }

    public final ContactMimeType getType() {
        return this.type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity activity) {
        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
        if (this.type != null) {
            // Intent.setType clears any data URI set earlier, so with a type the intent keeps only
            // the action and the MIME type.
            intent.setType(this.type.getMimeType());
        }
        Single<Intent> just = Single.just(intent);
        return just;
    }

    @Override
    public Single<Result> getResult(Context context, Intent intent) {
        // A null data URI means the returned intent named no selection, which gets its own message
        // below.
        Uri data = intent.getData();
        if (data != null) {
            ContactData contactData = ContactQueries.getContactData(context, data);
            if (contactData != null) {
                Single<Result> just = Single.just(Results.success(contactData));
                return just;
            }
            Single<Result> just2 = Single.just(Results.errorMessage("Couldn't get contact for uri"));
            return just2;
        }
        Single<Result> just3 = Single.just(Results.errorMessage("Couldn't get contact uri"));
        return just3;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A present type is written as marker 1 plus its enum name; an absent one is a lone 0. The
        // creator mirrors this with Enum.valueOf, which throws IllegalArgumentException if a
        // stored name no longer matches a constant, for example after a rename.
        if (this.type != null) {
            parcel.writeInt(1);
            parcel.writeString(this.type.name());
            return;
        }
        parcel.writeInt(0);
    }

    public static final class PickContactCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new GenericActionPickContact(parcel.readInt() != 0 ? Enum.valueOf(ContactMimeType.class, parcel.readString()) : null);
        }

        @Override
        public Object[] newArray(int i) {
            return new GenericActionPickContact[i];
        }
    }
}
