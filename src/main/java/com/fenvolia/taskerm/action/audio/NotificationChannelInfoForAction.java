/*
 * Wraps one notification channel id and exposes facts about that channel and its group as output
 * variables with the nc prefix. The channel is fetched through NotificationChannelHelper on first
 * use, and the group is fetched from that channel on its first use, so reading any group value
 * also loads the channel first. Each Lazy runs its loader at most once per instance and then
 * returns the stored result, null included, so later reads do not see changes made after loading.
 * Most getters return null when the channel or group is missing. getGroupEnabled returns false
 * instead, and getEnabled hands a missing channel to isChannelEnabled.
 */
package com.fenvolia.taskerm.action.audio;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.notification.NotificationChannelHelper;
import com.fenvolia.taskerm.util.AndroidVersions;

/**
 * Notification channel information.
 */
@TaskerOutputObject(
        varPrefix = "nc"
)
@TargetApi(26)
public final class NotificationChannelInfoForAction {

    // Property metadata for the lazily loaded channel and group
    static final kotlin.reflect.KProperty[] $$delegatedProperties = {
            (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(NotificationChannelInfoForAction.class),
                    "channel", "getChannel()Landroid/app/NotificationChannel;")),
            (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(NotificationChannelInfoForAction.class),
                    "group", "getGroup()Landroid/app/NotificationChannelGroup;"))
    };

    private final Context context;
    /**
     * The lookup key for the channel. getChannelId returns it even when no channel matches.
     */
    private final String channelId;

    /**
     * Not run until getChannel is first called. Kotlin's lazy without a mode is synchronized, so
     * concurrent first reads still load only once.
     */
    private final kotlin.Lazy channel$delegate;
    /**
     * Its loader calls getChannel, so the first group read can trigger both lookups, channel first
     * and then group.
     */
    private final kotlin.Lazy group$delegate;

    public NotificationChannelInfoForAction(Context context, String channelId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(channelId, "channelId");
        this.context = context;
        this.channelId = channelId;
        this.channel$delegate = kotlin.LazyKt.lazy(new ChannelInitializer());
        this.group$delegate = kotlin.LazyKt.lazy(new GroupInitializer());

    }

    public final Context getContext() {
        return context;
    }

    private final NotificationChannel getChannel() {
        kotlin.Lazy delegate = this.channel$delegate;
        kotlin.reflect.KProperty property = $$delegatedProperties[0];
        return (NotificationChannel) delegate.getValue();
    }

    private final NotificationChannelGroup getGroup() {
        kotlin.Lazy delegate = this.group$delegate;
        kotlin.reflect.KProperty property = $$delegatedProperties[1];
        return (NotificationChannelGroup) delegate.getValue();
    }

    @TaskerOutputVariable(
            name = "id",
            labelResId = 2131167832,
            htmlLabelResId = 2131168302
    )
    public final String getChannelId() {
        return this.channelId;
    }

    @TaskerOutputVariable(
            name = "name",
            labelResId = 2131167041,
            htmlLabelResId = 2131168302
    )
    public final String getName() {
        NotificationChannel channel = getChannel();
        String nameStr;
        if (channel == null) {
            nameStr = null;
        } else {
            // A null name is passed through as a null result instead of having toString called on
            // it.
            CharSequence name = channel.getName();
            if (name == null) {
                nameStr = null;
            } else {
                nameStr = name.toString();
            }
        }
        return nameStr;
    }

    @TaskerOutputVariable(
            name = "description",
            labelResId = 2131166893,
            htmlLabelResId = 2131168294
    )
    public final String getDescription() {
        String description;
        NotificationChannel channel = getChannel();
        if (channel == null) {
            description = null;
        } else {
            description = channel.getDescription();
        }
        return description;
    }

    @TaskerOutputVariable(
            name = "enabled",
            labelResId = 2131167817,
            htmlLabelResId = 2131168295
    )
    public final boolean getEnabled() {
        // The channel may be null here; the result in that case is whatever isChannelEnabled
        // returns.
        return NotificationChannelHelper.isChannelEnabled(this.getChannel());
    }


    @TaskerOutputVariable(
            name = "importance",
            labelResId = 2131168443,
            htmlLabelResId = 2131168303
    )
    public final Integer getImportance() {
        Integer importance;
        NotificationChannel channel = getChannel();
        if (channel == null) {
            importance = null;
        } else {
            // The int importance is boxed here; a missing channel gives null rather than any
            // importance value.
            importance = channel.getImportance();
        }
        return importance;
    }

    @TaskerOutputVariable(
            name = "group_id",
            labelResId = 2131168296,
            htmlLabelResId = 2131168297
    )
    public final String getGroupId() {
        String groupId;
        NotificationChannelGroup group = getGroup();
        if (group == null) {
            groupId = null;
        } else {
            groupId = group.getId();
        }
        return groupId;
    }

    @TaskerOutputVariable(
            name = "group_name",
            labelResId = 2131168300,
            htmlLabelResId = 2131168301
    )
    public final CharSequence getGroupName() {
        CharSequence groupName;
        NotificationChannelGroup group = getGroup();
        if (group == null) {
            groupName = null;
        } else {
            // Returned as the CharSequence from the group, not converted to a String the way
            // getName converts the channel name.
            groupName = group.getName();
        }
        return groupName;
    }

    @TaskerOutputVariable(
            name = "group_enabled",
            labelResId = 2131168298,
            htmlLabelResId = 2131168299,
            minApi = 28
    )
    @TargetApi(28)
    public final boolean getGroupEnabled() {
        boolean enabled = false;
        // NotificationChannelGroup.isBlocked exists only from API 28, so earlier versions skip it
        // and report false. Example: on API 27 with a group present the result is false; on API 28
        // with an unblocked group it is true.
        if (AndroidVersions.helper.isPieOrLater()) {
            NotificationChannelGroup group = getGroup();
            if (group != null && !group.isBlocked()) {
                enabled = true;
            }
        }
        return enabled;
    }

    private final class ChannelInitializer extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
        public Object invoke() {
            // Lazy calls invoke once; the load itself happens in loadChannel, using the outer
            // context and channel id.
            return this.loadChannel();
        }

        public final NotificationChannel loadChannel() {
            return NotificationChannelHelper.getNotificationChannel(NotificationChannelInfoForAction.this.getContext(), NotificationChannelInfoForAction.this.getChannelId());
        }

        ChannelInitializer() {
            // The 0 passed to Lambda is the function's arity, matching Function0.
            super(0);
        }
    }

    private final class GroupInitializer extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
        public Object invoke() {
            return this.loadGroup();
        }

        public final NotificationChannelGroup loadGroup() {
            // Calls the outer getChannel first, so this loader also forces the channel load. The
            // channel, possibly null, is then handed to getChannelGroup along with the context.
            return NotificationChannelHelper.getChannelGroup(NotificationChannelInfoForAction.this.getChannel(), NotificationChannelInfoForAction.this.getContext());
        }

        GroupInitializer() {
            super(0);
        }
    }
}
