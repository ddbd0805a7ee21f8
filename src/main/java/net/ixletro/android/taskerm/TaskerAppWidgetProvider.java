/*
 * Draws home-screen widgets that each show one stored task, either as a tap-to-run shortcut or as
 * a countdown timer. onUpdate loads each widget's saved task and hands it to updateWidget, which
 * builds the RemoteViews and wires the tap PendingIntents. For a running timer, updateWidget also
 * advances the timer, saves the task and schedules the next alarm. That alarm returns through
 * onReceive as the WIDGETY broadcast and redraws the widget, so a running timer keeps itself going
 * one alarm at a time. A set of tracked ids and a pending-update flag are static state shared
 * under the class lock with updateWidget.
 */
package net.ixletro.android.taskerm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class TaskerAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Any id in this set makes updateWidget return without drawing; every access goes through a
	 * static synchronized method.
	 */
	private static Set<Integer> widgetIds = new HashSet<Integer>();
	/**
	 * Set when a file icon is missing and the external storage dir is null. consumePendingUpdate
	 * reads and clears it in one locked step, so of two callers only one sees true.
	 */
	private static boolean updatePending = false;

	public static synchronized void trackWidget(int id)  {
		widgetIds.add(id);
	}
	public static synchronized void untrackWidget(int id)  {
		widgetIds.remove(id);
	}
	public static synchronized void markPendingUpdate() { updatePending = true; }
	public static synchronized boolean consumePendingUpdate() {
		boolean res = updatePending;
		updatePending = false;
		return res;
	}
	
	static synchronized void updateWidget(final Context context, 
										final AppWidgetManager appWidgetManager,
										final int rid, Task task){

		// A tracked id returns before anything is built, leaving the widget's current views
		// unchanged.
		if (widgetIds.contains(rid))
			return;
		
		final TaskTimer tt = task.getTimer();

		boolean isTimer = (tt != null);
		
		// A task with a timer gets the countdown layout with day, hour, minute and second fields;
		// any other task gets the short layout.
		int widgetLayoutId = (isTimer ? R.layout.appwidgetcountdown : R.layout.appwidget_short);
			
		RemoteViews views = new RemoteViews(context.getPackageName(), widgetLayoutId);

		
		// icon
		
		ActionIcon icon = task.getIcon();

		// Each branch of the chain below fills one of four holders (bitmap, resource id, URI,
		// file); the holders are applied to the icon view only after the chain.
		int iconConstraint = ThemeUtils.getThemeAccentValue(48);	

		Bitmap iconBitmap = null;
		int iconResourceId = -1;
		Uri iconURI = null;
		File iconFile = null;
		
		// TODO revisit bitmaps vs. uris vs. resources

		boolean handled = false;
		if (icon.isBlank()) {
			iconBitmap = BitmapUtils.createBitmapSafe(iconConstraint, iconConstraint);
			handled = true;
		}
		else if (icon.isDynamic() ||icon.isVariable() ||
				(icon.isLegacyResource() && ThemeUtils.isLightThemeActive())) {
			try {
				iconBitmap = icon.renderBitmap(context, 
						iconConstraint, 
						iconConstraint,
						"widget/app|var|mat/" + task.getLabelOrId());
			}
			catch (Exception e) {
				Logger.logError("TaskerAppWidgetProvider", "update (app|var)", e);
			}
			handled = true;
		}		
		else if (icon.isLegacyResource()) {	
			iconResourceId = icon.getLegacyResourceId(context);

			handled = true;

		} else if (icon.isPackageDrawable()) {
			iconURI = IpackHelper.drawableUri(icon.getPackageName(), icon.getDrawableName());
			handled = true;
		} 
		else if (icon.isFile()) {
			// file icons are rendered below, once the file is known to exist
			iconFile = new File(icon.getFilePath());
			handled = true;
		} 
		else if (icon.isResourceId()) {
			iconBitmap = BitmapUtils.loadResourceIdBitmap(context, icon.getResourceId(),
				iconConstraint, iconConstraint, 
				icon.getTint(), "TaskerAppWidgetProvider");
			handled = true;
		} 
		
		if (!handled)
			Logger.logWarning("TaskerAppWidgetProvider", "unhandled icon type");

		
		// The file icon is rendered only if the file exists. If rendering yields no bitmap, the
		// view points at the path instead. A missing file shows the warning drawable, and also
		// marks an update pending when no storage dir is available.
		if (iconFile != null) {
			if (iconFile.exists()) {
				try {
					iconBitmap = icon.renderBitmap(context, iconConstraint, iconConstraint, "widget/file/" + task.getLabelOrId());
				} catch (Exception e) {
					Logger.logError("TaskerAppWidgetProvider", "updateAppWidget: " + iconFile, e);
				}

				if (iconBitmap == null) {
					views.setImageViewUri(R.id.icon, Uri.parse(iconFile.toString()));
				}
			} 
			else {
				iconResourceId = R.drawable.cust_warning;

				if (AppUtil.getExternalStorageDir() == null)
					markPendingUpdate();
			}
		}
		// All three setters act on the same view in this order, so a bitmap set last replaces a
		// URI or resource set before it.
		if (iconURI != null)
			views.setImageViewUri(R.id.icon, iconURI);
		if (iconResourceId != -1)
			views.setImageViewResource(R.id.icon, iconResourceId);
		if (iconBitmap != null)
			views.setImageViewBitmap(R.id.icon, iconBitmap);


		// text

		String text = (task.hasLabel() ? task.getDisplayName() : null);

		if (TextUtils.isEmpty(text)) {
			views.setViewVisibility(R.id.text, View.GONE);
		} else {
			views.setViewVisibility(R.id.text, View.VISIBLE);
			views.setTextViewText(R.id.text, text);
		}
		

		if (!isTimer) {
			
			// setData gives each widget a distinct intent. PendingIntents with request code 0
			// therefore get a slot per widget, and FLAG_UPDATE_CURRENT refreshes the packed task
			// in that slot on each redraw.
			Intent intent = new Intent(context, ReceiverStaticInternal.class);
			intent.setAction("net.ixletro.android.tasker.WIDICKYUM");
			putMacroExtras(intent, task, rid);
			
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			if (pendingIntent == null)
				Logger.logWarning("TaskerAppWidgetProvider", "null pending intent");
			views.setOnClickPendingIntent(R.id.root_layout, pendingIntent);

		} else {
			
			// tick returning true means the countdown finished, so the task runs; if the timer
			// still reports running afterwards, Reset is broadcast. Only a timer that is still
			// running gets another alarm. The task is saved so the advanced state is there when
			// the next alarm reloads it, and Stopped is broadcast if the timer ended on this pass.
			if (tt.isRunning()) {
				if (tt.tick()) {
					// timer complete
					runMacro(context, task, rid);
					
					if (tt.isRunning()) {
						TaskTimer.broadcastChange(context, task, TaskTimer.TimerEvent.Reset);
					}
				}
			
				// if still running, set another alarm
				if (tt.isRunning())
					scheduleCountdownAlarm(context, rid, tt);
				
				TaskerAppWidgetConfigure.saveTask(context, rid, task);

				if (!tt.isRunning()) {
					TaskTimer.broadcastChange(context, task, TaskTimer.TimerEvent.Stopped);
				}
			}
			
			views.setTextViewText(R.id.days, tt.getDaysString());
			views.setTextViewText(R.id.hours, tt.getHoursString());
			views.setTextViewText(R.id.minutes, tt.getMinutesString());
			views.setTextViewText(R.id.seconds, tt.getSecondsString());

			{
				int textColour;
				
				// The digits are coloured by state: running first, then stopped but adjustable,
				// otherwise the last colour.
				if (tt.isRunning())
					textColour = 0xcc55ff55;
				else if (tt.isAdjustable())
					textColour = 0xccee0000;
				else
					textColour = 0xffffffff;
				
				views.setTextColor(R.id.days, textColour);
				views.setTextColor(R.id.hours, textColour);
				views.setTextColor(R.id.minutes, textColour);
				views.setTextColor(R.id.seconds, textColour);
			}
			
			Intent intentConfigure = new Intent(context, TaskTimerConfigure.class);
			intentConfigure.putExtra("rid", rid);
			// The copy keeps the rid extra. The TTConfigure and TTControl data URIs keep the two
			// PendingIntents apart despite both using request code 0, and ltpe tells the activity
			// which one was tapped: 0 configure, 1 control.
			Intent intentControl = new Intent(intentConfigure);
			
			Uri dataConfigure = Uri.fromParts("TTConfigure", Integer.toString(rid), null);
			Uri dataControl = Uri.fromParts("TTControl", Integer.toString(rid), null);
			intentConfigure.setData(dataConfigure);
			intentControl.setData(dataControl);
			intentConfigure.putExtra("ltpe", 0);
			intentControl.putExtra("ltpe", 1);
			
			PendingIntent piControl = PendingIntent.getActivity(context, 0, intentControl, 0);
			PendingIntent piConfigure = PendingIntent.getActivity(context, 0, intentConfigure, 0);		

			views.setOnClickPendingIntent(R.id.icon, piConfigure);
			views.setOnClickPendingIntent(R.id.rhs_layout, piControl);
		}
		
		// With no manager the views are built but never shown, although the timer side effects
		// above have already happened.
		if (appWidgetManager == null) {
			Logger.logInfo("TaskerAppWidgetProvider", "updateAppWidget: null manager");
		} else {
			appWidgetManager.updateAppWidget(rid, views);
		}
	}
	
	/**
	 * Starts ExecuteService with the widget's task, packed whole.
	 */
	public static void runMacro(Context context, Task task, int rid) {
    	Intent intent = new Intent(context, ExecuteService.class);
    	putMacroExtras(intent, task, rid);
    	ExecuteService.start(context, intent);
	}
	
	/**
	 * The packed task goes under "mcro". The data URI has this class's simple name as scheme and
	 * the widget id as scheme-specific part: widget 7 gives part "7".
	 */
	private static void putMacroExtras(Intent intent, Task task, int rid) {
		intent.putExtra("mcro", task.toPackedObject(0).toBundle());
		intent.setData(Uri.fromParts(TaskerAppWidgetProvider.class.getSimpleName(), Integer.toString(rid), null));
	}

	/**
	 * Sets a one-shot RTC_WAKEUP alarm at now plus the timer's delay, for example 1000 ms after
	 * the current time. The per-widget data URI combined with FLAG_CANCEL_CURRENT means scheduling
	 * again replaces the earlier alarm intent for the same widget.
	 */
	private static void scheduleCountdownAlarm(Context context, int rid, TaskTimer tt) {
		
		AlarmManager alarmMgr = (AlarmManager) BluetoothCompat.getSystemServiceSafely(context, Context.ALARM_SERVICE, "TaskerAppWidgetProvider", "setWTA");
		if (alarmMgr == null)
			return;
		
		Intent intentTimer = new Intent(context, TaskerAppWidgetCountdownProvider.class);
		intentTimer.setAction("net.ixletro.android.tasker.WIDGETY");
		intentTimer.setData(Uri.fromParts(TaskerAppWidgetCountdownProvider.class.getSimpleName(), Integer.toString(rid), null));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentTimer, PendingIntent.FLAG_CANCEL_CURRENT);

		long atEpoch = tt.getDelayMillis(context) + System.currentTimeMillis();
		
		try {
			alarmMgr.set(AlarmManager.RTC_WAKEUP, atEpoch, pendingIntent);
		}
		catch (SecurityException e) {
			Logger.logThrowable("TaskerAppWidgetProvider","set timer widget alarm", e);
			pendingIntent.cancel();
		}
	}	
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	    final int N = appWidgetIds.length;
	    for (int i=0; i<N; i++) {
	    	int rid = appWidgetIds[i];
	    	
	    	Task task = TaskerAppWidgetConfigure.loadTask(context, rid);

	    	if (task != null)
	    		updateWidget(context, appWidgetManager, rid, task);
	    }
	}	
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Each id's saved task is removed; nothing else is cleared here.
		for (int rid: appWidgetIds)
			TaskerAppWidgetConfigure.removeTask(context, rid);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		Bundle extras = intent.getExtras();

		// Deletion is handled from the extras directly, with id 0 treated as absent.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			int rid = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			if (rid != 0)
				onDeleted(context, new int[] { rid });
		} else if ("net.ixletro.android.tasker.WIDGETY".equals(action)) {
			// widget timer alarms come here as internal intent
	        AppWidgetManager manager = TaskerAppWidgetConfigure.getManagerSafe(context);
	        
	        if (manager != null) {
	        	
	        	Uri dataUri = intent.getData();
	        	if (dataUri != null) {
	        		
	        		// The id is read back from the scheme-specific part that
	        		// scheduleCountdownAlarm wrote.
	        		int rid = AppUtil.parseIntOrNull(dataUri.getSchemeSpecificPart());	        		
	        		int[] appWidgetIds = new int[] { rid };
	        		
	        		// An id no longer installed for this receiver's class has its saved task
	        		// removed instead of being redrawn. Since no new alarm is scheduled, the
	        		// countdown chain ends there.
	        		if (isWidgetInstalled(context, manager, rid)) {
		        		onUpdate(context, manager, appWidgetIds);
	        		} else {
	        			Logger.logInfo("TaskerAppWidgetProvider", "widget_update: deleting widget with unknown ID " + rid);
	        			onDeleted(context, appWidgetIds);
	        		}
	        	}
	        }
			
		} else
			super.onReceive(context, intent);
		
	}

	/**
	 * The component is built from the runtime class name, and a null id array counts as not
	 * installed.
	 */
	private boolean isWidgetInstalled(Context context, AppWidgetManager manager, int rid) {

		ComponentName comp = new ComponentName(context.getPackageName(), getClass().getName());
		int[] installedWidgetIds = manager.getAppWidgetIds(comp);
		return (installedWidgetIds != null && AppUtil.indexOfInt(rid, installedWidgetIds) != -1);
	}

}
