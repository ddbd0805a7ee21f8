/*
 * Runs an authentication step through the system device-credential screen instead of biometrics.
 * authenticate builds a parcelable ActionAskForCredentials from the title and description and maps
 * its single Result into AttemptResults. The action gets its intent from
 * KeyguardManager.createConfirmDeviceCredentialIntent. It also supplies an error text for a non-OK
 * result and a StopExistingResolution for conflicts, and it parcels title and description in
 * order.
 */
package com.fenvolia.taskerm.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.genericaction.GenericActionActivityForResult;
import com.fenvolia.taskerm.genericaction.StopExistingResolution;

import io.reactivex.Single;

public final class CredentialsDialog extends AuthDialog {
    public CredentialsDialog() {
        super(null);
    }

    @Override
    protected Single<AttemptResults> authenticate(AuthArgs args) {
        // Unlike the biometric path, nothing counts attempts here: CredentialsResultMapper wraps
        // the action's Result directly.
        Single result = new ActionAskForCredentials(args.getTitle(), args.getDescription()).run(args.getContext()).map(CredentialsResultMapper.INSTANCE);
        return result;
    }

    public static final class ActionAskForCredentials extends GenericActionActivityForResult {
        public final String getDescription() {
            return this.description;
        }

        public final String getTitle() {
            return this.title;
        }

        private final String title;
        private final String description;

        public ActionAskForCredentials(String title, String description) {
            super("ActionAskForCredentials");
            this.title = title;
            this.description = description;
        }

        @Override
        public String getErrorOnResultNotOk() {
            return "Credentials not provided";
        }

        /**
         * One instance is created with each action and returned on every call.
         */
        private final StopExistingResolution conflictResolution = new StopExistingResolution();

        @Override
        protected StopExistingResolution getConflictResolution() {
            return this.conflictResolution;
        }

        /**
         * Each failure becomes an error Single instead of a thrown exception, so callers see it
         * through the Rx chain.
         */
        @Override
        public Single<Intent> getIntentToStartForResult(Activity context) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
            if (keyguardManager != null) {
                Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(title, description);
                // createConfirmDeviceCredentialIntent returns null when no secure lock screen is
                // set, which explains the error message below.
                if (intent != null) {
                    Single single = Single.just(intent);
                    return single;
                } else {
                    Single<Intent> single = Single.error(new RuntimeException("Device doesn't have credentials setup"));
                    return single;
                }
            } else {
                Single<Intent> single = Single.error(new RuntimeException("Can't get Keyguard manager"));
                return single;
            }
        }

        public static final class ActionAskForCredentialsCreator implements Parcelable.Creator {
            @Override
            public final Object createFromParcel(Parcel in) {
                // Field order matches writeToParcel: title, then description.
                return new ActionAskForCredentials(
                        in.readString(),
                        in.readString());
            }

            @Override
            public final Object[] newArray(int size) {
                return new ActionAskForCredentials[size];
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator CREATOR = new ActionAskForCredentialsCreator();

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.title);
            parcel.writeString(this.description);
        }
    }
}
