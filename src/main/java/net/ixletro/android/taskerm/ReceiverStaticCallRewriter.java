/*
 * Rewrites or blocks outgoing calls using number-pattern rules stored in preferences. Each key is
 * a pattern, and its value is either "block" or a number to dial instead. The "*" rule is tried
 * first, the other patterns are scanned only if it did not apply, and the first match in map order
 * wins. A second preference file records, for each pattern, whether to show a message.
 */
package net.ixletro.android.taskerm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.Map;

public class ReceiverStaticCallRewriter extends BroadcastReceiver {
	
	/**
	 * Returns true whenever AppUtil.isBeforeJellyBean() is false; otherwise it returns true only
	 * after setEnabled(true).
	 */
	private static boolean isEnabled() { return !AppUtil.isBeforeJellyBean() || enabled; }

	private static volatile boolean enabled = false;
	public static void setEnabled(boolean enable) { enabled = enable; }

	@Override
	public void onReceive (final Context c, Intent intent)
	{
		if (isEnabled()) handleOutgoingCall (c, intent, false);
	}

	/** Whether the rule of that number pattern was made with Info on: its calls show a message. */
	private static boolean showsInfo(Context c, String pattern) {
		return c.getSharedPreferences(Constants.actionBlockyInfo, 0).getBoolean(pattern, false);
	}

	/**
	 * highPriority picks which kind of rule this pass acts on: true acts only on "block" rules,
	 * false only on divert rules. onReceive always passes false.
	 */
	protected void handleOutgoingCall(Context c, Intent intent, boolean highPriority)
	{
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				// The dialed number is the ordered broadcast's result data. Setting it to null
				// cancels the call, and setting another number dials that one instead.
				String number = getResultData();
				if (number != null) {
					boolean triedWildcard = false;

					SharedPreferences prefs =
							c.getSharedPreferences(Constants.actionBlocky, 0);

					if (prefs.contains("*")) {
						triedWildcard = true;
						String destination = prefs.getString("*", number); // default to original number

						if (destination.equals("block") == highPriority) {
							if (highPriority) {
								if (showsInfo(c, "*")) AppUtil.showMessageDialog(c, number, AppUtil.formatMessage(
										ResourceStrings.getFormattedString(
												c,
												R.string.fi_blocked_by),
										"*"), Toast.LENGTH_LONG);
								setResultData(null); // block call
							} else {
								if (showsInfo(c, "*")) AppUtil.showMessageDialog(c, number, AppUtil.formatMessage(
										ResourceStrings.getFormattedString(
												c,
												R.string.fi_diverted_by),
										destination,
										"*"), Toast.LENGTH_LONG);
								setResultData(destination);
							}
						} else {
							// Example: {"*": "block"} in a false pass fails the check, so the flag
							// is reset and the pattern scan runs.
							triedWildcard = false;
						}
					}

					if (!triedWildcard) {
						// Try other patterns
						Map<String, ?> keys = prefs.getAll();

						for (Map.Entry<String, ?> entry : keys.entrySet()) {
							String pattern = entry.getKey();
							if (ConditionEval.matchesPattern(pattern, number)) {
								String destination = (String) entry.getValue();

								if (destination.equals("block") == highPriority) {
									if (destination.equals("block")) {
										if (showsInfo(c, pattern)) AppUtil.showMessageDialog(c, number, AppUtil.formatMessage(
												ResourceStrings.getFormattedString(
														c,
														R.string.fi_blocked_by),
												pattern), Toast.LENGTH_LONG);
										destination = null; // block call
									} else if (showsInfo(c, pattern)) {
										AppUtil.showMessageDialog(c, number, String.format(
												ResourceStrings.getFormattedString(
														c,
														R.string.fi_diverted_by),
												destination,
												pattern), Toast.LENGTH_LONG);
									}
									setResultData(destination);
									break;
								}

							}
						}
					}
				}
			}
		}
	}
}
