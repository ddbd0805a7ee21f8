/*
 * Opens the system input-method picker from an activity-hosted generic action. execute pauses half
 * a second, then fetches the InputMethodManager through BluetoothCompat.getSystemServiceSafely. If
 * one is available, it shows the picker and reports success; a missing manager becomes an error
 * Result. The picker is shown before the Single is created, so subscribing more than once does not
 * show it again. Parcelling writes one marker because there are no fields.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.inputmethod.InputMethodManager;

import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.SystemUtilsKt;

import net.ixletro.android.taskerm.BluetoothCompat;

public final class GenericActionActivityShowKeyboardSelector extends GenericActionActivity {
    public static final Parcelable.Creator CREATOR = new ShowKeyboardSelectorCreator();

    public GenericActionActivityShowKeyboardSelector() {
        super("GenericActionActivityShowKeyboardSelector");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction activityGenericAction) {
        // Blocks the calling thread for 500 ms before the service lookup, so execute takes at
        // least half a second even on the error path.
        SystemUtilsKt.sleep(500L);
        // "input_method" is the value of Context.INPUT_METHOD_SERVICE; the cast expects the lookup
        // to return an InputMethodManager or null.
        InputMethodManager inputMethodManager = (InputMethodManager) BluetoothCompat.getSystemServiceSafely(activityGenericAction, "input_method", "E", "exeimm");
        if (inputMethodManager != null) {
            inputMethodManager.showInputMethodPicker();
            Single<Result> just = Single.just(new SuccessResult());
            return just;
        }
        Single<Result> just2 = Single.just(Results.errorMessage("Couldn't get input manager"));
        return just2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(1);
    }

    public static final class ShowKeyboardSelectorCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return parcel.readInt() != 0 ? new GenericActionActivityShowKeyboardSelector() : null;
        }

        @Override
        public Object[] newArray(int i) {
            return new GenericActionActivityShowKeyboardSelector[i];
        }
    }
}
