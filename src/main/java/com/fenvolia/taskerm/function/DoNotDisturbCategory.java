/*
 * Lists the Do Not Disturb priority categories that can be allowed. Each entry pairs a
 * NotificationManager.Policy category flag with a string resource for its label and the lowest
 * Android API level that defines it. Callers read all three values through the DoNotDisturbEnum
 * getters.
 */
package com.fenvolia.taskerm.function;

import android.app.NotificationManager;
import android.os.Build;

import net.ixletro.android.taskerm.R;

public enum DoNotDisturbCategory implements DoNotDisturbEnum {

    /**
     * Alarms, Media and System need API 28 (P); Calls, Events, Messages, Reminders and
     * RepeatCallers need API 23 (M).
     */
    Alarms(NotificationManager.Policy.PRIORITY_CATEGORY_ALARMS, R.string.word_alarms, Build.VERSION_CODES.P),
    Calls(NotificationManager.Policy.PRIORITY_CATEGORY_CALLS, R.string.word_calls, Build.VERSION_CODES.M),
    Events(NotificationManager.Policy.PRIORITY_CATEGORY_EVENTS, R.string.word_events, Build.VERSION_CODES.M),
    Media(NotificationManager.Policy.PRIORITY_CATEGORY_MEDIA, R.string.cn_media, Build.VERSION_CODES.P),
    Messages(NotificationManager.Policy.PRIORITY_CATEGORY_MESSAGES, R.string.pl_messages, Build.VERSION_CODES.M),
    Reminders(NotificationManager.Policy.PRIORITY_CATEGORY_REMINDERS, R.string.word_reminders, Build.VERSION_CODES.M),
    RepeatCallers(NotificationManager.Policy.PRIORITY_CATEGORY_REPEAT_CALLERS, R.string.repeat_callers, Build.VERSION_CODES.M),
    System(NotificationManager.Policy.PRIORITY_CATEGORY_SYSTEM, R.string.cn_system, Build.VERSION_CODES.P);

    /**
     * The platform's flag for the category, in the form used by a Policy's categories value.
     */
    private final int id;
    private final int description;
    /**
     * Lowest API level at which the platform defines this entry's flag.
     */
    private final int minApi;

    DoNotDisturbCategory(int id, int description, int minApi) {
        this.id = id;

        this.description = description;
        this.minApi = minApi;
    }

    @Override
    public int getDescription() {
        return description;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getMinApi() {
        return minApi;
    }
}
