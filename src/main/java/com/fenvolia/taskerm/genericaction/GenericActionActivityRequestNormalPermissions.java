/*
 * Requests runtime permissions and reports whether any that matter are still missing. execute asks
 * PermissionRequester which permissions are unrequested and succeeds at once if there are none.
 * Otherwise it blocks on the permission request. It then either returns an error listing the keys,
 * or returns a lazily created SingleSubject that onRequestPermissionsResult fills once the
 * activity passes the outcome back. Both paths build their Result through handleNotGrantedKeys.
 * Each instance is named with a random UUID, and only the permissions and request code go into a
 * Parcel.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;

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

public final class GenericActionActivityRequestNormalPermissions extends GenericActionActivity {

    /**
     * Names ActivityGenericActionForResult as the activity that runs this action.
     */
    public Class<ActivityGenericActionForResult> getRunnerClass() {
        return ActivityGenericActionForResult.class;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // Callbacks with any other request code are ignored and leave the publisher pending, so
        // execute and this callback must use the same code.
        if (requestCode == this.requestCode) {
            // Permissions on PermissionRequester's default list are dropped from the missing ones,
            // so a denial of only those still counts as success.
            String[] defaultPermissions = PermissionRequester.getDefaultPermissions();
            PermissionRequester requester = new PermissionRequester(activity, requestCode, Arrays.copyOf(permissions, permissions.length));
            Collection<String> notGranted = new ArrayList<>();
            for (String permission : requester.getMissingPermissionNames()) {
                if (!kotlin.collections.ArraysKt.contains(defaultPermissions, permission)) {
                    notGranted.add(permission);
                }
            }
            List notGrantedKeys = (List) notGranted;
            Result result = this.handleNotGrantedKeys(notGrantedKeys);
            // A SingleSubject delivers only its first value, so subscribers never see a later
            // matching callback.
            this.getPublisher().onSuccess(result);
        }

    }

    private final Result handleNotGrantedKeys(List<String> keys) {
        Result result;
        // An empty list gives SuccessResult. Otherwise the keys are joined with no limit (-1); for
        // example, [CAMERA, RECORD_AUDIO] gives "Missing permissions: CAMERA, RECORD_AUDIO".
        if (keys.isEmpty()) {
            result = new SuccessResult();
        } else {
            String message = "Missing permissions: " + kotlin.collections.CollectionsKt.joinToString((Iterable) keys, (CharSequence) ", ", "", "", -1, "...", null);
            result = new MessageError(message);
        }

        return result;
    }

    @Override
    public Single<Result> execute$app_marketNoTrialRelease(ActivityGenericAction context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Activity activity = context;
        PermissionRequester requester = new PermissionRequester(activity, this.requestCode, Arrays.copyOf(this.permissions, this.permissions.length));
        // When nothing is left unrequested, the action succeeds without showing a prompt.
        if (requester.getUnrequestedPermissions().isEmpty()) {
            Single successSingle = Single.just(new SuccessResult());
            Intrinsics.checkNotNullExpressionValue(successSingle, "Single.just(SimpleResultSuccess())");
            return successSingle;
        } else {
            // blockingGet holds this thread until the requester's Single yields its
            // PermissionRequestResult.
            PermissionRequester.PermissionRequestResult permissionResult = (PermissionRequester.PermissionRequestResult) requester.requestMissingPermissions(activity, null).blockingGet();
            Single single;
            if (!permissionResult.isGranted()) {
                Iterable<PermissionInfo> permissionInfos = (Iterable) permissionResult.getPermissions();
                // Sizes the list to the permission count when the Iterable is a Collection, and
                // starts at 10 otherwise.
                Collection<String> keys = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(permissionInfos, 10));

                for (PermissionInfo permissionInfo : permissionInfos) {
                    keys.add(permissionInfo.getKey());
                }

                List notGranted = (List) keys;
                single = Single.just(this.handleNotGrantedKeys(notGranted));
                Intrinsics.checkNotNullExpressionValue(single, "Single.just(handleNotGrantedKeys(notGranted))");
                return single;
            } else {
                // completes once onRequestPermissionsResult reports the outcome
                single = (Single) this.getPublisher();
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
        parcel.writeInt(this.requestCode);
    }

    public int describeContents() {
        return 0;
    }

    private final String[] permissions;
    private final int requestCode;
    /**
     * Holds the SingleSubject created on the first getPublisher call, so execute and
     * onRequestPermissionsResult share one instance.
     */
    private final kotlin.Lazy publisher$delegate;
    static final kotlin.reflect.KProperty[] $$delegatedProperties;

    public GenericActionActivityRequestNormalPermissions(String[] permissions, int requestCode) {
        // A random UUID as the name makes each instance distinct, including those rebuilt from a
        // Parcel.
        super(UUID.randomUUID().toString());
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.publisher$delegate = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) PublisherFactory.INSTANCE);
    }

    // Kotlin callers give only the permissions; the request code is PermissionRequester's default.
    public GenericActionActivityRequestNormalPermissions(String[] permissions) {
        this(permissions, 241);
    }

    public GenericActionActivityRequestNormalPermissions(PermissionRequester permissions, int code) {
        // Keeps only the permission names that the requester reports as missing, paired with the
        // given request code.
        this(permissions.getMissingPermissionNames(), code);
    }

    private final io.reactivex.subjects.SingleSubject<Result> getPublisher() {
        kotlin.Lazy delegate = this.publisher$delegate;
        kotlin.reflect.KProperty property = $$delegatedProperties[0];
        return (io.reactivex.subjects.SingleSubject) delegate.getValue();
    }

    static {
        // Kotlin reflection entry that describes the lazily delegated publisher property.
        kotlin.reflect.KProperty[] properties = new kotlin.reflect.KProperty[]{(kotlin.reflect.KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GenericActionActivityRequestNormalPermissions.class), "publisher", "getPublisher()Lio/reactivex/subjects/SingleSubject;"))};
        $$delegatedProperties = properties;
    }

    public static final Parcelable.Creator CREATOR = (Parcelable.Creator)(new Parcelable.Creator() {
        public GenericActionActivityRequestNormalPermissions createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // Reads the fields in the order they were written. The rebuilt object gets a new UUID
            // and a fresh, empty publisher, so a pending result does not cross the Parcel.
            return new GenericActionActivityRequestNormalPermissions(in.createStringArray(), in.readInt());
        }

        public GenericActionActivityRequestNormalPermissions[] newArray(int size) {
            return new GenericActionActivityRequestNormalPermissions[size];
        }
    });}
