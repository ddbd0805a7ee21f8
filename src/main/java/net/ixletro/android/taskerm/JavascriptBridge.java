/*
 * Gives JavaScript in a WebView access to device and task operations through a bridge object
 * registered as the global tk, and builds the HTML page that runs such a script. wrapScript turns
 * a script and the task's local variables into a page: it defines locals as JS vars, adds short
 * global functions that forward to tk methods, and adds a finally block that writes JS variables
 * back through setLocal and _clearLocal. Each @JavascriptInterface method first checks isRunning,
 * then fills an Action and runs it as a one-off task. sendActionAndWait blocks until that task's
 * completion broadcast arrives or a timeout passes, and a timeout stops the whole bridge through
 * _stop. Exit, console errors and console warnings reach the owner's Handler as WHAT_* codes
 * carrying the bridge id. Static helpers also scan script text for variable names and call
 * arguments, and render the function table as text.
 */
package net.ixletro.android.taskerm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.toast.CustomToast;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance serves one running script: it owns the WebView, the console client and the shared
 * local-variable bundle until _stop releases them.
 */
public class JavascriptBridge {

	public static final int ACTION_EDIT_ID = 50000;
	public static final String ALARM_VOL_LABEL = "alarmVol";
	public static final String AUDIO_RECORD_LABEL = "audioRecord";
	public static final String BT_VOICE_VOL_LABEL = "btVoiceVol";
	public static final String CALL_BLOCK_LABEL = "callBlock";
	public static final String CALL_DIVERT_LABEL = "callDivert";
	public static final String CALL_LABEL = "call";
	public static final String CALL_REVERT_LABEL = "callRevert";
	public static final String CALL_VOL_LABEL = "callVol";
	public static final String CAR_MODE_LABEL = "carMode";
	public static final String DECRYPT_DIR_LABEL = "decryptDir";
	public static final String DECRYPT_FILE_LABEL = "decryptFile";
	public static final String DISABLE_LABEL = "disable";
	public static final String DISPLAY_AUTO_BRIGHT_LABEL = "displayAutoBright";
	public static final String DISPLAY_AUTO_ROTATE_LABEL = "displayAutoRotate";
	public static final String DISPLAY_TIMEOUT_LABEL = "displayTimeout";
	public static final String DTMF_VOL_LABEL = "dtmfVol";
	public static final String ELEMENT_BACK_COLOUR_LABEL = "elemBackColour";
	public static final String ELEMENT_BORDER_LABEL = "elemBorder";
	public static final String ELEMENT_POSITION_LABEL = "elemPosition";
	public static final String ELEMENT_TEXT_COLOUR_LABEL = "elemTextColour";
	public static final String ELEMENT_TEXT_LABEL = "elemText";
	public static final String ELEMENT_TEXT_SIZE_LABEL = "elemTextSize";
	public static final String ELEMENT_VISIBILITY_LABEL = "elemVisibility";
	public static final String ENABLE_PROFILE_LABEL = "enableProfile";
	public static final String ENCRYPT_DIR_LABEL = "encryptDir";
	public static final String ENCRYPT_FILE_LABEL = "encryptFile";
	public static final String END_CALL_LABEL = "endCall";
	public static final String EXPORT_FILENAME = "tasker.js";
	/**
	 * Bundle key for the bridge id in messages sent to the owner's Handler, so the owner can tell
	 * which script a message came from.
	 */
	public static final String EXTRA_ID = "id";
	public static final String GET_LOCATION_LABEL = "getLocation";
	public static final String HAPTICS_LABEL = "haptics";
	public static final String LOCK_LABEL = "lock";
	public static final String MEDIA_CONTROL_LABEL = "mediaControl";
	public static final String MEDIA_VOL_LABEL = "mediaVol";
	public static final String MIC_MUTE_LABEL = "micMute";
	public static final String MOBILE_DATA_LABEL = "mobileData";
	public static final String MUSIC_BACK_LABEL = "musicBack";
	public static final String MUSIC_PLAY_LABEL = "musicPlay";
	public static final String MUSIC_SKIP_LABEL = "musicSkip";
	public static final String MUSIC_STOP_LABEL = "musicStop";
	public static final String NIGHT_MODE_LABEL = "nightMode";
	public static final String NOTIFICATION_VOL_LABEL = "notificationVol";
	public static final String PERFORM_TASK_LABEL = "performTask";
	public static final String POPUP_LABEL = "popup";
	public static final String PROFILE_ACTIVE_LABEL = "profileActive";
	public static final String PULSE_LABEL = "pulse";
	public static final String RINGER_VOL_LABEL = "ringerVol";
	public static final String SAVE_IMAGE_LABEL = "saveImage";
	public static final String SAY_LABEL = "say";
	public static final int SCENE_JSI_ID_START = 100000;
	public static final String SEND_INTENT_LABEL = "sendIntent";
	public static final String SEND_SMS_LABEL = "sendSMS";
	public static final String SETTINGS_LABEL = "settings";
	public static final String SET_AIRPLANE_MODE_LABEL = "setAirplaneMode";
	public static final String SET_AIRPLANE_RADIOS_LABEL = "setAirplaneRadios";
	public static final String SET_ALARM_LABEL = "setAlarm";
	public static final String SET_AUTO_SYNC_LABEL = "setAutoSync";
	public static final String SET_BT_ID_LABEL = "setBTID";
	public static final String SET_BT_LABEL = "setBT";
	public static final String SET_CLIP_LABEL = "setClip";
	public static final String SET_WALLPAPER_LABEL = "setWallpaper";
	public static final String SET_WIFI_LABEL = "setWifi";
	public static final String SHOW_SCENE_LABEL = "showScene";
	public static final String SILENT_MODE_LABEL = "silentMode";
	public static final String SL4A_LABEL = "sl4a";
	public static final String SOUND_EFFECTS_LABEL = "soundEffects";
	public static final String SPEAKERPHONE_LABEL = "speakerphone";
	public static final String STATUS_BAR_LABEL = "statusBar";
	public static final String STAY_ON_LABEL = "stayOn";
	public static final String STOP_LOCATION_LABEL = "stopLocation";
	public static final String SYSTEM_LOCK_LABEL = "systemLock";
	public static final String SYSTEM_VOL_LABEL = "systemVol";
	public static final String TAKE_CALL_LABEL = "takeCall";
	public static final String TAKE_PHOTO_LABEL = "takePhoto";
	/**
	 * runPureScript registers the bridge under this name, and tkCallPrefix starts every generated
	 * call with it, as in tk.setLocal(.
	 */
	public static final String TASKER_OBJECT_NAME = "tk";
	public static final int TASK_JSI_ID_START = 0;
	/**
	 * Start of each one-off task name. sendActionAndWait appends the bridge id and a random int,
	 * for example JSI:7:-12345, and matches completion broadcasts against that whole name.
	 */
	public static final String TASK_NAME_PREFIX = "JSI:";
	public static final String TASK_RUNNING_LABEL = "taskRunning";
	public static final String UNZIP_LABEL = "unzip";
	public static final String USB_TETHER_LABEL = "usbTether";
	/**
	 * Written into the first line of the getLibraryTemplate output.
	 */
	final public static int VERSION = 1;
	public static final String VIBRATE_LABEL = "vibrate";
	public static final String VIBRATE_PATTERN_LABEL = "vibratePattern";
	/**
	 * Message codes for the owner's Handler. _stop removes every code from WHAT_FIRST to
	 * WHAT_LAST, so a new code outside 0..4 would survive a stop unless that range is widened.
	 */
	public static final int WHAT_ERROR = 2;
	public static final int WHAT_EXIT = 1;
	public static final int WHAT_FIRST = 0;
	public static final int WHAT_LAST = 4;
	public static final int WHAT_START = 0;
	public static final int WHAT_TIMEOUT = 3;
	public static final int WHAT_WARNING = 4;
	public static final String WIFI_TETHER_LABEL = "wifiTether";
	public static final String WRITE_FILE_LABEL = "writeFile";
	public static final String ZIP_LABEL = "zip";

	/**
	 * Like the private *_ARG_TYPES arrays, these are referenced from FUNCTION_ARG_TYPES. Element 0
	 * is the type of the result and the later elements are the parameters in call order.
	 */
	public static final ArgType GET_LOCATION_AT[] = { ArgType.Bool, ArgType.String, ArgType.Bool, ArgType.Int };
	public static final ArgType PERFORM_TASK_AT[] = { ArgType.Bool, ArgType.String, ArgType.Int, ArgType.String, ArgType.String };
	public static final ArgType SHOW_SCENE_AT[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Int, ArgType.Int, ArgType.Bool, ArgType.Bool };

	/**
	 * Runs parallel to LIBRARY_URLS: label i describes getLibraryURL(i), so both arrays must keep
	 * the same length and order.
	 */
	final private static String LIBRARY_NAMES[] = new String[] {
		"Chrome Frame",
		"Dojo",
		"Ext Core",
		"jQuery",
		"jQuery UI",
		"Moo Tools",
		"Prototype",
		"script.aculo.us",
		"SWFObject",
		"WebFont Loader"
	};
	private static final String LIBRARY_URLS[] = new String[] {
		"https://ajax.googleapis.com/ajax/libs/chrome-frame/1.0.2/CFInstall.min.js",
		"https://ajax.googleapis.com/ajax/libs/dojo/1.7.2/dojo/dojo.js",
		"https://ajax.googleapis.com/ajax/libs/ext-core/3.1.0/ext-core.js",
		"https://ajax.googleapis.com/ajax/libs/jquery/1.7.2/jquery.min.js",
		"https://ajax.googleapis.com/ajax/libs/jqueryui/1.8.18/jquery-ui.min.js",
		"https://ajax.googleapis.com/ajax/libs/mootools/1.4.5/mootools-yui-compressed.js",
		"https://ajax.googleapis.com/ajax/libs/prototype/1.7.0.0/prototype.js",
		"https://ajax.googleapis.com/ajax/libs/scriptaculous/1.9.0/scriptaculous.js",
		"https://ajax.googleapis.com/ajax/libs/swfobject/2.2/swfobject.js",
		"https://ajax.googleapis.com/ajax/libs/webfont/1.0.28/webfont.js",
	};

	final static private String VOLUME_ARG_NAMES[] = { "ok", "vol", "disp", "snd" };
	final static private ArgType VOLUME_ARG_TYPES[] = { ArgType.Bool, ArgType.Int, ArgType.Bool, ArgType.Bool };
	final static private String ALERT_ARG_NAMES[] = { "ok", "text", "title", "button1", "button2", "button3", "timeout", "useHTML" };
	final static private ArgType ALERT_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String, ArgType.String, ArgType.Int, ArgType.Bool };
	final static private String AUDIO_RECORD_ARG_NAMES[] = { "ok", "path", "source", "codec", "format" };
	final static private ArgType AUDIO_RECORD_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String };
	final static private String AUDIO_RECORD_STOP_ARG_NAMES[] = { "ok" };
	final static private ArgType AUDIO_RECORD_STOP_ARG_TYPES[] = { ArgType.Bool };
	final static private String BROWSE_URL_ARG_NAMES[] = { "ok", "URL" };
	final static private ArgType BROWSE_URL_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String BUTTON_ARG_NAMES[] = { "ok", "name" };
	final static private ArgType BUTTON_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String CALL_ARG_NAMES[] = { "ok", "num", "auto" };
	final static private ArgType CALL_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Bool };
	final static private String CALL_BLOCK_ARG_NAMES[] = { "ok", "nummatch", "info" };
	final static private ArgType CALL_BLOCK_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Bool };
	final static private String CALL_DIVERT_ARG_NAMES[] = { "ok", "frommatch", "to", "info" };
	final static private ArgType CALL_DIVERT_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool };
	final static private String CALL_REVERT_ARG_NAMES[] = { "ok", "numMatch" };
	final static private ArgType CALL_REVERT_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String CAR_MODE_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType CAR_MODE_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String CLEAR_KEY_ARG_NAMES[] = { "ok", "key" };
	final static private ArgType CLEAR_KEY_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String CONVERT_ARG_NAMES[] = { "newval", "val", "mode" };
	final static private ArgType CONVERT_ARG_TYPES[] = { ArgType.String, ArgType.String, ArgType.String };
	final static private String COMPOSE_EMAIL_ARG_NAMES[] = { "ok", "to", "subj", "msg" };
	final static private ArgType COMPOSE_EMAIL_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String };
	final static private String COMPOSE_MMS_ARG_NAMES[] = { "ok", "to", "subj", "msg", "attach" };
	final static private ArgType COMPOSE_MMS_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String };
	final static private String COMPOSE_SMS_ARG_NAMES[] = { "ok", "to", "msg" };
	final static private ArgType COMPOSE_SMS_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String };
	final static private String CREATE_DIR_ARG_NAMES[] = { "ok", "path", "all", "root" };
	final static private ArgType CREATE_DIR_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Bool, ArgType.Bool };
	final static private String CREATE_SCENE_ARG_NAMES[] = { "ok", "name" };
	final static private ArgType CREATE_SCENE_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String CROP_IMAGE_ARG_NAMES[] = { "ok", "lft", "rgt", "top", "bot" };
	final static private ArgType CROP_IMAGE_ARG_TYPES[] = { ArgType.Bool, ArgType.Int, ArgType.Int, ArgType.Int, ArgType.Int };
	final static private String DECRYPT_DIR_ARG_NAMES[] = { "ok", "path", "key", "removekey" };
	final static private ArgType DECRYPT_DIR_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool };
	final static private String DECRYPT_FILE_ARG_NAMES[] = { "ok", "path", "key", "removekey" };
	final static private ArgType DECRYPT_FILE_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool };
	final static private String DELETE_DIR_ARG_NAMES[] = { "ok", "path", "rec", "root" };
	final static private ArgType DELETE_DIR_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Bool, ArgType.Bool };
	final static private String DELETE_FILE_ARG_NAMES[] = { "ok", "path", "shred", "root" };
	final static private ArgType DELETE_FILE_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Int, ArgType.Bool };
	final static private String DESTROY_SCENE_ARG_NAMES[] = { "ok", "name" };
	final static private ArgType DESTROY_SCENE_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String DISABLE_ARG_NAMES[] = { "ok" };
	final static private ArgType DISABLE_ARG_TYPES[] = { ArgType.Bool };
	final static private String DISPLAY_AUTO_BRIGHT_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType DISPLAY_AUTO_BRIGHT_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String DISPLAY_TIMEOUT_ARG_NAMES[] = { "ok", "hours", "mins", "secs" };
	final static private ArgType DISPLAY_TIMEOUT_ARG_TYPES[] = { ArgType.Bool, ArgType.Int, ArgType.Int, ArgType.Int };
	final static private String DISPLAY_AUTO_ROTATE_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType DISPLAY_AUTO_ROTATE_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String DPAD_ARG_NAMES[] = { "ok", "dir", "repeat" };
	final static private ArgType DPAD_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Int };
	final static private String ELEM_BACK_COLOUR_ARG_NAMES[] = { "ok", "scene", "elem", "start", "end" };
	final static private ArgType ELEM_BACK_COLOUR_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String };
	final static private String ELEM_BORDER_ARG_NAMES[] = { "ok", "scene", "elem", "width", "colour" };
	final static private ArgType ELEM_BORDER_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Int, ArgType.String };
	final static private String ELEM_POSITION_ARG_NAMES[] = { "ok", "scene", "elem", "ori", "x", "y", "animMS" };
	final static private ArgType ELEM_POSITION_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.Int, ArgType.Int, ArgType.Int };
	final static private String ELEM_TEXT_ARG_NAMES[] = { "ok", "scene", "elem", "pos", "text" };
	final static private ArgType ELEM_TEXT_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String };
	final static private String ELEM_TEXT_COLOUR_ARG_NAMES[] = { "ok", "scene", "elem", "colour" };
	final static private ArgType ELEM_TEXT_COLOUR_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String };
	final static private String ELEM_TEXT_SIZE_ARG_NAMES[] = { "ok", "scene", "elem", "size" };
	final static private ArgType ELEM_TEXT_SIZE_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Int };
	final static private String ELEM_VISIBILITY_ARG_NAMES[] = { "ok", "scene", "elem", "vis", "animMS" };
	final static private ArgType ELEM_VISIBILITY_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool, ArgType.Int };
	final static private String ENABLE_PROFILE_ARG_NAMES[] = { "ok", "name", "set" };
	final static private ArgType ENABLE_PROFILE_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Bool };
	final static private String ENCRYPT_DIR_ARG_NAMES[] = { "ok", "path", "key", "remkey", "shred" };
	final static private ArgType ENCRYPT_DIR_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool, ArgType.Bool };
	final static private String ENCRYPT_FILE_ARG_NAMES[] = { "ok", "path", "key", "remkey", "shred" };
	final static private ArgType ENCRYPT_FILE_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool, ArgType.Bool };
	final static private String ENTER_KEY_ARG_NAMES[] = { "ok", "title", "key", "overkeyg", "confirm", "back", "layout", "timeout" };
	final static private ArgType ENTER_KEY_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool, ArgType.Bool, ArgType.String, ArgType.String, ArgType.Int };
	final static private String END_CALL_ARG_NAMES[] = { "ok" };
	final static private ArgType END_CALL_ARG_TYPES[] = { ArgType.Bool };
	/**
	 * No result. The name slot is never read, because _getImplementedActionDefinitions skips slot
	 * 0 when its type is None.
	 */
	final static private String EXIT_ARG_NAMES[] = { "" };
	final static private ArgType EXIT_ARG_TYPES[] = { ArgType.None };
	final static private String FILTER_IMAGE_ARG_NAMES[] = { "ok", "mode", "value" };
	final static private ArgType FILTER_IMAGE_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Int };
	final static private String FLIP_IMAGE_ARG_NAMES[] = { "ok", "horizontal" };
	final static private ArgType FLIP_IMAGE_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String GET_LOCATION_ARG_NAMES[] = { "ok", "src", "track", "timeout" };
	final static private String GET_VOICE_ARG_NAMES[] = { "text", "prompt", "model", "timeout" };
	final static private ArgType GET_VOICE_ARG_TYPES[] = { ArgType.String, ArgType.String, ArgType.String, ArgType.Int };
	/**
	 * A null name next to ArgType.None marks a function without a result; the name is printed only
	 * for non-None result types.
	 */
	final static private String GO_HOME_ARG_NAMES[] = { null, "screen" };
	final static private ArgType GO_HOME_ARG_TYPES[] = { ArgType.None, ArgType.Int };
	final static private String HIDE_SCENE_ARG_NAMES[] = { "ok", "name" };
	final static private ArgType HIDE_SCENE_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String PERFORM_TASK_ARG_NAMES[] = { "ok", "name", "pri", "par1", "par2" };
	final static private String TAKE_PHOTO_ARG_NAMES[] = { "ok", "cam", "filename", "res", "gallery" };
	final static private ArgType TAKE_PHOTO_ARG_TYPES[] = { ArgType.Bool, ArgType.Int, ArgType.String, ArgType.String, ArgType.Bool };
	final static private String GLOBAL_ARG_NAMES[] = { "val", "name" };
	final static private ArgType GLOBAL_ARG_TYPES[] = { ArgType.String, ArgType.String };
	final static private String HAPTICS_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType HAPTICS_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String LIST_FILES_ARG_NAMES[] = { "files", "path", "hidden" };
	final static private ArgType LIST_FILES_ARG_TYPES[] = { ArgType.String, ArgType.String, ArgType.Bool };
	final static private String LOAD_APP_ARG_NAMES[] = { "ok", "name", "data", "exclude" };
	final static private ArgType LOAD_APP_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool };
	final static private String LOAD_IMAGE_ARG_NAMES[] = { "ok", "uri" };
	final static private ArgType LOAD_IMAGE_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String LOCAL_ARG_NAMES[] = { "val", "name" };
	final static private ArgType LOCAL_ARG_TYPES[] = { ArgType.String, ArgType.String };
	final static private String LOCK_ARG_NAMES[] = { "ok", "title", "code", "cncl", "rmbr", "full", "back", "layout" };
	final static private ArgType LOCK_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool, ArgType.Bool, ArgType.Bool, ArgType.String, ArgType.String };
	final static private String MEDIA_CONTROL_ARG_NAMES[] = { "ok", "action" };
	final static private ArgType MEDIA_CONTROL_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String MIC_MUTE_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType MIC_MUTE_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String MOBILE_DATA_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType MOBILE_DATA_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String MUSIC_BACK_ARG_NAMES[] = { "ok", "secs" };
	final static private ArgType MUSIC_BACK_ARG_TYPES[] = { ArgType.Bool, ArgType.Int };
	final static private String MUSIC_PLAY_ARG_NAMES[] = { "ok", "path", "offset", "loop", "stream" };
	final static private ArgType MUSIC_PLAY_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Int, ArgType.Bool, ArgType.String };
	final static private String MUSIC_SKIP_ARG_NAMES[] = { "ok", "secs" };
	final static private ArgType MUSIC_SKIP_ARG_TYPES[] = { ArgType.Bool, ArgType.Int };
	final static private String MUSIC_STOP_ARG_NAMES[] = { "ok" };
	final static private ArgType MUSIC_STOP_ARG_TYPES[] = { ArgType.Bool };
	final static private String NAVIGATION_BAR_ARG_NAMES[] = { "ok", "left", "center", "right" };
	final static private ArgType NAVIGATION_BAR_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String };
	final static private String NIGHT_MODE_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType NIGHT_MODE_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String POPUP_ARG_NAMES[] = { "ok", "title", "text", "overkeyg", "back", "layout", "timeout" };
	final static private ArgType POPUP_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool, ArgType.String, ArgType.String, ArgType.Int };
	final static private String PULSE_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType PULSE_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String FLASH_ARG_NAMES[] = { null, "msg" };
	final static private ArgType FLASH_ARG_TYPES[] = { ArgType.None, ArgType.String };
	final static private String FLASH_LONG_ARG_NAMES[] = { null, "msg" };
	final static private ArgType FLASH_LONG_ARG_TYPES[] = { ArgType.None, ArgType.String };
	final static private String PROFILE_ACTIVE_ARG_NAMES[] = { "active", "name" };
	final static private ArgType PROFILE_ACTIVE_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String READ_FILE_ARG_NAMES[] = { "content", "path" };
	final static private ArgType READ_FILE_ARG_TYPES[] = { ArgType.String, ArgType.String };
	final static private String REBOOT_ARG_NAMES[] = { "ok", "type" };
	final static private ArgType REBOOT_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String RESIZE_IMAGE_ARG_NAMES[] = { "ok", "path", "width", "height" };
	final static private ArgType RESIZE_IMAGE_ARG_TYPES[] = { ArgType.Bool, ArgType.Int, ArgType.Int };
	final static private String ROTATE_IMAGE_ARG_NAMES[] = { "ok", "path", "dir", "degrees" };
	final static private ArgType ROTATE_IMAGE_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Int };
	final static private String SAY_ARG_NAMES[] = { "ok", "text", "eng", "voice", "stream", "pitch", "speed", "focus", "net" };
	final static private ArgType SAY_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String, ArgType.Int, ArgType.Int, ArgType.Bool, ArgType.Bool };
	final static private String SEND_INTENT_ARG_NAMES[] = { "ok", "action", "targ", "pkg", "cls", "cat", "data", "mime", "exts" };
	final static private ArgType SEND_INTENT_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.String, ArgType.String, ArgType.String, ArgType.String, ArgType.String, ArgType.StringArray };
	final static private String SEND_SMS_ARG_NAMES[] = { "ok", "num", "text", "store" };
	final static private ArgType SEND_SMS_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool };
	final static private String SET_CLIP_ARG_NAMES[] = { "ok", "text", "append" };
	final static private ArgType SET_CLIP_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Bool };
	final static private String SETTINGS_ARG_NAMES[] = { "ok", "name" };
	final static private ArgType SETTINGS_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String SL4A_ARG_NAMES[] = { "ok", "name", "term" };
	final static private ArgType SL4A_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String };
	final static private String SHELL_ARG_NAMES[] = { "output", "cmd", "root", "timeout" };
	final static private ArgType SHELL_ARG_TYPES[] = { ArgType.String, ArgType.String, ArgType.Bool, ArgType.Int };
	final static private String SAVE_IMAGE_ARG_NAMES[] = { "ok", "path", "quality", "delmem" };
	final static private ArgType SAVE_IMAGE_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Int, ArgType.Bool };
	final static private String SCAN_CARD_ARG_NAMES[] = { "ok", "path" };
	final static private ArgType SCAN_CARD_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String SET_AIRPLANE_MODE_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType SET_AIRPLANE_MODE_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String SET_AIRPLANE_RADIOS_ARG_NAMES[] = { "ok", "offradios" };
	final static private ArgType SET_AIRPLANE_RADIOS_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String SET_ALARM_ARG_NAMES[] = { "ok", "hours", "mins", "msg", "confirm" };
	final static private ArgType SET_ALARM_ARG_TYPES[] = { ArgType.Bool, ArgType.Int, ArgType.Int, ArgType.String, ArgType.Bool };
	final static private String SET_AUTO_SYNC_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType SET_AUTO_SYNC_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String SET_GLOBAL_ARG_NAMES[] = { null, "name", "val" };
	final static private ArgType SET_GLOBAL_ARG_TYPES[] = { ArgType.None, ArgType.String, ArgType.String };
	final static private String SET_KEY_ARG_NAMES[] = { "ok", "key", "pass" };
	final static private ArgType SET_KEY_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String };
	final static private String SET_LOCAL_ARG_NAMES[] = { null, "name", "val" };
	final static private ArgType SET_LOCAL_ARG_TYPES[] = { ArgType.None, ArgType.String, ArgType.String };
	final static private String SET_BT_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType SET_BT_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String SET_BT_ID_ARG_NAMES[] = { "ok", "ID" };
	final static private ArgType SET_BT_ID_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String SET_WALLPAPER_ARG_NAMES[] = { "ok", "path" };
	final static private ArgType SET_WALLPAPER_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String SHOW_SCENE_ARG_NAMES[] = { "ok", "name", "type", "hoff", "voff", "exit", "wait" };
	final static private String SHUTDOWN_ARG_NAMES[] = { "ok" };
	final static private ArgType SHUTDOWN_ARG_TYPES[] = { ArgType.Bool };
	final static private String SILENT_MODE_ARG_NAMES[] = { "ok", "mode" };
	final static private ArgType SILENT_MODE_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String SOUND_EFFECTS_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType SOUND_EFFECTS_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String SPEAKERPHONE_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType SPEAKERPHONE_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String STATUS_BAR_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType STATUS_BAR_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String STAY_ON_ARG_NAMES[] = { "ok", "mode" };
	final static private ArgType STAY_ON_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String STOP_LOCATION_ARG_NAMES[] = { "ok", "src" };
	final static private ArgType STOP_LOCATION_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String SYSTEM_LOCK_ARG_NAMES[] = { "ok" };
	final static private ArgType SYSTEM_LOCK_ARG_TYPES[] = { ArgType.Bool };
	final static private String TASK_RUNNING_ARG_NAMES[] = { "running", "name" };
	final static private ArgType TASK_RUNNING_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String TYPE_ARG_NAMES[] = { "ok", "text", "repeat" };
	final static private ArgType TYPE_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Int };
	final static private String TAKE_CALL_ARG_NAMES[] = { "ok" };
	final static private ArgType TAKE_CALL_ARG_TYPES[] = { ArgType.Bool };
	final static private String USB_TETHER_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType USB_TETHER_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String VIBRATE_ARG_NAMES[] = { null, "ms" };
	final static private ArgType VIBRATE_ARG_TYPES[] = { ArgType.None, ArgType.Int };
	final static private String VIBRATE_PATTERN_ARG_NAMES[] = { "ok", "offon" };
	final static private ArgType VIBRATE_PATTERN_ARG_TYPES[] = { ArgType.Bool, ArgType.String };
	final static private String WIFI_TETHER_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType WIFI_TETHER_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String SET_WIFI_ARG_NAMES[] = { "ok", "on" };
	final static private ArgType SET_WIFI_ARG_TYPES[] = { ArgType.Bool, ArgType.Bool };
	final static private String UNZIP_ARG_NAMES[] = { "ok", "path", "deleteZip" };
	final static private ArgType UNZIP_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Bool };
	final static private String WAIT_ARG_NAMES[] = { "ok", "ms" };
	final static private ArgType WAIT_ARG_TYPES[] = { ArgType.Bool, ArgType.Int };
	final static private String WRITE_FILE_ARG_NAMES[] = { "ok", "path", "text", "append" };
	final static private ArgType WRITE_FILE_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.String, ArgType.Bool };
	final static private String ZIP_ARG_NAMES[] = { "ok", "path", "level", "deleteOrig" };
	final static private ArgType ZIP_ARG_TYPES[] = { ArgType.Bool, ArgType.String, ArgType.Bool, ArgType.Int };

	/**
	 * Index i here matches FUNCTION_ARG_TYPES[i] and FUNCTION_ARG_NAMES[i], so an entry must be
	 * added at the same position in all three tables. The names must also equal the bridge method
	 * names, because appendBuiltinDefs emits tk.<name>(...) from them.
	 */
	private static final String FUNCTION_NAMES[] =
	{
		"alarmVol",
		"alert",
		"audioRecord",
		"audioRecordStop",
		"btVoiceVol",
		"browseURL",
		"button",
		"call",
		"callBlock",
		"callDivert",
		"callRevert",
		"callVol",
		"carMode",
		"clearKey",
		"composeEmail",
		"composeMMS",
		"composeSMS",
		"convert",
		"createDir",
		"createScene",
		"cropImage",
		"decryptDir",
		"decryptFile",
		"deleteDir",
		"deleteFile",
		"destroyScene",
		"disable",
		"displayAutoBright",
		"displayAutoRotate",
		"displayTimeout",
		"dpad",
		"dtmfVol",
		"elemBackColour",
		"elemBorder",
		"elemPosition",
		"elemText",
		"elemTextColour",
		"elemTextSize",
		"elemVisibility",
		"endCall",
		"enableProfile",
		"encryptDir",
		"encryptFile",
		"enterKey",
		"exit",
		"flash",
		"flashLong",
		"filterImage",
		"flipImage",
		"getLocation",
		"getVoice",
		"global",
		"goHome",
		"haptics",
		"hideScene",
		"listFiles",
		"loadApp",
		"loadImage",
		"local",
		"lock",
		"mediaControl",
		"mediaVol",
		"micMute",
		"mobileData",
		"musicBack",
		"musicPlay",
		"musicSkip",
		"musicStop",
		"navigationBar",
		"nightMode",
		"notificationVol",
		"performTask",
		"popup",
		"profileActive",
		"pulse",
		"readFile",
		"reboot",
		"resizeImage",
		"ringerVol",
		"rotateImage",
		"saveImage",
		"say",
		"scanCard",
		"sendIntent",
		"sendSMS",
		"setClip",
		"settings",
		"setAirplaneMode",
		"setAirplaneRadios",
		"setAlarm",
		"setAutoSync",
		"setBT",
		"setBTID",
		"setGlobal",
		"setKey",
		"setLocal",
		"setWallpaper",
		"setWifi",
		"shell",
		"showScene",
		"shutdown",
		"silentMode",
		"sl4a",
		"soundEffects",
		"speakerphone",
		"statusBar",
		"stayOn",
		"stopLocation",
		"systemLock",
		"systemVol",
		"takeCall",
		"takePhoto",
		"taskRunning",
		"type",
		"unzip",
		"usbTether",
		"vibrate",
		"vibratePattern",
		"wait",
		"wifiTether",
		"writeFile",
		"zip",
	};
	/**
	 * The length of each row sets the parameter count that appendBuiltinDefs, getFunctionTemplate
	 * and getFunctionNoArgs use. That count is the length minus one, because slot 0 is the result.
	 */
	final static private ArgType FUNCTION_ARG_TYPES[][] =
			{
					VOLUME_ARG_TYPES,
					ALERT_ARG_TYPES,
					AUDIO_RECORD_ARG_TYPES,
					AUDIO_RECORD_STOP_ARG_TYPES,
					VOLUME_ARG_TYPES,
					BROWSE_URL_ARG_TYPES,
					BUTTON_ARG_TYPES,
					CALL_ARG_TYPES,
					CALL_BLOCK_ARG_TYPES,
					CALL_DIVERT_ARG_TYPES,
					CALL_REVERT_ARG_TYPES,
					VOLUME_ARG_TYPES,
					CAR_MODE_ARG_TYPES,
					CLEAR_KEY_ARG_TYPES,
					COMPOSE_EMAIL_ARG_TYPES,
					COMPOSE_MMS_ARG_TYPES,
					COMPOSE_SMS_ARG_TYPES,
					CONVERT_ARG_TYPES,
					CREATE_DIR_ARG_TYPES,
					CREATE_SCENE_ARG_TYPES,
					CROP_IMAGE_ARG_TYPES,
					DECRYPT_DIR_ARG_TYPES,
					DECRYPT_FILE_ARG_TYPES,
					DELETE_DIR_ARG_TYPES,
					DELETE_FILE_ARG_TYPES,
					DESTROY_SCENE_ARG_TYPES,
					DISABLE_ARG_TYPES,
					DISPLAY_AUTO_BRIGHT_ARG_TYPES,
					DISPLAY_AUTO_ROTATE_ARG_TYPES,
					DISPLAY_TIMEOUT_ARG_TYPES,
					DPAD_ARG_TYPES,
					VOLUME_ARG_TYPES,
					ELEM_BACK_COLOUR_ARG_TYPES,
					ELEM_BORDER_ARG_TYPES,
					ELEM_POSITION_ARG_TYPES,
					ELEM_TEXT_ARG_TYPES,
					ELEM_TEXT_COLOUR_ARG_TYPES,
					ELEM_TEXT_SIZE_ARG_TYPES,
					ELEM_VISIBILITY_ARG_TYPES,
					END_CALL_ARG_TYPES,
					ENABLE_PROFILE_ARG_TYPES,
					ENCRYPT_DIR_ARG_TYPES,
					ENCRYPT_FILE_ARG_TYPES,
					ENTER_KEY_ARG_TYPES,
					EXIT_ARG_TYPES,
					FLASH_ARG_TYPES,
					FLASH_LONG_ARG_TYPES,
					FILTER_IMAGE_ARG_TYPES,
					FLIP_IMAGE_ARG_TYPES,
					GET_LOCATION_AT,
					GET_VOICE_ARG_TYPES,
					GLOBAL_ARG_TYPES,
					GO_HOME_ARG_TYPES,
					HAPTICS_ARG_TYPES,
					HIDE_SCENE_ARG_TYPES,
					LIST_FILES_ARG_TYPES,
					LOAD_APP_ARG_TYPES,
					LOAD_IMAGE_ARG_TYPES,
					LOCAL_ARG_TYPES,
					LOCK_ARG_TYPES,
					MEDIA_CONTROL_ARG_TYPES,
					VOLUME_ARG_TYPES,
					MIC_MUTE_ARG_TYPES,
					MOBILE_DATA_ARG_TYPES,
					MUSIC_BACK_ARG_TYPES,
					MUSIC_PLAY_ARG_TYPES,
					MUSIC_SKIP_ARG_TYPES,
					MUSIC_STOP_ARG_TYPES,
					NAVIGATION_BAR_ARG_TYPES,
					NIGHT_MODE_ARG_TYPES,
					VOLUME_ARG_TYPES,
					PERFORM_TASK_AT,
					POPUP_ARG_TYPES,
					PROFILE_ACTIVE_ARG_TYPES,
					PULSE_ARG_TYPES,
					READ_FILE_ARG_TYPES,
					REBOOT_ARG_TYPES,
					RESIZE_IMAGE_ARG_TYPES,
					VOLUME_ARG_TYPES,
					ROTATE_IMAGE_ARG_TYPES,
					SAVE_IMAGE_ARG_TYPES,
					SAY_ARG_TYPES,
					SCAN_CARD_ARG_TYPES,
					SEND_INTENT_ARG_TYPES,
					SEND_SMS_ARG_TYPES,
					SET_CLIP_ARG_TYPES,
					SETTINGS_ARG_TYPES,
					SET_AIRPLANE_MODE_ARG_TYPES,
					SET_AIRPLANE_RADIOS_ARG_TYPES,
					SET_ALARM_ARG_TYPES,
					SET_AUTO_SYNC_ARG_TYPES,
					SET_BT_ARG_TYPES,
					SET_BT_ID_ARG_TYPES,
					SET_GLOBAL_ARG_TYPES,
					SET_KEY_ARG_TYPES,
					SET_LOCAL_ARG_TYPES,
					SET_WALLPAPER_ARG_TYPES,
					SET_WIFI_ARG_TYPES,
					SHELL_ARG_TYPES,
					SHOW_SCENE_AT,
					SHUTDOWN_ARG_TYPES,
					SILENT_MODE_ARG_TYPES,
					SL4A_ARG_TYPES,
					SOUND_EFFECTS_ARG_TYPES,
					SPEAKERPHONE_ARG_TYPES,
					STATUS_BAR_ARG_TYPES,
					STAY_ON_ARG_TYPES,
					STOP_LOCATION_ARG_TYPES,
					SYSTEM_LOCK_ARG_TYPES,
					VOLUME_ARG_TYPES,
					TAKE_CALL_ARG_TYPES,
					TAKE_PHOTO_ARG_TYPES,
					TASK_RUNNING_ARG_TYPES,
					TYPE_ARG_TYPES,
					UNZIP_ARG_TYPES,
					USB_TETHER_ARG_TYPES,
					VIBRATE_ARG_TYPES,
					VIBRATE_PATTERN_ARG_TYPES,
					WAIT_ARG_TYPES,
					WIFI_TETHER_ARG_TYPES,
					WRITE_FILE_ARG_TYPES,
					ZIP_ARG_TYPES
			};
	/**
	 * Read only to print parameter names in _getImplementedActionDefinitions.
	 */
	final static private String FUNCTION_ARG_NAMES[][] =
			{
					VOLUME_ARG_NAMES,
					ALERT_ARG_NAMES,
					AUDIO_RECORD_ARG_NAMES,
					AUDIO_RECORD_STOP_ARG_NAMES,
					VOLUME_ARG_NAMES,
					BROWSE_URL_ARG_NAMES,
					BUTTON_ARG_NAMES,
					CALL_ARG_NAMES,
					CALL_BLOCK_ARG_NAMES,
					CALL_DIVERT_ARG_NAMES,
					CALL_REVERT_ARG_NAMES,
					VOLUME_ARG_NAMES,
					CAR_MODE_ARG_NAMES,
					CLEAR_KEY_ARG_NAMES,
					COMPOSE_EMAIL_ARG_NAMES,
					COMPOSE_MMS_ARG_NAMES,
					COMPOSE_SMS_ARG_NAMES,
					CONVERT_ARG_NAMES,
					CREATE_DIR_ARG_NAMES,
					CREATE_SCENE_ARG_NAMES,
					CROP_IMAGE_ARG_NAMES,
					DECRYPT_DIR_ARG_NAMES,
					DECRYPT_FILE_ARG_NAMES,
					DELETE_DIR_ARG_NAMES,
					DELETE_FILE_ARG_NAMES,
					DESTROY_SCENE_ARG_NAMES,
					DISABLE_ARG_NAMES,
					DISPLAY_AUTO_BRIGHT_ARG_NAMES,
					DISPLAY_AUTO_ROTATE_ARG_NAMES,
					DISPLAY_TIMEOUT_ARG_NAMES,
					DPAD_ARG_NAMES,
					VOLUME_ARG_NAMES,
					ELEM_BACK_COLOUR_ARG_NAMES,
					ELEM_BORDER_ARG_NAMES,
					ELEM_POSITION_ARG_NAMES,
					ELEM_TEXT_ARG_NAMES,
					ELEM_TEXT_COLOUR_ARG_NAMES,
					ELEM_TEXT_SIZE_ARG_NAMES,
					ELEM_VISIBILITY_ARG_NAMES,
					END_CALL_ARG_NAMES,
					ENABLE_PROFILE_ARG_NAMES,
					ENCRYPT_DIR_ARG_NAMES,
					ENCRYPT_FILE_ARG_NAMES,
					ENTER_KEY_ARG_NAMES,
					EXIT_ARG_NAMES,
					FLASH_ARG_NAMES,
					FLASH_LONG_ARG_NAMES,
					FILTER_IMAGE_ARG_NAMES,
					FLIP_IMAGE_ARG_NAMES,
					GET_LOCATION_ARG_NAMES,
					GET_VOICE_ARG_NAMES,
					GLOBAL_ARG_NAMES,
					GO_HOME_ARG_NAMES,
					HAPTICS_ARG_NAMES,
					HIDE_SCENE_ARG_NAMES,
					LIST_FILES_ARG_NAMES,
					LOAD_APP_ARG_NAMES,
					LOAD_IMAGE_ARG_NAMES,
					LOCAL_ARG_NAMES,
					LOCK_ARG_NAMES,
					MEDIA_CONTROL_ARG_NAMES,
					VOLUME_ARG_NAMES,
					MIC_MUTE_ARG_NAMES,
					MOBILE_DATA_ARG_NAMES,
					MUSIC_BACK_ARG_NAMES,
					MUSIC_PLAY_ARG_NAMES,
					MUSIC_SKIP_ARG_NAMES,
					MUSIC_STOP_ARG_NAMES,
					NAVIGATION_BAR_ARG_NAMES,
					NIGHT_MODE_ARG_NAMES,
					VOLUME_ARG_NAMES,
					PERFORM_TASK_ARG_NAMES,
					POPUP_ARG_NAMES,
					PROFILE_ACTIVE_ARG_NAMES,
					PULSE_ARG_NAMES,
					READ_FILE_ARG_NAMES,
					REBOOT_ARG_NAMES,
					RESIZE_IMAGE_ARG_NAMES,
					VOLUME_ARG_NAMES,
					ROTATE_IMAGE_ARG_NAMES,
					SAVE_IMAGE_ARG_NAMES,
					SAY_ARG_NAMES,
					SCAN_CARD_ARG_NAMES,
					SEND_INTENT_ARG_NAMES,
					SEND_SMS_ARG_NAMES,
					SET_CLIP_ARG_NAMES,
					SETTINGS_ARG_NAMES,
					SET_AIRPLANE_MODE_ARG_NAMES,
					SET_AIRPLANE_RADIOS_ARG_NAMES,
					SET_ALARM_ARG_NAMES,
					SET_AUTO_SYNC_ARG_NAMES,
					SET_BT_ARG_NAMES,
					SET_BT_ID_ARG_NAMES,
					SET_GLOBAL_ARG_NAMES,
					SET_KEY_ARG_NAMES,
					SET_LOCAL_ARG_NAMES,
					SET_WALLPAPER_ARG_NAMES,
					SET_WIFI_ARG_NAMES,
					SHELL_ARG_NAMES,
					SHOW_SCENE_ARG_NAMES,
					SHUTDOWN_ARG_NAMES,
					SILENT_MODE_ARG_NAMES,
					SL4A_ARG_NAMES,
					SOUND_EFFECTS_ARG_NAMES,
					SPEAKERPHONE_ARG_NAMES,
					STATUS_BAR_ARG_NAMES,
					STAY_ON_ARG_NAMES,
					STOP_LOCATION_ARG_NAMES,
					SYSTEM_LOCK_ARG_NAMES,
					VOLUME_ARG_NAMES,
					TAKE_CALL_ARG_NAMES,
					TAKE_PHOTO_ARG_NAMES,
					TASK_RUNNING_ARG_NAMES,
					TYPE_ARG_NAMES,
					UNZIP_ARG_NAMES,
					USB_TETHER_ARG_NAMES,
					VIBRATE_ARG_NAMES,
					VIBRATE_PATTERN_ARG_NAMES,
					WAIT_ARG_NAMES,
					WIFI_TETHER_ARG_NAMES,
					WRITE_FILE_ARG_NAMES,
					ZIP_ARG_NAMES,
			};
	/**
	 * Compiled on first use by scanCodeForVariables and reused afterwards.
	 */
	static private Pattern GLOBAL_VAR_PATTERN = null;
	/**
	 * Indexed by ArgType.ordinal(): None gives empty, String gives str, Int gives int, Bool gives
	 * bool, StringArray gives str[]. Reordering the enum would mislabel every definition.
	 */
	static private String ARG_TYPE_LABELS[] = new String[]{ "", "str", "int", "bool", "str[]" };
	/**
	 * Compiled on first use by scriptHasDialogs.
	 */
	private static Pattern DIALOG_PATTERN = null;

	/**
	 * Written by the broadcast receiver callback and read by the bridge thread that blocks in
	 * sendActionAndWait, hence volatile.
	 */
	private volatile WaitState waitState;
	/**
	 * Text output of the most recent action. The receiver sets it only when the task succeeded and
	 * sent output bytes.
	 */
	private volatile String actionResult;
	/**
	 * Closed before each action is run. It is opened by the completion receiver or by _stop, and
	 * either one releases the thread blocked in sendActionAndWait.
	 */
	private final ConditionVariable actionDone = new ConditionVariable();
	/**
	 * The owner's Handler for WHAT_* messages. _stop sets it to null.
	 */
	private Handler handler = null;
	private WebChromeClientCommon chromeClient = null;
	/**
	 * Set when _stop begins and read by isRunning, so every bridge call after that returns its
	 * failure value.
	 */
	private boolean stopping = false;
	/**
	 * Makes a second call to _stop do nothing.
	 */
	private boolean stopped = false;
	/**
	 * Serializes _stop with the checks of stopping in exit and sendActionAndWait, so no message or
	 * stop request is posted while the bridge is being torn down.
	 */
	private Object stopLock = new Object();
	private Context context = null;
	private WebView webView;
	/**
	 * The task's local variables. The same bundle goes to every task that sendActionAndWait
	 * starts, and setLocal, local, _clearLocal and convert read or write it directly.
	 */
	private Bundle localVars;
	private int id;
	/**
	 * Base priority. Each one-off task runs at this value plus 2.
	 */
	private int priority;
	/**
	 * local('caller') returns this. The text before its first colon is also pushed as the caller
	 * stack for each action task.
	 */
	private String caller;
	private String logTag;

	/**
	 * The constructor does not expose the bridge to the page; runPureScript calls
	 * addJavascriptInterface after construction.
	 */
	public JavascriptBridge(Context context_, int id_, String caller_, int priority_, WebView webView_, WebChromeClientCommon chromeClient_, Bundle localVars_, Handler handler_)
	{
		context = context_;
		handler = handler_;
		webView = webView_;
		localVars = localVars_;
		chromeClient = chromeClient_;
		id = id_;
		priority = priority_;
		caller = caller_;
		logTag = "JSI" + id;
		MyWebView.configure(webView);
	}

	/**
	 * Finds variable names used as quoted arguments of global(...) in script text. With replacing
	 * set the text goes to TaskerVariables.matchesActiveVars; otherwise matches are collected into
	 * names, with b1 and b2 passed through unchanged.
	 */
	public static void scanCodeForVariables(String s, Set<String> names, boolean replacing, boolean b1, boolean b2)
	{
		// The lookbehind requires global(, up to five spaces, a quote and an optional %. Java
		// lookbehind must have a bounded length, which is why the space count is capped. For
		// example, global( '%batt' ) yields batt. A name needs at least three characters and
		// cannot start or end with an underscore.
		if (GLOBAL_VAR_PATTERN == null)
			GLOBAL_VAR_PATTERN = Pattern.compile("(?<=global\\(\\s{0,5}[\"']%?)[\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]](?=['\"])");

		if (replacing)
			TaskerVariables.matchesActiveVars(GLOBAL_VAR_PATTERN, s, false);
		else
			TaskerVariables.collectPatternVars(GLOBAL_VAR_PATTERN, s, names, b1, b2);
	}

	/**
	 * Indexes LIBRARY_URLS directly, so i must lie in 0..length-1 or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public static String getLibraryURL(int i) {
		return LIBRARY_URLS[i];
	}

	public static String[] getLibraryLabels()
	{
		// Returns the shared static array, not a copy, so writing into it changes the labels for
		// every caller.
		return LIBRARY_NAMES;
	}

	/**
	 * Builds one text per function, the name and signature separated by a newline. For call this
	 * gives "call\n[bool ok] (str num, bool auto)"; for flash, whose result type is None, it gives
	 * "flash\n(str msg)".
	 */
	public static final String[] _getImplementedActionDefinitions()
	{
		String[] definitions = new String[FUNCTION_NAMES.length];
		for (int i = 0; i < definitions.length; i++)
		{
			StringBuilder sb = new StringBuilder();
			ArgType[] types = FUNCTION_ARG_TYPES[i];
			String[] names = FUNCTION_ARG_NAMES[i];
			sb.append(FUNCTION_NAMES[i]);
			sb.append("\n");
			// Slot 0 is the result. It is printed in brackets only when the function returns
			// something.
			if (types[0] != ArgType.None)
			{
				sb.append('[');
				sb.append(ARG_TYPE_LABELS[types[0].ordinal()]);
				sb.append(' ');
				sb.append(names[0]);
				sb.append("] ");
			}
			sb.append("(");
			Logger.debug("JSI", FUNCTION_NAMES[i]);
			// Starts at 1 to skip the result slot. Separators go before every parameter except the
			// first.
			for (int j = 1; j < types.length; j++)
			{
				if (j != 1)
					sb.append(", ");
				sb.append(ARG_TYPE_LABELS[types[j].ordinal()]);
				sb.append(' ');
				sb.append(names[j]);
			}
			definitions[i] = sb.append(")").toString();
		}
		return definitions;
	}

	/**
	 * Wraps the bridge id in a Bundle under EXTRA_ID, so one Handler can serve several bridges and
	 * tell them apart.
	 */
	public static void sendMessageWithID(Handler handler, int what, int id)
	{
		Message message = handler.obtainMessage();
		message.what = what;
		Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_ID, id);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * Creates a WebView, a console client and a bridge for one script and starts loading the
	 * wrapped page. It returns null when wrapping fails (for example, a missing library file),
	 * when the WebView cannot be created, or when loading throws. The WHAT_EXIT message later
	 * reports completion.
	 */
	public static JavascriptBridge runPureScript(Context context, int id, String caller, int priority, boolean exit, String script, String libraries, Bundle localVars, Handler handler)
	{
		// catchErrors is true, so locals are written back and the exit call runs in a finally
		// block even if the script throws.
		String wrapped = wrapScript(context, script, true, libraries, exit, localVars);
		JavascriptBridge bridge = null;
		if (wrapped == null)
			Logger.error("JSI", "runPureScript: wrap script failed");
		else
		{
			Logger.debug("JSI" + id, "wrapped script\n" + wrapped);
			WebView view;
			try
			{
				// Any exception while constructing the WebView is logged and leaves the result
				// null.
				view = new WebView(context);
			}
			catch (Exception e)
			{
				Logger.logException("JSI", "runPureScript", e);
				view = null;
			}
			if (view != null)
			{
				WebChromeClientCommon chromeClient = createConsoleClient(context, id, handler);
				view.setWebChromeClient(chromeClient);
				initWebSettings(view, true);
				// The bridge is registered under tk before the page loads, so the first script
				// block can already call it.
				JavascriptBridge candidate = new JavascriptBridge(context, id, caller, priority, view, chromeClient, localVars, handler);
				view.addJavascriptInterface(candidate, TASKER_OBJECT_NAME);
				// If loadDirect reports failure, the candidate is dropped without being stopped
				// and null is returned.
				if (loadDirect(view, wrapped))
					bridge = candidate;
			}
		}
		return bridge;
	}

	// forwards console errors and warnings to the owner's handler
	private static WebChromeClientCommon createConsoleClient(final Context context, final int id, final Handler handler)
	{
		// The anonymous Handler below uses the no-argument constructor, which binds it to the
		// calling thread's Looper, so this must run on a thread that has one.
		WebChromeClientCommon chromeClient = new WebChromeClientCommon(context);
		chromeClient.setHandler(new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Only message code 1 from the console client is handled. Its bundle carries the
				// level name under r, the line under l and the text under m.
				if (msg.what == 1)
				{
					Bundle b = msg.getData();

					// valueOf throws IllegalArgumentException if r does not exactly name a
					// MessageLevel constant.
					final WebChromeClientCommon.MessageLevel cl = WebChromeClientCommon.MessageLevel.valueOf(b.getString("r"));

					Logger.debug("JSI", "console: " + cl.toString() + ": " + b.getInt("l") + ": " + b.getString("m"));
					switch (cl) {
						case ERROR:
						{
							// The forwarded message shares the same Bundle, so adding EXTRA_ID
							// after setData still puts the id into what the owner receives.
							Message forwarded = handler.obtainMessage();
							forwarded.what = WHAT_ERROR;
							forwarded.setData(b);
							b.putInt(EXTRA_ID, id);
							handler.sendMessage(forwarded);
							break;
						}
						case WARNING:
						{
							Message forwarded = handler.obtainMessage();
							forwarded.what = WHAT_WARNING;
							forwarded.setData(b);
							b.putInt(EXTRA_ID, id);
							handler.sendMessage(forwarded);
							break;
						}
						// Levels other than ERROR and WARNING are only logged, never forwarded.
						default:
							break;
					}
				}
			}
		});
		return(chromeClient);
	}

	// writes a simple script variable back to the task's locals after the script ran
	private static String syncLocalVarScript(final String name)
	{
		// obj is the JS name, which is the local name without its first character; for example
		// %count becomes count.
		final String obj = TaskerVariables.dropFirstChar(name);
		final String delim = "'";
		final String namecall = tkCallPrefix("setLocal") + delim + name + delim;
		final String _clearlocal = tkCallPrefix("_clearLocal") + delim + name + delim;

		// For %count this builds: if(typeof count!="undefined" &&(typeof
		// count!="object"||count==null||(!(count instanceof
		// Array)))){if(count==undefined){tk._clearLocal('%count');}else{tk.setLocal('%count',count);}}.
		// Arrays are skipped here because arrayLocalScript writes them back.
		StringBuilder sb = new StringBuilder();
		final String equals = "==";
		final String notEquals = "!=";
		sb.append("if(");
		sb.append("typeof ");
		sb.append(obj);
		sb.append(notEquals);
		sb.append("\"undefined\"");
		sb.append(" &&");
		sb.append("(");
		sb.append("typeof ");
		sb.append(obj);
		sb.append(notEquals);
		sb.append("\"object\"");
		sb.append("||");
		sb.append(obj);
		sb.append(equals);
		sb.append("null");
		sb.append("||(!(");
		sb.append(obj);
		sb.append(" instanceof Array))");
		sb.append(")");
		sb.append("){");

		// In JS null==undefined is true, so a variable set to null is cleared rather than stored.
		sb.append("if(");
		sb.append(obj);
		sb.append(equals);
		sb.append("undefined");
		sb.append("){");
		sb.append(_clearlocal);
		sb.append(");");
		sb.append("}else{");

		sb.append(namecall);
		sb.append(",");
		sb.append(obj);
		sb.append(");");
		sb.append("}");

		sb.append("}");
		return(sb.toString());
	}

	/**
	 * Emits a JS declaration holding the local's current value as a quoted string. For %count
	 * holding 5 this gives: var count = '5';. Every local reaches the script as a string, whatever
	 * it looks like.
	 */
	private static String localVarScript(Context context, String name, Bundle localVars)
	{
		final String obj = TaskerVariables.dropFirstChar(name);

		final String delim = "'";
		StringBuilder sb = new StringBuilder();
		// The value comes from TaskerVariables.getStringFromBundleOrStore and is escaped so it
		// fits inside single quotes in the page.
		String value = escapeForJavascript(TaskerVariables.getStringFromBundleOrStore(context, name, localVars));

		sb.append("var ");
		sb.append(obj);
		sb.append(" = ");
		sb.append(delim);
		sb.append(value);
		sb.append(delim);
		sb.append("; ");
		return(sb.toString());
	}

	// writes a script array back to the task's locals element by element
	private static void arrayLocalScript(StringBuilder sb, final String name)
	{
		// The loop counter ZWQDR is assigned without var in the generated code, so at run time it
		// is a global of the page.
		final String obj = TaskerVariables.dropFirstChar(name);
		final String bracketed = "[ZWQDR]";
		final String delim = "'";
		final String objName = obj + bracketed;
		// Adding 1 to the index maps JS position 0 to local name suffix 1. For %arr this yields
		// tk.setLocal('%arr'+(ZWQDR+1),arr[ZWQDR]), so arr[0] is written to %arr1.
		final String namecall = tkCallPrefix("setLocal") + delim + name + "'+(ZWQDR+1)";
		final String _clearlocal = tkCallPrefix("_clearLocal") + delim + name + "'+(ZWQDR+1)";

		final String equals = "==";
		final String notEquals = "!=";
		// The guard skips the write-back entirely when the name is not an array at run time, for
		// example after the script assigns a string to it.
		sb.append("if(");
		sb.append("typeof ");
		sb.append(obj);
		sb.append(equals);
		sb.append("\"object\"");
		sb.append(" &&");
		sb.append(obj);
		sb.append(" instanceof Array");
		sb.append(")");
		sb.append("{");

		sb.append("for(ZWQDR=0;ZWQDR<" + obj + ".length;ZWQDR++){ ");
		sb.append("if(");
		sb.append(objName);
		sb.append(notEquals);
		sb.append("undefined");
		sb.append(")");
		sb.append("{");

		sb.append(namecall);
		sb.append(",");
		sb.append(objName);
		sb.append(");");

		sb.append("}else{");
		sb.append(_clearlocal);
		sb.append(");");
		sb.append("}");

		sb.append("}");
		sb.append("}");
	}

	/**
	 * For setLocal this returns "tk.setLocal(", and callers append the arguments and the closing
	 * bracket.
	 */
	private static String tkCallPrefix(String funcName)
	{
		return(TASKER_OBJECT_NAME + "." + funcName + "(");
	}

	/**
	 * Emits an array literal from %name1..%nameN. With noEntries 3, %arr1="a", %arr2="b" and no
	 * %arr3, it writes var arr = ['a','b','undefined'];. An absent index becomes the quoted text
	 * undefined.
	 */
	private static void arrayLiteralScript(StringBuilder sb, final String name, final int noEntries, Bundle localVars)
	{
		sb.append("var ");
		sb.append(TaskerVariables.dropFirstChar(name));
		sb.append(" = [");

		for(int i = 1; i <= noEntries; i++)
		{
			final String indexedName = name + i;
			final String delim = "'";

			final String value = localVars.containsKey(indexedName)
						? escapeForJavascript(localVars.getString(indexedName))
						: "undefined";

			if(i != 1)
				sb.append(",");
			sb.append(delim);
			sb.append(value);
			sb.append(delim);
		}
		sb.append("]; ");
	}

	/**
	 * Makes a value fit between single quotes in a script block. Backslashes are doubled first, so
	 * the backslashes added by the later replacements are not doubled again. Newlines become \n,
	 * both quote kinds get a backslash, the closing script tag is split so the HTML parser does
	 * not end the block early, and carriage returns are dropped. A null value gives an empty
	 * string.
	 */
	private static String escapeForJavascript(String s)
	{
		if (s == null)
			return "";
		return s.replace("\\", "\\\\").replaceAll("\n", "\\\\n").replaceAll("'", "\\\\'").replaceAll("\\\"", "\\\\\"")
				.replace("</script>", "<' + '/script>").replace("\r", "");
	}

	/**
	 * Collects group 1 of every match, keeping only names that TaskerVariables.isLocalName accepts
	 * with a % prefix. The Set removes names declared more than once.
	 */
	private static Set<String> matchVarNames(String s, String rx)
	{
		final Set<String> varNames = new HashSet<>();
		Pattern pt = Pattern.compile(rx, 0);
		Matcher m = pt.matcher(s);
		while(m.find())
		{
			final String varName = m.group(1);
			if(TaskerVariables.isLocalName("%" + varName))
				varNames.add(varName);
			else
				Logger.debug("JSI", "getUserScriptVarsAux: ignoring local var name: " + varName);
		}

		return(varNames);
	}

	/**
	 * Matches var declarations whose initializer starts with new Array( or [. The var keyword must
	 * follow whitespace, ;, {, } or the start of the text, and the name follows the same
	 * three-character, no-edge-underscore rule as GLOBAL_VAR_PATTERN.
	 */
	private static Set<String> findArrayVarNames(String s)
	{
		return(matchVarNames(s, "(?:[\\s;}{]|^)var\\s+([\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]])\\s*=\\s*(?:new\\s+Array\\s*\\(|\\[)"));
	}

	/**
	 * Matches every var declaration, arrays included. The write-back code from syncLocalVarScript
	 * checks instanceof Array at run time, so arrays found here are skipped there.
	 */
	private static Set<String> findVarNames(String s)
	{
		return matchVarNames(s, "(?:[\\s;}{]|^)var\\s+([\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]])");
	}

	/**
	 * Maps each array base name to its highest index, using keys that end in digits. For example,
	 * keys %arr1 and %arr3 whose stripTrailingDigits prefix is %arr give %arr mapped to 3. If the
	 * bundle also holds %arr itself, the indexed keys are not treated as an array.
	 */
	public static HashMap<String, Integer> getArrayNames(Bundle bundle)
	{
		final HashMap<String, Integer> arrayElems = new HashMap<>();

		Set<String> varNames = bundle.keySet();
		for(String each : varNames)
			if(TaskerVariables.endsWithDigit(each))
			{
				final String prefix = TaskerVariables.stripTrailingDigits(each);
				// The suffix is parsed as an int, so a digit run longer than an int can hold
				// throws NumberFormatException out of this method.
				int arrayItemIndex = Integer.parseInt(each.substring(prefix.length()));
				if(bundle.containsKey(prefix))
					Logger.debug("JSI", "getArrayNames: ignore array index, have base simple variable");
				else
				{
					// Keeps the largest index seen, whatever order keySet returns.
					int maxLevel = arrayElems.containsKey(prefix) ? arrayElems.get(prefix).intValue() : 0;
					arrayElems.put(prefix, arrayItemIndex > maxLevel ? arrayItemIndex : maxLevel );
				}
			}

		return(arrayElems);
	}

	/**
	 * Returns one script block defining the tk shortcut functions whose names occur in code. A
	 * null code defines all of them.
	 */
	public static String getWrappedBuiltinFunctions(String code)
	{
		StringBuilder sb = new StringBuilder();

		sb.append("<script type=\"text/javascript\">");
		appendBuiltinDefs(code, FUNCTION_NAMES, FUNCTION_ARG_TYPES, sb);
		sb.append("</script>");

		return(sb.toString());
	}

	// builds the HTML page: libraries, builtin shortcuts, local var defs, the script and the write-back of locals
	public static String wrapScript
			(
					Context context,
					String script,
					boolean catchErrors,
					String libraries,
					boolean exit,
					Bundle localVars
			)
	{
		// SBA holds array definitions and SBV simple definitions; both run before the script. The
		// clear builder holds write-back for variables the script declares, and the sync builder
		// holds write-back for locals that came in.
		StringBuilder localDefsSBV = new StringBuilder();
		StringBuilder localDefsSBA = new StringBuilder();
		StringBuilder localVarClearSB = new StringBuilder();
		StringBuilder localVarSyncSB = new StringBuilder();

		// Arrays are handled first, from the bundle's indexed keys, and only when the script text
		// mentions the array's JS name.
		final HashMap<String, Integer> matchedArrays = getArrayNames(localVars);
		final int N_ARRAYS = matchedArrays.size();
		if (N_ARRAYS > 0)
			for (Map.Entry<String ,Integer> arrayParms : matchedArrays.entrySet()) {
				final String arrayName = arrayParms.getKey();
				// A plain substring test, so a name inside a longer identifier or a comment also
				// counts as used.
				if (script.contains(TaskerVariables.dropFirstChar(arrayName))) {
					arrayLiteralScript(localDefsSBA, arrayName, arrayParms.getValue(), localVars);
					arrayLocalScript(localVarSyncSB, arrayName);
				}
			}

		// Simple locals are keys that do not end in a digit; keys ending in digits were treated as
		// array elements above.
		for(String localVarName : localVars.keySet())
		{
			if(localVarName == null)
				Logger.warn("JSI", "wrapScript: ignoring null name on local var list");
			else
				if(!TaskerVariables.endsWithDigit(localVarName))
				if(script.contains(TaskerVariables.dropFirstChar(localVarName)))
				{
					localDefsSBV.append(localVarScript(context, localVarName, localVars));
					localVarSyncSB.append(syncLocalVarScript(localVarName));
				}
		}

		// Variables the script declares itself are also written back as locals after it runs, even
		// when no local of that name existed before.
		final Set<String> resultVarNamesA = findArrayVarNames(script);
		final Set<String> resultVarNamesV = findVarNames(script);

		// This builder is appended before localVarSyncSB in the finally block, so when a name is
		// in both, the incoming-local sync runs last.
		for(String varName : resultVarNamesV)
			localVarClearSB.append(syncLocalVarScript("%" + varName));

		for(String varName : resultVarNamesA)
			arrayLocalScript(localVarClearSB, "%" + varName);

		StringBuilder sb = new StringBuilder();

		boolean librariesLoaded = false;
		// libraries holds one entry per line. Each entry is either a file path or URL whose text
		// is inlined, or a URL loaded through a src attribute.
		if(!TextUtils.isEmpty(libraries))
		{
			final String[] files = libraries.split("\n");
			final boolean libsFound = !AppUtil.isEmptyArray((Object[])files);
			if(libsFound)
			{
				for (String file : files)
				{
					String fileName = file.trim();

					if (fileName.startsWith(File.separator))
						fileName = "file://" + fileName;
					Uri uri = Uri.parse(fileName);
					File directFile = AppUtil.hasScheme(uri, "file")
							? new File(uri.getPath()) : null;
					if (directFile != null) {
						// A missing or unreadable library file aborts the whole wrap with null,
						// and runPureScript then reports failure.
						if (!directFile.exists()) {
							Logger.error("JSI", "wrapScript: non-existing library file: " + fileName);
							return (null);
						}

						String libText = AppUtil.readFileToString(directFile);
						if (libText == null) {
							Logger.error("JSI", "wrapScript: failed to read library from " + directFile);
							return (null);
						} else {
							sb.append("<script type=\"text/javascript\">");
							sb.append(libText);
							sb.append("</script>");
						}
					} else {
						// Entries with any other scheme become a script tag with a src attribute,
						// which the WebView fetches itself.
						sb.append("<script type=\"text/javascript\" src=\"");
						sb.append(fileName);
						sb.append("\"></script>");
					}
					// Set once any entry was processed. This forces appendBuiltinDefs to define
					// every shortcut below.
					librariesLoaded = true;
				}
			}
		}

		// with libraries loaded, the script can't be searched for uses so all builtins are defined
		StringBuilder sb2 = new StringBuilder();
		appendBuiltinDefs(librariesLoaded ? null : script, FUNCTION_NAMES, FUNCTION_ARG_TYPES, sb2);
		// When no function name occurs in the script, the builtin block is left out entirely.
		if(sb2.length() > 0)
		{
			sb.append("<script type=\"text/javascript\">");
			sb.append(sb2);
			sb.append("</script>");
		}
		sb.append("<script type=\"text/javascript\">");
		// With catchErrors the script runs inside try/finally. Local write-back and the optional
		// tk.exit() therefore run even when the script throws, and the error still reaches the
		// console client.
		if(catchErrors)
		{
			sb
				.append("try{")
				.append(localDefsSBA)
				.append(localDefsSBV)
				.append(script).append(";\n")
				.append("}finally{")
				.append(localVarClearSB)
				.append(localVarSyncSB);
			// exit is appended after the write-back, so locals are stored before the owner sees
			// WHAT_EXIT.
			if(exit)
				sb.append(tkCallPrefix("exit") + ");");
			sb.append("}");
		}
		else
			sb.append(script);

		return(sb.append("</script>").toString());
	}

	// defines arrow-function shortcuts for the tk methods that the script uses
	private static void appendBuiltinDefs(String script, String[] funcNames, ArgType[][] funcArgs, StringBuilder buffer)
	{
		// A script that calls eval( may build function names at run time, so text search cannot
		// see them and every shortcut is defined.
		boolean needsAll = (script != null) && (script.contains("eval("));

		int iName = 0;
		for(String functionName : funcNames)
		{
			// Examples: call has three type slots and gives var call=(a1,a2)=>tk.call(a1,a2);,
			// flash has two and gives var flash=a1=>tk.flash(a1);, exit has one and gives var
			// exit=()=>tk.exit();. The contains test is a substring test, so call also matches a
			// script that only uses callVol.
			if((script == null) || (script.contains(functionName)) || needsAll)
			{
				buffer.append("var").append(' ').append(functionName).append('=');
				// The length includes the result slot, so a function with one parameter has noArgs
				// 2.
				int noArgs = funcArgs[iName].length;
				if(noArgs == 1)
					buffer.append("()");
				else if(noArgs == 2)
					buffer.append("a" + 1);
				else
				{
					buffer.append("(");
					for(int j = 1; j < noArgs; j++)
					{
						if(j != 1) buffer.append(",");
						buffer.append("a" + j);
					}
					buffer.append(")");
				}
				buffer.append("=>").append(tkCallPrefix(functionName));
				for(int j = 1; j < noArgs; j++)
				{
					if(j != 1) buffer.append(",");
					buffer.append("a" + j);
				}
				buffer.append(")").append(";");
			}
			// iName tracks the position in funcNames so funcArgs[iName] stays aligned with
			// functionName.
			iName++;
		}
	}

	/**
	 * Produces a call skeleton with blank argument slots. For call, with two parameters, this
	 * gives "call( , );". A function without parameters gives "name();".
	 */
	public static String getFunctionTemplate(int i)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(FUNCTION_NAMES[i]).append('(');
		for(int j = 1; j < FUNCTION_ARG_TYPES[i].length; j++)
		{
			if(j != 1) sb.append(',');
			sb.append(" ");
		}

		sb.append(");");
		return(sb.toString());
	}

	public static String getFunctionLabel(int i) { return(FUNCTION_NAMES[i]); }
	/**
	 * The count excludes the result slot, so call gives 2.
	 */
	public static int getFunctionNoArgs(int i) { return(getNoArgs(FUNCTION_ARG_TYPES[i])); }

	public static String formatConsoleMessageForLog(Context context, final Bundle bundle)
	{
		return("line " + bundle.getInt("l") + ": " + bundle.getString("m"));
	}

	/**
	 * Shows a toast and a warning log for one console message, prefixed with the an_javascriptlet
	 * string resource.
	 */
	public static void flashErrorBundle(Context context, final Bundle bundle)
	{
		final String message = ResourceStrings.getFormattedString(context, R.string.an_javascriptlet)
				+ ": " + formatConsoleMessageForLog(context, bundle);
		AppUtil.showToast(context, message);
		Logger.warn("JSI", message);
	}

	/**
	 * functionName is inserted into a regular expression unescaped and must be followed by
	 * optional whitespace and an opening bracket. For example, flash matches "flash ('x')" but not
	 * "flash = 1".
	 */
	public static boolean scriptHasFunction(String script, String functionName)
	{
		Matcher m = Pattern.compile(functionName + "\\s*\\(")
				.matcher(script);
		return(m.find());
	}

	public static boolean scriptHasFunctionWithMatchingArg(String script, String functionName, int noArgs, int argN, String argPattern)
	{
		return(null != getMatchingArgs(script, functionName, noArgs, argN, argPattern));
	}

	/**
	 * Returns the values of argument argN (0-based) from every call whose value fully matches
	 * argPattern. When nothing matches it returns null rather than an empty list, which is what
	 * scriptHasFunctionWithMatchingArg tests.
	 */
	public static List<String> getMatchingArgs(String script, String functionName, int noArgs, int argN, String argPattern)
	{
		Pattern pattern = Pattern.compile(argPattern);
		List<String> matchingArgs = null;
		for(List<String> args : getFunctionArgs(script, functionName, noArgs))
			if(args.size() > argN)
			{
				String aValue = args.get(argN);
				if(pattern.matcher(aValue).matches())
				{
					if(matchingArgs == null)
						matchingArgs = new ArrayList<String>();
					matchingArgs.add(aValue);
				}
			}
		return(matchingArgs);
	}

	// collects the argument lists of every call of the named function with at least noArgs args
	public static List<List<String>> getFunctionArgs(String script, String name, int noArgs)
	{
		final List<List<String>> matchedParmLists = new ArrayList<List<String>>();
		try
		{
			// Scans forward through the script with indexOf. Each hit hands the text after the
			// name to parseCallArgs, which reports how far it read.
			int off = 0;
			while(off < script.length())
			{
				// indexOf matches the name anywhere, including inside longer identifiers. For such
				// hits parseCallArgs stops at the first character that is not whitespace and not
				// an opening bracket, and adds no arguments.
				int found = script.indexOf(name, off);
				if((found == -1) || (found >= script.length()))
					break;
				int endOfName = found + name.length();
				List<String> args = new ArrayList<String>();
				int consumed = parseCallArgs(script.substring(endOfName), args);
				// Calls with fewer than noArgs parsed arguments are only logged.
				if(args.size() >= noArgs)
					matchedParmLists.add(args);
				else
					Logger.debug("JSI", "func " + name + " expected min" + noArgs + " args, got " + args.size());

				off = endOfName + name.length() + consumed;
			}
		}
		catch (Exception e)
		{
			// Any exception while parsing ends the scan, and the lists collected before it are
			// still returned.
			Logger.logException("JSI", "exception parsing JS", e);
			Logger.error("JSI", script);
		}

		return(matchedParmLists);
	}

	// parses a bracketed argument list, stripping string quotes; returns the number of chars consumed
	private static int parseCallArgs(final String scriptSnippet, List<String> args)
	{
		// stringDelim is a space outside string literals and the open quote inside one. lastDelim
		// keeps the most recent opening quote so a closing quote can be trimmed off the argument
		// text. depth counts open brackets.
		char stringDelim = ' ';
		int lastDelim = -1;
		int depth = 0;
		char last;
		char c = ' ';
		int thisArgStart = 0;
		int consumed = 0;
		// Trace for "('hi', 2)": the bracket sets the argument start to 1; the first quote moves
		// it to 2 and opens a string; the comma at 5 yields "hi'", trimmed to hi; the closing
		// bracket at 8 yields "2". The result is ["hi","2"] with 9 characters consumed.
		for(int k = 0 ; k < scriptSnippet.length(); k++)
		{
			last = c;
			c = scriptSnippet.charAt(k);
			consumed++;
			if(c == '(')
			{
				// Only the outermost bracket marks where the first argument starts; inner brackets
				// just raise depth.
				if(depth == 0)
					thisArgStart = k + 1;
				depth++;
			}
			else
			{
				if(depth == 0)
				{
					// Whitespace between the function name and its bracket is skipped. Any other
					// character first means this was not a call, and parsing returns.
					if(Character.isWhitespace(c))
						continue;
					else
					{
						Logger.debug("JSI", "non-whitespace before open bracket");
						return(consumed);
					}
				}
				else
				{
					// A quote preceded by a backslash is treated as text, not as a string
					// boundary.
					if(c == '"' && last != '\\')
					{
						if(stringDelim == '"')
							stringDelim = ' ';
						else if(stringDelim == ' ')
						{
							// Opening a string moves the argument start past the quote, so the
							// stored value excludes the opening quote.
							thisArgStart = k+1;
							stringDelim = '"';
							lastDelim = '"';
						}
					}
					else if(c == '\'' && last != '\\')
					{
						if(stringDelim == '\'')
							stringDelim = ' ';
						else if(stringDelim == ' ')
						{
							thisArgStart = k + 1;
							stringDelim = '\'';
							lastDelim = '\'';
						}
					}
					else if(c == ',')
					{
						// Commas inside a string literal are kept as text; only commas outside
						// strings end an argument.
						if(stringDelim == ' ')
						{
							String term = scriptSnippet.substring(thisArgStart, k).trim();

							// Drops the closing quote if the argument ends with the most recent
							// delimiter character.
							if(term.charAt(term.length() - 1) == lastDelim)
								term = term.substring(0, term.length() - 1);
							term = term.trim();

							args.add(term);

							thisArgStart = k + 1;
						}
					}
					else if(c == ')')
					{
						// The final argument is stored when the outermost bracket closes, and
						// parsing returns right after it.
						if(stringDelim == ' ')
							if(--depth == 0)
							{
								String term = scriptSnippet.substring(thisArgStart, k).trim();
								if(term.charAt(term.length() - 1) == lastDelim)
									term = term.substring(0, term.length() - 1);
								term = term.trim();
								args.add(term);
								return(consumed);
							}
					}
				}
			}
		}
		// Reached when the text ends before the outer bracket closes; the arguments already split
		// off stay in args.
		return(consumed);
	}

	/**
	 * True for any occurrence of the text dialog, or for a call to prompt( or confirm(. A null
	 * script gives false.
	 */
	public static boolean scriptHasDialogs(String script)
	{
		if(script == null)
			return(false);
		else
		{
			if(script.contains("dialog"))
				return(true);
			else
			{
				if(DIALOG_PATTERN == null)
					DIALOG_PATTERN = Pattern.compile("(prompt|confirm)\\s*\\(");

				return(DIALOG_PATTERN.matcher(script).find());
			}
		}
	}

	/**
	 * Maps a stream name to its index in ActionInfoUtil.STREAM_NAMES. The text undefined selects
	 * defaultStream, and an unknown name is logged and replaced by defaultStream's index. The
	 * result is -1 only if defaultStream itself is not listed.
	 */
	private static int resolveStream(String stream, String defaultStream, String funcLabel)
	{
		if ("undefined".equals(stream))
			stream = defaultStream;
		int streamId = AppUtil.findStringIndex(stream, ActionInfoUtil.STREAM_NAMES);
		if (streamId == -1)
		{
			Logger.error("JSI", funcLabel + ": unknown stream: " + stream);
			streamId = AppUtil.findStringIndex(defaultStream, ActionInfoUtil.STREAM_NAMES);
		}
		return streamId;
	}

	/**
	 * Action code 129 carries the script text itself in argument 0. Otherwise argument 0 is a
	 * path, expanded with local variables and read once, then cached on the action; a failed read
	 * is not cached, so it is retried next time.
	 */
	public static String getScriptFromAction(Context context, Action action, Bundle localVars)
	{
		String script;
		if (action.getCode() == 129)
			script = action.getStringArg(0).getValue();
		else if (action.hasCachedScript())
			script = action.getCachedScript();
		else
		{
			String path = TaskerVariables.getValueWithBundle(context, action.getStringArg(0).getValue(), localVars);
			// In Kid mode the script is read from the app assets under kid/js instead of from
			// storage.
			if (Kid.isKid(context))
				script = ResourceStrings.readAssetText(context.getResources(), "kid/js" + File.separator + Kid.assetNameFor(path));
			else
				script = AppUtil.readFileToString(new File(AppUtil.resolveStoragePath(path)));
			if (script != null)
				action.setCachedScript(script);
		}
		return script;
	}

	/**
	 * Produces a stub library declaring every function with parameters a1..aN and a placeholder
	 * return by result type: ' ' for str, 0 for int, true for bool, nothing for None. For call
	 * this gives "function call(a1,a2){return true;}".
	 */
	public static String getLibraryTemplate()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("// v")
				.append(VERSION)
				.append(" ")
				.append("tv")
				.append("5.9.3.beta.6")
				.append('\n');
		for(int i = 0; i < FUNCTION_NAMES.length; i++)
		{
			ArgType types[] = FUNCTION_ARG_TYPES[i];
			String name = FUNCTION_NAMES[i];
			sb.append("function");
			sb.append(' ')
					.append(name)
					.append('(');
			for(int j = 1; j < types.length; j++)
			{
				if(j != 1)
					sb.append(",");
				sb.append("a" + j);
			}
			sb.append("){");
			if(types[0] != ArgType.None)
			{
				switch (types[0])
				{
					case String:
						// The global stub answers '0' for one variable name, given with or without
						// its first character, and ' ' for every other name.
						if(name.equals("global"))
						{
							sb.append("if(");
							sb.append("a1==");
							sb.append("'");
							sb.append(TaskerVariables.dropFirstChar(TaskerVariables.nameForIndex(71)));
							sb.append("'");
							sb.append("||a1==");
							sb.append("'");
							sb.append(TaskerVariables.nameForIndex(71));
							sb.append("'");
							sb.append("){return '0';}else{return ' ';}");
						}
						else
						{
							sb.append("return");
							sb.append(" ' '");
							sb.append(';');
						}
						break;
					case Int:
						sb.append("return");
						sb.append(' ');
						sb.append(0);
						sb.append(';');
						break;
					case Bool:
						sb.append("return");
						sb.append(' ');
						sb.append("true");
						sb.append(';');
						break;
					case None:
						break;
					case StringArray:
						Logger.warn("JSI", "getLibTemplate: JSI doesn't support str[] returns");
						break;
					default:
						Logger.warn("JSI", "unknown return type " + types[0]);
				}
			}
			sb.append("}")
					.append('\n');
		}
		return(sb.toString());
	}

	public static boolean loadDirect(WebView view, String html)
	{
		try
		{
			view.loadDataWithBaseURL("file://", html, "text/html", "utf-8", null);
			return true;
		}
		catch (Exception e)
		{
			Logger.logException("JSI", "loadDirect", e);
			return false;
		}
	}

	/**
	 * Enables JavaScript and script-opened windows. Plugin state and file access flags go through
	 * Mirror only when the running WebSettings supports them; allow is passed on as the file
	 * access setting.
	 */
	public static void initWebSettings(WebView view, boolean allow)
	{
		WebSettings settings = view.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		if (Mirror.WebSettingsApi.hasSetPluginState())
			Mirror.WebSettingsApi.setPluginState(settings, WebSettings.PluginState.ON);
		settings.setAllowContentAccess(true);
		if (Mirror.WebSettingsApi.hasFileAccessFlags())
			Mirror.WebSettingsApi.setFileAccessFlags(settings, allow);
	}

	/**
	 * The length minus the result slot.
	 */
	public static int getNoArgs(ArgType argTypes[]) { return(argTypes.length - 1); }

	public int getID()
	{
		return id;
	}

	public void setID(int id_)
	{
		id = id_;
	}

	/**
	 * Tears the bridge down once. Later calls only log.
	 */
	public void _stop()
	{
		synchronized(stopLock) {
			if (!stopped) {
				// Set first, so bridge calls arriving during teardown already fail in isRunning.
				stopping = true;
				Logger.debug(logTag, "stop");
				// Drops every pending WHAT_* message for this handler, so no stale exit, error or
				// warning reaches the owner after the stop.
				for (int i = WHAT_FIRST; i <= WHAT_LAST; i++)
					if (handler != null)
						handler.removeMessages(i);

				if (webView != null)
					webView.stopLoading();

				// Releases a thread blocked in sendActionAndWait right away instead of letting it
				// wait out its timeout.
				actionDone.open();

				if (chromeClient != null)
					chromeClient.destroy();

				MyActivity.unbindAllReferences(webView);

				if (webView != null) {
					// The interface is removed before the reference is dropped, so the page can no
					// longer reach this object through tk.
					webView.removeJavascriptInterface(TASKER_OBJECT_NAME);
					webView = null;
				}

				// Context, handler, locals and console client are released. After this point
				// bridge methods must not be used beyond their isRunning check.
				context = null;
				handler = null;
				localVars = null;
				chromeClient = null;

				stopped = true;
			}
		}
		Logger.debug(logTag, "stop() finished");
	}

	private Context getContext()
	{
		return(context);
	}

	/**
	 * These accessors return null once _stop has run.
	 */
	public Bundle _getLocalVars() { return(localVars); }
	public Handler _getHandler() { return(handler); }
	public WebView _getWebView() { return(webView); }

	/**
	 * The volume functions pass the level and the two flags to sendVolumeAction with their own
	 * action code; they differ only in label and code.
	 */
	@JavascriptInterface
	public boolean alarmVol(int i, boolean b1, boolean b2) { return sendVolumeAction(ALARM_VOL_LABEL, 303, i, b1, b2); }

	@JavascriptInterface
	public boolean btVoiceVol(int i, boolean b1, boolean b2) { return sendVolumeAction(BT_VOICE_VOL_LABEL, 311, i, b1, b2); }

	@JavascriptInterface
	public boolean callVol(int i, boolean b1, boolean b2) { return sendVolumeAction(CALL_VOL_LABEL, 306, i, b1, b2); }

	@JavascriptInterface
	public boolean dtmfVol(int i, boolean b1, boolean b2) { return sendVolumeAction(DTMF_VOL_LABEL, 309, i, b1, b2); }

	@JavascriptInterface
	public boolean mediaVol(int i, boolean b1, boolean b2) { return sendVolumeAction(MEDIA_VOL_LABEL, 307, i, b1, b2); }

	@JavascriptInterface
	public boolean notificationVol(int i, boolean b1, boolean b2) { return sendVolumeAction(NOTIFICATION_VOL_LABEL, 305, i, b1, b2); }

	@JavascriptInterface
	public boolean systemVol(int i, boolean b1, boolean b2) { return sendVolumeAction(SYSTEM_VOL_LABEL, 308, i, b1, b2); }

	@JavascriptInterface
	public boolean ringerVol(int i, boolean b1, boolean b2) { return sendVolumeAction(RINGER_VOL_LABEL, 304, i, b1, b2); }

	/**
	 * Fills arguments 0..2 with level, suppressDialog and playTone, runs the action and waits up
	 * to the default 60 s. It returns false at once when the bridge is stopping.
	 */
	private boolean sendVolumeAction
			(
					final String funcLabel,
					final int actionCode,
					final int volLevel,
					final boolean suppressDialog,
					final boolean playTone
			)
	{
		boolean ok = isRunning(funcLabel);
		if (ok)
		{
			final int A_LEVEL = 0;
			final int A_DIALOG = 1;
			final int A_VIBRATE = 2;

			Action action = new Action(actionCode);
			action.setArg(A_LEVEL, volLevel);
			action.setArg(A_DIALOG, suppressDialog);
			action.setArg(A_VIBRATE, playTone);
			ok = sendAction(action);
		}

		return	(ok);
	}

	/**
	 * source, codec and format are looked up by name in the ActionInfoUtil lists. The first
	 * unknown name is logged and the call returns false without running anything. Argument 2 is
	 * always set to 0.
	 */
	@JavascriptInterface
	public boolean audioRecord
			(
					String path,
					String source,
					String codec,
					String format
			)
	{
		boolean ok = isRunning(AUDIO_RECORD_LABEL);
		boolean result = false;
		if (ok)
		{
			final int A_PATH = 0;
			final int A_SOURCE = 1;
			final int A_APP_SOURCE = 2;
			final int A_CODEC = 3;
			final int A_FORMAT = 4;

			int sourceId = AppUtil.findStringIndex(source, ActionInfoUtil.AUDIO_SOURCE_NAMES);
			int codecId = AppUtil.findStringIndex(codec, ActionInfoUtil.AUDIO_CODEC_NAMES);
			int formatId = AppUtil.findStringIndex(format, ActionInfoUtil.AUDIO_FORMAT_NAMES);
			if (sourceId == -1)
				Logger.error("JSI", "audioRecord: bad source: " + source);
			else if (codecId == -1)
				Logger.error("JSI", "audioRecord: bad codec: " + codec);
			else if (formatId == -1)
				Logger.error("JSI", "audioRecord: bad format: " + format);
			else
			{
				Action action = new Action(455);
				action.setArg(A_PATH, path);
				action.setArg(A_SOURCE, sourceId);
				action.setArg(A_CODEC, codecId);
				action.setArg(A_FORMAT, formatId);
				action.setArg(A_APP_SOURCE, 0);
				result = sendAction(action);
			}
		}
		return result;
	}

	@JavascriptInterface
	public boolean audioRecordStop()
	{
		// Runs the action with no arguments, or returns false when the bridge is stopping.
		return isRunning("audioRecordStop") ? sendAction(new Action(657)) : false;
	}

	@JavascriptInterface
	public boolean browseURL(String URL)
	{
		boolean ok = isRunning("browseURL");
		if (ok)
		{
			final int A_URL = 0;
			Action action = new Action(104);
			// nullToEmpty turns both null and the text undefined into an empty URL argument.
			action.setArg(A_URL, nullToEmpty(URL));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean button(String name)
	{
		boolean ok = isRunning("button");
		boolean result = false;
		if (ok)
		{
			final int Mode_ButtonName = 0;

			// The button name must appear in ActionInfoUtil.BUTTON_NAMES. An unknown name is
			// logged and gives false.
			int buttonId = AppUtil.findStringIndex(name, ActionInfoUtil.BUTTON_NAMES);
			if (buttonId == -1)
				Logger.error("JSI", "button: unknown button: " + name);
			else
			{
				Action action = new Action(703);
				action.setArg(Mode_ButtonName, buttonId);
				result = sendAction(action);
			}
		}
		return result;
	}

	@JavascriptInterface
	public boolean call (String num, boolean immediate)
	{
		boolean ok = isRunning(CALL_LABEL);
		if (ok)
		{
			// Argument 0 is the number, passed unchanged, and argument 1 is the immediate flag.
			Action action = new Action(90);
			action.setArg(0, num);
			action.setArg(1, immediate);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean callBlock (String matchNum, boolean incomingOnly)
	{
		boolean ok = isRunning(CALL_BLOCK_LABEL);
		if (ok)
		{
			Action action = new Action(95);
			// A missing or undefined match pattern becomes empty.
			action.setArg(0, nullToEmpty(matchNum));
			action.setArg(1, incomingOnly);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean callDivert (String fromPattern, String toNumber, boolean incomingOnly)
	{
		boolean ok = isRunning(CALL_DIVERT_LABEL);
		if (ok)
		{
			// Argument order: from pattern, target number, incoming flag.
			Action action = new Action(97);
			action.setArg(0, nullToEmpty(fromPattern));
			action.setArg(1, nullToEmpty(toNumber));
			action.setArg(2, incomingOnly);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean callRevert (String matchNum)
	{
		boolean ok = isRunning(CALL_REVERT_LABEL);
		if (ok)
		{
			// Always passes false for argument 1, so only entries matching matchNum are reverted.
			final boolean RevertAll = false;

			Action action = new Action(99);
			action.setArg(0, nullToEmpty(matchNum));
			action.setArg(1, RevertAll);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean carMode(boolean on)
	{
		// sendLevelAction writes 1 or 0 into argument 0.
		return sendLevelAction(CAR_MODE_LABEL, 988, 0, on);
	}

	@JavascriptInterface
	public final String convert(String v, String mode)
	{
		// The text undefined is returned when the bridge is stopping or the action yields no
		// output.
		String result = "undefined";
		boolean ok = isRunning("convert");
		if (ok)
		{
			// The input is passed through a temporary local variable, because the action reads its
			// input by variable name from the shared locals bundle.
			final String INPUT_VARNAME = "%rer8ewhckxke";

			localVars.putString(INPUT_VARNAME, v);

			// An unknown mode gives index -1, which is passed on as is.
			int modeId = AppUtil.findStringIndex(mode, ActionInfoUtil.CONVERT_MODE_NAMES);
			Action action = new Action(596);
			action.setArg(0, INPUT_VARNAME);
			action.setArg(1, modeId);
			action.setArg(2, "");
			String value = sendActionForString(action);
			if(value != null)
				result = value;
			// The temporary variable is removed whether or not the action produced a value.
			localVars.remove(INPUT_VARNAME);
		}
		return result;
	}

	@JavascriptInterface
	public final boolean composeEmail
			(
					String to,
					String subject,
					String body
			)
	{
		boolean ok = isRunning("composeEmail");
		if (ok)
		{
			// Empty or undefined values become empty arguments rather than being rejected.
			final int Email_To = 0;
			final int Email_Subj = 1;
			final int Email_Body = 2;
			Action action = new Action(125);
			action.setArg(Email_To, nullToEmpty(to));
			action.setArg(Email_Subj, nullToEmpty(subject));
			action.setArg(Email_Body, nullToEmpty(body));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public final boolean composeMMS
	(
			String to,
			String subject,
			String body,
			String attachment
	)
	{
		boolean ok = isRunning("composeMMS");
		if (ok)
		{
			final int MMS_To = 0;
			final int MMS_Subj = 1;
			final int MMS_Body = 2;
			final int MMS_Attach = 3;

			// Argument order: recipient, subject, body, attachment; missing parts become empty.
			Action action = new Action(111);
			action.setArg(MMS_To, nullToEmpty(to));
			action.setArg(MMS_Subj, nullToEmpty(subject));
			action.setArg(MMS_Body, nullToEmpty(body));
			action.setArg(MMS_Attach, nullToEmpty(attachment));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public final boolean composeSMS(String to, String body)
	{
		boolean ok = isRunning("composeSMS");
		if (ok)
		{
			final int Mode_To = 0;
			final int Mode_Body = 1;

			// Argument 0 is the recipient and argument 1 the body.
			Action action = new Action(250);
			action.setArg(Mode_To, nullToEmpty(to));
			action.setArg(Mode_Body, nullToEmpty(body));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean createDir(String path, boolean all, boolean root)
	{
		boolean ok = isRunning("createDir");
		if (ok)
		{
			final int A_PATH = 0;
			final int A_ALL = 1;
			final int A_ROOT = 2;

			// Path, create-all flag and root flag go into arguments 0..2 unchanged.
			final Action action = new Action(409);
			action.setArg(A_PATH, path);
			action.setArg(A_ALL, all);
			action.setArg(A_ROOT, root);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean createScene(String name)
	{
		boolean ok = isRunning("createScene");
		if (ok)
		{
			final int Mode_Name = 0;

			// The scene name goes into argument 0 unchanged.
			Action action = new Action(46);
			action.setArg(Mode_Name, name);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean cropImage(int l, int r, int t, int b) {
		boolean ok = isRunning("cropImage");
		if (ok)
		{
			// Indexes are left 0, right 1, top 2, bottom 3; the order of the setArg calls has no
			// effect.
			Action action = new Action(189);
			action.setArg(3, b);
			action.setArg(0, l);
			action.setArg(1, r);
			action.setArg(2, t);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean deleteDir(String path, boolean recursive, boolean root)
	{
		boolean ok = isRunning("deleteDir");
		if (ok)
		{
			final int A_PATH = 0;
			final int A_RECURSIVE = 1;
			final int A_ROOT = 2;

			// Path, recursive flag and root flag go into arguments 0..2.
			final Action action = new Action(408);
			action.setArg(A_PATH, path);
			action.setArg(A_RECURSIVE, recursive);
			action.setArg(A_ROOT, root);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean deleteFile(String path, int shredPasses, boolean root)
	{
		boolean ok = isRunning("deleteFile");
		if (ok)
		{
			final int A_PATH = 0;
			final int A_SHRED_PASSES = 1;
			final int A_ROOT = 2;

			// Argument 1 is the shred pass count, passed unchanged.
			final Action action = new Action(406);
			action.setArg(A_PATH, path);
			action.setArg(A_SHRED_PASSES, shredPasses);
			action.setArg(A_ROOT, root);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public void destroyScene (String name)
	{
		// No result reaches the script; the action's outcome is ignored.
		boolean ok = isRunning("destroyScene");
		if (ok)
		{
			final int Mode_Name = 0;
			Action action = new Action(49);
			action.setArg(Mode_Name, name);
			sendAction(action);
		}
	}

	@JavascriptInterface
	public boolean disable() {
		// sendNamedAction runs an action without arguments.
		return sendNamedAction(DISABLE_LABEL, 139);
	}

	@JavascriptInterface
	public boolean displayAutoBright(boolean on)
	{
		return sendLevelAction(DISPLAY_AUTO_BRIGHT_LABEL, 808, 0, on);
	}

	/**
	 * The action stores seconds in argument 0 and hours in argument 2, the reverse of the
	 * parameter order. displayTimeout(0,2,30) sets argument 2 to 0, argument 1 to 2 and argument 0
	 * to 30.
	 */
	@JavascriptInterface
	public boolean displayTimeout(int h, int m, int s)
	{
		boolean ok = isRunning(DISPLAY_TIMEOUT_LABEL);
		if (ok)
		{
			final int Sec = 0;
			final int Min = 1;
			final int Hr = 2;

			Action action = new Action(812);
			action.setArg(Hr, h);
			action.setArg(Min, m);
			action.setArg(Sec, s);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean displayAutoRotate(boolean on)
	{
		return sendLevelAction(DISPLAY_AUTO_ROTATE_LABEL, 822, 0, on);
	}

	/**
	 * The direction must be in ActionInfoUtil.DPAD_DIRECTION_NAMES; times goes into argument 1.
	 */
	@JavascriptInterface
	public boolean dpad(String dirName, int times)
	{
		boolean ok = isRunning("dpad");
		boolean result = false;
		if (ok)
		{
			final int Mode_DirName = 0;
			final int Mode_Times = 1;

			final int dirId = AppUtil.findStringIndex(dirName, ActionInfoUtil.DPAD_DIRECTION_NAMES);
			if (dirId == -1)
				Logger.error("JSI", "dpad: bad dir: " + dirName);
			else
			{
				Action action = new Action(701);
				action.setArg(Mode_DirName, dirId);
				action.setArg(Mode_Times, times);
				result = sendAction(action);
			}
		}
		return result;
	}

	@JavascriptInterface
	public boolean elemBackColour
			(
					String scene,
					String elem,
					String colour1,
					String colour2
			)
	{
		// Scene and element names go in as given; the two colours become empty when missing.
		boolean ok = isRunning(ELEMENT_BACK_COLOUR_LABEL);
		if (ok)
		{
			final int A_SCENE = 0;
			final int A_ELEM = 1;
			final int A_C1 = 2;
			final int A_C2 = 3;

			Action action = new Action(55);
			action.setArg(A_SCENE, scene);
			action.setArg(A_ELEM, elem);
			action.setArg(A_C1, nullToEmpty(colour1));
			action.setArg(A_C2, nullToEmpty(colour2));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean elemBorder
	(
			String scene,
			String elem,
			int width,
			String colour
	)
	{
		// The border width is passed unchanged; a missing colour becomes empty.
		boolean ok = isRunning(ELEMENT_BORDER_LABEL);
		if (ok)
		{
			final int A_SCENE = 0;
			final int A_ELEM = 1;
			final int A_WIDTH = 2;
			final int A_COLOUR = 3;

			Action action = new Action(56);
			action.setArg(A_SCENE, scene);
			action.setArg(A_ELEM, elem);
			action.setArg(A_WIDTH, width);
			action.setArg(A_COLOUR, nullToEmpty(colour));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean elemPosition(String scene, String elem, String orientation, int x, int y, int animTime)
	{
		// Orientation must be exactly port (0) or land (1). Anything else is logged and gives
		// false without running the action.
		boolean ok = isRunning(ELEMENT_POSITION_LABEL);
		boolean result = false;
		if (ok)
		{
			final String Port = "port";
			final String Land = "land";

			final int A_SCENE = 0;
			final int A_ELEM = 1;
			final int A_ORIENTATION = 2;
			final int A_X = 3;
			final int A_Y = 4;
			final int A_TIME = 5;

			final int Id_Port = 0;
			final int Id_Land = 1;

			int orientationId;
			if (Port.equals(orientation))
				orientationId = Id_Port;
			else if (Land.equals(orientation))
				orientationId = Id_Land;
			else
				orientationId = -1;

			if (orientationId == -1)
				Logger.error("JSI",
						"elemPosition: bad orientation: " + orientation + ", expected " + Port + " or " + Land);
			else
			{
				Action action = new Action(57);
				action.setArg(A_SCENE, scene);
				action.setArg(A_ELEM, elem);
				action.setArg(A_ORIENTATION, orientationId);
				action.setArg(A_X, x);
				action.setArg(A_Y, y);
				action.setArg(A_TIME, animTime);
				result = sendAction(action);
			}
		}
		return result;
	}

	@JavascriptInterface
	public boolean elemText(String scene, String elem, String position, String text)
	{
		boolean ok = isRunning(ELEMENT_TEXT_LABEL);
		boolean result = false;
		if (ok)
		{
			final int A_SCENE = 0;
			final int A_ELEM = 1;
			final int A_POS = 2;
			final int A_TEXT = 3;

			// The position name is looked up in TextElement2.modeNames; an unknown one is logged
			// and gives false.
			final int posIndex = AppUtil.findStringIndex(position, TextElement2.modeNames);
			if (posIndex == -1)
				Logger.error("JSI", "elemText: bad pos: " + position);
			else
			{
				Action action = new Action(51);
				action.setArg(A_SCENE, scene);
				action.setArg(A_ELEM, elem);
				action.setArg(A_TEXT, nullToEmpty(text));
				action.setArg(A_POS, posIndex);
				result = sendAction(action);
			}
		}
		return result;
	}

	@JavascriptInterface
	public boolean elemTextColour(String scene, String elem, String textColour)
	{
		boolean ok = isRunning(ELEMENT_TEXT_COLOUR_LABEL);
		if (ok)
		{
			final int A_SCENE = 0;
			final int A_ELEM = 1;
			final int A_COLOUR = 2;

			// A missing colour becomes an empty argument.
			Action action = new Action(54);
			action.setArg(A_SCENE, scene);
			action.setArg(A_ELEM, elem);
			action.setArg(A_COLOUR, nullToEmpty(textColour));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean elemTextSize(String scene, String elem, int textSize)
	{
		boolean ok = isRunning(ELEMENT_TEXT_SIZE_LABEL);
		if (ok)
		{
			final int A_SCENE = 0;
			final int A_ELEM = 1;
			final int A_SIZE = 2;

			// The size goes into argument 2 unchanged.
			Action action = new Action(71);
			action.setArg(A_SCENE, scene);
			action.setArg(A_ELEM, elem);
			action.setArg(A_SIZE, textSize);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean elemVisibility(String scene, String elem, boolean visible, int animTime)
	{
		boolean ok = isRunning(ELEMENT_VISIBILITY_LABEL);
		if (ok)
		{
			final int A_SCENE = 0;
			final int A_ELEM = 1;
			final int A_VIS = 2;
			final int A_TIME = 3;

			Action action = new Action(65);
			action.setArg(A_SCENE, scene);
			action.setArg(A_ELEM, elem);
			// Visibility is stored as raw 1 or 0 through setArgRaw, not as a boolean argument.
			action.setArgRaw(A_VIS, visible ? 1 : 0);
			action.setArg(A_TIME, animTime);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean enableProfile(String name, boolean enable)
	{
		boolean ok = isRunning(ENABLE_PROFILE_LABEL);
		if (ok)
		{
			final int Mode_ProfName = 0;
			final int Mode_Enable = 1;

			Action action = new Action(159);
			action.setArg(Mode_ProfName, nullToEmpty(name));
			// The enable flag is passed as int 1 or 0.
			action.setArg(Mode_Enable, enable ? 1 : 0);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean endCall() {
		// Runs the action without arguments.
		return sendNamedAction(END_CALL_LABEL, 733);
	}

	/**
	 * Asks the owner to end the script by sending WHAT_EXIT with the id. No message is sent once
	 * stopping has begun or the handler is gone, and the check runs under stopLock so it cannot
	 * interleave with _stop. The call then sleeps 200 ms while holding this object's monitor; an
	 * interrupt during the sleep is ignored.
	 */
	@JavascriptInterface
	public void exit()
	{
		isRunning("exit");
		synchronized(stopLock)
		{
			if(!isStopping() && (handler != null))
				sendMessageWithID(handler, WHAT_EXIT, id);
		}

		synchronized(this)
		{
			try
			{
				Thread.sleep(200);
			}
			catch(Exception e)
			{
			}
		}
	}

	@JavascriptInterface
	public boolean filterImage(String filter, int degree)
	{
		boolean ok = isRunning("filterImage");
		boolean result = false;
		if (ok)
		{
			final int Mode_Filter = 0;
			final int Mode_Degree = 1;

			// The filter name must be in ActionInfoUtil.IMAGE_FILTER_NAMES; degree goes into
			// argument 1 unchanged.
			final int filterId = AppUtil.findStringIndex(filter, ActionInfoUtil.IMAGE_FILTER_NAMES);
			if (filterId == -1)
				Logger.error("JSI", "filterImage: bad mode: " + filter);
			else
			{
				Action action = new Action(185);
				action.setArg(Mode_Filter, filterId);
				action.setArg(Mode_Degree, degree);
				result = sendAction(action);
			}
		}
		return result;
	}

	@JavascriptInterface
	public boolean flipImage(boolean horiz)
	{
		boolean ok = isRunning("flipImage");
		if (ok)
		{
			Action action = new Action(190);
			// Argument 0 becomes 1 when horiz is false and 0 when it is true.
			action.setArg(0, !horiz ? 1 : 0);
			ok = sendAction(action);
		}
		return ok;
	}

	/**
	 * Maps gps, net and any to 0, 1 and 2, or logs and returns -1. The match calls String.matches
	 * on the fixed words with src as the regular expression, so src must be a pattern matching the
	 * whole word.
	 */
	private int parseLocationSource(String funcLabel, String src)
	{
		final String Gps = "gps";
		final String Net = "net";
		final String Any = "any";

		final int Id_Gps = 0;
		final int Id_Net = 1;
		final int Id_Any = 2;

		int srcId = -1;
		if (Gps.matches(src))
			srcId = Id_Gps;
		else if (Net.matches(src))
			srcId = Id_Net;
		else if (Any.matches(src))
			srcId = Id_Any;

		if (srcId == -1)
			Logger.error("JSI", funcLabel + ": bad source: " + src);

		return srcId;
	}

	@JavascriptInterface
	public boolean getLocation(String src, boolean singleUpdate, int maxAgeSec)
	{
		boolean ok = isRunning(GET_LOCATION_LABEL);
		if (ok)
		{
			final int Mode_ProviderName = 0;
			final int Mode_Accuracy = 1;
			final int Mode_Alt = 2;
			final int Mode_SingleUpdate = 3;

			// The source is checked only after the accuracy is computed. A bad source makes the
			// call return false without running the action.
			final int srcId = parseLocationSource("getLocation", src);

			final int maxAccuracy = ActionInfoUtil.getMaxArg(902, Mode_Accuracy);
			final int defAccuracy = ActionInfoUtil.getDefaultArg(902, Mode_Accuracy);
			// The third parameter is used as the accuracy argument. A value in 1..max is kept,
			// anything else becomes the action's default.
			final int accuracyId = rangeOrDefault(maxAgeSec, 1, maxAccuracy, defAccuracy);
			if (srcId == -1)
				ok = false;
			else
			{
				Action action = new Action(902);
				action.setArg(Mode_ProviderName, srcId);
				action.setArg(Mode_Accuracy, accuracyId);
				action.setArg(Mode_SingleUpdate, singleUpdate);
				action.setArg(Mode_Alt, false);
				// The wait is accuracy plus 2 seconds. For example, 30 gives (30+2)*1000 = 32000
				// ms before the bridge gives up and stops.
				ok = sendActionForBool(action, (accuracyId + 2) * 1000L);
			}
		}

		return ok;
	}

	@JavascriptInterface
	public String getVoice(String prompt, String modelName, int timeoutSec)
	{
		String result = "undefined";
		boolean ok = isRunning("getVoice");
		if (ok)
		{
			final int Model_Name = 1;
			final int Model_Extras = 3;
			final int Mode_Timeout = 4;

			final String Free = "free";
			final String Web = "web";

			final int Id_Free = 0;
			final int Id_Web = 1;

			int modelId;
			// modelName is used as a regular expression that must match the whole word free (0) or
			// web (1).
			if (Free.matches(modelName))
				modelId = Id_Free;
			else if (Web.matches(modelName))
				modelId = Id_Web;
			else
			{
				Logger.error("JSI", "getVoice: bad model: " + modelName);
				modelId = -1;
			}

			if (modelId != -1)
			{
				Action action = new Action(903);
				action.setArg(0, nullToEmpty(prompt));
				action.setArg(Model_Name, modelId);
				action.setArg(Model_Extras, 20);
				action.setArg(Mode_Timeout, timeoutSec);
				// The wait is the speech timeout plus 2 seconds, so 10 gives 12000 ms. On failure
				// the text undefined is returned.
				String value = sendActionForText(action, (timeoutSec + 2) * 1000L);
				if(value != null)
					result = value;
			}
		}

		return result;
	}

	@JavascriptInterface
	public String global(String name)
	{
		String result = "undefined";
		if (isRunning("global")) {
			// A missing % is added, so global('x') and global('%x') read the same variable. Local
			// names are refused and give undefined.
			if (!name.startsWith("%"))
				name = "%" + name;
			if (TaskerVariables.isLocalName(name))
				Logger.error("JSI", "global: ignoring local var " + name);
			else {
				result = TaskerVariables.getStored(getContext(), name);
			}
		}
		return result;
	}

	@JavascriptInterface
	public void goHome(int screen) {
		if (isRunning("goHome"))
		{
			// The screen number goes into argument 0; nothing is returned to the script.
			final int Mode_Screen = 0;
			Action a = new Action(25);
			a.setArg(Mode_Screen, screen);
			sendAction(a);
		}
	}

	@JavascriptInterface
	final public boolean haptics(boolean on) {
		// Runs through sendLevelAction with argument 0 set to 1 or 0.
		return sendLevelAction(HAPTICS_LABEL, 177, 0, on);
	}

	@JavascriptInterface
	public void hideScene(String name)
	{
		boolean running = isRunning("hideScene");
		if (running)
		{
			final int Mode_Name = 0;

			// The scene name goes into argument 0; the outcome is not reported.
			Action a = new Action(48);
			a.setArg(Mode_Name, name);
			sendAction(a);
		}
	}

	@JavascriptInterface
	public boolean performTask
	(
			String task,
			final int priority,
			String par1,
			String par2
	)	{

		boolean ok = isRunning(PERFORM_TASK_LABEL);
		if (ok)
		{
			final int Task_ProjectName = 0;
			final int Task_Priority = 1;
			final int Task_Par1 = 2;
			final int Task_Par2 = 3;
			final int Task_Return = 5;

			// Argument 5 is always false, and argument 4 is never set. Missing parameters become
			// empty; the task name and priority are passed unchanged.
			Action action = new Action(130);
			action.setArg(Task_Return, false);
			action.setArg(Task_ProjectName, task);
			action.setArg(Task_Priority, priority);
			action.setArg(Task_Par1, nullToEmpty(par1));
			action.setArg(Task_Par2, nullToEmpty(par2));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean takePhoto(int cameraId, String filename, String resolution, boolean noAutoSave)
	{
		boolean ok = isRunning(TAKE_PHOTO_LABEL);
		if (ok)
		{
			// Slots 2, 4 and 6..8 get fixed values (0, false and auto three times); only camera,
			// file name, auto-save flag and resolution come from the caller.
			final int Mode_CamId = 0;
			final int Mode_File = 1;
			final int Mode_AutoSave = 3;
			final int Mode_Resolution = 5;

			Action action = new Action(101);
			action.setArg(Mode_CamId, cameraId);
			action.setArg(Mode_File, filename);
			action.setArg(2, 0);
			action.setArg(Mode_AutoSave, noAutoSave);
			action.setArg(4, false);
			action.setArg(Mode_Resolution, resolution);
			action.setArg(6, "auto");
			action.setArg(7, "auto");
			action.setArg(8, "auto");
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public String listFiles(String path, boolean fullPaths)
	{
		boolean ok = isRunning("listFiles");
		if (ok) {

			final int A_PATH = 0;
			final int A_TYPES = 1;
			final int A_ONLYOPEN = 2;
			final int A_MINSIZE = 3;
			final int A_SORTORDER = 5;

			// fullPaths goes into argument 2. The type filter and sort order are left empty.
			Action action = new Action(412);
			action.setArg(A_PATH, path);
			action.setArg(A_TYPES, "");
			action.setArg(A_ONLYOPEN, fullPaths);
			action.setArg(A_MINSIZE, false);
			action.setArg(A_SORTORDER, "");
			String listString = sendActionForString(action);
			// An empty or missing listing returns null to the script, not an empty string.
			if (!TextUtils.isEmpty(listString))
				return listString;
		}
		return null;
	}

	@JavascriptInterface
	public final boolean loadApp(String proj, String actName, boolean create)
	{
		boolean ok = isRunning("loadApp");
		boolean result = false;
		if (ok)
		{
			final int A_DATA = 1;
			final int A_CREATE_ANYWAY = 2;

			final int AS_LOAD_INTENT = 0;

			Context context = getContext();

			// The app is found by exact package name first. Only if that fails is it found by
			// exact label, so a package name wins over a label that happens to be equal.
			List<AppEntry> apps = AppSelect.loadAppList(context, context.getPackageManager(), true);
			AppEntry appToLoad = null;
			if (AppUtil.isEmpty(apps))
				Logger.warn("JSI", "no app list");
			else
			{
				for(AppEntry ae : apps)
					if(ae.packageName.equals(proj))
					{
						appToLoad = ae;
						break;
					}

				if(appToLoad == null)
					for(AppEntry ae : apps)
						if((ae.label != null) && (ae.label.equals(proj)))
						{
							appToLoad = ae;
							break;
						}
			}

			// If no app matches, nothing runs and false is returned.
			if (appToLoad != null)
			{
				Action action = new Action(20);
				action.setAppArg(AS_LOAD_INTENT, appToLoad.packageName, appToLoad.className, appToLoad.label);
				action.setArg(A_DATA, nullToEmpty(actName));
				action.setArg(A_CREATE_ANYWAY, create);
				result = sendAction(action);
			}
		}
		return result;
	}

	@JavascriptInterface
	public final boolean loadImage(String uri)
	{
		boolean ok = isRunning("loadImage");
		if (ok)
		{
			ActionIcon ai = new ActionIcon();

			final String UriPrefix = "file://";

			String realURI;
			if (uri.startsWith(File.separator))
				realURI = UriPrefix + uri;
			else
				realURI = uri;

			// The image is loaded into an ActionIcon here on the bridge thread, and only a
			// successful load is passed to the action.
			if (ai.loadFrom(getContext().getContentResolver(), Uri.parse(realURI)))
			{
				Action action = new Action(188);
				action.setArg(0, ai);
				ok = sendAction(action);
			}
			else
				ok = false;
		}
		return ok;
	}

	@JavascriptInterface
	public String local(String name)
	{
		String result = "undefined";
		if (isRunning("local")) {
			if (!name.startsWith("%"))
				name = "%" + name;
			// The name must be a simple reference and a local name; anything else is refused and
			// gives undefined.
			if (!TaskerVariables.isSimpleCall(name) || !TaskerVariables.isLocalName(name))
				Logger.error("JSI", "local: ignoring global var " + name);
			else {
				// %caller is answered from the caller field instead of the bundle.
				if (name.equals("%caller"))
					result = caller;
				else {
					// The name is resolved through TaskerVariables.resolveSimpleRef against the
					// bundle before lookup; a name that is absent gives undefined.
					name = TaskerVariables.resolveSimpleRef(getContext(), name, localVars, "js/local");
					if (localVars.containsKey(name))
						result = localVars.getString(name);
				}
			}
		}
		return result;
	}

	@JavascriptInterface
	public boolean lock (String title, String key, boolean confirm, boolean remember, boolean fullScreen, String backImage, String layout)
	{
		boolean ok = isRunning(LOCK_LABEL);
		if (ok)
		{
			final int A_TITLE = 0;
			final int A_KEY = 1;
			final int A_CONFIRM = 2;
			final int A_REMEMBER = 3;
			final int A_FULLSCREEN = 4;
			final int A_BACKIMAGE = 5;
			final int A_LAYOUT = 6;

			Action action = new Action(15);
			action.setArg(A_TITLE, nullToEmpty(title));
			// The key goes in unchanged; title, background image and layout become empty when
			// missing.
			action.setArg(A_KEY, key);
			action.setArg(A_CONFIRM, confirm);
			action.setArg(A_REMEMBER, remember);
			action.setArg(A_FULLSCREEN, fullScreen);
			action.setArg(A_BACKIMAGE, nullToEmpty(backImage));
			action.setArg(A_LAYOUT, nullToEmpty(layout));
			ok = sendAction(action);
		}

		return ok;
	}

	@JavascriptInterface
	public boolean mediaControl(String action)
	{
		boolean ok = isRunning(MEDIA_CONTROL_LABEL);
		boolean result = false;
		if (ok)
		{
			final int A_ACTION = 0;

			// The name must be in ActionInfoUtil.MEDIA_ACTIONS; an unknown one is logged and gives
			// false.
			final int actionId = AppUtil.findStringIndex(action, ActionInfoUtil.MEDIA_ACTIONS);
			if (actionId == -1)
				Logger.error("JSI", "mediaControl: unknown action: " + action);
			else
			{
				Action mediaAction = new Action(443);
				mediaAction.setArg(A_ACTION, actionId);
				result = sendAction(mediaAction);
			}
		}
		return result;
	}

	@JavascriptInterface
	final public boolean micMute(boolean on) {
		// Argument 0 is set to 1 or 0 through sendLevelAction.
		return sendLevelAction(MIC_MUTE_LABEL, 301, 0, on);
	}

	@JavascriptInterface
	final public boolean mobileData(boolean on) {
		return sendLevelAction(MOBILE_DATA_LABEL, 433, 0, on);
	}

	@JavascriptInterface
	public boolean musicBack (int secs)
	{
		boolean ok = isRunning(MUSIC_BACK_LABEL);
		if (ok)
		{
			final int A_SECS = 0;

			// The seconds value goes into argument 0 unchanged.
			Action action = new Action(453);
			action.setArg(A_SECS, secs);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean musicPlay (String path, int offsetSec, boolean shuffle, String stream)
	{
		boolean ok = isRunning(MUSIC_PLAY_LABEL);
		if (ok)
		{
			final int STREAM_NONE = -1;

			// The text undefined or an unknown stream name falls back to media. The call fails
			// only if that fallback is missing too.
			final int streamId = resolveStream(stream, "media", "musicPlay");
			if (streamId != STREAM_NONE)
			{
				final int A_PATH = 0;
				final int A_OFFSET = 1;
				final int A_SHUFFLE = 2;
				final int A_STREAM = 3;

				Action action = new Action(445);
				action.setArg(A_PATH, path);
				action.setArg(A_OFFSET, offsetSec);
				action.setArg(A_SHUFFLE, shuffle);
				action.setArg(A_STREAM, streamId);
				ok = sendAction(action);
			}
			else
				ok = false;
		}
		return ok;
	}

	@JavascriptInterface
	public boolean musicSkip (int secs)
	{
		boolean ok = isRunning(MUSIC_SKIP_LABEL);
		if (ok)
		{
			final int A_SECS = 0;

			Action action = new Action(451);
			action.setArg(A_SECS, secs);
			// The seconds value goes into argument 0 unchanged.
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean musicStop()
	{
		boolean ok = isRunning(MUSIC_STOP_LABEL);
		if (ok)
		{
			final int A_FADE = 0;

			Action action = new Action(449);
			// Argument 0 is always false.
			action.setArg(A_FADE, false);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean navigationBar(String left, String center, String right)
	{
		boolean ok = isRunning("navigationBar");
		if (ok)
		{
			final int A_LEFT_ITEM = 0;
			final int A_CENTRE_ITEM = 1;
			final int A_RIGHT_ITEM = 2;
			Action action = new Action(329);
			// Each of the three items becomes empty when missing.
			action.setArg(A_LEFT_ITEM, nullToEmpty(left));
			action.setArg(A_CENTRE_ITEM, nullToEmpty(center));
			action.setArg(A_RIGHT_ITEM, nullToEmpty(right));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean alert(String message, String title, String button1, String button2, String button3, int timeoutSeconds, boolean html)
	{
		boolean ok = isRunning("alert");
		if (ok)
		{
			// Argument 0 is never set; text starts at index 2 and title at index 1.
			final int A_TITLE = 1;
			final int A_TEXT = 2;
			final int A_BUTTON1 = 3;
			final int A_BUTTON2 = 4;
			final int A_BUTTON3 = 5;
			final int A_TIMEOUT = 6;
			final int A_HTML = 7;

			Action action = new Action(377);
			Context context = getContext();

			title = nullToEmpty(title);
			// An empty or undefined title is replaced by the app name, and an empty first button
			// by OK, so the dialog always has a title and at least one button.
			if (TextUtils.isEmpty(title))
				title = ContextUtils.getAppName(context);

			button1 = nullToEmpty(button1);
			if (TextUtils.isEmpty(button1))
				button1 = "OK";

			action.setArg(A_TITLE, title);
			action.setArg(A_TEXT, nullToEmpty(message));
			action.setArg(A_BUTTON1, button1);
			action.setArg(A_BUTTON2, nullToEmpty(button2));
			action.setArg(A_BUTTON3, nullToEmpty(button3));
			action.setArg(A_TIMEOUT, timeoutSeconds);
			action.setArg(A_HTML, html);
			ok = sendAction(action);
		}

		return ok;
	}

	@JavascriptInterface
	public boolean nightMode (boolean on)
	{
		// Argument 0 is set to 1 or 0 through sendLevelAction.
		return sendLevelAction(NIGHT_MODE_LABEL, 989, 0, on);
	}

	@JavascriptInterface
	public boolean popup
			(
					String text,
					String title,
					boolean showOverKeyguard,
					String backImage,
					String layout,
					int timeoutSec
			)
	{
		boolean ok = isRunning(POPUP_LABEL);
		boolean result = false;
		if (ok)
		{
			final int A_TEXT = 0;
			final int A_TITLE = 1;
			final int A_BACKIMAGE = 2;
			final int A_LAYOUT = 3;
			final int A_TIMEOUT = 4;
			final int A_OVERKEYGUARD = 5;

			final int MaxTimeoutSeconds = 600;

			// The timeout must lie in 1..600 seconds. Values outside are logged and give false
			// without showing anything.
			if (timeoutSec > MaxTimeoutSeconds) {
				Logger.error("JSI", "popup: max timeout is " + MaxTimeoutSeconds);
			}
			else if (timeoutSec < 1) {
				Logger.error("JSI", "popup: min timeout is 1");
			}
			else
			{
				Action action = new Action(550);
				action.setArg(A_TEXT, nullToEmpty(text));
				action.setArg(A_TITLE, nullToEmpty(title));
				action.setArg(A_BACKIMAGE, nullToEmpty(backImage));
				action.setArg(A_LAYOUT, nullToEmpty(layout));
				action.setArg(A_OVERKEYGUARD, showOverKeyguard);
				action.setArg(A_TIMEOUT, timeoutSec);
				// The wait is the popup timeout plus 2 seconds; 30 gives 32000 ms.
				result = sendActionForBool(action, (timeoutSec + 2) * 1000L);
			}
		}
		return result;
	}

	@JavascriptInterface
	public boolean pulse (boolean on)
	{
		// Argument 0 is set to 1 or 0 through sendLevelAction.
		return sendLevelAction(PULSE_LABEL, 259, 0, on);
	}

	@JavascriptInterface
	public void flash(final String message)
	{
		boolean running = isRunning("flash");
		// The toast is handed to RxUtils.runOnUiThread instead of being shown on the calling
		// bridge thread; the call returns before it appears.
		if (running)
			RxUtils.runOnUiThread(() -> showShortToast(message));
	}

	private void showShortToast(String message) {
		CustomToast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void flashLong(final String message)
	{
		boolean running = isRunning("flashLong");
		if (running)
			RxUtils.runOnUiThread(() -> showLongToast(message));
	}

	private void showLongToast(String message) {
		CustomToast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}

	@JavascriptInterface
	public boolean profileActive(String name)
	{
		boolean ok = isRunning(PROFILE_ACTIVE_LABEL);
		if (ok)
		{
			ok = false;
			// Compares name with the profile name of every id in MonitorService.getMonitorIds and
			// returns true on the first exact match. No action is run.
			TaskerDataStore cr = TaskerDataStore.getActiveData(getContext());
			for(int i : MonitorService.getMonitorIds())
				if(name.equals(cr.getProfileName(i)))
					return true;
		}

		return ok;
	}

	@JavascriptInterface
	public String readFile
	(
			String path
	)
	{
		boolean ok = isRunning("readFile");
		if (ok)
		{
			final int Mode_Path = 0;
			final int Mode_Encoding = 1;

			Action action = new Action(417);
			action.setArg(Mode_Path, path);
			action.setArg(Mode_Encoding, "");
			// An empty encoding argument is passed. The text undefined is returned when the bridge
			// is stopping or no output arrives.
			String value = sendActionForString(action);
			if (value != null)
				return value;
		}
		return "undefined";
	}

	@JavascriptInterface
	public boolean reboot (String mode)
	{
		boolean ok = isRunning("reboot");
		if (ok)
		{
			final String SettingUndefined = "undefined";
			final int Mode_Mode = 0;

			// The text undefined selects normal. The name must then be in
			// ActionInfoUtil.REBOOT_TYPE_NAMES, otherwise the call is logged and gives false.
			if (SettingUndefined.equals(mode))
				mode = "normal";

			final int modeId = AppUtil.findStringIndex(mode, ActionInfoUtil.REBOOT_TYPE_NAMES);
			if (modeId == -1)
			{
				Logger.error("JSI", "reboot: bad type: " + mode);
				ok = false;
			}
			else
			{
				final Action action = new Action(59);
				action.setArg(Mode_Mode, modeId);
				ok = sendAction(action);
			}
		}
		return ok;
	}

	@JavascriptInterface
	public final boolean resizeImage(int w, int h)
	{
		boolean ok = isRunning("resizeImage");
		if (ok)
		{
			Action action = new Action(193);
			// Width and height go into arguments 0 and 1 unchanged.
			action.setArg(0, w);
			action.setArg(1, h);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public final boolean rotateImage(String dir, int degrees)
	{
		boolean ok = isRunning("rotateImage");
		boolean result = false;
		if (ok)
		{
			final int Mode_Direction = 0;
			final int Mode_Degree = 1;

			int directionId;
			// left maps to 1 and right to 0. A bad direction is logged, but the degree check below
			// still runs before false is returned.
			if ("left".equals(dir))
				directionId = 1;
			else if ("right".equals(dir))
				directionId = 0;
			else {
				Logger.error("JSI", "rotateImage: bad dir: " + dir);
				directionId = -1;
			}

			// The number is turned into text and looked up in ActionInfoUtil.ROTATE_DEGREE_NAMES,
			// so only listed values are accepted.
			final int degreeId = AppUtil.findStringIndex(String.valueOf(degrees), ActionInfoUtil.ROTATE_DEGREE_NAMES);
			if (degreeId == -1)
			{
				Logger.error("JSI", "rotateImage: bad degree spec: " + degrees);
			}
			else {
				if (directionId != -1) {
					Action action = new Action(191);
					action.setArg(Mode_Direction, directionId);
					action.setArg(Mode_Degree, degreeId);
					result = sendAction(action);
				}
			}
		}
		return result;
	}

	@JavascriptInterface
	public boolean say(String text, String eng, String engVersion, String stream, int pitch, int rate, boolean waitDone, boolean wifi)
	{
		boolean ok = isRunning(SAY_LABEL);
		if (ok)
		{
			final int A_TEXT = 0;
			final int A_ENG = 1;
			final int A_STTREAM = 2;
			final int A_PITCH = 3;
			final int A_RATE = 4;
			final int A_WAITDONE = 5;
			final int A_WIFI = 6;

			final int streamId = resolveStream(stream, "media", "say");
			if (streamId != -1)
			{
				// Pitch and rate outside 0..max of the action's arguments 3 and 4 are replaced by
				// those arguments' defaults.
				int pitchNew = rangeOrDefault(pitch, 0,
						ActionInfoUtil.getMaxArg(559, 3),
						ActionInfoUtil.getDefaultArg(559, 3));

				int rateNew = rangeOrDefault(rate, 0,
						ActionInfoUtil.getMaxArg(559, 4),
						ActionInfoUtil.getDefaultArg(559, 4));

				// The engine text is engine:language. With both left undefined and a default
				// locale language of en, it becomes default:en. If the default locale has no
				// language, the resources' configuration locale supplies it.
				if ("undefined".equals(eng))
					eng = "default";
				if ("undefined".equals(engVersion))
				{
					engVersion = Locale.getDefault().getLanguage();
					if(TextUtils.isEmpty(engVersion))
						engVersion = getContext().getResources().getConfiguration().locale.getLanguage();
				}

				Action action = new Action(559);
				action.setArg(A_TEXT, text);
				action.setArg(A_ENG, eng + ":" + engVersion);
				action.setArg(A_STTREAM, streamId);
				action.setArg(A_PITCH, pitchNew);
				action.setArg(A_RATE, rateNew);
				action.setArg(A_WIFI, wifi);
				action.setArg(A_WAITDONE, waitDone);
				// Argument 7 is always false.
				action.setArg(7, false);
				ok = sendAction(action);
			}
			else
				ok = false;
		}

		return ok;
	}

	@JavascriptInterface
	public boolean sendIntent
			(
					String action,
					String target,
					String packageName,
					String className,
					String category,
					String mime,
					String dataURI,
					String[] extras
			) {
		boolean ok = isRunning(SEND_INTENT_LABEL);
		if (ok)
		{
			final int A_ACTION = 0;
			final int A_CATEGORY = 1;
			final int A_DATA = 2;
			final int A_MIME = 3;
			final int A_XTRA1 = 4;
			final int A_XTRA2 = 5;
			final int A_XTRA3 = 6;
			final int A_PACKAGE_NAME = 7;
			final int A_CLASS_NAME = 8;
			final int A_TARGET = 9;

			final int CategoryNone = -1;
			final int CATEGORY_NONE = 0;

			// A non-empty category is compared, lowercased with whitespace removed, against each
			// entry of the android_intent_categories resource. A hypothetical entry Car Dock would
			// be matched by cardock. An empty category selects index 0.
			final String categoryName = nullToEmpty(category);
			int categoryId;
			if (categoryName.length() != 0) {
				final String[] categories = ResourceStrings.getStringArray(getContext(),
						R.array.android_intent_categories);
				categoryId = CategoryNone;
				for (int i = 0; i < categories.length; i++)
					if (categories[i].toLowerCase().replaceAll("\\s*","").equals(categoryName))
					{
						categoryId = i;
						break;
					}
			}
			else
				categoryId = CATEGORY_NONE;

			String extra1 = "";
			String extra2 = "";
			String extra3 = "";

			// Up to three extras fill arguments 4..6. Further extras are logged and dropped.
			if (!AppUtil.isEmptyArray((Object[])extras))
			{
				extra1 = extras[0];
				if(extras.length > 1)
				{
					extra2 = extras[1];
					if(extras.length > 2)
					{
						extra3 = extras[2];
						if(extras.length > 3)
							Logger.error("JSI", "sendIntent: ignoring > 3 extras");
					}
				}
			}

			// A target not in ActionInfoUtil.INTENT_TARGET_NAMES fails after the category check,
			// without sending anything.
			int targetId = AppUtil.findStringIndex(target, ActionInfoUtil.INTENT_TARGET_NAMES);
			if(categoryId == CategoryNone)
			{
				ok = false;
				Logger.error("JSI", "sendIntent: bad cat: " + categoryName);
			}
			else if(targetId == -1)
			{
				ok = false;
				Logger.error("JSI", "sendIntent: bad target: " + target);
			}
			else
			{
				Action intent = new Action(877);
				intent.setArg(A_ACTION, nullToEmpty(action));
				intent.setArg(A_PACKAGE_NAME, nullToEmpty(packageName));
				intent.setArg(A_CLASS_NAME, nullToEmpty(className));
				intent.setArg(A_TARGET, targetId);
				intent.setArg(A_CATEGORY, categoryId);
				intent.setArg(A_MIME, nullToEmpty(mime));
				intent.setArg(A_DATA, nullToEmpty(dataURI));
				intent.setArg(A_XTRA1, nullToEmpty(extra1));
				intent.setArg(A_XTRA2, nullToEmpty(extra2));
				intent.setArg(A_XTRA3, nullToEmpty(extra3));
				ok = sendAction(intent);
			}
		}
		return ok;
	}

	@JavascriptInterface
	public boolean sendSMS(String number, String message, boolean confirm)
	{
		boolean ok = isRunning(SEND_SMS_LABEL);
		if (ok)
		{
			final int Mode_Message = 1;
			final int Mode_Number = 0;
			final int Mode_Confirm = 2;

			// Number, message and confirm flag go into arguments 0..2; the number and message are
			// passed unchanged.
			Action action = new Action(41);
			action.setArg(Mode_Message, message);
			action.setArg(Mode_Number, number);
			action.setArg(Mode_Confirm, confirm);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean setClip(String text, boolean append)
	{
		boolean ok = isRunning(SET_CLIP_LABEL);
		if (ok)
		{
			final int A_TEXT = 0;
			final int A_APPEND = 1;
			Action action = new Action(105);
			// The text goes in unchanged; append goes into argument 1.
			action.setArg(A_TEXT, text);
			action.setArg(A_APPEND, append);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean settings(String name)
	{
		boolean ok = isRunning(SETTINGS_LABEL);
		if (ok)
		{
			final int Mode_SettingName = 2;

			int settingsId = -1;
			// Searches the actions of one category for a name that, lowercased, stripped of
			// whitespace and with its first settings removed, equals name. A hypothetical action
			// named Wifi Settings would be selected by wifi. The matching action's code is then
			// run without arguments.
			final int SettingsGroupId = ActionInfoUtil.categoryIndexOf(30);
			final int nItems = ActionInfoUtil.getActionCount(SettingsGroupId, Mode_SettingName);

			for (int i = 0; i < nItems; i++) {
				final int itemId = ActionInfoUtil.getActionCode(SettingsGroupId, i, Mode_SettingName);
				final String actionSettingName = ActionInfoUtil.getName(itemId);
				final String sn = actionSettingName.toLowerCase().replaceAll("\\s*","").replaceFirst("settings","");

				if (sn.equals(name)) {
					settingsId = itemId;
					break;
				}
			}

			if (settingsId == -1) {
				Logger.error("JSI", "settings: unknown settings: " + name);
				ok = false;
			}
			else
				ok = sendAction(new Action(settingsId));
		}
		return ok;
	}

	@JavascriptInterface
	public final boolean sl4a(String script, boolean wait)
	{
		boolean ok = isRunning(SL4A_LABEL);
		if (ok)
		{
			final int A_SCRIPT = 0;
			final int A_WAIT = 1;
			final int A_ARGS = 2;

			Action action = new Action(112);
			// Argument 2 (script arguments) is always empty.
			action.setArg(A_SCRIPT, script);
			action.setArg(A_WAIT, wait);
			action.setArg(A_ARGS, "");
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public final String shell(String command, boolean root, int timeoutSec)
	{
		if (isRunning("shell"))
		{
			final int A_COMMAND = 0;
			final int A_TIMEOUT = 1;
			final int A_ROOT = 2;
			final int A_OUTPUT = 3;

			Action action = new Action(123);
			// Output goes to the action's argument 3, set here to empty. The wait is the command
			// timeout plus 2 seconds, so 10 gives 12000 ms. The text undefined is returned on
			// failure.
			action.setArg(A_TIMEOUT, timeoutSec);
			action.setArg(A_COMMAND, command);
			action.setArg(A_ROOT, root);
			action.setArg(A_OUTPUT, "");
			String value = sendActionForText(action, (timeoutSec + 2) * 1000L);
			if (value != null)
				return value;
		}
		return "undefined";
	}

	@JavascriptInterface
	public final boolean saveImage(String path, int quality, boolean removeMem)
	{
		boolean ok = isRunning(SAVE_IMAGE_LABEL);
		if (ok)
		{
			final int A_PATH = 0;
			final int A_QUALITY = 1;
			final int A_REMOVE = 2;

			// Path, quality and remove flag go into arguments 0..2 unchanged.
			Action action = new Action(187);
			action.setArg(A_PATH, path);
			action.setArg(A_QUALITY, quality);
			action.setArg(A_REMOVE, removeMem);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public final boolean scanCard(String path)
	{
		boolean ok = isRunning("scanCard");
		if (ok)
		{
			final int A_PATH = 0;

			Action action = new Action(459);
			// A missing path becomes an empty argument.
			action.setArg(A_PATH, nullToEmpty(path));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean setAirplaneMode(boolean on) {
		// Argument 0 is set to 1 or 0 through sendLevelAction.
		return sendLevelAction(SET_AIRPLANE_MODE_LABEL, 333, 0, on);
	}

	@JavascriptInterface
	public boolean setAirplaneRadios(String radiosSpec)
	{
		boolean ok = isRunning(SET_AIRPLANE_RADIOS_LABEL);
		if(ok)
		{
			final int A_RADIOBT = 0;
			final int A_RADIOCELL = 1;
			final int A_RADIONFC = 2;
			final int A_RADIOWIFI = 3;
			final int A_RADIOWIMAX = 4;

			Action action = new Action(323);
			// Takes a comma list such as "wifi, nfc". Entries are trimmed and blank ones skipped.
			// Any unknown entry is logged and stops the action from running. A list that sets no
			// radio still runs the action.
			String[] radios = radiosSpec.split(",");
			if (!AppUtil.isEmptyArray((Object[])radios))
			{
				ok = true;
				for (String s : radios) {
					s = s.trim();
					if (!TextUtils.isEmpty(s)) {
						if (s.equals("bluetooth"))
							action.setArg(A_RADIOBT, true);
						else if (s.equals("wimax"))
							action.setArg(A_RADIOWIMAX, true);
						else if (s.equals("wifi"))
							action.setArg(A_RADIOWIFI, true);
						else if (s.equals("nfc"))
							action.setArg(A_RADIONFC, true);
						else if (s.equals("cell"))
							action.setArg(A_RADIOCELL, true);
						else {
							Logger.error("JSI", "unknown radio: " + s);
							ok = false;
						}
					}
				}
			}
			if(ok)
				ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean setAlarm(int h, int m, String message, boolean confirm)
	{
		boolean ok = isRunning(SET_ALARM_LABEL);
		if (ok)
		{
			// Hours, minutes and message use indexes 0..2; the confirm flag uses index 5.
			final int A_HH = 0;
			final int A_MM = 1;
			final int A_MSG = 2;
			final int A_CONF = 5;
			Action action = new Action(566);
			action.setArg(A_MSG, nullToEmpty(message));
			action.setArg(A_HH, h);
			action.setArg(A_MM, m);
			action.setArg(A_CONF, confirm);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean setAutoSync(boolean b) { return sendLevelAction(SET_AUTO_SYNC_LABEL, 331, 0, b); }

	@JavascriptInterface
	public void setGlobal(String varName, String value)
	{
		// A missing % is added. The name must pass TaskerVariables.matchesVarName and must not be
		// local; refused names are only logged. The value is stored through
		// TaskerVariables.storeValue.
		if (isRunning("setGlobal"))
		{
			if (!varName.startsWith("%"))
				varName = "%" + varName;

			if (!TaskerVariables.matchesVarName(varName))
				Logger.error(logTag, "setGlobal: ignoring invalid varname " + varName);
			else if (TaskerVariables.isLocalName(varName))
				Logger.error(logTag, "setGlobal: ignoring local var " + varName);
			else
			{
				Logger.debug(logTag, "setGlobal: " + varName + "->" + value);
				TaskerVariables.storeValue(getContext(), varName, value, "setGlobal");
			}
		}
	}

	@JavascriptInterface
	public final boolean setKey(String isKeyG, String o)
	{
		boolean ok = isRunning("setKey");
		if (ok)
		{
			final int A_IS_KEY_G = 0;
			final int A_O = 1;

			Action action = new Action(423);
			// Both arguments become empty when missing or undefined.
			action.setArg(A_IS_KEY_G, nullToEmpty(isKeyG));
			action.setArg(A_O, nullToEmpty(o));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public void setLocal(String varName, String value)
	{
		// The isRunning result is not used here, so the write below happens regardless of its
		// answer.
		isRunning("setLocal");

		if (!varName.startsWith("%"))
			varName = "%" + varName;

		// Only simple local names or references are accepted; others are logged and ignored.
		if (!TaskerVariables.isSimpleCall(varName) || !TaskerVariables.isLocalName(varName))
			Logger.error("JSI", "setLocal: bad local var name or reference: " + varName);
		else
		{
			final String varName_ = TaskerVariables.resolveSimpleRef(getContext(), varName, localVars, "js/setlocal");

			Logger.debug(logTag, "setLocal: " + varName_  + "->" + value);
			// Writes into the shared bundle, so actions started later by this bridge see the new
			// value.
			localVars.putString(varName_, value);
		}
	}

	@JavascriptInterface
	public boolean setBT(boolean on) {
		// Argument 0 is set to 1 or 0 through sendLevelAction.
		return sendLevelAction(SET_BT_LABEL, 294, 0, on);
	}

	@JavascriptInterface
	public boolean setBTID(String name)
	{
		boolean ok = isRunning(SET_BT_ID_LABEL);
		if (ok)
		{
			final int Mode_Name = 0;

			Action action = new Action(295);
			// A missing name becomes an empty argument.
			action.setArg(Mode_Name, nullToEmpty(name));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean setWallpaper(String path)
	{
		boolean ok = isRunning(SET_WALLPAPER_LABEL);
		if (ok)
		{
			// The path goes into argument 1, not 0.
			final int A_PATH = 1;
			Action action = new Action(109);
			action.setArg(A_PATH, nullToEmpty(path));
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean showScene(String scene, String displayMode, int offx, int offy, boolean animated, boolean forceDialog)
	{
		boolean ok = isRunning(SHOW_SCENE_LABEL);
		boolean result = false;
		if (ok)
		{
			final int A_SCENE = 0;
			final int A_TYPE = 1;
			final int A_OFFSETX = 2;
			final int A_OFFSETY = 3;
			final int A_VANILLA = 5;
			final int A_REPORTING = 7;

			// Offsets must lie in -100..100 and are stored shifted by 100, so 0 becomes 100 and
			// -100 becomes 0. The display type must be in Scene.MODE_NAMES. Argument 7 receives
			// the inverse of forceDialog.
			final int typeId = AppUtil.findStringIndex(displayMode, Scene.MODE_NAMES);
			if (offx < -100 || offx > 100)
				Logger.error(logTag, "showScene:bad hOffset: " + offx);
			else if (offy < -100 || offy > 100)
				Logger.error(logTag, "showScene:bad vOffset: " + offy);
			else if (typeId == -1)
				Logger.error(logTag, "showScene:bad display type: " + displayMode);
			else
			{
				Action action = new Action(47);
				action.setArg(A_SCENE, scene);
				action.setArg(A_TYPE, typeId);
				action.setArg(A_OFFSETX, offx + 100);
				action.setArg(A_OFFSETY, offy + 100);
				action.setArg(A_VANILLA, animated);
				action.setArg(A_REPORTING, !forceDialog);

				result = sendAction(action);
			}
		}
		return result;
	}

	@JavascriptInterface
	public boolean shutdown()
	{
		// The same path as reboot with the mode shutdown, which must be listed in
		// REBOOT_TYPE_NAMES.
		return reboot("shutdown");
	}

	@JavascriptInterface
	public boolean silentMode (String mode)
	{
		final int
				Mode_Off = 0,
				Mode_Vibrate = 1,
				Mode_On = 2;

		boolean ok = isRunning(SILENT_MODE_LABEL);
		if (ok)
		{
			final int Mode_Name = 0;

			// off, vibrate and on map to 0, 1 and 2. Other text is logged and gives false. A null
			// mode throws NullPointerException on equals.
			int modeId = mode.equals("off") ? Mode_Off : -1;
			if(mode.equals("vibrate")) modeId = Mode_Vibrate;
			if(mode.equals("on")) modeId = Mode_On;

			if (modeId == -1)
			{
				Logger.error("JSI", "silentMode: bad mode: " + mode);
				ok = false;
			}
			else
			{
				Action action = new Action(310);
				action.setArg(Mode_Name, modeId);
				ok = sendAction(action);
			}
		}

		return ok;
	}

	@JavascriptInterface
	public final boolean soundEffects(boolean on) { return sendLevelAction(SOUND_EFFECTS_LABEL, 136, 0, on); }

	@JavascriptInterface
	public final boolean speakerphone(boolean on) { return sendLevelAction(SPEAKERPHONE_LABEL, 254, 0, on); }

	@JavascriptInterface
	final public boolean statusBar(boolean on) {
		// Handled as the inverted case inside sendLevelAction, so statusBar(true) stores 0.
		return sendLevelAction(STATUS_BAR_LABEL, 512, 0, on);
	}

	@JavascriptInterface
	public final boolean stayOn(final String type)
	{
		boolean ok = isRunning(STAY_ON_LABEL);
		if (ok)
		{
			final String Never = "never";
			final String Ac = "ac";
			final String Usb = "usb";
			final String Any = "any";

			final int NEVER_ID = 0;
			final int AC_ID = 1;
			final int USB_ID = 2;
			final int ANY_ID = 3;
			final int IDNone = -1;

			Action action = new Action(820);
			// never, ac, usb and any map to 0..3; anything else gives false. This local id hides
			// the field of the same name inside this method.
			int id =  Never.equals(type) ? NEVER_ID
					: Ac.equals(type) ? AC_ID
					: Usb.equals(type) ? USB_ID
					: Any.equals(type) ? ANY_ID
					: IDNone;
			if (id == -1)
			{
				ok = false;
				Logger.error("JSI", "stayOn: bad mode: " + type);
			}
			else
			{
				action.setArg(0, id);
				ok = sendAction(action);
			}
		}
		return ok;
	}

	@JavascriptInterface
	public final boolean stopLocation(String src)
	{
		boolean ok = isRunning(STOP_LOCATION_LABEL);
		if (ok)
		{
			// The same source names as getLocation; a bad one gives false without running the
			// action.
			final int SrcId = parseLocationSource("stopLocation", src);

			if (SrcId == -1)
				ok = false;
			else
			{
				final int Mode_Source = 0;
				Action action = new Action(901);
				action.setArg(Mode_Source, SrcId);
				ok = sendAction(action);
			}
		}
		return ok;
	}

	@JavascriptInterface
	public final boolean systemLock() { return sendNamedAction(SYSTEM_LOCK_LABEL, 16); }

	@JavascriptInterface
	public boolean taskRunning(String name)
	{
		boolean ok = isRunning(TASK_RUNNING_LABEL);
		if (ok)
			return ExecuteService.getRunningTaskNames().contains(name);
		else
			return false;
	}

	@JavascriptInterface
	public final boolean type(String text, int keyCode)
	{
		boolean ok = isRunning("type");
		if(ok)
		{
			Action action = new Action(702);
			// Text goes into argument 0 and the key code, as given, into argument 1.
			action.setArg(0, text);
			action.setArg(1, keyCode);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean takeCall() {
		// Runs the action without arguments.
		return sendNamedAction(TAKE_CALL_LABEL, 731);
	}

	@JavascriptInterface
	public final boolean usbTether(boolean on) {
		// Argument 0 is set to 1 or 0 through sendLevelAction.
		return sendLevelAction(USB_TETHER_LABEL, 114, 0, on);
	}

	@JavascriptInterface
	public void vibrate (int ms) {
		boolean ok = isRunning(VIBRATE_LABEL);
		// Calls AppUtil.vibrate directly, without a task and without waiting for a result.
		if (ok)
			AppUtil.vibrate(getContext(), (long) ms);
	}

	@JavascriptInterface
	public boolean vibratePattern(String timesPipe)
	{
		boolean ok = isRunning(VIBRATE_PATTERN_LABEL);
		if(ok)
		{
			final int A_CONTENT = 0;
			Action action = new Action(62);
			// The pattern text goes into argument 0 unchanged.
			action.setArg(A_CONTENT, timesPipe);
			ok = sendAction(action);
		}

		return ok;
	}

	@JavascriptInterface
	public final boolean wifiTether(boolean on) {
		// Argument 0 is set to 1 or 0 through sendLevelAction.
		return sendLevelAction(WIFI_TETHER_LABEL, 113, 0, on);
	}

	@JavascriptInterface
	public boolean setWifi(boolean on) { return sendLevelAction(SET_WIFI_LABEL, 425, 0, on); }

	@JavascriptInterface
	public boolean unzip(String path, boolean delete)
	{
		boolean ok = isRunning(UNZIP_LABEL);
		if (ok)
		{
			final int A_PATH = 0;
			final int A_DELETE = 1;

			Action action = new Action(422);
			// Path and delete flag go into arguments 0 and 1.
			action.setArg(A_PATH, path);
			action.setArg(A_DELETE, delete);
			ok = sendAction(action);
		}
		return ok;
	}

	// splits the wait into days/hours/mins/secs/ms and allows a timeout scaled to the largest unit
	@JavascriptInterface
	public boolean wait (int ms)
	{
		boolean ok = isRunning("wait");
		if (ok)
		{
			final long denom_sec = 1000L;
			final long denom_min = 60000L;
			final long denom_hr = 3600000L;
			final long denom_day = 86400000L;

			// Trace for 90500 ms: days and hours stay 0, mins = 1 with 30500 left, secs = 30,
			// millis = 500.
			long remainder = ms;
			int days = (int) (remainder > denom_day ? remainder / denom_day : 0L);
			remainder = (int) (remainder - days * denom_day);
			int hours = (int) (remainder > denom_hr ? remainder / denom_hr : 0L);
			remainder = (int) (remainder - hours * denom_hr);
			int mins = (int) (remainder > denom_min ? remainder / denom_min : 0L);
			remainder = (int) (remainder - mins * denom_min);
			int secs = (int) (remainder > denom_sec ? remainder / denom_sec : 0L);
			int millis = (int) (remainder - secs * denom_sec);

			Logger.debug(logTag, "waitcomps:" + millis + " " + secs + " " + mins + " " + hours + " " + days);

			// The extra margin scales with the largest non-zero unit: one hour when days are set,
			// then one minute, one second, 100 ms, or a third of the millis.
			final long denomStep = days > 0 ? 3600000L
					: hours > 0 ? 60000L
					: mins > 0 ? 1000L
					: secs > 0 ? 100L
					: millis / 3;

			final int Mode_MS = 0;
			final int Mode_Sec = 1;
			final int Mode_Min = 2;
			final int Mode_Hr = 3;
			final int Mode_Day = 4;

			Action action = new Action(30);
			action.setArg(Mode_MS, millis);
			action.setArg(Mode_Sec, secs);
			action.setArg(Mode_Min, mins);
			action.setArg(Mode_Hr, hours);
			action.setArg(Mode_Day, days);
			// The wait is ms plus two margins, but never below 10 s. For 90500 this is 90500 +
			// 2*1000 = 92500 ms.
			ok = sendActionForBool(action, Math.max(ms + denomStep * 2L, 10000L));
		}
		return ok;
	}

	@JavascriptInterface
	public boolean writeFile(String path, String text, boolean append)
	{
		boolean ok = isRunning(WRITE_FILE_LABEL);
		if(ok)
		{
			final int A_PATH = 0;
			final int A_TEXT = 1;
			final int A_APPEND = 2;
			Action action = new Action(410);
			action.setArg(A_PATH, path);
			// A missing or undefined text becomes empty. Path and append go in unchanged.
			action.setArg(A_TEXT, nullToEmpty(text));
			action.setArg(A_APPEND, append);
			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public boolean zip(String filename, int level, boolean deleteOrig)
	{
		boolean ok = isRunning(ZIP_LABEL);
		if (ok)
		{
			final int A_NAME = 0;
			final int A_DELETE = 1;
			final int A_LEVEL = 2;

			Action action = new Action(420);
			// Name, delete flag and level go into arguments 0, 1 and 2 respectively.
			action.setArg(A_NAME, filename);
			action.setArg(A_DELETE, deleteOrig);
			action.setArg(A_LEVEL, level);

			ok = sendAction(action);
		}
		return ok;
	}

	@JavascriptInterface
	public void _clearLocal(String name)
	{
		// The isRunning result is not used. A missing % is added before the key is removed from
		// the shared bundle.
		isRunning("_clearLocal");
		if (!name.startsWith("%"))
			name = "%" + name;
		Logger.debug(logTag, "_clearLocal: " + name);
		localVars.remove(name);
	}

	private boolean isStopping()
	{
		return stopping;
	}

	/**
	 * Maps null and the literal text undefined to an empty string. Every other value, including
	 * whitespace, is kept.
	 */
	private static String nullToEmpty(String s)
	{
		if(s == null)
			return("");

		if(s.equals("undefined"))
			return("");
		else
			return(s);
	}

	/**
	 * Runs an action without arguments, or returns false when the bridge is stopping.
	 */
	private boolean sendNamedAction(final String label, final int actionCode)
	{
		return isRunning(label) ? sendAction(new Action(actionCode)) : false;
	}

	// the status bar action takes the inverted value
	private boolean sendLevelAction(final String label, final int actionCode, final int argNo, final boolean on)
	{
		boolean ok;
		if (isRunning(label))
		{
			Action action = new Action(actionCode);
			// For any other code the value goes in raw through setArgRaw. For this code it goes
			// through setArg inverted, so on=true gives 0 and on=false gives 1.
			if (actionCode == 512)
				action.setArg(argNo, !on ? 1 : 0);
			else
				action.setArgRaw(argNo, on ? 1 : 0);
			ok = sendAction(action);
		}
		else
			ok = false;
		return ok;
	}

	/**
	 * Every bridge method calls this first and stops when it returns false. The debug line records
	 * each call together with the stop flags.
	 */
	private boolean isRunning(String funcLabel)
	{
		Logger.debug(logTag, "func: " + funcLabel + " stopping: " + stopping + " stopped: " + stopped);
		return !isStopping();
	}

	/**
	 * Waits up to 60 s and returns true only when the task reported success.
	 */
	private final boolean sendAction(Action action)
	{
		return sendActionForBool(action, 60000L);
	}

	/**
	 * Waits up to 60 s. It returns the output text, an empty string for success without output, or
	 * null on failure.
	 */
	private final String sendActionForString(Action action)
	{
		return sendActionAndWait(action, 60000L, false);
	}

	private final String sendActionForText(Action action, long timeoutMS)
	{
		return sendActionAndWait(action, timeoutMS, false);
	}

	/**
	 * Maps the "true" or "false" answer of sendActionAndWait to a boolean.
	 */
	private final boolean sendActionForBool(Action action, long timeoutMS)
	{
		return "true".equals(sendActionAndWait(action, timeoutMS, true));
	}

	// runs the action as a one-off task and blocks until its completion broadcast or the timeout
	private final String sendActionAndWait(Action action, long timeoutMS, boolean forBool)
	{
		// Resets the shared wait state before each action. Bridge calls are therefore expected one
		// at a time; overlapping calls would share actionDone and actionResult.
		actionDone.close();
		actionResult = null;
		waitState = WaitState.Waiting;
		Logger.debug(logTag, "sendAction: " + action.getName() + " timeoutMS: " + timeoutMS);
		// The random suffix lets the receiver tell this task's completion apart from others of the
		// same bridge.
		final String taskName = TASK_NAME_PREFIX + id + ":" + Long.toString(new Random().nextInt());
		BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context receiverContext, Intent intent)
			{
				// Several bridges may listen at once, so only the broadcast whose data
				// scheme-specific part equals this task name is handled.
				if (intent.getData().getSchemeSpecificPart().equals(taskName))
				{
					boolean success = intent.getBooleanExtra("success", false);
					byte[] output = intent.getByteArrayExtra("output");
					Logger.debug(logTag, "JSI" + id + ": onReceive: result: " + success);
					if (success)
					{
						waitState = WaitState.Success;
						if (output != null)
							actionResult = TaskerExtensions.bytesToString(output);
					}
					else
						waitState = WaitState.Failure;
					// The receiver unregisters itself once it has handled its broadcast; when
					// _stop has already cleared the context this step is skipped.
					if (context != null)
						AppUtil.unregisterReceiverSafe(getContext(), this);
					if (actionDone != null)
						actionDone.open();
				}
			}
		};
		// The receiver is registered before the task starts, so a task that finishes immediately
		// cannot complete unseen.
		getContext().registerReceiver(receiver, TaskerIntent.createTaskCompleteFilter(taskName));
		Task task = TaskerDataStore.newTask();
		task.setName(taskName);
		// One-off tasks run two priority steps above the bridge's base priority.
		task.setPriority(priority + 2);
		task.addAction(action);
		if (caller != null)
		{
			// The caller text before its first colon is pushed as the caller stack into the shared
			// locals. A caller without a colon leaves the stack unchanged.
			int colonIndex = caller.indexOf(":");
			if (colonIndex != -1)
				TaskerVariables.putCallerStack(caller.substring(0, colonIndex), null, localVars);
		}
		// The shared localVars bundle is handed to the task, so variables the action sets become
		// visible to later bridge calls.
		ExecuteService.executeTask(getContext(), task, 5, -1, -1, -1, null, null, caller, localVars);
		// Returns on completion, on _stop, or after timeoutMS.
		actionDone.block(timeoutMS);
		// Unregistering again after the wait also covers timeouts, where the receiver never
		// removed itself.
		AppUtil.unregisterReceiverSafe(getContext(), receiver);
		// Still Waiting means a timeout or a stop. The call is marked failed, and unless a stop is
		// already running the whole bridge is stopped on the WebView's thread, which ends the
		// script.
		if (waitState == WaitState.Waiting)
		{
			waitState = WaitState.Failure;
			synchronized (stopLock)
			{
				if (!isStopping())
					webView.post(new Runnable()
					{
						@Override
						public void run()
						{
							_stop();
						}
					});
			}
		}
		// Success with forBool gives "true". Success without it gives the output, or an empty
		// string when there was none. Failure gives "false" or null.
		if (waitState == WaitState.Success)
		{
			if (forBool)
				return "true";
			return actionResult == null ? "" : actionResult;
		}
		return forBool ? "false" : null;
	}

	/**
	 * Returns value only when it lies in min..max, otherwise def. For example rangeOrDefault(5, 1,
	 * 3, 2) returns 2.
	 */
	private static int rangeOrDefault(int value, int min, int max, int def)
	{
		if (value >= min && value <= max)
			return value;
		return def;
	}

	@JavascriptInterface
	public final boolean clearKey(String fileString) { return false; }

	@JavascriptInterface
	public boolean decryptDir(String path, String key, boolean decryptSub) { return false; }

	@JavascriptInterface
	public boolean decryptFile(String path, String key, boolean remove) { return false; }

	@JavascriptInterface
	public boolean encryptDir(String path, String key, boolean remove, boolean secureDelete) { return false; }

	@JavascriptInterface
	public boolean encryptFile(String path, String key, boolean remove, boolean secureDelete) { return false; }

	@JavascriptInterface
	public boolean enterKey(String title, String key1, boolean confirm, boolean overKeyGuard, String backImage, String layout, int timeoutSec) { return false; }

	/**
	 * Waiting lasts from the start of sendActionAndWait until the receiver sets Success or
	 * Failure, or until the timeout turns it into Failure.
	 */
	private enum WaitState
	{
		Waiting,
		Failure,
		Success
	}

	/**
	 * Types of result and parameters in the function tables. The ordinal indexes ARG_TYPE_LABELS,
	 * so the order of the constants must match that array.
	 */
	enum ArgType
	{
		None,
		String,
		Int,
		Bool,
		StringArray
	}
}
