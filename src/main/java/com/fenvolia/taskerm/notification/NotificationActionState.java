/*
 * Holds the state of one action on a notification channel list: the target list, the kind of
 * action (edit, delete or delete of a group), a callback to run and whether the action is enabled,
 * each exposed through a getter.
 */
package com.fenvolia.taskerm.notification;

public final class NotificationActionState {
    private NotificationChannelList actionTarget;
    private ActionKind kind;
    private Runnable callback;
    private boolean enabled;

    public final NotificationChannelList getActionTarget() {
        return this.actionTarget;
    }

    public final ActionKind getKind() {
        return this.kind;
    }

    public final Runnable getCallback() {
        return this.callback;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * The three kinds of action this state can describe.
     */
    public enum ActionKind {
        Edit,
        Delete,
        DeleteGroup
    }
}
