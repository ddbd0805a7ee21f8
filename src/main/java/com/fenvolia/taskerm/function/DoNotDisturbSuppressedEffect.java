/*
 * Lists the visual effects that Do Not Disturb can suppress. Each entry pairs a
 * NotificationManager.Policy suppressed-effect flag with a label string resource and the lowest
 * API level it needs. The getters satisfy DoNotDisturbEnum, so callers can handle these entries
 * like the category and sender lists.
 */
package com.fenvolia.taskerm.function;

import android.app.NotificationManager;
import android.os.Build;

import net.ixletro.android.taskerm.R;

public enum DoNotDisturbSuppressedEffect implements DoNotDisturbEnum {
    Ambient(NotificationManager.Policy.SUPPRESSED_EFFECT_AMBIENT, R.string.word_ambient, Build.VERSION_CODES.P),
    Badge(NotificationManager.Policy.SUPPRESSED_EFFECT_BADGE, R.string.word_badge, Build.VERSION_CODES.P),
    FullScreenIntent(NotificationManager.Policy.SUPPRESSED_EFFECT_FULL_SCREEN_INTENT, R.string.full_screen_intent, Build.VERSION_CODES.P),
    Lights(NotificationManager.Policy.SUPPRESSED_EFFECT_LIGHTS, R.string.word_lights, Build.VERSION_CODES.P),
    NotificationList(NotificationManager.Policy.SUPPRESSED_EFFECT_NOTIFICATION_LIST, R.string.notification_list, Build.VERSION_CODES.P),
    Peek(NotificationManager.Policy.SUPPRESSED_EFFECT_PEEK, R.string.word_peek, Build.VERSION_CODES.P),
    /**
     * ScreenOff and ScreenOn need only API 24 (N), the level InputSetNotificationPolicy.set
     * targets; every other effect here needs API 28 (P).
     */
    ScreenOff(NotificationManager.Policy.SUPPRESSED_EFFECT_SCREEN_OFF, R.string.screen_off, Build.VERSION_CODES.N),
    ScreenOn(NotificationManager.Policy.SUPPRESSED_EFFECT_SCREEN_ON, R.string.screen_on, Build.VERSION_CODES.N),
    StatusBar(NotificationManager.Policy.SUPPRESSED_EFFECT_STATUS_BAR, R.string.an_status_bar, Build.VERSION_CODES.P);

    /**
     * Platform flag of the effect, in the form used by a Policy's suppressed visual effects value.
     */
    private final int id;
    private final int description;
    private final int minApi;

    DoNotDisturbSuppressedEffect(int id, int description, int minApi) {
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
