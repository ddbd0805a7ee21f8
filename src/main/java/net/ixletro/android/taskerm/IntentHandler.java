/*
 * Receives the intents that start this activity and routes each one to a handler. A custom
 * shortcut action runs a stored task. A VIEW intent with an http or file URI imports a profile,
 * task, scene or project XML file into the matching directory, chosen by file suffix. Each handler
 * returns whether it dealt with the intent; otherwise a short message is shown and the intent goes
 * to the next matching activity. onCreate always finishes the activity.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import com.fenvolia.taskerm.util.BridgeStore;

import java.io.File;

public class IntentHandler extends Activity
{
	/**
	 * Read by the directory lookups for profiles and projects; loaded only in onCreate's
	 * generic-action branch and cleared in onDestroy.
	 */
	private SharedPreferences preferences = null;
	
	@Override
	public void onDestroy ()
	{
		super.onDestroy();
		preferences = null;
	}
	
	@Override
	public void onCreate (Bundle bundle)
	{
		super.onCreate(bundle);
		
		// Stays false on every logged failure path, so those end in the unhandled message and
		// forwarding below.
		boolean handled = false;
		
		Intent intent = getIntent();
		Resources res = getResources();

		if (intent != null) {
			String action = intent.getAction();
			if (action == null) {
				Logger.warning("IntentHandler", "called with null action");
			} else {
				if (action.equals(Intent.ACTION_MAIN)) {
					Logger.info("IntentHandler", "got action MAIN, data " + intent.getDataString());
				} else if (action.equals("net.ixletro.android.tasker.WIDICKYUM")) {
					handled = handleShortcutClick(res, intent);
				} else {
					Logger.info("IntentHandler", "other action: " + action);
	
					Logger.logIntent("IH", intent);
					
					// Must be loaded before handleDownload or handleFileUri run, since both pass
					// it to the directory lookups, and only this branch reaches them.
					preferences = getSharedPreferences(Constants.actionPreffy, 0);
					
					Uri uri = intent.getData();
					if (uri == null) {
						Logger.error("IntentHandler", "null uri");
					} else {
						Logger.info("IntentHandler", "uri: " + uri.toString());
	
						final String scheme = uri.getScheme();
						final String ssp = uri.getSchemeSpecificPart();
	
						// Actions other than VIEW are checked only after the URI, so a non-VIEW
						// intent without data logs "null uri" instead.
						if (!action.equals(Intent.ACTION_VIEW)) {
							Logger.warning("IntentHandler", "unhandled action: " + action);
						} else {
							if (scheme == null) {
								Logger.error("IntentHandler", "null scheme");
							} else if (scheme.equals("http")) {
								handled = handleDownload(uri, ssp);
							} else if (scheme.equals("file")) {
								handled = handleFileUri(ssp);
							} else {
								Logger.warning("IntentHandler", "unhandled scheme: " + scheme);
							}
						}
					}
				}			
			}
		}
		
		if (!handled) {
			AppUtil.showShortMessageRes(this, R.string.f_unhandled_content, new Object[0]);
			startNextMatchingActivity(intent);
		}
		
		finish();
	}

	private boolean handleDownload (Uri uri, String ssp)
	{
		// The suffix checks are exclusive, and each sets dir and typeId together. Example: an ssp
		// ending "home.prf.xml" selects the profile directory and word_profile. Any other suffix
		// leaves dir null, so the method returns false without a message.
		int typeId = -1;
		File dir = null;

		if (ssp == null) {
			Logger.error("IntentHandler", "null ssp");
		} else if (ssp.endsWith(".prf.xml")) {
			dir = TaskerProfile.getDirectory(preferences);
			typeId = R.string.word_profile;
		} else if (ssp.endsWith(".tsk.xml")) {
			dir = Task.getDirectory();
			typeId = R.string.word_task;
		} else if (ssp.endsWith(".scn.xml")) {
			dir = Scene.getDirectory();
			typeId = R.string.word_scene;
		} else if (ssp.endsWith(".prj.xml")) {
			dir = Project.getDirectory(preferences);
			typeId = R.string.word_project;
		}

		if (dir != null) {
			String message = ResourceStrings.getFormattedString(this, R.string.fi_downloading, new Object[]{ResourceStrings.getFormattedString(this, typeId, new Object[0])});
			if (AppUtil.ensureDir(dir)) {
				// http download
				File target = new File(dir, new File(uri.getLastPathSegment()).getName());

				// The target keeps only the name of the last path segment, so
				// ".../share/home.prf.xml" is saved as "home.prf.xml" in dir; true is returned
				// once the download is queued.
				AppUtil.queueDownload(this, message, uri, target, "text/*", AppUtil.formatMessage(ResourceStrings.getFormattedString(this, R.string.f_import_ready, new Object[0]), new Object[]{target.getName()}));

				return true;
			}

			// A failed directory creation shows an error and returns false, so onCreate also
			// forwards the intent.
			AppUtil.showErrorRes(this, R.string.f_mkdir_failed, dir.toString());

		}
		return false;
	}

	private boolean handleShortcutClick(Resources res, Intent intent)
	{
		Logger.info("IntentHandler", "shortcut click: " + intent.toString());
		// Runs before getExtras so that the extras read below reflect whatever it restores.
		BridgeStore.restoreExtras(intent);

		Bundle intentExtras = intent.getExtras();
		Logger.logBundle("BOO", intentExtras);
		boolean handled = false;
		if (intentExtras == null) {
			Logger.error("IntentHandler", "shortcut intent has no extras");
		} else {
			final String KEY_MACRO = "mcro";
			String mc = intentExtras.getString(KEY_MACRO);
			if (mc == null) {
				Logger.error("IntentHandler", "shortcut click intent has no task extra");
			} else {
				// run shortcut task with the priority from the preferences
				int priority = AppUtil.getPrefs(this).getInt("wtp", 7);
				Task t = new Task(new PackedObject(mc));
				Logger.info("IntentHandler", "shortcut task: " + t.getDisplayName(res));
				Logger.info("IntentHandler", "update shortcut task pri, " + t.getPriority() + "->" + priority);
				t.setPriority(priority);
				
				Bundle taskExtras = null;
				// A caller stack is built only when the shortcut names a source; otherwise the
				// task runs with null extras.
				if (intentExtras.containsKey("source"))
				{
					taskExtras = new Bundle();
					TaskerVariables.putCallerStack(intentExtras.getString("source"), null, taskExtras);
				}
				ExecuteService.executeTask(this, t, taskExtras);
				
				handled = true;
			}
			
			// Reported whether or not a task ran, but without one the click still counts as
			// unhandled.
			if (intentExtras.containsKey("shortcutID"))
			{
				ShortcutUtils.reportShortcutUsed(this, intentExtras.getString("shortcutID"));
			}
		}
		return handled;
	}

	private boolean handleFileUri(String ssp)
	{
		boolean ok = false;

		File source = null;

		if (ssp == null) {
			Logger.warning("IntentHandler", "null ssp");
		} else {
			source = new File(ssp.substring(2));
		}

		File dir = null;
		if (source == null) {
			Logger.warning("IntentHandler", "null target file");
		} else if (!source.exists()) {
			Logger.warning("IntentHandler", "file not exist: "+source);
		} else {

			// determine target directory by file extension

			if (source.getName().endsWith(".prf.xml")) {
				dir = TaskerProfile.getDirectory(preferences);
			} else if (source.getName().endsWith(".tsk.xml")) {
				dir = Task.getDirectory();
			} else if (source.getName().endsWith(".scn.xml")) {
				dir = Scene.getDirectory();
			} else if (source.getName().endsWith(".prj.xml")) {
				dir = Project.getDirectory(preferences);
			}

			if (dir != null) {
				if (AppUtil.ensureDir(dir)) {
					importFile(source, dir);
					ok = true;
				} else {
					AppUtil.showErrorRes(this, R.string.f_mkdir_failed, dir.toString());
					// Counts as handled even though nothing was imported, so the error dialog is
					// the only feedback and the intent is not forwarded.
					ok = true;
				}
			} else {
				// An unrecognised suffix returns false so that onCreate forwards the intent.
				ok = false;
			}
		}

		return ok;
	}

	private void importFile (File src, File dest)
	{
		// A null result from moveFileInto is taken as a failed move; either way the outcome is
		// shown in a titled dialog.
		if (AppUtil.moveFileInto(src, dest) == null) {
			AppUtil.showTitledMessageRes(this, R.string.dt_file_import, R.string.dc_failed_move_import, 1);
		} else {
			AppUtil.showTitledMessageRes(this, R.string.dt_file_import, R.string.dc_import_ready, 1);
		}
	}


}
