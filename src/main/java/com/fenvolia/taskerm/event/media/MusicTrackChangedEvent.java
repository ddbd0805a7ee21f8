/*
 * Defines the music track changed event on EventBase. Its generic overrides cast and forward to
 * typed methods that build the default MusicTrackChangedData, the MusicTrackChangedEventEdit
 * editor and the MusicTrackChangedEventState trigger. The icon lookup returns one fixed array
 * resource for every call. The event asks for notification access and reports a default-built
 * config as valid.
 */
package com.fenvolia.taskerm.event.media;

import android.content.Context;
import android.content.res.Resources;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.event.EventInstance;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.util.PermissionRequester;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.EventSpec;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class MusicTrackChangedEvent extends EventBase {
    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // The cast throws ClassCastException if the edit passed in is not an EventEdit.
        return (ActionArgsHelper) createEventEdit((EventEdit) edit);
    }

    @Override
    public Integer getIconResId(Resources resources, int sdkVersion, ElementHost context) {
        // The context must be an EventContext, or the cast throws ClassCastException.
        return getPlayStateSources(resources, sdkVersion, (EventContext) context);
    }

    @Override
    public String[] getPermissions(Context context, Object input) {
        return getPermissions(context, (MusicTrackChangedData) input);
    }

    @Override
    public Object createInput() {
        return createDefaultData();
    }

    @Override
    public EventInstance getTrigger() {
        return (EventInstance) createEventState();
    }

    @Override
    public boolean isDefaultValid() {
        return true;
    }

    public Integer getPlayStateSources(Resources res, int sdkVersion, EventContext eventContext) {
        Intrinsics.checkParameterIsNotNull(res, "res");
        // Resources, SDK level and context do not change the result; res is null-checked but not
        // otherwise read.
        return R.array.play_state_sources;
    }

    public MusicTrackChangedEventState createEventState() {
        return new MusicTrackChangedEventState(this);
    }

    public MusicTrackChangedData createDefaultData() {
        // Same result as new MusicTrackChangedData(): mask 63 nulls every filter and sets
        // OutputMusicTrackChanged.class.
        return new MusicTrackChangedData(null, null, null, null, null, null, 63, null);
    }

    public MusicTrackChangedEventEdit createEventEdit(EventEdit hasArgsEdit) {
        Intrinsics.checkParameterIsNotNull(hasArgsEdit, "hasArgsEdit");
        return new MusicTrackChangedEventEdit(hasArgsEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return 5191;
    }

    /**
     * The config is ignored; this event asks for notification access.
     */
    public String[] getPermissions(Context context, MusicTrackChangedData config) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return PermissionRequester.Companion.getNotificationAccessPermissions();
    }

    public MusicTrackChangedEvent() {
        // The spec's argument labels run output variables, track, album, artist, package, type,
        // the same order as the getIndex values 0 to 5 in MusicTrackChangedData.
        super(new EventSpec(2081, R.string.en_music_track_changed, 130, "music_track_changed", null, null, false, false, 5, R.string.pl_output_variables, "", 1, 1, R.string.pl_track, "t:1:?", 1, 1, R.string.pl_album, "t:1:?", 1, 1, R.string.pl_artist, "t:1:?", 1, 1, R.string.pl_package, "apppakc", 0, 0, R.string.pl_type, "", 0));
    }
}
