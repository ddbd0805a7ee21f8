/*
 * Lists who may reach the user while Do Not Disturb is on. Each entry pairs a
 * NotificationManager.Policy sender value with a label string resource, and every entry needs API
 * 23 (M).
 */
package com.fenvolia.taskerm.function;

import android.app.NotificationManager;
import android.os.Build;

import net.ixletro.android.taskerm.R;

public enum DoNotDisturbSenders implements DoNotDisturbEnum {
    Any(NotificationManager.Policy.PRIORITY_SENDERS_ANY, R.string.word_any, Build.VERSION_CODES.M),
    Contacts(NotificationManager.Policy.PRIORITY_SENDERS_CONTACTS, R.string.an_contacts, Build.VERSION_CODES.M),
    Starred(NotificationManager.Policy.PRIORITY_SENDERS_STARRED, R.string.word_starred, Build.VERSION_CODES.M),
    /**
     * None holds -1 rather than a Policy sender constant, unlike the three entries above it.
     */
    None(-1, R.string.word_none, Build.VERSION_CODES.M);

    private final int id;
    private final int description;
    private final int minApi;

    DoNotDisturbSenders(int id, int description, int minApi) {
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
