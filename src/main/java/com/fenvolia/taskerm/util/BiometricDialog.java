/*
 * Runs an authentication step through the system BiometricPrompt and returns the attempt history
 * as a Single. authenticate checks device support, builds a parcelable ActionBiometricDialog from
 * the arguments and runs it. execute builds the prompt and starts it with a fresh
 * CancellationSignal. It wires the failure handler, the success subscriber and the negative-button
 * listener to one SingleSubject and one result list. The subject's value is wrapped in
 * PayloadSuccess and then unwrapped again by BiometricResultExtractor.
 */
package com.fenvolia.taskerm.util;

import android.hardware.biometrics.BiometricPrompt;
import android.os.AsyncTask;
import android.os.CancellationSignal;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.genericaction.GenericActionActivity;

import java.util.ArrayList;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.SingleSubject;

public final class BiometricDialog extends AuthDialog {
    public BiometricDialog() {
        super(null);
    }

    @Override
    protected Single<AttemptResults> authenticate(AuthArgs args) {
        // Unsupported devices fail early, before any action is created.
        if (!ContextUtils.supportsBiometrics(args.getContext())) {
            return Single.error(new RuntimeException("Device doesn't support biometric authentication"));
        }
        // The Result from run is cast by BiometricResultExtractor to a PayloadSuccess holding
        // AttemptResults, which matches what execute emits.
        Single result = new ActionBiometricDialog(args.getTitle(), args.getSubtitle(), args.getDescription(), args.getNegativeButtonText(), args.getNumberOfAttempts(), args.getConfirmationRequired(), args.getDeviceCredentialsAllowed())
                .run(args.getContext()).map(BiometricResultExtractor.INSTANCE);
        return result;
    }

    /**
     * Parcelable action that carries the prompt texts, the attempt limit and the two flags. The
     * live cancellation signal is not written to the parcel.
     */
    public static final class ActionBiometricDialog extends GenericActionActivity {
        public final String getTitle() {
            return this.title;
        }

        public final String getSubtitle() {
            return this.subtitle;
        }

        public final String getDescription() {
            return this.description;
        }

        public final String getNegativeButtonText() {
            return this.negativeButtonText;
        }

        public final int getNumberOfAttempts() {
            return this.numberOfAttempts;
        }

        public final boolean getConfirmationRequired() {
            return this.confirmationRequired;
        }

        private final String title;
        private final String subtitle;
        private final String description;
        private final String negativeButtonText;
        private final int numberOfAttempts;
        private final boolean confirmationRequired;
        private final boolean deviceCredentialsAllowed;

        public ActionBiometricDialog(String title, String subtitle, String description, String negativeButtonText, int numberOfAttempts, boolean confirmationRequired, boolean deviceCredentialsAllowed) {
            super("ActionBiometricDialog");
            this.deviceCredentialsAllowed = deviceCredentialsAllowed;
            this.title = title;
            this.subtitle = subtitle;
            this.description = description;
            this.negativeButtonText = negativeButtonText;
            this.numberOfAttempts = numberOfAttempts;
            this.confirmationRequired = confirmationRequired;
        }

        /**
         * Set when authentication starts and cleared when the subject succeeds. Both cancel and
         * AttemptCheckAction check it for null.
         */
        CancellationSignal cancellationSignal;

        public final boolean getDeviceCredentialsAllowed() {
            return deviceCredentialsAllowed;
        }

        /**
         * Does nothing unless a prompt is in progress.
         */
        public final void cancel() {
            CancellationSignal cancellationSignal = this.cancellationSignal;
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
            }
        }

        @Override
        public Single<Result> execute$app_marketNoTrialRelease(final ActivityGenericAction context) {
            // The subject completes at most once, and a SingleSubject ignores any later onSuccess
            // calls.
            final SingleSubject<AttemptResults> publisher = SingleSubject.create();
            final ArrayList<Result> attemptResults = new ArrayList<>();
            final AttemptResults attempts = new AttemptResults(attemptResults);
            final StringResolver stringResolver = new StringResolver(context);
            final AttemptResultSubscriber publisherSubscriberAdder = new AttemptResultSubscriber(attemptResults, attempts);
            final AttemptFailureHandler failureHandler = new AttemptFailureHandler(this, attemptResults, attempts);
            final BiometricPrompt.Builder builder = new BiometricPrompt.Builder(context)
                    .setTitle(title)
                    .setSubtitle(subtitle)
                    .setDescription(description);
            // A negative button is set unless device credentials are allowed on Q and above, since
            // the credential fallback supplies its own way out.
            if (!deviceCredentialsAllowed || !SdkLevel.Companion.isAtLeastQ()) {
                // Negative-button clicks are recorded as non-recoverable with the cancelled text,
                // so they end the wait.
                builder.setNegativeButton(negativeButtonText, AsyncTask.THREAD_POOL_EXECUTOR, new CancelClickListener(failureHandler, publisher, stringResolver));
            }
            // Confirmation and the credential fallback are only set on Q and above.
            if (SdkLevel.Companion.isAtLeastQ()) {
                builder.setConfirmationRequired(confirmationRequired)
                        .setDeviceCredentialAllowed(deviceCredentialsAllowed);
            }

            final BiometricPrompt biometricPrompt = builder.build();


            // A fresh signal for each run lets both cancel and the attempt limit stop this prompt.
            cancellationSignal = new CancellationSignal();


            biometricPrompt.authenticate(cancellationSignal, AsyncTask.THREAD_POOL_EXECUTOR, new AuthenticationCallbackImpl(failureHandler, publisher, stringResolver, publisherSubscriberAdder));
            // Clearing the signal on success keeps cancel from acting on a finished prompt. The
            // value is then wrapped in PayloadSuccess.
            return publisher
                    .doOnSuccess(new Consumer() {
                        @Override
                        public void accept(Object o) {
                            clearSignal((AttemptResults) o);
                        }

                        private void clearSignal(AttemptResults it) {
                            cancellationSignal = null;
                        }

                    })
                    .map(SuccessWrapper.INSTANCE);
        }

        public static final class ActionBiometricDialogCreator implements Parcelable.Creator {
            @Override
            public final Object createFromParcel(Parcel in) {
                // Reads fields in the same order writeToParcel writes them. Booleans travel as
                // ints, and any nonzero value means true.
                return new ActionBiometricDialog(
                        in.readString(),
                        in.readString(),
                        in.readString(),
                        in.readString(),
                        in.readInt(),
                        in.readInt() != 0,
                        in.readInt() != 0);
            }

            @Override
            public final Object[] newArray(int size) {
                return new ActionBiometricDialog[size];
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator CREATOR = new ActionBiometricDialogCreator();

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.title);
            parcel.writeString(this.subtitle);
            parcel.writeString(this.description);
            parcel.writeString(this.negativeButtonText);
            parcel.writeInt(this.numberOfAttempts);
            // Booleans are stored as 1 or 0 to match the reader's != 0 check.
            parcel.writeInt(this.confirmationRequired ? 1 : 0);
            parcel.writeInt(this.deviceCredentialsAllowed ? 1 : 0);
        }
    }
}
