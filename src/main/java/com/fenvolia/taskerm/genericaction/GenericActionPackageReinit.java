/*
 * Refreshes package-dependent static data from a service-hosted generic action. execute logs under
 * the action's id and marks the AppSelect app cache stale. It then reruns
 * StartupInit.packageReinit and reloads ResourceStrings, all on the calling thread before a
 * payload-free success Result is returned. The action holds no fields, so its parcel form is one
 * non-zero marker.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Service;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import net.ixletro.android.taskerm.AppSelect;
import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.ResourceStrings;
import net.ixletro.android.taskerm.StartupInit;

public final class GenericActionPackageReinit extends GenericActionService {
    public static final Parcelable.Creator CREATOR = new PackageReinitCreator();

    public GenericActionPackageReinit() {
        super("GenericActionPackageReinit");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(Service service) {
        Logger.logInfo(getId$app_marketNoTrialRelease(), "reinit static data");
        AppSelect.markAppCacheStale();
        StartupInit.packageReinit(service);
        ResourceStrings.initStrings(service);
        Single<Result> just = Single.just(Results.success((Object) null));
        return just;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(1);
    }

    public static final class PackageReinitCreator implements Parcelable.Creator {
        @Override
        public Object createFromParcel(Parcel parcel) {
            // A zero marker yields null; writeToParcel writes 1, so this class's own output always
            // reads back as an instance.
            return parcel.readInt() != 0 ? new GenericActionPackageReinit() : null;
        }

        @Override
        public Object[] newArray(int i) {
            return new GenericActionPackageReinit[i];
        }
    }
}
