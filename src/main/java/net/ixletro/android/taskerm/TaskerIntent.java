/*
 * Static helpers for intents: a store or download intent, the SDK level, a filter for
 * task-complete broadcasts for one id, and a range check.
 */
package net.ixletro.android.taskerm;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.PatternMatcher;

import java.lang.reflect.Field;
import java.util.Random;

public class TaskerIntent extends Intent {

	private static Random random = new Random();
	
	public static Intent createStoreIntent(boolean liteMode) {
		// liteMode opens a market details page, with the package chosen by whether the SDK level
		// is 3; otherwise it opens a web download page.
		return new Intent(
				"android.intent.action.VIEW", 
				Uri.parse((liteMode ? (getSdkVersion() == 3 ? 
						"market://details?id=net.ixletro.android.taskercupcake" : 
						"market://details?id=net.ixletro.android.taskerm") : 
						"http://app-downloads.example/download.html")));
	}
	
	public static int getSdkVersion() {
		// SDK_INT is looked up by reflection, falling back to 3
		try {
			Field f = Build.VERSION.class.getField("SDK_INT");
			return f.getInt(null);
		} catch (Exception e) {
			return 3;
		}
	}

	public static IntentFilter createTaskCompleteFilter(String uid) {
		
		IntentFilter filter = new IntentFilter("net.ixletro.android.tasker.ACTION_TASK_COMPLETE");
		filter.addDataScheme("task");
		// Only data with scheme "task" and a path exactly equal to uid matches.
		filter.addDataPath(uid, PatternMatcher.PATTERN_LITERAL);
		return filter;
	}
	
	/**
	 * Both ends are inclusive: 0 and 10 pass, -1 and 11 fail.
	 */
	public static boolean isInRange(int n) { return n>=0 && n<=10; }
}
