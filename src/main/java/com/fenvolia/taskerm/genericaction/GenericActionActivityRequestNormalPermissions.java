package com.fenvolia.taskerm.genericaction;

import a.a.l_2;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import b.f.b.k;
import b.f.b.v;
import b.f.b.x;

import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionInfo;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * Permission request action whose result arrives later through onRequestPermissionsResult. A
 * random id is used as its name, so each instance is distinct.
 */
public final class GenericActionActivityRequestNormalPermissions extends GenericActionActivity {

    public Class<ActivityGenericActionForResult> getRunnerClass() {
        return ActivityGenericActionForResult.class;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        k.b(activity, "activity");
        k.b(permissions, "permissions");
        k.b(grantResults, "grantResults");
        // Results for other request codes are ignored, leaving the publisher pending.
        if (requestCode == this.requestCode) {
            String[] defaultPermissions = PermissionRequester.COMPANION.getDefaultPermissions();
            PermissionRequester requester = new PermissionRequester(activity, requestCode, Arrays.copyOf(permissions, permissions.length));
            Collection<String> notGranted = new ArrayList<>();
            for (String permission : requester.getMissingPermissionNames()) {
                // Permissions in the default set are not counted as failures, even when they were
                // not granted.
                if (!b.a.c_2.b(defaultPermissions, permission)) {
                    notGranted.add(permission);
                }
            }
            List notGrantedKeys = (List) notGranted;
            Result result = this.handleNotGrantedKeys(notGrantedKeys);
            // Completes the Single that execute returned while the system dialog was showing.
            this.getPublisher().d_(result);
        }

    }

    private final Result handleNotGrantedKeys(List<String> keys) {
        Result result;
        // An empty list means everything needed was granted, for example after filtering out the
        // defaults.
        if (keys.isEmpty()) {
            result = new SuccessResult();
        } else {
            // Joins keys with ", ", so ["A","B"] becomes "Missing permissions: A, B".
            String message = "Missing permissions: " + b.a.i.a((Iterable) keys, (CharSequence) ", ", null, null, 0, null, null, 62, null);
            result = new MessageError(message);
        }

        return result;
    }

    @Override
    public l_2<Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        k.b(context, "context");
        Activity activity = context;
        PermissionRequester requester = new PermissionRequester(activity, this.requestCode, Arrays.copyOf(this.permissions, this.permissions.length));
        // Nothing required is missing, so no dialog is shown and the action succeeds at once.
        if (requester.getRequiredMissingPermissions().isEmpty()) {
            l_2 successSingle = l_2.a(new SuccessResult());
            k.a(successSingle, "Single.just(SimpleResultSuccess())");
            return successSingle;
        } else {
            // Blocks on the requester. A non-granted result is reported immediately with the keys
            // of its permissions.
            PermissionRequester.PermissionRequestResult permissionResult = (PermissionRequester.PermissionRequestResult) PermissionRequester.requestMissingPermissions(requester, activity, null, 2, null).b();
            l_2 single;
            if (!permissionResult.isGranted()) {
                Iterable<PermissionInfo> permissionInfos = (Iterable) permissionResult.getPermissions();
                Collection<String> keys = new ArrayList<>(b.a.i.a(permissionInfos, 10));

                for (PermissionInfo permissionInfo : permissionInfos) {
                    keys.add(permissionInfo.getKey());
                }

                List notGranted = (List) keys;
                single = l_2.a(this.handleNotGrantedKeys(notGranted));
                k.a(single, "Single.just(handleNotGrantedKeys(notGranted))");
                return single;
            } else {
                // completes once onRequestPermissionsResult reports the outcome
                single = (l_2) this.getPublisher();
                return single;
            }
        }
    }

    public final String[] getPermissions() {
        return this.permissions;
    }

    public final int getRequestCode() {
        return this.requestCode;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringArray(this.permissions);
        // The field order here must match the creator: string array first, then request code.
        parcel.writeInt(this.requestCode);
    }

    public int describeContents() {
        return 0;
    }

    private final String[] permissions;
    private final int requestCode;
    private final b.d_2 publisher$delegate;
    static final b.i.g[] $$delegatedProperties;

    public GenericActionActivityRequestNormalPermissions(String[] permissions, int requestCode) {
        super(UUID.randomUUID().toString());
        this.permissions = permissions;
        this.requestCode = requestCode;
        // The subject is created lazily on first access and then reused, so execute and the
        // permission callback share one instance.
        this.publisher$delegate = b.e_2.a((b.f.a.a_2) PublisherFactory.INSTANCE);
    }

    public GenericActionActivityRequestNormalPermissions(PermissionRequester permissions, int code) {
        // Only the names still missing from the requester are passed on.
        this(permissions.getMissingPermissionNames(), code);
    }

    private final a.a.k.c_2<Result> getPublisher() {
        b.d_2 delegate = this.publisher$delegate;
        b.i.g property = $$delegatedProperties[0];
        return (a.a.k.c_2) delegate.b();
    }

    static {
        b.i.g[] properties = new b.i.g[]{(b.i.g) x.a(new v(x.a(GenericActionActivityRequestNormalPermissions.class), "publisher", "getPublisher()Lio/reactivex/subjects/SingleSubject;"))};
        $$delegatedProperties = properties;
    }

    public static final Parcelable.Creator CREATOR = (Parcelable.Creator)(new Parcelable.Creator() {
        public GenericActionActivityRequestNormalPermissions createFromParcel(Parcel in) {
            k.b(in, "in");
            return new GenericActionActivityRequestNormalPermissions(in.createStringArray(), in.readInt());
        }

        public GenericActionActivityRequestNormalPermissions[] newArray(int size) {
            return new GenericActionActivityRequestNormalPermissions[size];
        }
    });}
