/*
 * Scene element that plays a video in a MyVideoView, with source, autostart, loop and scale type
 * held in parameter slots 1 to 4. onUpdate resolves the source, expanding variables and turning
 * file paths into file URIs, and loads it only when it differs from the last loaded URI.
 * MediaPlayer callbacks set up in setListeners restore a position saved by storeState, apply
 * autostart and looping, and report prepare, buffering, render, lag and completion as Video
 * events. perform carries out playback actions posted to the view's thread, except Load, which
 * only replaces the source for the next update.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import java.io.File;
import java.util.Set;

public class VideoElement extends SceneElement implements Describable {
    /**
     * Passed to storeState, it makes the saved position never expire.
     */
    public static long unlimitedValidity = -1L;
    public static long defaultDuration = 4000L;
    private static final int scaleTypeIds[] = { R.string.word_stretch, R.string.word_scale };
    /**
     * Indexed by VideoAction ordinal in getActionNames, so the order must match that enum.
     */
    private static final int actionStringIds[] = {
            R.string.an_goto,
            R.string.pl_load_source,
            R.string.word_pause, R.string.word_play,
            R.string.word_resume, R.string.ml_set_zoom,
            R.string.button_label_back,
            R.string.button_label_forward,
            R.string.an_stop,
            R.string.scene_element_name_toggle
    };

    /**
     * Parallel to eventTypeIds: both arrays must keep the same order.
     */
    private static final SceneElement.EventType[] eventTypes = {
            EventType.Click,
            EventType.LongClick,
            EventType.Stroke,
            EventType.Video
    };
    private static final int[] eventTypeIds = {
            R.string.scene_event_type_click,
            R.string.scene_event_type_long_click,
            R.string.scene_event_type_stroke,
            R.string.usb_class_video
    };

    /**
     * Slot 1 is the source, 2 autostart, 3 loop and 4 the scale type, matching the index reads in
     * this class.
     */
    protected static final ArgTable LAYOUT = new ArgTable(4, 1, R.string.pl_name,
            "sename:1",
            0, 1, R.string.pl_source, "f:1:?",
            0, 3, R.string.pl_autostart, "true",
            0, 3, R.string.pl_loop, "true",
            0, 0, R.string.pl_adapt_to_fit, "",
            0);

    /**
     * Position saved by storeState in milliseconds; -1 means nothing to restore, and it returns to
     * -1 once used.
     */
    private int storedPosition = -1;
    private boolean storedPlaying = false;
    /**
     * Wall-clock time after which the saved state is ignored; starting at -1, it is already
     * expired.
     */
    private long storedValidUntil = -1;
    /**
     * URI last set successfully, used to skip reloading an unchanged source.
     */
    private Uri lastUri = null;
    float aspect = 3.0F / 2.0F;
    int widthHint = -1;
    int heightHint = -1;

    public static String resetArrays() {
        return "VideoElement";
    }

    public static int hasScrollView() {
        return 1;
    }

    public enum ScaleType {Stretch, Scale}

    @Override
    public View getView() {
        return getVideoView();
    }

    public VideoElement() {
        super(ElementType.VIDEO);
    }

    public VideoElement(PackedObject contextBundle) {
        super(ElementType.VIDEO, contextBundle, resetArrays(), hasScrollView());
    }

    /**
     * The flag is ignored; the copy is rebuilt from a packed form made with flags 0.
     */
    public SceneElement copy(boolean flag) {
        return new VideoElement(toPacked(0));
    }

    public PackedObject toPacked(int i) {
        // Packs under the class name, with the base element state saved into it.
        PackedObject bundle = new PackedObject(resetArrays(), 1);
        super.saveTo(bundle, i);
        return bundle;
    }

    public MyVideoView getVideoView() {
        return (MyVideoView) getDisplay();
    }

    /**
     * Saves state for the next prepare: storeState(5000) at time T keeps it valid until T + 5000,
     * so a prepare within five seconds resumes there. unlimitedValidity uses Long.MAX_VALUE
     * instead.
     */
    public void storeState(long ms) {
        MyVideoView vv = getVideoView();
        if (vv != null) {
            storedPosition = vv.getCurrentPosition();
            storedPlaying = vv.isPlaying();
            storedValidUntil = (ms == unlimitedValidity) ? Long.MAX_VALUE :
                    System.currentTimeMillis() + ms;
            Logger.logInfo("SEV", "storeState: playing: " + vv.isPlaying() + " pos " +
                    vv.getCurrentPosition() + " validitiy " + ms);
        }
    }

    public View createView(Context context, int flags) {
        MyVideoView vv = new MyVideoView(context);
        // Listeners are attached here without an event listener or filter; bindHandlers attaches
        // them again with real ones, replacing these.
        setListeners(vv, null, null);
        // Stretch asks the view for a fixed size; Scale does not.
        boolean wantFixedSize = (getScaleType() == ScaleType.Stretch);
        vv.setWantFixedSize(wantFixedSize);
        return vv;
    }

    private ScaleType getScaleType() {
        // Slot 4 holds a ScaleType ordinal; an index past the enum throws.
        int index = getIntValue(4);
        return ScaleType.values()[index];
    }

    private void fireEvent(final ElementEventListener eventListener,
                           final EventFilterList eventFilterList,
                           final VideoEvent videoEvent) {
        // Fires only if the element's filter asks for Video events, passing the enum name as
        // %event_subtype.
        if (eventFilterList.hasEvent(EventType.Video))
            fireEvent(eventListener, EventType.Video,
                    new EventExtra("%event_subtype", videoEvent.toString()));
    }

    private void setListeners(final VideoView vv,
                              final ElementEventListener eventListener,
                              final EventFilterList eventFilterList) {
        if (vv != null) {

            vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    fireEvent(eventListener, eventFilterList, VideoEvent.Finished);
                }
            });

            vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                // Runs on each prepare, so after every new URI set in onUpdate.
                public void onPrepared(MediaPlayer mp) {
                    Logger.logInfo("SEV", "stored: " + storedPosition +
                            " valenddiff: " + (System.currentTimeMillis() - storedValidUntil));

                    // A still-valid saved state wins over autostart; clearing the position
                    // afterwards means it is applied only once.
                    if (storedPosition >= 0 && storedValidUntil >= System.currentTimeMillis()) {
                        Logger.logInfo("SEV", "return to stored pos " +
                                storedPosition + " playing: " + storedPlaying);
                        vv.seekTo(storedPosition);
                        if (storedPlaying)
                            vv.start();
                        resetPosition();
                    } else {
                        if (isEnabledParam(2)) {
                            Logger.logInfo("SEV", "video autostart");
                            vv.start();
                        }
                    }

                    // Looping follows slot 3 on every prepare, whether or not a state was
                    // restored.
                    mp.setLooping(isEnabledParam(3));

                    fireEvent(eventListener, eventFilterList, VideoEvent.Prepared);
                }
            });

            vv.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int i, int i2) {
                    Logger.logInfo("SEV", "info: " + i + " extra " + i2);
                    switch (i) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            fireEvent(eventListener, eventFilterList, VideoEvent.BufferStart);
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            fireEvent(eventListener, eventFilterList, VideoEvent.BufferEnd);
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            fireEvent(eventListener, eventFilterList, VideoEvent.RenderStart);
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                            fireEvent(eventListener, eventFilterList, VideoEvent.Lagging);
                            break;
                    }
                    // Returning false reports the info as not handled by this listener.
                    return false;
                }
            });

        } else
            Logger.logWarning("SEV", "no display to set callbacks");
    }

    public void onUpdate(Context context, TaskerDataStore library, int creationFlags) {
        VideoView vv = getVideoView();

        // The value-2 bit of creationFlags marks the creation pass; the source is loaded only on
        // later updates, and only when the element has no errors.
        boolean isCreation = (creationFlags & 2) != 0;
        if (!isCreation && !hasErrors()) {

            String param = getSource();
            if (!TextUtils.isEmpty(param)) {

                Uri newUri = resolveUri(context, param);

                Logger.logInfo("SEV",
                        "set uri: " + ((newUri == null) ? null : newUri.toString()) +
                                " last: " + ((lastUri == null) ? "null" : lastUri.toString()));

                // An unresolvable source leaves the current video and lastUri untouched.
                if (newUri != null) {
                    // An unchanged URI is not set again, so playback continues; a failed set
                    // clears lastUri so the next update tries again.
                    if (!newUri.equals(lastUri))
                        if (setVideoUri(vv, newUri, "udcc"))
                            lastUri = newUri;
                        else
                            lastUri = null;
                }
            }
        }
    }

    private boolean setVideoUri(VideoView vv, Uri uri, String sl) {
        boolean ok = false;

        try {
            // setVideoURI failures are logged under the given tag and reported as false.
            vv.setVideoURI(uri);
            ok = true;
        } catch (Exception e) {
            Logger.logException("SEV", sl, e);
        }

        return ok;
    }

    /**
     * Variable references can't be checked before expansion, so trustIfVar decides them. Otherwise
     * a file path must exist after storage resolution, and anything else must parse as a Uri.
     */
    public static boolean isUriValid(String param, boolean trustIfVar) {
        boolean ok;
        if (TaskerVariables.containsVarRef(param))
            ok = trustIfVar;
        else {
            if (isFilePath(param)) {
                String sPath = AppUtil.resolveStoragePath(param);
                if (sPath == null)
                    ok = false;
                else
                    ok = (new File(sPath)).exists();
            } else
                ok = (Uri.parse(param) != null);
        }

        return ok;
    }

    private static boolean isFilePath(String s) {
        return s.startsWith(File.separator) || !s.contains(":");
    }

    private Uri resolveUri(Context context, String param) {
        Uri newUri = null;

        if (!TextUtils.isEmpty(param)) {

            String resolvedParam = TaskerVariables.getValueWithBundle(context, param, getSceneBundle());
            // Validation runs after expansion with trustIfVar false, so a value still holding a
            // variable reference yields null.
            if (isUriValid(resolvedParam, false)) {
                if (isFilePath(resolvedParam))
                    newUri = Uri.fromFile(new File(AppUtil.resolveStoragePath(resolvedParam)));
                else
                    newUri = Uri.parse(resolvedParam);
            }
        }

        return newUri;
    }

    public EventType[] getEvents() {
        return eventTypes;
    }

    public int[] getParamCodesAll() {
        return eventTypeIds;
    }

    private void resetPosition() {
        storedPosition = -1;
    }

    private void setSource(String s) {
        setTextValue(1, s);
    }

    public enum VideoAction {
        JumpTo, Load, Pause, Play, Resume, SetZoom,
        SkipBack, SkipForward, Stop, TogglePause
    }

    public enum VideoEvent {
        Prepared, BufferStart, BufferEnd, RenderStart, Lagging, Finished
    }

    public void bindHandlers(ElementEventListener elementEventListener, EventFilterList eventFilterList) {
        VideoView vv = getVideoView();
        super.setClickHandler(vv, eventFilterList, elementEventListener);
        // The stroke handler is told whether a Click event is also wanted.
        super.setStrokeHandler(vv, eventFilterList, elementEventListener, false,
                eventFilterList.hasEvent(EventType.Click));
        // Replaces the media listeners set in createView with ones that fire events through this
        // listener and filter.
        setListeners(getVideoView(), elementEventListener, eventFilterList);
    }

    public void addFiles(PackageManager packageManager, Set<ItemRef> set) {
        if (hasSource())
            set.add(new ItemRef(ItemRef.RefType.VideoURI, getSource()));
    }

    protected final ArgTable getArgTable() {
        return LAYOUT;
    }

    public String[] getValues(Resources r, int id) {
        switch (id) {
            case 4:
                // Slot 4 offers the scale type names; other slots have no fixed choices.
                return getScaleTypeNames(r);
            default:
                return null;
        }
    }

    private boolean hasSource() {
        return !TextUtils.isEmpty(getSource());
    }

    private String getSource() {
        return getTextValue(1);
    }

    @Override
    public String getDescription(Context context) {
        VideoView vv = getVideoView();
        // Gives the video duration in milliseconds as text, or null without a view.
        if (vv != null)
            return String.valueOf(vv.getDuration());
        Logger.logWarning("SEV", "getMaxValue: no display");
        return null;
    }

    @Override
    public String getTitle(Context context) {
        VideoView vv = getVideoView();
        // Gives the current playback position in milliseconds as text, or null without a view.
        if (vv != null)
            return String.valueOf(vv.getCurrentPosition());
        Logger.logWarning("SEV", "getValue: no display");
        return null;
    }

    @Override
    public boolean matchesText(String text, String flags) {
        // Matches a variable name used in the source before the base checks.
        return (hasSource() && TaskerVariables.containsVarName(getSource(), text, true)) ||
                super.matchesText(text, flags);
    }

    /**
     * Returns false only for a missing view or a bad Load source; posted actions report problems
     * only in the log.
     */
    public boolean perform(final VideoAction action, final String param) {
        boolean ok = true;
        MyVideoView vv = getVideoView();
        if (vv == null) {
            ok = false;
            Logger.logError("SEV", "sev: no display");
        } else if (action == VideoAction.Load) {
            // Load accepts variable references unchecked; resolving and loading happen in onUpdate
            // once the source differs from lastUri.
            if (TextUtils.isEmpty(param) || !isUriValid(param, true)) {
                ok = false;
                Logger.logWarning("SEV", action.toString() + ": bad uri: " + param);
            } else
                setSource(param);
        } else {

            // The remaining actions run later on the view's thread.
            vv.post(new Runnable() {
                public void run() {

                    switch (action) {

                        case Stop:
                            vv.stopPlayback();
                            break;

                        case Pause:
                            if (vv.canPause())
                                vv.pause();
                            else
                                Logger.logWarning("SEV", "can't pause");
                            break;

                        case Resume:
                            // Resume only starts a paused or stopped video and never seeks.
                            if (!vv.isPlaying())
                                vv.start();
                            break;

                        case Play:
                            // Play starts a stopped video, or restarts a playing one from 0.
                            if (!vv.isPlaying())
                                vv.start();
                            else {
                                vv.seekTo(0);
                            }
                            break;

                        case TogglePause:
                            // TogglePause pauses when playing and pausable, and otherwise starts.
                            if (vv.isPlaying()) {
                                if (vv.canPause())
                                    vv.pause();
                                else
                                    Logger.logWarning("SEV", "can't pause");
                            } else
                                vv.start();
                            break;

                        case SetZoom:
                            setZoom(vv, param);
                            break;

                        case SkipBack:
                            skipBack(vv, param);
                            break;

                        case SkipForward:
                            skipForward(vv, param);
                            break;

                        case JumpTo:
                            jumpTo(vv, param);
                            break;

                    }
                }
            });

        }

        return ok;
    }

    public static String[] getActionNames(Resources r) {
        String asa[] = ResourceStrings.getStrings(r, actionStringIds);
        // SetZoom's label gets a suffix marking it.
        int i = VideoAction.SetZoom.ordinal();
        asa[i] = asa[i] + " [TBD]";
        return asa;
    }

    public static String[] getScaleTypeNames(Resources resources) {
        return ResourceStrings.getStrings(resources, scaleTypeIds);
    }

    private void setZoom(MyVideoView vv, String param) {
        Logger.logInfo("SEV", "zoom: " + param + ": unimplemented");
    }

    private void skipBack(MyVideoView vv, String param) {
        if (vv.canSeekBackward()) {

            Integer i = AppUtil.parseIntOrNull(param);

            if (i == null)
                Logger.logWarning("SEV", "skip back: bad value: " + param);
            else {
                int iCurrent = vv.getCurrentPosition();
                // Stepping back past the start clamps to 0: at 3000 ms, skipping 5000 seeks to 0.
                if (i > iCurrent)
                    vv.seekTo(0);
                else
                    vv.seekTo(iCurrent - i);
            }
        } else
            Logger.logWarning("SEV", "can't seek back");
    }

    private void jumpTo(MyVideoView vv, String param) {
        int iCurrent = vv.getCurrentPosition();

        Integer i = AppUtil.parseIntOrNull(param);

        if (i != null) {
            // Turns the absolute target into a signed step for skipForward: at 10000 ms, jumping
            // to 4000 passes -6000. An unparseable target does nothing.
            int iDelta = i - iCurrent;
            if (iDelta > 0 || iDelta < 0) {
                skipForward(vv, String.valueOf(iDelta));
            } else
                Logger.logInfo("SEV", "already at position " + iCurrent);
        }
    }

    private void skipForward(MyVideoView vv, String param) {
        // Only canSeekForward is checked, even for the negative steps jumpTo sends.
        if (vv.canSeekForward()) {

            Integer i = AppUtil.parseIntOrNull(param);

            if (i == null)
                Logger.logWarning("SEV", "skip forward: bad value: " + param);
            else {
                int iCurrent = vv.getCurrentPosition();
                // The step is added as given, so negative values seek backward.
                vv.seekTo(iCurrent + i);
            }
        } else
            Logger.logWarning("SEV", "can't seek forward");
    }

    public static boolean hasActionLabel(int actionId) { return getActionLabel(actionId) != 0; }

    /**
     * Gives the label for an action's parameter field, or 0 when the action takes none; actionId
     * is a VideoAction ordinal.
     */
    public static int getActionLabel( int actionId )
    {
        int labelId = 0;
        final VideoAction va = VideoAction.values()[actionId];

        switch( va )
        {
            // SkipBack, SkipForward and JumpTo take milliseconds, Load a source and SetZoom a
            // level.
            case SkipBack:
            case SkipForward:
            case JumpTo:
                labelId = R.string.word_milliseconds;
                break;
            case Load:
                labelId = R.string.pl_source;
                break;
            case SetZoom:
                labelId = R.string.pl_level;
                break;
        }

        return labelId;
    }

    protected boolean supportsScroll()
    { return true; }
}
