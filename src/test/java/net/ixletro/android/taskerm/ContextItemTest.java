/*
 * Round-trips each kind of profile context through a TaskerProfile's packed XML, then checks the
 * loaded copy's fields and its label. Setup blocks until the app's init completable finishes, so
 * each test runs after that initialisation.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvolia.taskerm.util.TaskerApp;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A profile's contexts: each keeps its settings through the profile's packing and describes itself. */
@RunWith(RobolectricTestRunner.class)
public class ContextItemTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
    }

    /** The context as the profile that holds it is read back from its XML. */
    private static ContextItem reload(ContextItem context) {
        // The context is the profile's only one, so getContext(0) returns its reloaded copy.
        TaskerProfile profile = new TaskerProfile(4);
        profile.addContext(context);
        // Going through the XML text, not just the packed object, checks that every field survives
        // writing to text and parsing back.
        return new TaskerProfile(new PackedObject(profile.toPackedObject(0).toXmlString(0))).getContext(0);
    }

    @Test
    public void timeRunningPastMidnightWithRepeats() {
        TimeContext night = new TimeContext();
        night.setFrom(22, 0);
        night.setTo(6, 15);
        // setRepeat(2, 1) has to give 120 minutes and the label "/ 2h", so the second argument
        // selects hours as the unit.
        night.setRepeat(2, 1);
        TimeContext loaded = (TimeContext) reload(night);
        assertEquals(1, loaded.getType());
        // The range crosses midnight, and both of its ends are kept as they were set.
        assertEquals("22:00 - 06:15 / 2h", loaded.getLabel(app));
        assertEquals(120, loaded.getRepeatMinutes());
    }

    @Test
    public void dayOfWeekAndMonth() {
        DateNames days = new DateNames();
        // The numbers follow java.util.Calendar, where MONDAY is 2, FRIDAY 6 and JANUARY 0; the
        // weekdays go in out of order and the label still lists Mon first.
        days.setSets(new HashSet<>(Arrays.asList(0)), new HashSet<>(Arrays.asList(6, 2)), null);
        DateNames loaded = (DateNames) reload(days);
        assertEquals(new HashSet<>(Arrays.asList(2, 6)), loaded.getWeekdays());
        assertEquals("Mon or Fri in Jan", loaded.getLabel(app));
    }

    @Test
    public void locationCircleAndProviders() {
        LocationContext home = new LocationContext();
        home.setContextName("Home");
        home.setPosition(51.5, -0.125);
        home.setRadius(100f);
        home.setUseGps(true);
        home.setUseNet(false);
        LocationContext loaded = (LocationContext) reload(home);
        assertTrue(loaded.usesGps());
        assertFalse(loaded.usesNet());
        // The label is the name, then the coordinates with six decimals, then the radius in whole
        // metres.
        assertEquals("Home 51.500000,-0.125000 100m", loaded.getLabel(app));
    }

    @Test
    public void invertedStateWithItsExtraCondition() {
        StateContext dark = new StateContext(188);
        dark.setInverted(true);
        dark.setCondition(new ActionCondition(new Condition(ConditionEval.ConditionOp.EqualsString, "%Mode", "night")));
        StateContext loaded = (StateContext) reload(dark);
        assertEquals(188, loaded.getCode());
        assertTrue(loaded.isInverted());
        // An inverted state's label starts with "! ", and its extra condition follows in brackets
        // with EqualsString shown as eq.
        assertEquals("! " + app.getString(R.string.an_dark_mode) + " [ %Mode eq night ]", loaded.getLabel(app));
    }

    @Test
    public void eventWithItsArgumentAndPriority() {
        EventContext alarm = new EventContext(305);
        alarm.setStringArg(0, "wake up");
        alarm.setPriority(7);
        EventContext loaded = (EventContext) reload(alarm);
        assertEquals(305, loaded.getEventCode());
        assertEquals(7, loaded.getPriority());
        // The event's label is its name string followed by the first string argument.
        assertEquals(app.getString(R.string.en_alarm_alert) + " wake up", loaded.getLabel(app));
    }

    @Test
    public void applicationsAndTheirInversion() {
        AppSelectState apps = new AppSelectState();
        apps.addApp("com.example.mail", "com.example.mail.Inbox", "Mail");
        apps.addApp("com.example.maps", null, "Maps");
        apps.addApp("com.example.chat", null, "Chat");
        AppSelectState loaded = (AppSelectState) reload(apps);
        assertEquals("com.example.mail.Inbox", loaded.getClassName(0));
        assertEquals("Mail, Maps or Chat", loaded.getLabel(app));
        // setInvert acts on the original, so the reload below packs it afresh instead of reusing
        // the earlier copy.
        apps.setInvert(true);
        // When inverted, the label starts with the word for not and stops after two names with an
        // ellipsis instead of the joined list.
        assertEquals(app.getString(R.string.word_not) + " Mail, Maps...", reload(apps).getLabel(app));
    }
}
