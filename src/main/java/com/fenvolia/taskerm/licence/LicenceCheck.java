/*
 * Answers licence checks with a Single that always yields an unlicensed result. Callers subscribe
 * to Login.createRequest and read a LicenceCheckResult whose isLicensed is false and whose
 * getIntent is a view intent for this app's store page.
 */
package com.fenvolia.taskerm.licence;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.reactivex.Single;

/**
 * The app's licence check. The licence server it asks cannot be reached from this build, so the
 * request below stands in for it and always refuses: the answer is "not licensed", with the intent
 * that leads to getting a licence. Nothing in the app can make it pass.
 */
public final class LicenceCheck {
    private LicenceCheck() {
    }

    /**
     * The server's answer: whether the app is licensed and, if not, where to get a licence.
     */
    public static final class LicenceCheckResult {
        /**
         * true only when licensed, and the intent matters when it is false.
         */
        private final boolean licensed;
        private final Intent intent;

        public LicenceCheckResult(boolean licensed, Intent intent) {
            this.licensed = licensed;
            this.intent = intent;
        }

        public final boolean isLicensed() {
            return this.licensed;
        }

        public final Intent getIntent() {
            return this.intent;
        }
    }

    /**
     * Logs in to the licence server to check the licence.
     */
    public static final class Login {
        private Login() {
        }

        /**
         * Deferred until subscribed. Asking again (retry) gets the same refusal.
         */
        public static Single<LicenceCheckResult> createRequest(Context context, boolean retry) {
            // Each subscription runs the callable anew and builds a fresh intent from the
            // context's package name. For example, package a.b is the id in the store URI.
            return Single.fromCallable(() -> new LicenceCheckResult(false,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()))));
        }
    }
}
