/*
 * Static helpers used across the app: readable key code names, simple message dialogs, Play Store
 * links, a prompt for a missing plugin, guarded system calls that log failures instead of
 * throwing, span appending, media button broadcasts, TV detection and one-side padding changes.
 * The helpers keep no state, so they can be called in any order. The message dialog overloads
 * resolve resource ids to strings step by step and all end in the four-argument String version,
 * which builds the dialog. getCellId and isCellIdUnavailable work together: the second only reads
 * the first's result.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class BluetoothCompat {

    /**
     * The prefix is stripped and the rest lower-cased, so KEYCODE_VOLUME_UP gives "volume_up". An
     * empty result, or one made only of digits (how keyCodeToString reports codes it does not
     * know), becomes "unknown".
     */
    public static String keyCodeName(int keyCode) {
        String s = KeyEvent.keyCodeToString(keyCode);
        if (TextUtils.isEmpty(s)) {
            s = "unknown";
        } else {
            if (TextUtils.isDigitsOnly(s)) {
                s = "unknown";
            } else {
                if (s.startsWith(getKeyCodePrefix())) {
                    s = s.substring(getKeyCodePrefix().length());
                }
            }
        }
        return s.toLowerCase();
    }

    public static String getKeyCodePrefix() {
        return "KEYCODE_";
    }

    /**
     * Converts the message id to text and passes the handler on; the overloads that take no
     * handler pass null.
     */
    public static void showMessageDialog(Activity activity, int titleId, int messageId, Handler handler) {
        showMessageDialog(activity, titleId, ResourceStrings.getFormattedString(activity, messageId), handler);
    }

    public static void showMessageDialog(Activity activity, int titleId, int messageId) {
        showMessageDialog(activity, titleId, ResourceStrings.getFormattedString(activity, messageId));
    }

    public static void showMessageDialog(Activity activity, int titleId, String message) {
        showMessageDialog(activity, titleId, message, null);
    }

    public static void showMessageDialog(Activity activity, int titleId, String message, Handler handler) {
        showMessageDialog(activity, ResourceStrings.getFormattedString(activity, titleId), message, handler);
    }

    public static void showMessageDialog(Activity activity, String title, String message, Handler handler) {
        // Newlines become <br> tags. Only the OK label is given, so the dialog gets a single
        // button; the two null arguments leave the other labels unset.
        TextPromptDialog.create(handler, title, message.replace("\n", "<br>"),
                ResourceStrings.getFormattedString(activity, R.string.button_label_ok), null, null,
                518).show(activity);
    }

    /**
     * Returns whatever startActivitySafely reports, so the caller can tell whether a market: URI
     * handler was started.
     */
    public static boolean openMarketListing(Context context, String packageName) {
        return AppUtil.startActivitySafely(context,
                new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
    }

    /**
     * The package name comes from the argument at actionPos and the second lookup key from the
     * argument at pluginParameter. The package name is also the last argument to the label lookup.
     */
    public static void showMissingPluginDialog(final Activity activity,
                                               final ElementHost elementHost,
                                               ActionLimits.PluginType type,
                                               int actionPos,
                                               int pluginParameter) {

        final String pluginPackageName = elementHost.getArg(actionPos).getString();
        final String missingPluginName = ActionLimits.getLabelByPackageAndClass(type, pluginPackageName,
                elementHost.getArg(pluginParameter).getString(), pluginPackageName);

        // Without a label or a package there is nothing to link to, so a plain error is shown
        // instead of the download prompt.
        if (TextUtils.isEmpty(missingPluginName) || TextUtils.isEmpty(pluginPackageName)) {
            AppUtil.showErrorRes(activity, R.string.err_missing_plugin);
        } else {
            TextPromptDialog.createFromResources(activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only message code 0 opens the store page; any other code just closes the
                    // prompt.
                    if (msg.what == 0) openMarketListing(activity, pluginPackageName);
                }
            }, R.string.dt_missing_app,
                    ResourceStrings.getFormattedString(activity, R.string.dc_missing_component_can_download,
                            ResourceStrings.getFormattedString(activity, R.string.cn_plugin).toLowerCase(),
                            missingPluginName),
                    R.string.button_label_ok, R.string.button_label_cancel, -1,
                    516).show(activity);

        }
    }

    /**
     * Returns null when getSystemService throws, after logging the tag, note and service name, or
     * when the service itself is null. Callers must check for null.
     */
    public static Object getSystemServiceSafely(Context context, String name, String tag, String note) {
        Object s = null;
        try {
            s = context.getSystemService(name);
        } catch (Exception e) {
            Logger.logException(tag, note + ": getSystemService: " + name + ": ", e);
        }
        return s;
    }

    /**
     * Returns the serial number of the current user through the Mirror wrappers. If either API is
     * missing, or the handle or the manager is null, the result stays -1.
     */
    public static long getCellId(Context context) {
        if (Mirror.ProcessUserApi.hasMyUserHandle() && Mirror.UserManagerApi.hasGetSerialNumberForUser()) {
            long cid = -1;
            Object myUserHandle = Mirror.ProcessUserApi.getMyUserHandle();
            Object userManager = Mirror.UserManagerApi.getUserManager(context);
            if ((myUserHandle != null) && (userManager != null)) {
                cid = Mirror.UserManagerApi.getSerialNumberForUser(userManager, myUserHandle);
            }
            return cid;
        } else {
            return -1;
        }
    }

    public static boolean isCellIdUnavailable(Context context) {
        long cid = getCellId(context);
        // Both 0 and the -1 fallback from getCellId count as having no value.
        return (cid == 0) || (cid == -1);
    }

    /**
     * The span covers only the newly added text. For example, appending "cd" to "ab" sets the span
     * on 2..4. EXCLUSIVE_EXCLUSIVE keeps text inserted later at either edge outside the span.
     */
    public static void appendSpan(SpannableStringBuilder sb, String s, Object o) {
        int start = sb.length();
        sb.append(s);
        sb.setSpan(o, start, start + s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * True if the request call returned without throwing. Failures are only logged as a warning.
     */
    public static boolean requestCellLocationUpdate() {
        try {
            CellLocation.requestLocationUpdate();
            return true;
        } catch (Exception e) {
            Logger.logWarning("PU", "requestLocationUpdate failed: maybe try Use New Cell API ?");
            return false;
        }
    }

    /**
     * Any exception from setInputType is logged and swallowed, so the view keeps its previous
     * input type.
     */
    public static void setInputTypeSafely(TextView v, int type) {
        try {
            v.setInputType(type);
        } catch (Exception e) {
            Logger.logException("PU", "setContentType: ip " + type, e);
        }
    }

    /**
     * The KeyEvent is built from the caller's action, so the same method sends both press and
     * release events. A null packageName sends the broadcast to every matching receiver. Being
     * ordered, it reaches the receivers one at a time.
     */
    public static void sendMediaButtonEvent(Context context, String packageName, long downTime, long eventTime, int action, int code, int repeat) {
        Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
        KeyEvent keyEvent = new KeyEvent(downTime, eventTime, action, code, repeat);
        downIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        if (packageName != null) downIntent.setPackage(packageName);
        context.sendOrderedBroadcast(downIntent, null);
    }

    /**
     * True only when the current UI mode type is television.
     */
    public static boolean isTelevision(Context context) {
        return ((UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE)).getCurrentModeType() ==
                Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Each of the four padding setters replaces one side and reads the other three from the view,
     * so their existing padding is kept. A null view is ignored.
     */
    public static void setPaddingTop(View view, int padding) {
        if (view != null) {
            int left = view.getPaddingLeft(), bottom = view.getPaddingBottom(), right = view.getPaddingRight();
            view.setPadding(left, padding, right, bottom);
        }
    }

    public static void setPaddingRight(View view, int padding) {
        if (view != null) {
            int left = view.getPaddingLeft(), top = view.getPaddingTop(), bottom = view.getPaddingBottom();
            view.setPadding(left, top, padding, bottom);
        }
    }

    public static void setPaddingLeft(View view, int padding) {
        if (view != null) {
            int top = view.getPaddingTop(), bottom = view.getPaddingBottom(), right = view.getPaddingRight();
            view.setPadding(padding, top, right, bottom);
        }
    }

    public static void setPaddingBottom(View view, int padding) {
        if (view != null) {
            int left = view.getPaddingLeft(), top = view.getPaddingTop(), right = view.getPaddingRight();
            view.setPadding(left, top, right, padding);
        }
    }
}
