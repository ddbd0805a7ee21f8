/*
 * Describes one Android notification as mutable settings, builds the platform Notification from
 * them in a background Single, and posts or cancels it through the system notification manager.
 * Construction only stores values; the manager and the notification id are resolved lazily, and
 * the id is fixed the first time show, cancel or getId reads it. A tagged notification's id is the
 * tag's hash code, while an untagged one takes the next value of a stored counter, so setTag must
 * run before that first id read to have any effect. The companion supplies shared groups and
 * channels, a priority-to-importance mapping, and warning notifications that are skipped once
 * their preference key is true.
 */
package com.fenvolia.taskerm.notification;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.fenvolia.taskerm.preference.IntPreference;
import com.fenvolia.taskerm.preference.PreferenceUtils;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.Arrays;

import net.ixletro.android.taskerm.R;

public final class TaskerNotification {
    /**
     * Metadata for the three delegated properties; index 0 belongs to the manager, 1 to the stored
     * auto-id counter and 2 to the id, and the accessors below use exactly those indices.
     */
    static final KProperty[] delegatedProperties = {
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TaskerNotification.class), "notificationManager", "getNotificationManager()Landroid/app/NotificationManager;")),
            (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(TaskerNotification.class), "lastAutoId", "getLastAutoId()I")),
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TaskerNotification.class), "id", "getId()I"))};
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * One shared instance, returned by both Companion.getUserGroup and getDefaultUserGroup.
     */
    private static final NotificationGroup userGroup = new NotificationGroup("User", "User");
    /**
     * One shared channel instance used by every warning notification that getWarningNotification
     * builds.
     */
    private static final NotificationChannelInfo warningsChannel = new NotificationChannelInfo("warnings", "Warnings",
            "Notifications related to general warnings Tasker might show.", 5, null, null, false, null, false, null,
            null, 2032, null);
    /**
     * Filled on first access by NotificationManagerProvider.
     */
    private final Lazy notificationManagerDelegate;
    /**
     * Reads and writes the counter stored under "lastAutoIdNotificationInfo"; it is kept outside
     * the object, so every instance built from the same context draws from the same sequence.
     */
    private final IntPreference lastAutoIdDelegate;
    /**
     * Computed once per instance by IdProvider, so show and cancel on one object always use the
     * same id.
     */
    private final Lazy idDelegate;
    private final Context context;
    private String title;
    private String text;
    private String bigTitle;
    private String summary;
    private String subText;
    private boolean autoCancel;
    private SealedNotification statusBarIcon;
    private NotificationChannelKey group;
    private String tag;
    private String category;
    private int priority;
    private long when;
    private NotificationActionBase contentAction;
    private boolean onlyAlertOnce;
    private boolean ongoing;
    private NotificationActionList actions;
    private Integer progress;
    private Integer progressMax;
    private NotificationChannelInfo channelInfo;
    // Set by Kotlin callers after construction: the expanded text in place of the text.
    private String bigText;

    /**
     * Holds the static-style operations that Kotlin callers reach through the Companion field.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Unit cancel(Context context, String idString) {
            // Flags 1048062 sets every default bit from 2 to 524288 except 512, so only the tag is
            // kept. The id is therefore idString's hash code; with a null idString, the id falls
            // back to the next auto id, which advances the stored counter. The result is null when
            // no notification manager is available.
            return (new TaskerNotification(context, (String) null, (String) null, (String) null, (String) null, (String) null, false, (SealedNotification) null, (NotificationChannelKey) null, idString, (String) null, 0, 0L, (NotificationActionBase) null, false, false, (NotificationActionList) null, (Integer) null, (Integer) null, (NotificationChannelInfo) null, 1048062, (DefaultConstructorMarker) null)).cancel();
        }

        public final AudioAttributes getAudioAttributes() {
            // Builds a new attributes object on every call.
            AudioAttributes attributes = (new AudioAttributes.Builder()).setContentType(4).setUsage(5).build();
            return attributes;
        }

        public final NotificationChannelInfo getDefaultChannelInfo(Context context) {
            // Returns a fresh channel with id "default" and a name taken from a localized resource
            // each time it is called.
            return new NotificationChannelInfo("default", TaskerExtensions.getFormattedString(R.string.word_uncategorized, context, new Object[0]), null, 0, null, null, false, null, false, null, null, 2044, null);
        }

        public final NotificationGroup getSystemGroup() {
            // Unlike the user group, a new object is created on every call.
            return new NotificationGroup("system", "System");
        }

        public final NotificationChannelInfo getWarningsChannel() {
            return TaskerNotification.warningsChannel;
        }

        // Maps a notification priority to a channel importance.
        @TargetApi(24)
        public final int toImportance(Integer priority) {
            // Starts at 1, which is kept only for -2. Then 2 or 1 give 4, -1 gives 2, and null, 0
            // or any other value gives 3; for example, toImportance(1) returns 4 and
            // toImportance(null) returns 3.
            int importance = 1;
            if ((priority == null || priority.intValue() != 2) && (priority == null || priority.intValue() != 1)) {
                if (priority != null && priority.intValue() == -1) {
                    importance = 2;
                } else if (priority == null || priority.intValue() != -2) {
                    importance = 3;
                }
            } else {
                importance = 4;
            }
            return importance;
        }

        public final NotificationGroup getUserGroup() {
            return TaskerNotification.userGroup;
        }

        public final TaskerNotification getWarningNotification(Context context, String warningKey, String title, String text, Function1<? super TaskerNotification, Unit> onEnhanceNotification) {
            Object properties = TaskerNotification.delegatedProperties;
            // The notification keeps the application context, while the button label and action
            // below use the context that was passed in.
            Context applicationContext = context.getApplicationContext();
            SealedNotification icon = (SealedNotification) (new NotificationWithId(R.drawable.cust_warning));
            NotificationChannelInfo channel = TaskerNotification.Companion.getWarningsChannel();
            NotificationChannelKey group = new NotificationChannelKey("warnings", false, 0, 6, (DefaultConstructorMarker) null);
            NotificationActionBase[] actions = new NotificationActionBase[1];
            String label = TaskerExtensions.getFormattedString(R.string.button_label_stop_reminding, context, new Object[0]);
            // The button action receives warningKey and true, and showWarningOnce reads that same
            // key to decide whether to skip the warning.
            actions[0] = (NotificationActionBase) (new SetBooleanPrefStateNotificationAction(context, label, warningKey, true, warningKey));
            NotificationActionList actionList = new NotificationActionList(actions);
            // Flags 457848 leaves the bits for title, text, icon, group, tag, actions and channel
            // clear, so those keep the values above. Bigger title, summary, subtext, category,
            // content action and progress get null, autoCancel and onlyAlertOnce become true,
            // ongoing becomes false, priority becomes 0 and the time becomes now. Because the tag
            // is warningKey, the id is warningKey's hash code, so showing the same warning again
            // replaces the earlier one.
            TaskerNotification notification = new TaskerNotification(applicationContext, title, text, (String) null, (String) null, (String) null, false, icon, group, warningKey, (String) null, 0, 0L, (NotificationActionBase) null, false, false, actionList, (Integer) null, (Integer) null, channel, 457848, (DefaultConstructorMarker) null);
            // Lets the caller change any setting before the notification is returned; the
            // callback's result is discarded.
            if (onEnhanceNotification != null) {
                Unit result = onEnhanceNotification.invoke(notification);
            }

            return notification;
        }

        public static Completable showWarningOnceDefault(Companion self, Context context, String warningKey, String title, String text, Function1 onEnhanceNotification, int flags, Object marker) {
            // Only bit 16 is honoured, and it turns the enhance callback into null; every other
            // bit and the marker are ignored.
            return self.showWarningOnce(context, warningKey, title, text, (flags & 16) != 0 ? (Function1) null : onEnhanceNotification);
        }

        // Shows the warning unless the user chose to stop being reminded of it.
        public final Completable showWarningOnce(Context context, String warningKey, String title, String text, Function1<? super TaskerNotification, Unit> onEnhanceNotification) {
            SharedPreferences preferences = PreferenceUtils.getPreferencesState(context);
            // The key is read as a boolean with a default of false, so a warning that has never
            // been dismissed is shown.
            if (PreferenceUtils.getBoolean(context, warningKey, false, preferences)) {
                Completable completed = Completable.complete();
                return completed;
            } else {
                // Nothing is posted unless the Completable is subscribed, because posting happens
                // in show's success step.
                Completable result = this.getWarningNotification(context, warningKey, title, text, onEnhanceNotification).show().ignoreElement();
                return result;
            }
        }
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Forwards to the companion, so both entry points give the same mapping.
     */
    @TargetApi(24)
    public static final int toImportance(Integer integer) {
        return Companion.toImportance(integer);
    }

    /**
     * Delegates to the companion for Kotlin callers, which reach only the class's statics.
     */
    public static final NotificationChannelInfo getDefaultChannelInfo(Context context) {
        return Companion.getDefaultChannelInfo(context);
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getText() {
        return this.text;
    }

    public final String getBigTitle() {
        return this.bigTitle;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final void setSubText(String value) {
        this.subText = value;
    }

    public final String getSubText() {
        return this.subText;
    }

    public final boolean isAutoCancel() {
        return this.autoCancel;
    }

    public final void setStatusBarIcon(SealedNotification value) {
        this.statusBarIcon = value;
    }

    public final SealedNotification getStatusBarIcon() {
        return this.statusBarIcon;
    }

    public final NotificationChannelKey getGroup() {
        return this.group;
    }

    public final void setTag(String value) {
        this.tag = value;
    }

    public final String getTag() {
        return this.tag;
    }

    public final String getCategory() {
        return this.category;
    }

    public final int getPriority() {
        return this.priority;
    }

    public final long getWhen() {
        return this.when;
    }

    public final void setContentAction(NotificationActionBase value) {
        this.contentAction = value;
    }

    public final NotificationActionBase getContentAction() {
        return this.contentAction;
    }

    public final boolean isOnlyAlertOnce() {
        return this.onlyAlertOnce;
    }

    public final boolean isOngoing() {
        return this.ongoing;
    }

    public final NotificationActionList getActions() {
        return this.actions;
    }

    public final Integer getProgress() {
        return this.progress;
    }

    public final Integer getProgressMax() {
        return this.progressMax;
    }

    public final void setChannelInfo(NotificationChannelInfo value) {
        this.channelInfo = value;
    }

    public final NotificationChannelInfo getChannelInfo() {
        return this.channelInfo;
    }

    public final void setBigText(String value) {
        this.bigText = value;
    }

    /**
     * Only stores the values and sets up the delegates; no manager or id lookup happens until a
     * getter asks for one.
     */
    public TaskerNotification(Context context, String title, String text, String bigTitle, String summary, String subText, boolean isAutoCancel, SealedNotification statusBarIcon, NotificationChannelKey group, String tag, String category, int priority, long when, NotificationActionBase contentAction, boolean isOnlyAlertOnce, boolean isOngoing, NotificationActionList buttonActions, Integer progress, Integer progressMax, NotificationChannelInfo channelInfo) {
        super();
        this.context = context;
        this.title = title;
        this.text = text;
        this.bigTitle = bigTitle;
        this.summary = summary;
        this.subText = subText;
        this.autoCancel = isAutoCancel;
        this.statusBarIcon = statusBarIcon;
        this.group = group;
        this.tag = tag;
        this.category = category;
        this.priority = priority;
        this.when = when;
        this.contentAction = contentAction;
        this.onlyAlertOnce = isOnlyAlertOnce;
        this.ongoing = isOngoing;
        this.actions = buttonActions;
        this.progress = progress;
        this.progressMax = progressMax;
        this.channelInfo = channelInfo;
        this.notificationManagerDelegate = LazyKt.lazy((Function0) (new TaskerNotification.NotificationManagerProvider()));
        this.lastAutoIdDelegate = new IntPreference(this.context, 0, (String) null, "lastAutoIdNotificationInfo", 6, (DefaultConstructorMarker) null);
        this.idDelegate = LazyKt.lazy((Function0) (new TaskerNotification.IdProvider()));
    }

    // Each set bit in flags replaces the matching parameter with its default value.
    public TaskerNotification(Context context, String title, String text, String bigTitle, String summary, String subText, boolean isAutoCancel, SealedNotification statusBarIcon, NotificationChannelKey group, String tag, String category, int priority, long when, NotificationActionBase contentAction, boolean isOnlyAlertOnce, boolean isOngoing, NotificationActionList buttonActions, Integer progress, Integer progressMax, NotificationChannelInfo channelInfo, int flags, DefaultConstructorMarker marker) {
        // Apart from the plain nulls, the defaults are: the app name as title, true for autoCancel
        // and onlyAlertOnce, the default status bar icon, the current time, an empty action list
        // and the default channel. A defaulted tag becomes the group's key when a group was passed
        // and its bit is clear, and null otherwise.
        this(context,
                (flags & 2) != 0 ? context.getString(R.string.app_name) : title,
                (flags & 4) != 0 ? (String) null : text,
                (flags & 8) != 0 ? (String) null : bigTitle,
                (flags & 16) != 0 ? (String) null : summary,
                (flags & 32) != 0 ? (String) null : subText,
                (flags & 64) != 0 ? true : isAutoCancel,
                (flags & 128) != 0 ? (SealedNotification) (new NotificationWithId(ContextUtils.getDefaultStatusBarIcon(context))) : statusBarIcon,
                (flags & 256) != 0 ? (NotificationChannelKey) null : group,
                (flags & 512) != 0 ? ((flags & 256) == 0 && group != null ? group.getKey() : null) : tag,
                (flags & 1024) != 0 ? (String) null : category,
                (flags & 2048) != 0 ? 0 : priority,
                (flags & 4096) != 0 ? System.currentTimeMillis() : when,
                (flags & 8192) != 0 ? (NotificationActionBase) null : contentAction,
                (flags & 16384) != 0 ? true : isOnlyAlertOnce,
                (flags & 32768) != 0 ? false : isOngoing,
                (flags & 65536) != 0 ? new NotificationActionList() : buttonActions,
                (flags & 131072) != 0 ? (Integer) null : progress,
                (flags & 262144) != 0 ? (Integer) null : progressMax,
                (flags & 524288) != 0 ? Companion.getDefaultChannelInfo(context) : channelInfo);
    }

    /**
     * Returns the stored value and stores the value plus one; a stored 7 gives id 7 and leaves 8
     * behind. At Integer.MAX_VALUE, the addition wraps the stored value to Integer.MIN_VALUE.
     */
    private final int nextAutoId() {
        int lastAutoId = this.getLastAutoId();
        this.setLastAutoId(lastAutoId + 1);
        return lastAutoId;
    }

    public final Single<Notification> getNotification() {
        // The builder runs inside RxUtils.callSingleInBackground, and the built Notification
        // becomes the Single's value.
        return RxUtils.callSingleInBackground((Function0) (new Function0() {
            @Override
            public Object invoke() {
                return this.build();
            }

            public final Notification build() {
                Notification.Style style = null;
                Notification.Builder builder = new Notification.Builder(TaskerNotification.this.getContext());
                builder.setContentTitle((CharSequence) TaskerNotification.this.getTitle());
                String text = TaskerNotification.this.getText();
                if (text != null) {
                    CharSequence sequence = (CharSequence) text;
                    builder.setContentText(sequence);
                    // Only text longer than 30 characters gets the expanded style; a 31-character
                    // text qualifies and a 30-character one does not. The expanded body is bigText
                    // when it is set and the text otherwise, the summary falls back to subText,
                    // and the expanded title falls back to the title.
                    if (text.length() > 30) {
                        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle().bigText(bigText != null ? bigText : sequence);
                        String summary = TaskerNotification.this.getSummary();
                        Notification.BigTextStyle summaryStyle = bigTextStyle.setSummaryText((CharSequence) (summary == null
                                ? TaskerNotification.this.getSubText() : summary));
                        String bigTitle = TaskerNotification.this.getBigTitle();
                        style = (Notification.Style) summaryStyle.setBigContentTitle((CharSequence) (bigTitle == null
                                ? TaskerNotification.this.getTitle() : bigTitle));
                    }
                }

                // The subtext is set on the builder as well, whether or not it was also used as
                // the expanded summary.
                String subText = TaskerNotification.this.getSubText();
                if (subText != null) {
                    builder.setSubText((CharSequence) subText);
                }

                SealedNotification icon = TaskerNotification.this.getStatusBarIcon();
                // EmptyNotification sets no small icon; any other type, including a null icon,
                // throws NoWhenBranchMatchedException.
                if (icon instanceof NotificationWithId) {
                    builder.setSmallIcon(((NotificationWithId) icon).getId());
                } else if (!(icon instanceof EmptyNotification)) {
                    throw new NoWhenBranchMatchedException();
                }
                // Priority, auto-cancel and time are always set, with whatever values the fields
                // hold.
                builder.setPriority(TaskerNotification.this.getPriority());
                builder.setAutoCancel(TaskerNotification.this.isAutoCancel());
                builder.setWhen(TaskerNotification.this.getWhen());
                NotificationActionBase contentAction = TaskerNotification.this.getContentAction();
                // Without a content action, tapping the notification has no intent attached.
                if (contentAction != null) {
                    builder.setContentIntent(contentAction.getPendingIntent());
                }

                builder.setOnlyAlertOnce(TaskerNotification.this.isOnlyAlertOnce());
                builder.setOngoing(TaskerNotification.this.isOngoing());

                // Each action adds one button, in list order; the list must not be null here, and
                // the constructor defaults supply an empty list.
                for (NotificationActionBase action : TaskerNotification.this.getActions()) {
                    builder.addAction(action.createAction());
                }

                boolean supportsAlertBehavior = AndroidVersions.isOreoOrLater();
                NotificationChannelKey group = TaskerNotification.this.getGroup();
                // The group key, the group-summary flag from isEnabled and, on Oreo or later only,
                // the alert behavior from getImportance are all taken from the same group object.
                if (group != null) {
                    builder.setGroup(group.getKey());
                    builder.setGroupSummary(group.isEnabled());
                    if (supportsAlertBehavior) {
                        builder.setGroupAlertBehavior(group.getImportance());
                    }
                }

                String category = TaskerNotification.this.getCategory();
                if (category != null) {
                    builder.setCategory(category);
                }

                if (style != null) {
                    builder.setStyle(style);
                }

                Integer progress = TaskerNotification.this.getProgress();
                Integer progressMax = TaskerNotification.this.getProgressMax();
                // A progress bar is added when either value is present; for example, progress 5
                // with no maximum gives setProgress(0, 5, true), while progress 5 with maximum 10
                // gives setProgress(10, 5, false).
                if (progress != null || progressMax != null) {
                    // Without both values the progress bar is shown as indeterminate.
                    builder.setProgress(progressMax != null ? progressMax.intValue() : 0,
                            progress != null ? progress.intValue() : 0, progressMax == null || progress == null);
                }

                // When channels apply, channelInfo must be non-null, and its createChannel runs on
                // every build to supply the channel id.
                if (NotificationsKt.isChannelNotificationsEnabled(TaskerNotification.this.getContext())) {
                    builder.setChannelId(TaskerNotification.this.getChannelInfo().createChannel(TaskerNotification.this.getContext()).getId());
                }

                return builder.build();
            }

        }));
    }

    public final Single<Notification> show() {
        // Posting happens only when the returned Single succeeds, so callers must subscribe to it.
        Single<Notification> single = this.getNotification().doOnSuccess((Consumer) (new Consumer() {
            @Override
            public void accept(Object notification) {
                this.post((Notification) notification);
            }

            public final void post(Notification notification) {
                NotificationManager manager = TaskerNotification.this.getNotificationManager();
                // With no manager, the notification is still built but is never posted.
                if (manager != null) {
                    manager.notify(TaskerNotification.this.getId(), notification);
                }

            }
        }));
        return single;
    }

    /**
     * On an instance with no tag whose id has not been read yet, this draws a new auto id, which
     * cannot match a notification shown by a different instance.
     */
    public final Unit cancel() {
        NotificationManager manager = this.getNotificationManager();
        Unit result;
        if (manager != null) {
            manager.cancel(this.getId());
            result = Unit.INSTANCE;
        } else {
            result = null;
        }

        return result;
    }

    public final void setTitle(int resId) {
        // Resolves the resource with no format arguments and replaces the current title.
        this.title = TaskerExtensions.getFormattedString(resId, this.context, new Object[0]);
    }

    public final void setText(int resId, String... stringArgs) {
        // The arguments are copied into a new array before being used to format the text resource.
        this.text = TaskerExtensions.getFormattedString(resId, this.context, Arrays.copyOf(stringArgs, stringArgs.length));
    }

    public TaskerNotification(Context context) {
        // Flags 1048574 sets every default bit, so all settings take their defaults; with no
        // group, the tag is null and the id comes from the auto-id counter.
        this(context, (String) null, (String) null, (String) null, (String) null, (String) null, false, (SealedNotification) null, (NotificationChannelKey) null, (String) null, (String) null, 0, 0L, (NotificationActionBase) null, false, false, (NotificationActionList) null, (Integer) null, (Integer) null, (NotificationChannelInfo) null, 1048574, (DefaultConstructorMarker) null);
    }

    /**
     * Work that shows the warning once, as Companion.showWarningOnce does, for callers that hand
     * it to the main thread.
     */
    public static Runnable create(Context context, String warningKey, String title, String text, Function1<? super TaskerNotification, Unit> onEnhanceNotification) {
        // The Runnable starts the warning flow each time it runs, and the subscription it creates
        // is discarded.
        return () -> Companion.showWarningOnce(context, warningKey, title, text, onEnhanceNotification).subscribe();
    }

    public static Runnable create(Context context, String warningKey, String title, String text) {
        // Same as the full overload with no enhance callback.
        return create(context, warningKey, title, text, null);
    }

    public static final NotificationGroup getDefaultUserGroup() {
        return userGroup;
    }

    private final NotificationManager getNotificationManager() {
        Lazy lazy = this.notificationManagerDelegate;
        KProperty property = delegatedProperties[0];
        // May yield null, and show and cancel both test for that.
        return (NotificationManager) lazy.getValue();
    }

    private final int getLastAutoId() {
        // Reads the shared stored counter through the preference delegate.
        return ((Number) this.lastAutoIdDelegate.getValue(this, delegatedProperties[1])).intValue();
    }

    private final void setLastAutoId(int value) {
        this.lastAutoIdDelegate.setValue(this, delegatedProperties[1], Integer.valueOf(value));
    }

    /**
     * The first call fixes the id for this instance's lifetime, so later changes to the tag do not
     * change it.
     */
    public final int getId() {
        Lazy lazy = this.idDelegate;
        KProperty property = delegatedProperties[2];
        return ((Number) lazy.getValue()).intValue();
    }

    /**
     * The lazy initializer for the notification manager, called at most once per instance by the
     * Lazy.
     */
    private final class NotificationManagerProvider extends Lambda implements Function0 {
        NotificationManagerProvider() {
            super(0);
        }

        public final NotificationManager getManager() {
            return NotificationsKt.getNotificationManager(TaskerNotification.this.getContext());
        }

        @Override
        public Object invoke() {
            return this.getManager();
        }
    }

    // Notifications with a tag get an id derived from it, the others get the next stored auto id.
    private final class IdProvider extends Lambda implements Function0 {
        IdProvider() {
            super(0);
        }

        public final int computeId() {
            String tag = TaskerNotification.this.getTag();
            // Tags with equal hash codes share an id: "Aa" and "BB" both hash to 2112, so a
            // notification tagged with one replaces one tagged with the other.
            return tag != null ? tag.hashCode() : TaskerNotification.this.nextAutoId();
        }

        @Override
        public Object invoke() {
            return this.computeId();
        }
    }
}
