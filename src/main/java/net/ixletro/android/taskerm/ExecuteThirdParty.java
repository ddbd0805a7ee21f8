/*
 * Runs the Third Party actions, which only broadcast to other apps. The action code picks a list
 * of broadcast action strings from Constants, and argument 0 indexes into it. The chosen intent
 * goes out with no target package. Only code 643's first command carries an extra, the status
 * string that argument 1 picks. An index out of range fails before anything is sent.
 */
package net.ixletro.android.taskerm;

import android.content.Intent;
import android.text.SpannableStringBuilder;

/**
 * The Third Party actions as a task runs them (ExecuteService.runAction): each broadcasts to the
 * other app the command intent that its command argument (argument 0) picks from the app's list in
 * Constants (Astrid, DailyRoads, NewsRob, OfficeTalk with its status from argument 1).
 */
final class ExecuteThirdParty {

    private final ExecuteService service;
    private final Action action;
    private final SpannableStringBuilder err;

    ExecuteThirdParty(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        this.service = service;
        this.action = action;
        this.err = err;
    }

    Action.ActionResult run() {
        String[] commands;
        switch (action.getCode()) {
            case 371: commands = Constants.AstridIntents.astridSyncIntents; break;
            case 556: commands = Constants.GrazerIntents.grazerIntents; break;
            case 568: commands = Constants.DailyRoadsIntents.dailyRoadsIntents; break;
            // Every code not listed, 643 among them, uses the OcsIntents list.
            default: commands = Constants.OcsIntents.ocsIntents; break;
        }
        int command = action.getIntArg(0).getValue();
        if (command < 0 || command >= commands.length) return fail("unknown command " + command);
        Intent intent = new Intent(commands[command]);
        if (action.getCode() == 643 && command == 0) {
            int status = action.getIntArg(1).getValue();
            if (status < 0 || status >= Constants.OcsIntents.ocsStatuses.length) return fail("unknown status " + status);
            intent.putExtra("status", Constants.OcsIntents.ocsStatuses[status]);
        }
        service.sendBroadcast(intent);
        return Action.ActionResult.OK;
    }

    /**
     * Appends the message to the step's error buffer and answers Err.
     */
    private Action.ActionResult fail(String message) {
        err.append(message);
        return Action.ActionResult.Err;
    }
}
