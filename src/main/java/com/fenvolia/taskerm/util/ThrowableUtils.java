/*
 * Helpers that turn throwables into user-facing text, error reports and simple checks. reportError
 * builds a report with buildErrorReport and getStackTraceString and posts it as a bug-report
 * notification, unless reporting is disabled or a DeadObjectException is in the chain.
 * getCauseChain flattens a throwable and its causes into a list, which getFirstMessage, isTimeout
 * and reportError all search. The remaining methods map a SecurityException or a Google
 * ApiException to fixed messages, or show an error's message through AppUtil.
 */
package com.fenvolia.taskerm.util;

import io.reactivex.Single;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.DeadObjectException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeoutException;

import com.fenvolia.taskerm.notification.NotificationChannelInfo;
import com.fenvolia.taskerm.notification.NotificationWithId;
import com.fenvolia.taskerm.notification.SendEmailToSupportNotificationAction;
import com.fenvolia.taskerm.notification.TaskerNotification;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.securesettings.SecureSettingException;
import com.fenvolia.taskerm.securesettings.SecureSettingMissingException;

import net.ixletro.android.taskerm.AppUtil;
import net.ixletro.android.taskerm.R;

public final class ThrowableUtils {

    public static final String getStackTraceString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        // printStackTrace also writes a "Caused by" section for each cause, so the string covers
        // the whole chain.
        throwable.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static final ErrorReport buildErrorReport(Throwable throwable, Context context, String extraText) {
        // The subject is the app name plus the throwable's toString(), for example MyApp -
        // java.io.IOException: disk full. The body has prompt lines for the user, then debug info,
        // the trace and extraText; a null extraText appears as the text null.
        return new ErrorReport(ContextUtils.getAppName(context) + " - " + throwable, "This happened when I:\nI can always reproduce it: yes/no\n\n" + ContextUtils.getDebugInfo(context) + "\n\n" + getStackTraceString(throwable) + "\n\n" + extraText + "\n");
    }

    @TargetApi(24)
    public static final void reportError(Throwable throwable, Context context, String extraText) {
        if (ContextUtils.isErrorReportingDisabled(context)) {
            return;
        }
        // The dead-object check only runs on API 24 and up; on older levels every error that gets
        // past the disabled check is reported.
        if (SdkLevel.isAtLeastNougat()) {
            // Errors caused by a dead remote object are not reported
            Iterable<Throwable> causes = getCauseChain(throwable);
            boolean hasDeadObject;
            // getCauseChain returns a list, so an empty chain means there is nothing to search.
            if (causes instanceof Collection && ((Collection<Throwable>) causes).isEmpty()) {
                hasDeadObject = false;
            } else {
                Iterator<Throwable> iterator = causes.iterator();

                while (true) {
                    if (!iterator.hasNext()) {
                        hasDeadObject = false;
                        break;
                    }

                    if (iterator.next() instanceof DeadObjectException) {
                        hasDeadObject = true;
                        break;
                    }
                }
            }

            if (hasDeadObject) {
                return;
            }
        }

        // Clicking the notification hands the report's subject and body to
        // SendEmailToSupportNotificationAction.
        ErrorReport report = buildErrorReport(throwable, context, extraText);
        // blockingGet holds the calling thread until the Single from show() finishes, and rethrows
        // its error if it fails.
        new TaskerNotification(context, ContextUtils.getAppName(context) + " Error", "Plase click to report error to developer", null, null,
                throwable.getMessage(), false, new NotificationWithId(R.drawable.mw_action_bug_report), null, null, null, 0, 0L,
                new SendEmailToSupportNotificationAction(context, report.getSubject(), report.getBody()), false, false, null, null, null,
                new NotificationChannelInfo("bugreport", "Bug Reports", "Notifications for when an unexpected error occurred in Tasker and the user should report it to the developer.", 4, -65536, null, false, null, false, null, null, 2016, null),
                515928, null).show().blockingGet();
    }

    public static final void logError(final Throwable error, final Context context) {
        final class LogMessageAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            public final void logMessage() {
                // A null error, or one without a message, shows nothing.
                if (error != null) {
                    String errorMessage = error.getMessage();
                    if (errorMessage != null) {
                        AppUtil.showError(context, errorMessage);
                    }
                }

            }

            LogMessageAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                logMessage();
                return kotlin.Unit.INSTANCE;
            }
        }

        // The work is wrapped as a Kotlin Function0 for RxUtils.runOnMainThread; invoke returns
        // Unit because Function0 requires a return value.
        RxUtils.runOnMainThread((kotlin.jvm.functions.Function0) (new LogMessageAction()));
    }

    public static final List<Throwable> getCauseChain(Throwable error) {
        List<Throwable> chain = new ArrayList<>();
        Throwable current = error;

        Throwable cause;
        do {
            // A null input gives an empty list.
            if (current == null) {
                return chain;
            }

            chain.add(current);
            cause = current.getCause();
            // a throwable that is its own cause ends the chain
            if (kotlin.jvm.internal.Intrinsics.areEqual(cause, current)) {
                return chain;
            }

            // For example, A caused by B, where B has no cause, gives [A, B]: the loop adds A,
            // moves to B, adds B, then stops because B's cause is null.
            current = cause;
        } while (cause != null);

        return chain;
    }

    public static final String getFirstMessage(Throwable error) {
        Throwable causeWithMessage = null;
        Iterator<Throwable> iterator = getCauseChain(error).iterator();

        while (iterator.hasNext()) {
            Throwable cause = iterator.next();
            // The first throwable in the chain with text wins; for new RuntimeException(null, new
            // IOException("disk full")) the outer message is null, so the result is disk full.
            if (TextUtils2.hasText(cause.getMessage())) {
                causeWithMessage = cause;
                break;
            }
        }

        String message;
        if (causeWithMessage != null) {
            message = causeWithMessage.getMessage();
            if (message != null) {
                return message;
            }
        }

        // When no throwable in the chain has text, this falls back to the outer error's own
        // message, which may be null or empty; a null error gives null.
        if (error != null) {
            message = error.getMessage();
        } else {
            message = null;
        }

        return message;
    }

    public static final Single<Boolean> toSecurityErrorSingle(SecurityException exception) {
        String message = exception.getMessage();
        // The search is case-sensitive; a null message skips the search and passes null to
        // TaskerExtensions.isTrue.
        if (TaskerExtensions.isTrue(message != null ? Boolean.valueOf(kotlin.text.StringsKt.contains((CharSequence) message, (CharSequence) "WRITE_SECURE_SETTINGS", false)) : null)) {
            // Returned as a failed Single instead of thrown, so subscribers receive the error
            // through onError.
            return Single.error((Throwable) (new SecureSettingMissingException("This is a Secure Setting which needs special permissions. Look in the help page for this action for info on how to enable.")));
        } else {
            return Single.error((Throwable) (new SecureSettingException("Can't change setting on this device. Look in the help page for this action for info on how to enable.")));
        }
    }

    public static final String getGoogleErrorMessage(com.google.android.gms.common.api.ApiException exception) {
        String message;
        // Only the listed status codes get specific text; any other code returns Unknown Google
        // Error.
        switch (exception.getStatusCode()) {
            case 4:
                message = "Sign in required.";
                break;
            case 6:
                message = "Error resolution required. Check notifications.";
                break;
            case 7:
                message = "Network error. Check if you have a valid connection.";
                break;
            case 8:
                message = "An internal error occurred. Please try again.";
                break;
            case 10:
                message = "The application is misconfigured. Please contact developer.";
                break;
            case 13:
                message = "The operation failed with no more detailed information.";
                break;
            case 14:
                message = "Call was interrupted. Please try again.";
                break;
            case 15:
                message = "Time out";
                break;
            case 16:
                message = "The result was canceled";
                break;
            case 17:
                message = "API Not Connected";
                break;
            default:
                message = "Unknown Google Error";
        }

        return message;
    }

    public static final boolean isTimeout(Throwable throwable) {
        // Matches TimeoutException or any subclass anywhere in the chain: an ExecutionException
        // wrapping a TimeoutException gives true, and a null throwable gives false.
        Iterable<Throwable> causes = getCauseChain(throwable);
        if (causes instanceof Collection && ((Collection<Throwable>) causes).isEmpty()) {
            return false;
        } else {
            Iterator<Throwable> iterator = causes.iterator();

            Throwable cause;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                cause = iterator.next();
            } while (!(cause instanceof TimeoutException));

            return true;
        }
    }
}
