/*
 * Checks notifications posted through TaskerNotification against Robolectric's
 * ShadowNotificationManager. It covers the once-only warning with its stop-reminding button,
 * reading the warnings channel through action 338, and untagged notifications getting ids of their
 * own. press replays a button's PendingIntent into ServiceGenericAction, then drains that
 * service's looper and the main looper, so the button's effect is done before the test looks.
 */
package com.fenvolia.taskerm.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvolia.taskerm.display.RunAction;
import com.fenvolia.taskerm.genericaction.ServiceGenericAction;
import com.fenvolia.taskerm.util.TaskerApp;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.TaskerVariables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** Notifications that the app posts, their channels and their buttons. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private Context app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The manifest targets 28; Robolectric takes 24 unless test_config.properties names the manifest.
        app.getApplicationInfo().targetSdkVersion = 28;
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Runs the intent of a notification button as the system would: the service it names handles it. */
    private void press(Notification.Action button) {
        PendingIntent pending = button.actionIntent;
        // getSavedIntent gives back the intent held in the PendingIntent; the next check requires
        // it to name ServiceGenericAction.
        Intent intent = shadowOf(pending).getSavedIntent();
        assertEquals(ServiceGenericAction.class.getName(), intent.getComponent().getClassName());
        ServiceController<ServiceGenericAction> service = Robolectric.buildService(ServiceGenericAction.class, intent).create();
        service.startCommand(0, 1);
        // The service's work runs on a looper whose thread name contains ServiceGenericAction.
        // Idling that looper runs the work, and the main looper is then idled as well. Work on a
        // thread under another name would be left unrun, and the checks after press would fail.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().contains("ServiceGenericAction")) shadowOf(looper).idle();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void warningShowsOnItsChannelUntilTheUserStopsTheReminders() {
        String text = "The task could not run because a permission is missing";
        // blockingAwait makes the post finish before the shadow manager is read.
        TaskerNotification.Companion.showWarningOnce(app, "warnTest", "Permission missing", text, null).blockingAwait();

        // A warning's notification id is its key's String.hashCode().
        Notification shown = notifications.getNotification("warnTest".hashCode());
        assertNotNull(shown);
        assertEquals("Permission missing", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("warnings", shown.getChannelId());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is read back from the manager itself to see the importance it was created
        // with.
        assertEquals(NotificationManager.IMPORTANCE_MAX, manager.getNotificationChannel("warnings").getImportance());
        assertEquals(1, shown.actions.length);
        assertEquals(app.getString(R.string.button_label_stop_reminding), shown.actions[0].title.toString());

        press(shown.actions[0]);
        assertNull(notifications.getNotification("warnTest".hashCode()));

        TaskerNotification.Companion.showWarningOnce(app, "warnTest", "Permission missing", text, null).blockingAwait();
        // Once the stop button has been pressed, showing the same key again posts nothing.
        assertNull(notifications.getNotification("warnTest".hashCode()));
    }

    /**
     * Builds an action 547 with argument 0 as the target and argument 1 as the source. The
     * assertions show it leaves the source's value in the target: after copy("%nc_name",
     * "%ChanName"), %ChanName reads Warnings.
     */
    private static Action copy(String from, String to) {
        Action set = new Action(547);
        set.setArg(0, to);
        set.setArg(1, from);
        return set;
    }

    @Test
    public void channelInfoActionReadsTheChannelAndGroupThatAWarningCreated() throws Exception {
        TaskerNotification.Companion.showWarningOnce(app, "warnChannel", "Battery low", "Charge soon", null).blockingAwait();
        Action info = new Action(338);
        // Argument 1 names the channel. The %nc_ values the action sets are copied into globals
        // that TaskerVariables can read once the run is over.
        info.setArg(1, "warnings");
        RunAction run = RunAction.run(() -> { }, info, copy("%nc_name", "%ChanName"), copy("%nc_importance", "%ChanImportance"),
                copy("%nc_group_id", "%ChanGroup"), copy("%nc_enabled", "%ChanEnabled"));
        assertEquals(run.error, Action.ActionResult.OK, run.result);
        assertEquals("Warnings", TaskerVariables.getValue(app, "%ChanName"));
        // 5 is NotificationManager.IMPORTANCE_MAX as text, the importance the warning test checks
        // on this channel.
        assertEquals("5", TaskerVariables.getValue(app, "%ChanImportance"));
        assertEquals("User", TaskerVariables.getValue(app, "%ChanGroup"));
        assertEquals("true", TaskerVariables.getValue(app, "%ChanEnabled"));
    }

    @Test
    public void notificationsWithoutATagTakeTheirOwnIdsAndCancelTheirOwn() {
        TaskerNotification first = new TaskerNotification(app), second = new TaskerNotification(app);
        first.show().blockingGet();
        second.show().blockingGet();
        // Two notifications with no tag each get their own id.
        assertNotEquals(first.getId(), second.getId());
        assertNotNull(notifications.getNotification(first.getId()));
        first.cancel();
        assertNull(notifications.getNotification(first.getId()));
        // Cancelling the first leaves the second showing, with the app name as its title.
        assertEquals(app.getString(R.string.app_name), notifications.getNotification(second.getId()).extras.getString(Notification.EXTRA_TITLE));
    }
}
