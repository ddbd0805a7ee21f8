package net.ixletro.android.taskerm;

import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.AlarmClock;
import android.text.SpannableStringBuilder;

import com.fenvolia.taskerm.util.ContextUtils;

/**
 * The System category's actions as a task runs them (ExecuteService.runAction): search, the
 * clipboard, the clock app's alarms and timers, and intents sent as the task describes them.
 */
final class ExecuteSystem extends ExecuteCategory {

    ExecuteSystem(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        super(service, e, action, err);
    }

    Action.ActionResult run() {
        switch (action.getCode()) {
            case 100:
                service.launchActivity(new Intent(action.getBoolArg(1).isTrue() ? Intent.ACTION_WEB_SEARCH
                        : SearchManager.INTENT_ACTION_GLOBAL_SEARCH).putExtra(SearchManager.QUERY, text(0)), true);
                return Action.ActionResult.OK;
            case 105: return setClipboard();
            case 166:
                service.launchActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS), true);
                return Action.ActionResult.OK;
            case 543: return startTimer();
            case 566:
                service.launchActivity(ActionInfoUtil.createSetAlarmIntent(service, service.getIntParam(action, 0),
                        service.getIntParam(action, 1), text(2), text(3), service.getIntParam(action, 4),
                        action.getBoolArg(5).isTrue()), true);
                return Action.ActionResult.OK;
            case 877: return sendIntent();
            default: return fail("no runner for this action");
        }
    }



    /** Set Clipboard: the text, or with Add the text after what the clipboard holds. */
    private Action.ActionResult setClipboard() {
        String value = text(0);
        if (action.getBoolArg(1).isTrue()) {
            ClipboardManager cm = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = (cm == null) ? null : cm.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                CharSequence old = clip.getItemAt(0).coerceToText(service);
                if (old != null) value = old + value;
            }
        }
        ContextUtils.copyToClipboard(service, value);
        return Action.ActionResult.OK;
    }

    /** Start Timer: the clock app's timer for the seconds, with the message, its screen shown if asked. */
    private Action.ActionResult startTimer() {
        Intent i = new Intent(AlarmClock.ACTION_SET_TIMER)
                .putExtra(AlarmClock.EXTRA_LENGTH, service.getIntParam(action, 0))
                .putExtra(AlarmClock.EXTRA_SKIP_UI, !action.getBoolArg(2).isTrue());
        String message = text(1);
        if (!message.isEmpty()) i.putExtra(AlarmClock.EXTRA_MESSAGE, message);
        service.launchActivity(i, true);
        return Action.ActionResult.OK;
    }

    /**
     * Send Intent: action, category (ActionInfoUtil's category names, 0 none), mime type, data,
     * three extras as name:value, package and class, sent to a broadcast receiver, an activity or
     * a service (ActionInfoUtil.INTENT_TARGET_NAMES).
     */
    private Action.ActionResult sendIntent() {
        Intent i = new Intent();
        String act = text(0);
        if (!act.isEmpty()) i.setAction(act);
        int cat = service.getIntParam(action, 1);
        if (cat > 0) i.addCategory(ActionInfoUtil.getChoiceName(cat));
        String mime = text(2), data = text(3);
        if (!data.isEmpty() && !mime.isEmpty()) i.setDataAndType(Uri.parse(data), mime);
        else if (!data.isEmpty()) i.setData(Uri.parse(data));
        else if (!mime.isEmpty()) i.setType(mime);
        for (int x = 4; x <= 6; x++) {
            String extra = text(x);
            if (extra.isEmpty()) continue;
            int colon = extra.indexOf(':');
            if (colon <= 0) return fail("extra without name:value: " + extra);
            i.putExtra(extra.substring(0, colon).trim(), extra.substring(colon + 1));
        }
        String pkg = text(7), cls = text(8);
        if (!cls.isEmpty()) i.setClassName(pkg.isEmpty() ? service.getPackageName() : pkg, cls);
        else if (!pkg.isEmpty()) i.setPackage(pkg);
        switch (service.getIntParam(action, 9)) {
            case 0: service.sendBroadcast(i); break;
            case 1: service.launchActivity(i, true); break;
            case 2:
                if (service.startService(i) == null) return fail("no service for " + i);
                break;
            default: return fail("unknown target");
        }
        return Action.ActionResult.OK;
    }
}
