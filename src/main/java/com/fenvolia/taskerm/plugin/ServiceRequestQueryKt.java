/*
 * Decides on a background task whether the ServiceRequestQuery component should be enabled, based
 * on whether the "quick" notification channel is enabled. On Oreo and later, a placeholder
 * notification is posted while that channel is enabled. The service's enabled state is then set to
 * the inverse of the channel state, and the background task blocks until the change completes.
 * Failures are reported rather than propagated to the caller.
 */
package com.fenvolia.taskerm.plugin;

import com.fenvolia.taskerm.util.SdkLevel;
import android.app.NotificationManager;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.notification.NotificationsKt;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.ContextPermissions;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.ThrowableUtils;

public final class ServiceRequestQueryKt {
    public static final void refreshServiceRequestQuery(final Context receiver$0) {
        Intrinsics.checkParameterIsNotNull(receiver$0, "receiver$0");

        // Below Oreo the method returns at once, touching neither notifications nor the component
        // state.
        if (SdkLevel.isBelowOreo()) {
            return;
        }

        RxUtils.runAsync(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                refresh();
                return Unit.INSTANCE;
            }

            public final void refresh() {
                try {
                    boolean enable = ContextPermissions.isQuickChannelEnabled(receiver$0);
                    if (enable) {
                        NotificationManager notificationManager = NotificationsKt.getNotificationManager(receiver$0);
                        if (notificationManager != null) {
                            String id = "quick";
                            // The notification id comes from the channel name's hashCode, so
                            // repeated refreshes replace one notification instead of stacking new
                            // ones.
                            notificationManager.notify(id.hashCode(), ContextPermissions.createPlaceholderNotification(receiver$0));
                        }
                    }
                    // The state is inverted: an enabled channel disables the service, and a
                    // disabled channel enables it.
                    boolean disable = !enable;
                    // blockingAwait waits on the background thread, so a failure of the component
                    // change is thrown here and lands in the catch below.
                    ContextUtils.setServiceEnabled(receiver$0, ServiceRequestQuery.class, disable).blockingAwait();
                } catch (Exception e) {
                    // Notification and component errors are both reported with the context and are
                    // not rethrown.
                    ThrowableUtils.reportError(e, receiver$0, "Enabling Disabling Service Request Query based on unimporatant notification");
                }
            }
        });
    }
}
