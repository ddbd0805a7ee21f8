/*
 * Holds the shared data of a notification button and turns it into a Notification.Action.
 * Subclasses supply the PendingIntent, usually built in their constructors with a request code
 * from nextAutoId. nextAutoId reads and advances a persisted counter through an IntPreference
 * delegate. createAction then combines the title, the icon, that PendingIntent and any extras.
 */
package com.fenvolia.taskerm.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.taskerm.preference.IntPreference;

import net.ixletro.android.taskerm.PackageUtil;

public abstract class NotificationActionBase {

    // Property metadata used by the lastAutoId preference delegate
    static final kotlin.reflect.KProperty[] delegates = {(kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.mutableProperty1(new kotlin.jvm.internal.MutablePropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(NotificationActionBase.class), "lastAutoId", "getLastAutoId()I"))};
    private final Context context;
    private final Intent intent;
    private final String title;
    /**
     * Only a NotificationWithId gives its own id here. Any other value, null included, makes
     * createAction fall back to the package's notification icon resource.
     */
    private final SealedNotification icon;
    private final Bundle extras;
    private final NotificationStub actionHandler;

    private NotificationActionBase(Context context, Intent intent, String title, SealedNotification icon, Bundle extras, NotificationStub actionHandler) {
        this.context = context;
        this.intent = intent;
        this.title = title;
        this.icon = icon;
        this.extras = extras;
        this.actionHandler = actionHandler;

        // Each instance builds its own IntPreference under the key lastAutoIdNotificationAction.
        // It must exist before a subclass constructor calls nextAutoId.
        this.autoIdStore = new IntPreference(this.context, 0, null, "lastAutoIdNotificationAction", 6, null);
    }

    // Fills in the defaults for the parameters flagged in the mask
    NotificationActionBase(Context context, Intent intent, String str, SealedNotification notificationWithId, Bundle bundle, NotificationStub notificationActionHandler, int i, kotlin.jvm.internal.DefaultConstructorMarker gVar) {
        this(context, intent, (i & 4) != 0 ? (String) null : str, (i & 8) != 0 ? (SealedNotification) new NotificationWithId(context) : notificationWithId, (i & 16) != 0 ? (Bundle) null : bundle, (i & 32) != 0 ? (NotificationStub) null : notificationActionHandler);
    }

    private final IntPreference autoIdStore;

    private void setLastAutoId(int i) {
        autoIdStore.setValue(this, delegates[0], Integer.valueOf(i));
    }
    private int getLastAutoId() {
        return ((Number) this.autoIdStore.getValue(this, delegates[0])).intValue();
    }

    // Returns the stored id and advances it, so every PendingIntent gets its own request code
    protected final int nextAutoId() {
        int lastAutoId = getLastAutoId();
        // The counter advances after it is read. With 5 stored, this returns 5 and stores 6. At
        // Integer.MAX_VALUE the sum wraps to Integer.MIN_VALUE.
        setLastAutoId(lastAutoId + 1);
        return lastAutoId;
    }

    public abstract PendingIntent getPendingIntent();

    public final Notification.Action createAction() {
        // A button needs a label, so any action whose mask set the title bit, leaving the title
        // null, fails here.
        if (title == null) {
            throw new RuntimeException("Notification Buttons need a title");
        }

        // In both shown subclasses getPendingIntent returns a stored field, so every action built
        // from one instance shares the PendingIntent made at construction.
        Notification.Action.Builder notificationBuilder = new Notification.Action.Builder(
                (icon instanceof NotificationWithId) ? ((NotificationWithId) icon).getId() : PackageUtil.getNotificationIconResource(context),
                title,
                getPendingIntent()
        );
        // Extras are optional; when they are null the action carries none.
        Bundle bundle = this.extras;
        if (bundle != null) {
            notificationBuilder.addExtras(bundle);
        }
        Notification.Action build = notificationBuilder.build();
        return build;
    }
}
