/*
 * Collects logcat entries interactively. The loader, run through RxUtils.singleInBackground,
 * requests the read-logs and overlay permissions, confirms with the user, then subscribes to
 * LogcatMonitor and shows a start/stop bubble. EnableCollecting and DisableCollecting flip a
 * shared BooleanRef that FilteredCollector checks, so only lines emitted while collecting is on
 * are kept. When the bubble's Completable finishes, the subscription is disposed and a copy of the
 * collected lines is returned. A refused permission or a cancelled dialog returns an empty list.
 */
package com.fenvolia.taskerm.floatingview;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.logcatmonitor.LogcatMonitor;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.TextUtils2;

import net.ixletro.android.taskerm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final public class LogcatHelper {
    private final Context context;
    private final boolean verbose;

    public LogcatHelper(Context context, boolean verbose) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.verbose = verbose;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Exposed as a Function0 for singleInBackground. Each step blocks with blockingGet or
     * blockingAwait until the user responds.
     */
    final class LogEntriesLoader extends Lambda implements kotlin.jvm.functions.Function0 {
        public final Object invoke() {
            return loadEntries();
        }

        public final List<LogcatMonitor.LogLine> loadEntries() {
            String[] permissions;
            // Requests the read-logs and overlay permissions together; Arrays.copyOf passes on a
            // same-length copy of the concatenated array.
            PermissionRequester permRequester = new PermissionRequester(LogcatHelper.this.getContext(), 241,
                    (String[]) Arrays.copyOf(permissions = ArraysKt.plus(PermissionRequester.Companion.getReadLogsPermissions(), PermissionRequester.getOverlayPermissions()), permissions.length));
            // Blocks until the permission request reports a Result. On failure, the missing labels
            // are shown, in an OK dialog that is waited on when the context is an Activity or as a
            // plain message otherwise, and nothing is collected.
            if (!((Result) PermissionRequester.Companion.startMissingPermissionsRequest(LogcatHelper.this.getContext(), permRequester).blockingGet()).isSuccess()) {
                String missing = "Still missing permissions: " + permRequester.getMissingPermissionLabels();
                if (LogcatHelper.this.getContext() instanceof Activity) {
                    DialogFactory.showOkDialog((Activity)LogcatHelper.this.getContext(), R.string.en_logcat_entry, missing).blockingGet();
                } else {
                    TextUtils2.showMessage(missing, LogcatHelper.this.getContext());
                }
                return CollectionsKt.emptyList();
            }

            // Stays false when the context is not an Activity. In that case no dialogs are shown,
            // the home-screen step is skipped, and collection starts directly.
            boolean volumeControlEnabled = false;
            if (LogcatHelper.this.getContext() instanceof Activity) {
                // OK/Cancel dialog with a neutral volume button. Choosing the neutral button asks
                // for a second confirmation and turns on volume control for the bubble.
                DialogMessage msgDialog = (DialogMessage) DialogFactory.showOkCancelDialog((Activity)LogcatHelper.this.getContext(), R.string.en_logcat_entry, R.string.dc_logcat_helper_starting,
                        R.string.word_volume).blockingGet();
                boolean isVolumeDown = msgDialog.isNeutral();
                if (isVolumeDown) {
                    DialogMessage confirmDialog = (DialogMessage) DialogFactory.showOkCancelDialog((Activity)LogcatHelper.this.getContext(), R.string.en_logcat_entry, R.string.dc_logcat_helper_starting_volume).blockingGet();
                    if (!confirmDialog.isOk()) {
                        return CollectionsKt.emptyList();
                    }
                }
                // Checked after the neutral branch, so a cancelled or dismissed first dialog also
                // returns an empty list.
                if (msgDialog.isCancelOrDismissed()) {
                    return CollectionsKt.emptyList();
                }
                ContextUtils.goToHomeScreen(LogcatHelper.this.getContext());
                volumeControlEnabled = isVolumeDown;
            }
            Ref.BooleanRef collecting = new Ref.BooleanRef();
            // Starts false, so lines arriving before the user turns collecting on are dropped. The
            // collector and both toggle functions share this ref.
            collecting.element = false;
            final ArrayList entries = new ArrayList();
            Disposable subscription = LogcatMonitor.INSTANCE.observeEntries(new LogcatMonitor.LogcatFilter())
                    .subscribe((Consumer)(new FilteredCollector(collecting, entries)), (Consumer)(new Consumer() {
                        @Override
                        public void accept(Object error) throws Exception {
                            this.onError((Throwable)error);
                        }

                        public final void onError(Throwable it) {
                            Intrinsics.checkNotNullParameter(it, "it");
                            RxUtils.handleError(LogcatHelper.this.getContext(), it);
                        }
                    }));
            BubbleStartStop bubble = new BubbleStartStop(LogcatHelper.this.getContext(), "logging", volumeControlEnabled);
            // Blocks until the bubble's Completable completes. Meanwhile, enable and disable can
            // flip the shared flag any number of times, and entries from every on-period
            // accumulate.
            bubble.createToggle((kotlin.jvm.functions.Function0)new EnableCollecting(collecting), (kotlin.jvm.functions.Function0)new DisableCollecting(collecting)).blockingAwait();
            // The stream ends before the list is copied. toList returns a separate list, so
            // entries and the result don't share storage.
            subscription.dispose();

            return CollectionsKt.toList(entries);
        }

        LogEntriesLoader() {
            super(0);
        }
    }

    public final Single<List<LogcatMonitor.LogLine>> loadLogEntries() {
        // The Single emits the collected lines, or an empty list when permission or confirmation
        // fails.
        return RxUtils.singleInBackground((kotlin.jvm.functions.Function0)(new LogEntriesLoader()));
    }
}
