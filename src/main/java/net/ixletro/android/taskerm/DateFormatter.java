/*
 * Reads, filters and inserts calendar events through Android calendar content providers, and
 * formats and parses dates and times for display and settings. Providers are addressed by index:
 * index 1 uses the calendarEx authority and every other index uses com.android.calendar, and
 * SOURCES gives each index a label used in specs of the form Label:calendar. Static helpers query
 * event instances over a time range, build calendar id/name maps and insert events. An instance
 * bound to one source index reports which events are current and when the next start or end falls,
 * and watches that provider's events for changes until stopUpdates. The formatting helpers work on
 * java.util.Calendar in the device's default time zone.
 */
package net.ixletro.android.taskerm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.fenvolia.taskerm.util.ContextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Holds one resolver and one source index per instance; the instance methods query only that
 * source, while getCurrentEventsAllSources builds one instance per installed source.
 */
public class DateFormatter {
	/**
	 * Joins day, month and year in formatDate, giving text such as 05-03-2024.
	 */
	private final static String DATE_SEPARATOR = "-";
	/**
	 * Default separator between hours, minutes and seconds, giving times such as 09.05 or
	 * 09.05.07.
	 */
	private final static String TIME_SEPARATOR = ".";

	private static final String TAG = "MyCal";
	
	/**
	 * Source labels by index; the same index picks the provider authority, and a label followed by
	 * a colon starts a calendar spec such as Google:Work.
	 */
	private final static String[] SOURCES     = {"Google", "Moto"};
			
	/**
	 * The one source index that maps to the calendarEx authority; any other index, including -1,
	 * maps to com.android.calendar.
	 */
	private final static int  ALTERNATE_CALENDAR_SOURCE = 1;
	/**
	 * Passed to each ChangeObserver created by startUpdates.
	 */
	private final static long MIN_UPDATE_WAIT = 5000;  // millisecs


	/**
	 * Provider access for the instance queries and for registering and unregistering the observer.
	 */
	private ContentResolver resolver = null;
	/**
	 * Non-null exactly while updates are registered; isUpdating reads only this field, so it is
	 * the sole record of that state.
	 */
	private ChangeObserver observer  = null;
	/**
	 * Index into SOURCES, fixed at construction, selecting the provider for every instance query.
	 */
	private int source;


	public DateFormatter(ContentResolver resolver, int source) {
		this.resolver = resolver;
		this.source = source;
	}

	public static boolean matchesCalendarName(String criterionName, String matchName) {
		return (isUrl(criterionName) ? 
				matchName.equals(criterionName) :
					ConditionEval.matchesPattern(criterionName, matchName));
	}
	
	/**
	 * A substring test, so the scheme may appear anywhere in the text, not only at its start.
	 */
	public static boolean isUrl(String url) {
		return (url.contains("http://") || url.contains("https://"));
	}
	
	
	/**
	 * Distinct non-empty locations of instances starting within the next seventy days across both
	 * sources, optionally limited to calendars whose prefixed name matches the pattern.
	 */
	public static List<String> getEventLocations(ContentResolver contentResolver, String pattern) {
		return collectEventField(contentResolver, 0, pattern);
	}

	/**
	 * Same as getEventLocations but collecting titles.
	 */
	public static List<String> getEventTitles(ContentResolver contentResolver, String pattern) {
		return collectEventField(contentResolver, 1, pattern);
	}

	private static Cursor queryInstances(ContentResolver contentResolver, int source, String[] fields, String attendeeFilter, long start, long end, String sort) {
		Uri queryUri = Uri.parse("content://" + getCalendarAuthority(source) + "/instances/when");
		
		Uri.Builder uriBuilder = queryUri.buildUpon();
		ContentUris.appendId(uriBuilder, start);
		ContentUris.appendId(uriBuilder, end);
		Uri theQueryUri = uriBuilder.build();

		Cursor cursor = null;
		try {
			cursor = contentResolver.query(theQueryUri, 
					fields,
					attendeeFilter,
					null, sort);
		} catch (SQLiteException se) {
			Logger.logException(TAG, "getEventCursor", se);
		} 

		return cursor;
	}

	// field: 1 collects titles, anything else locations
	private static List<String> collectEventField(ContentResolver contentResolver, int field, String calNamePattern) {
		// Keeps first-seen order; foundValues makes a value appear once even when both sources
		// return it.
		List<String> result = new ArrayList<String>();
		Set<String> foundValues = new HashSet<String>();
		long startTime = System.currentTimeMillis();
		// The name map is only built when a pattern is given; its values carry the source prefix,
		// so patterns are tested against names like Moto:Home.
		Map<String, String> calendarsMap = (TextUtils.isEmpty(calNamePattern) ? null : getCalendarNameMap(contentResolver, -1, false, true));
		// Every source index is queried whether or not its provider is installed; a null cursor
		// just skips that source.
		for (int source=0; source<SOURCES.length; source++) {
			Cursor cursor = queryInstances(
					contentResolver,
					source,
					new String[] {
							"title", 
							"eventLocation",
							"calendar_id",
					},
					getAttendeeFilter(),
					startTime, startTime + (1000L * 60 * 60 * 24 * 70), "begin ASC");  // seventy days

			if (cursor != null) {
				int itemIndex     = (field == 1 ? 
						cursor.getColumnIndex("title") :
							cursor.getColumnIndex("eventLocation"));
				int calendarIndex = cursor.getColumnIndex("calendar_id"); 

				while (cursor.moveToNext()) {
					String item = cursor.getString(itemIndex);
					if (item != null && 
							item.length() > 0 && 
							!foundValues.contains(item)) {
						// if matching by calendar name pattern, 
						// check calendar of found item before accepting
						boolean matchedCal = false;
						// A row is accepted when no pattern is set, when it has no calendar id, or
						// when its id has no known name; only a known name is tested against the
						// pattern.
						if (TextUtils.isEmpty(calNamePattern))
							matchedCal = true;
						else {
							String calId = cursor.getString(calendarIndex);
							if (TextUtils.isEmpty(calId))
								matchedCal = true;
							else {
								String calName = calendarsMap.get(calId);
								if (TextUtils.isEmpty(calName))
									matchedCal = true;
								else
									matchedCal = ConditionEval.matchesPattern(calNamePattern, calName);								
							}
						}
						if (matchedCal) {
							result.add(item);
							foundValues.add(item);					
						}
					}
						
				}
				cursor.close();
			}

		}
		return result;
	}

	/**
	 * sourceIndex -1 scans all sources, otherwise only that one. invert gives name to id instead
	 * of id to name, and addSourceName turns Work from source 0 into Google:Work. Rows are read in
	 * name order and equal keys overwrite, so the last row read wins.
	 */
	public static Map<String, String> getCalendarNameMap(ContentResolver contentResolver, int sourceIndex, boolean invert, boolean addSourceName) {
		Map<String, String> map = new HashMap<String, String>();
		int minSourceIndex = 0;
		int maxSourceIndex = 0;
		if (sourceIndex == -1) {
			// all sources
			minSourceIndex = 0;
			maxSourceIndex = SOURCES.length;
		}
		else {
			// only the given source
			minSourceIndex = sourceIndex;
			maxSourceIndex = sourceIndex+1;
		}
		for (int source=minSourceIndex; source<maxSourceIndex; source++) {
			Uri uriCal = Uri.parse("content://" + getCalendarAuthority(source) + "/calendars");
					
			Cursor cursor = contentResolver.query(uriCal, new String[] {getCalendarNameColumn(), "_id"},
					null, null, getCalendarNameColumn() + " ASC");
			
			if (cursor == null) 
			{
				// A missing provider is expected when scanning every source, so that case logs
				// only at info level.
				if (sourceIndex == -1) 
					Logger.logInfo(TAG, "getCalendarIDToNameMap: null cursor from provider");
				else
					Logger.logWarning(TAG, "getCalendarIDToNameMap: null cursor from provider");
			} 
			else 
			{
				int nameColumn  = cursor.getColumnIndex(getCalendarNameColumn());
				int idColumn    = cursor.getColumnIndex("_id");
				
				// If either column is missing no rows are read and this source adds nothing to the
				// map.
				if (nameColumn == -1)
					Logger.logInfo(TAG, "cal names: bad name index");
				else if (idColumn == -1)
					Logger.logInfo(TAG, "cal names: bad id index ");
				else 
				{
					for (cursor.moveToFirst(); cursor.isAfterLast() == false; cursor.moveToNext())
					{
						String name = cursor.getString(nameColumn);
						String id   = cursor.getString(idColumn);

						// Rows with an empty name or id are logged and left out of the map.
						if (name == null || name.length() == 0)
							Logger.logInfo(TAG, "cal names: null or empty name for id " + id);
						else if (id == null || id.length() == 0)
							Logger.logInfo(TAG, "cal names: null or empty id for " + name);
						else
						{
							Logger.logInfo(TAG, "found cal: src: " + source + " id: " + id + " name: " + name);

							if (addSourceName)
								name = getSourceName(source, name);
							
							if (invert)
								map.put(name, id);
							else
								map.put(id, name);
						}
					}
				}
				cursor.close();
			}
		}
		return map;
	}
	
	/**
	 * Label only; an index outside 0 to getSourceCount()-1 throws ArrayIndexOutOfBoundsException.
	 */
	public static final String getSourceName(int sourceIndex)
	{
		return SOURCES[sourceIndex] ;
	}

	/**
	 * Reads the label before the first colon, trims it and looks it up in SOURCES, so " Moto
	 * :Home" gives 1. Returns -1 with an error log when there is no colon, the colon comes first,
	 * or the label is unknown.
	 */
	public static int getSourceIndex(String calendarSpec)
	{
		int sourceIndex = -1;
		int s = calendarSpec.indexOf(":");
		if (s == -1)
			Logger.logError(TAG, "bad cal spec, no :");
		else 
		{
			if (s == 0)
				Logger.logError(TAG, "empty cal source");
			else 
			{
				String source = calendarSpec.substring(0,s).trim();

				for (int i=0; i<getSourceCount(); i++)
				if (source.equals(SOURCES[i]))
				{
					sourceIndex = i;
					break;
				}
				if (sourceIndex == -1)
					Logger.logError(TAG, "unknown calendar source: " + source + " from spec: " + calendarSpec);
			}
		}
		return sourceIndex;
	}

	/**
	 * Returns everything after the first colon untrimmed: Google:Work gives Work and Google: gives
	 * an empty string; without a colon it logs and returns null.
	 */
	public static String getCalendarNameFromSpec(String calendarSpec)
	{
		String calendarName = null;
		
		int s = calendarSpec.indexOf(":");
		if (s == -1)
			Logger.logError(TAG, "bad cal spec, no :");
		else 
		{
			if (s >= (calendarSpec.length()-1))
				calendarName = "";
			else
			{
				calendarName = calendarSpec.substring(s+1);
			}
		}
		
		return calendarName;
		
		
	}
	
	/**
	 * Builds the spec form that getSourceIndex and getCalendarNameFromSpec take apart: 0 and Work
	 * give Google:Work.
	 */
	public static String getSourceName(int sourceIndex, String calendarName) {
		return SOURCES[sourceIndex] + ":" + calendarName;
	}
	
	/**
	 * True when the package manager reports a provider for the authority of that index.
	 */
	public static boolean isSourceInstalled(PackageManager packageManager, int sourceIndex) {
		return AppUtil.hasContentProvider(packageManager, getCalendarAuthority(sourceIndex));
	}
	
	/**
	 * Synchronized on the class. Both times are converted from seconds and pushed to the next
	 * whole minute, the calendar is found by exact display name within the spec's source, and the
	 * row goes to that provider's events table. Returns true only when the insert returns a URI;
	 * an unknown calendar or a failed insert gives false.
	 */
	public static synchronized boolean insertEvent(ContentResolver contentResolver, long startTimeSeconds, long durationSeconds, String calendarSpec,
												   String title, String description, String location, boolean busy, boolean allDay) {

		boolean result = false;
		long startTime = 1000L * startTimeSeconds;
		// Adds the distance to the next minute boundary, so a time already on a boundary moves a
		// full minute: 90 s gives 120000 ms and 120 s gives 180000 ms.
		startTime += (1000L * 60 - (startTime % (1000L * 60)));

		long endTime = 1000L * (startTimeSeconds + durationSeconds);
		// Same rounding on start plus duration: start 90 s with duration 60 s gives 150000, then
		// 180000 ms.
		endTime = endTime + (1000L * 60 - (endTime % (1000L * 60)));

		int source = getSourceIndex(calendarSpec);

		String calendar = getCalendarNameFromSpec(calendarSpec);

		String CALENDAR_URI = "content://" + getCalendarAuthority(source) + "/events";

		ContentValues values = new ContentValues();

		// Inverted map without source prefix, so keys are bare display names matching the text
		// after the colon; calendars sharing a name keep the last id read.
		Map<String, String> calMap = getCalendarNameMap(contentResolver, source, true, false);
		if (calMap.containsKey(calendar)) {
			values.put("calendar_id", calMap.get(calendar));
			values.put("title", title);
			values.put("description", description);
			values.put("eventLocation", location);
			// Id of the default time zone, or an empty string when none is available.
			values.put("eventTimezone", getTimeZoneId());
			values.put("dtstart", startTime);
			values.put("dtend", endTime);
			// busy stores 0 and not busy stores 1; matchCurrentEvents compares user options
			// against these stored values.
			values.put(getAvailabilityColumn(), busy ? 0 : 1);
			values.put("eventStatus", 1);
			values.put("allDay", allDay ? 1 : 0);
			values.put("hasAlarm", 0);

			Uri uri = contentResolver.insert(Uri.parse(CALENDAR_URI), values);

			if (uri == null)
				Logger.logWarning(TAG, "insertion failed");
			else
				result = true;
		}
		else
			Logger.logWarning(TAG, "unknown calendar: " + calendar);

		return result;
	}

	/**
	 * One tag per source, such as CalUpdate.1.
	 */
	public static String getObserverTag(int source)
	{
		return "CalUpdate" + "." + source;
	}
	/**
	 * For example 9 h 30 min gives 570.
	 */
	public static int toMinutes(int hours, int minutes)
	{
		return hours * 60 + minutes;
	}
	public static String formatTime(long milliseconds) {
		return formatTimeWithSeconds(milliseconds, false);
	}

	/**
	 * Drops seconds and milliseconds in the default time zone, so 12:00:59.900 becomes
	 * 12:00:00.000; the minute is never moved up.
	 */
	public static long roundToMinute(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/**
	 * Formats the instant as 24-hour local time with dot separators, such as 09.05, or 09.05.07
	 * with seconds.
	 */
	public static String formatTimeWithSeconds(long milliseconds, boolean seconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milliseconds);
		return formatTimeOfDayWithOptions(cal, seconds);
	}

	
	public static String formatTimeOfDay(Calendar cal) {
		return formatTimeOfDayWithOptions(cal, false);
	}

	public static String formatTimeOfDayWithOptions(Calendar cal, boolean seconds) {
		return formatTimeWithSeparatorAndSeconds(cal, TIME_SEPARATOR, seconds);
	}

	public static String formatTimeWithSeparator(Calendar cal, String separator) {
		return formatTimeWithSeparatorAndSeconds(cal, separator, false);
	}

	/**
	 * Pads each field to two digits and uses HOUR_OF_DAY, so 9:05:07 pm with separator : gives
	 * 21:05:07.
	 */
	private static String formatTimeWithSeparatorAndSeconds(Calendar cal, String separator, boolean seconds) {
		String time = "";

		int h = cal.get(Calendar.HOUR_OF_DAY);
		String hs = Integer.toString(h);
		if (h < 10)
			hs = "0" + hs;
		time += hs + separator;

		int m = cal.get(Calendar.MINUTE);
		String ms = "" + m;
		if (m < 10)
			ms = "0" + ms;

		time += ms;

		if (seconds) {
			time += separator;
			int s = cal.get(Calendar.SECOND);
			String ss = Integer.toString(s);
			if (s < 10)
				ss = "0" + ss;

			time += ss;
		}

		return time;

	}

	/**
	 * Day, month, year with day and month padded to two digits and the year unpadded, so 5 March
	 * 2024 gives 05-03-2024.
	 */
	public static String formatDate(Calendar cal) {
		int day = cal.get(Calendar.DAY_OF_MONTH);
		int month = cal.get(Calendar.MONTH) + 1;  // returns 0 to 11
		int year = cal.get(Calendar.YEAR);

		StringBuilder dateBuilder = new StringBuilder();
		if (day < 10)
			dateBuilder.append("0");
		dateBuilder.append(day);

		dateBuilder.append(DATE_SEPARATOR);
		if (month < 10)
			dateBuilder.append("0");
		dateBuilder.append(month);

		dateBuilder.append(DATE_SEPARATOR);
		dateBuilder.append(year);

		return dateBuilder.toString();
	}

	/**
	 * The result is the date text alone from ContextUtils.formatDate; getNextEventTime pairs it
	 * with formatTime to show the time as well.
	 */
	public static String formatLocalTime(Context context, long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return formatLocalDate(context, cal);
	}

	/**
	 * Year, month and day with no separators, month and day padded, so 5 March 2024 gives
	 * 20240305.
	 */
	public static String formatDateCompact(Calendar cal) {
		String date = "";

		int y = cal.get(Calendar.YEAR);
		String ys = String.valueOf(y);
		date += ys;

		int m = cal.get(Calendar.MONTH) + 1;
		String ms = String.valueOf(m);
		if (ms.length() == 1)
			ms = "0" + ms;
		date += ms;

		int d = cal.get(Calendar.DATE);
		String ds = String.valueOf(d);
		if (ds.length() == 1)
			ds = "0" + ds;
		date += ds;
		
		return date;

	}

	public static String formatLocalDate(Context context, Calendar cal) {

		return ContextUtils.formatDate(context, cal);
	}

	/**
	 * Hours, minutes and seconds joined by dots, then optionally milliseconds padded to three
	 * digits: 9:05:07.042 gives 09.05.07.042.
	 */
	public static String formatTimeStamp(Calendar cal, boolean millis) {
		String result = "";

		result += formatTimeWithSeparator(cal, TIME_SEPARATOR) + TIME_SEPARATOR;

		int s = cal.get(Calendar.SECOND);
		String ss = Integer.toString(s);
		if (s < 10)
			ss = "0" + ss;

		result += ss;

		if (millis) {
			int ms = cal.get(Calendar.MILLISECOND);
			String mss = Integer.toString(ms);
			// Two separate pads: 5 takes both and becomes 005, while 42 takes only the second and
			// becomes 042.
			if (ms < 10)
				mss = "0" + mss;
			if (ms < 100)
				mss = "0" + mss;

			result += "." + mss;
		}

		return result;

	}

	/**
	 * Locale date text from ContextUtils, a space, then the 24-hour dotted time such as 09.05.
	 */
	public static String formatDateTime(Context context, Calendar cal) {
		return formatLocalDate(context, cal) + " " + formatTimeOfDay(cal);
	}

	public static Calendar calendarAt(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		return cal;
	}

	public static Calendar now() {
		return calendarAt(System.currentTimeMillis());
	}

	/**
	 * Offset of the default time zone at that instant in milliseconds, daylight time included; 0
	 * when no zone is set.
	 */
	public static int getTimeZoneOffset(long millis) {
		int offset = 0;

		TimeZone timeZone = now().getTimeZone();
		if (timeZone != null)
			offset = timeZone.getOffset(millis);

		return offset;
	}

	public static String getTimeZoneId()
	{
		String id = null;

		TimeZone timeZone = now().getTimeZone();
		if (timeZone != null)
			id = timeZone.getID();

		if (id == null)
			id = "";

		return id;
	}

	// Compound date/time
	//

	public static Calendar parseDateTime(Context context, String string) {
		// Parses a date, an optional time and an optional am/pm, separated by whitespace. The date
		// is eight digits yyyyMMdd or three parts split by / _ . : or -, ordered by the app's
		// pattern, else the system order, else y,M,d when the first part has four digits. Returns
		// null when any field cannot be found; 5/3/24 2:30 pm under order d,M,y gives 5 March 2024
		// 14:30:00.
		if (context != null)
			context = context.getApplicationContext();

		Calendar result = null;

		// Splits on single whitespace characters, so a double space yields an empty piece that
		// counts toward the limit of three.
		String[] dateTimePieces = string.split("\\s");
		if (AppUtil.isEmptyArray(dateTimePieces))
			Logger.logWarning(TAG, "parseDateTime: no major parts");
		else {
			if (dateTimePieces.length < 1 || dateTimePieces.length > 3)
				Logger.logWarning(TAG, "parseDateTime: bad num major parts " + dateTimePieces.length);
			else {
				// split into 1-3 parts: date, [time], [am/pm]
				String dateString = null;
				String timeString = null;
				String amPmString = null;
				switch (dateTimePieces.length) {
				case 1:
					dateString = dateTimePieces[0];
					// A date alone means midnight.
					timeString = "00.00";
					break;
				case 2:
					dateString = dateTimePieces[0];
					timeString = dateTimePieces[1];
					break;
				case 3:
					dateString = dateTimePieces[0];
					timeString = dateTimePieces[1];
					amPmString = dateTimePieces[2];
					break;
				}

				// TIME

				Integer hour = null;
				Integer minute = null;
				Integer second = null;

				String[] timeParts = null;

				// Time is split on . : or -, so 14:30:15 gives three parts; fewer than two or more
				// than three leave every time field null.
				if (AppUtil.isEmptyArray(timeParts = timeString.split("[.:-]")))
					Logger.logWarning(TAG, "parseDateTime: no time parts");
				else {
					if (timeParts.length < 2 || timeParts.length > 3)
						Logger.logWarning(TAG, "parseDateTime: bad time parts " + timeParts.length);
					else {
						hour = AppUtil.parseIntOrNull(timeParts[0]);
						if (amPmString != null && hour != null) {
							String amPm = amPmString.trim().toLowerCase();
							// pm adds 12 to any hour except 12, so 2 pm gives 14 and 12 pm stays
							// 12; am leaves the hour as given, and any other word only logs.
							if (amPm.equals("pm")) {
								if (hour != 12)
									hour += 12;
							} else if (!amPm.equals("am"))
								Logger.logWarning(TAG, "bad AM/PM spec: " + amPmString);

							// The 0 to 24 range check runs only on this am/pm path.
							if (hour < 0 || hour > 24) {
								Logger.logWarning(TAG, "parseDateTime: hour out of range: " + hour);
								hour = null;
							}
						}

						minute = AppUtil.parseIntOrNull(timeParts[1]);

						// Seconds default to 0 when only hours and minutes are given.
						if (timeParts.length == 3)
							second = AppUtil.parseIntOrNull(timeParts[2]);
						else
							second = 0;
					}
				}

				// DATE

				Integer day = null;
				Integer month = null;
				Integer year = null;

				// Exactly eight digits are read as yyyyMMdd, such as 20240305, before any
				// separator split.
				if (dateString.matches("[0-9]{8}"))
                {
					year = AppUtil.parseIntOrNull(dateString.substring(0, 4));
					month = AppUtil.parseIntOrNull(dateString.substring(4, 6));
					day = AppUtil.parseIntOrNull(dateString.substring(6, 8));
				}
				else
				{

					String[] dateParts = dateString.split("[/_.:-]");

					if (AppUtil.isEmptyArray(dateParts))
						Logger.logWarning(TAG, "parseDateTime: no date parts");

					else
					{
						if (dateParts.length != 3)
							Logger.logWarning(TAG, "parseDateTime: bad no date parts " + dateParts.length);
						else {
							// try to extract parts from the app's pattern,
							// fall back to the system date order
							char[] dateOrderPatternParts = ContextUtils.getDatePatternChars(context);

							if (dateOrderPatternParts == null) {
								dateOrderPatternParts = DateFormat.getDateFormatOrder(context);
							}

							if (dateOrderPatternParts != null && dateOrderPatternParts.length != 0) {
								// a four-digit first part means the year comes first
								if (dateOrderPatternParts.length == 3) {
									// For example 2024/03/05 under a d,M,y order becomes y,M,d;
									// this override is skipped when the order does not have
									// exactly three entries.
									if (dateParts[0].length() == 4) {
										if (dateOrderPatternParts[0] != 'y') {
											dateOrderPatternParts = new char[]{'y', 'M', 'd'};
										}
									}
								}

								if (dateOrderPatternParts.length == 3) {
									// Each position is read by its letter; a part under any other
									// letter is ignored, and a field with no letter stays null.
									for (int i = 0; i < dateOrderPatternParts.length; i++) {
										if (dateOrderPatternParts[i] == 'd')
											day = AppUtil.parseIntOrNull(dateParts[i]);
										else if (dateOrderPatternParts[i] == 'M')
											month = AppUtil.parseIntOrNull(dateParts[i]);
										else if (dateOrderPatternParts[i] == 'y') {
											year = AppUtil.parseIntOrNull(dateParts[i]);
											if (year != null) {
												// Values 0 to 99 are taken as 2000 to 2099, so 24
												// gives 2024.
												if (year < 100)
													year += 2000;
											}
										}
									}
								} else
									Logger.logInfo(TAG, "date order parts length bad " +
											dateOrderPatternParts.length);
							} else
								Logger.logInfo(TAG, "no date order parts");
						}
					}
				}

				// put it all together
				Logger.logInfo(TAG, "DATE: " + year + " " + month + " " + day + " TIME: " + hour + " " + minute + " " + second);
				// All six fields are needed; the month becomes Calendar's zero-based value and
				// milliseconds are cleared, in the default time zone.
				if (hour != null && minute != null && second != null && year != null && month != null && day != null) {
					Calendar cal = Calendar.getInstance();

					cal.set(year, month - 1, day, hour, minute);
					cal.set(Calendar.SECOND, second);
					cal.set(Calendar.MILLISECOND, 0);

					result = cal;
				}
			}
		}
		return result;
	}


	/**
	 * seconds is an epoch time in seconds, converted to milliseconds for each installed source's
	 * getCurrentEvents; results from all sources are merged and then ordered by
	 * CalendarEvent.sort.
	 */
	public static List<CalendarEvent> getCurrentEventsAllSources(Context context, long seconds) {
		List<CalendarEvent> result = new ArrayList<CalendarEvent>();
		
		ContentResolver contentResolver = context.getContentResolver();
		PackageManager pm = context.getPackageManager();
		for (int source=0; source<SOURCES.length; source++) {
			if (isSourceInstalled(pm, source)) {
				DateFormatter dateFormatter = new DateFormatter(contentResolver, source);
	
				result.addAll(dateFormatter.getCurrentEvents(context, seconds * 1000L));
			}
		}
		CalendarEvent.sort(result);
		return result;		
	}
	
	
	/**
	 * Only hour and minute matter in the Time value; the output follows the user's 24-hour
	 * setting, such as 14:05, otherwise a space-padded 12-hour time with the marker from %p.
	 */
	public static String formatTimeOfDayFromHourMinute(Context context, int hour, int minute) {
		Time t = new Time();
		t.set(0, minute, hour, 0, 0, 0);  // symbolic time
		return (DateFormat.is24HourFormat(context) ? t.format("%H:%M") : t.format("%l:%M%p"));
	}

	/**
	 * Releases and unregisters the current observer and clears the field; does nothing when not
	 * updating.
	 */
	public void stopUpdates()
	{
		if (isUpdating())
		{
            if (observer != null)
            {
                observer.release();
                resolver.unregisterContentObserver(observer);
            }

			observer = null;
		}
	}


	public boolean isUpdating()
	{
		return (observer != null);
	}

	/**
	 * Registers a new observer on this source's events URI and its descendants, tagged by
	 * getObserverTag; the instance counts as updating from then until stopUpdates.
	 */
	public void startUpdates(Handler handler, Context context)
	{
		ChangeObserver o = new ChangeObserver(context, getObserverTag(source), MIN_UPDATE_WAIT, handler);

    	String uriCal = "content://" + getCalendarAuthority(source) + "/events";
		
        Logger.logInfo(TAG, "startUpdates: " + uriCal);

		this.resolver.registerContentObserver(Uri.parse(uriCal), true, o);					
		this.observer = o;
	}
	
	/**
	 * Finds the next moment within about 91 days when the set of current events may change: the
	 * earlier of the first future start and the end of an instance running now, plus 1 ms, moved
	 * forward a minute at a time until after now. Returns -1 when nothing qualifies, -2 when the
	 * query throws IllegalArgumentException, and Long.MAX_VALUE for a null cursor without an
	 * exception.
	 */
	public long getNextEventTime(Context context) {

		long INTERVAL_MILLISECONDS = 1000 * 60 ;
		long INTERVAL_DAYS = 91;
		long INTERVAL_MILLISECONDS_TOTAL = INTERVAL_DAYS * 1000 * 60 * 60 * 24;
		
		long result = Long.MAX_VALUE;

		long now = System.currentTimeMillis();
		int tzOffset = getTimeZoneOffset(now);

		// The range starts on the current minute boundary and is widened by the zone offset on one
		// side so all-day rows, shifted below, still fall inside: a -5 h offset moves the start 5
		// h earlier, and +2 h moves the end 2 h later.
		long start = now - (now % INTERVAL_MILLISECONDS);
		long end = start + INTERVAL_MILLISECONDS_TOTAL;
		if (tzOffset < 0)
			start += tzOffset;
		else
			end += tzOffset;

		Logger.logInfo(TAG, "getNextEventTime: now: " + formatDateTime(context, now()) +
				"  query range: " +
				" strt:" + formatLocalTime(context, start) + " " + formatTime(start) +
				" end:" + formatLocalTime(context, end) + " " + formatTime(end));

		Cursor cursor = null;
		try {
			cursor = queryInstances(resolver, source,
					new String[] {
							"begin", 
							"end", 
							"allDay"
					},
					getAttendeeFilter(),
					start, end, "begin ASC, end DESC");

		} catch (IllegalArgumentException iex) {
			Logger.logException(TAG, "getNextEventTime", iex);
			// With an exception the cursor stays null, so this -2 is returned unchanged.
			result = -2;
		}
		
		if (cursor != null) 
		{		
			cursor.moveToFirst();
			final int colStart      = cursor.getColumnIndex("begin");
			final int colEnd        = cursor.getColumnIndex("end");
			final int colAllDay     = cursor.getColumnIndex("allDay");
	
			while (!cursor.isAfterLast()) 
			{
				long startTime = cursor.getLong(colStart);
				long endTime = cursor.getLong(colEnd);
				boolean allDay = (cursor.getInt(colAllDay) != 0);
	
				Logger.logInfo(TAG, "getNextEventTime: FOUND: " + 
						formatTimeWithSeconds(startTime, true) + 
						" end: " +
						formatTimeWithSeconds(endTime, true) +
						" allday: " +
						allDay);
				
				// start on its minute boundary, end one minute later than given
				startTime += (0 - (startTime % INTERVAL_MILLISECONDS));
				// startTime was just floored to a minute, so its remainder is 0 and a full minute
				// is added: an end of 10:30:20 becomes 10:31:20.
				endTime += (INTERVAL_MILLISECONDS - (startTime % INTERVAL_MILLISECONDS));
	
				if (allDay) {
					// shift event in the direction of UTC
					startTime += (0 - tzOffset);
					// With a +1 h offset an all-day row starting at 00:00 UTC moves to 23:00 UTC
					// of the day before, which is local midnight.
					endTime += (0 - tzOffset);

					Logger.logInfo(TAG, "getNextEventTime: found allday event, shift event start and end times by " + (0-tzOffset));
				}
				
				Logger.logInfo(TAG, "getNextEventTime: register: " +
						" strt:" + formatLocalTime(context, startTime) + " " + formatTime(startTime) +
						" end:" + formatLocalTime(context, endTime) + " " + formatTime(endTime));
	
				long triggerTime = startTime + 1;  // make sure we don't just miss the event when it happens at the same successive time
				// Rows come in begin order, so once a row's start + 1 is not below the best
				// result, no later row can start earlier and the loop stops.
				if (triggerTime <  result) {
					// The first future start ends the search, since later rows start no earlier; a
					// running instance only lowers the result to its end + 1 and scanning
					// continues, because an earlier end or a future start may still follow.
					if (startTime > now) {
						// careful: keep the LOWEST value
						if (triggerTime < result) {
							result = triggerTime;
							Logger.logInfo(TAG, "new result (start) " + formatTimeWithSeconds(result, true));
						}
						break;
					} 
					else if (startTime < now && now < endTime)		{		                // could be running now, watch for end
						// careful: keep the LOWEST value
						if (endTime + 1 < result) {
							result = endTime + 1;
							Logger.logInfo(TAG, "new result (end)" + formatTimeWithSeconds(result, true));
						}
					}
	
					cursor.moveToNext();
				}
				else {
					// can stop looking, as events are in start time order
					Logger.logInfo(TAG, "stop, start time " + formatTimeWithSeconds(startTime, true) + " > result " +
							formatTimeWithSeconds(result, true));
					break;
				}
			}
	
			cursor.close();
	
			// -1 means no instance in range affected the result.
			if (result == Long.MAX_VALUE)
				result = -1;
			else {
				// the generated value may already be in the past, adjust to closest one to now
				while (result <= now)
					result += INTERVAL_MILLISECONDS;
			}
		}
		else
		{
			Logger.logWarning(TAG, "getNextEventTime: null cursor from calendar");
		}

		return result;
	}
	
	/**
	 * Returns one flag per criterion, true when at least one instance current in this minute
	 * satisfies it. A null criterion matches any current instance, and each non-null field among
	 * calendar, title, location and description must match its column by pattern, a null column
	 * failing.
	 */
	public boolean[] matchCurrentEvents(Context context, CalendarEvent[] caleves)
	{
		boolean result[] = new boolean[caleves.length];
		for (int i=0; i<result.length; i++)
			result[i] = false;

		long now = System.currentTimeMillis();

		int tzOffset = getTimeZoneOffset(now);

		Map<String, String> calendarsMap = null;
	
		// The name map is fetched only if some criterion names a calendar; otherwise calendarsMap
		// stays null and is never read.
		boolean needsCalendarNameMap = false;
		for (int i=0; i<caleves.length; i++)
			if (caleves[i] != null && caleves[i].calendar != null) {
				needsCalendarNameMap = true;
				break;
			}
		if (needsCalendarNameMap)
			calendarsMap = getCalendarNameMap(resolver, source, false, true);
		
		// current minute
		long trimmedTime;
		// time is the current minute boundary, so 10:31:45 gives 10:31:00.
		long time = trimmedTime = now - (now % (1000L * 60));
		
		// query range runs from the end of the current minute to ten days past its start
		long start = time + ((1000L * 60) - 1);
		long end = time;
		// The same one-sided widening as in getNextEventTime keeps shifted all-day rows in range.
		if (tzOffset < 0) 
		{
			start = start + tzOffset;
		}
		else if (tzOffset > 0) 
		{
			end = end + tzOffset;
		}

		Logger.logInfo(TAG, "checkCurrentEvents: now: " + formatDateTime(context, now()) +
				"  query range: " +
				" strt:" + formatLocalTime(context, start) + " " + formatTime(start) +
				" end:" + formatLocalTime(context, end) + " " + formatTime(end));

		Cursor cursor = queryInstances(resolver, source,
				new String[] {
						"title", 
						"eventLocation", 
						"description",
						getAvailabilityColumn(), 
						"calendar_id",
						"begin", 
						"end",
						"allDay"
				},
				getAttendeeFilter(),
				start, end + 864000000L,
				"begin DESC, end DESC");

		if (cursor == null) 
			Logger.logWarning(TAG, "checkCurrentEvents: null cursor from calendar");
		else
		{		
			final int colAllDay     = cursor.getColumnIndex("allDay");
			final int colTitle      = cursor.getColumnIndex("title");
			final int colLocation   = cursor.getColumnIndex("eventLocation");
			final int colDesc       = cursor.getColumnIndex("description");
			final int colAvail      = cursor.getColumnIndex(getAvailabilityColumn());
			final int colCalID      = cursor.getColumnIndex("calendar_id");
			final int colStart      = cursor.getColumnIndex("begin");
			final int colEnd        = cursor.getColumnIndex("end");

			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				long cs = cursor.getLong(colStart);
				long ce = cursor.getLong(colEnd);
				boolean ad = (cursor.getInt(colAllDay) != 0);

				if (ad)
				{
					cs += (0 - tzOffset);
					ce += (0 - tzOffset);
				}

				// get minute from times
				trimmedTime = cs - (cs % (1000L * 60));
				// An instance is current when its start, floored to the minute, is at or before
				// the current minute and its end is at or after it: at 10:31, a start of 10:31:59
				// counts, while an end of 10:30:59 does not.
				boolean reportable = (trimmedTime <= time && ce >= time);
				
				if (reportable)
				{
					// determine which if any caleves this cursor entry corresponds to
					for (int i=0; i<result.length; i++)
					{
						CalendarEvent caleve = caleves[i];
						boolean matches = true;

						if (caleve == null)
							;
						else
						{
							if (caleve.calendar != null)
							{
								String id = cursor.getString(colCalID);
								if (TextUtils.isEmpty(id))
								{
									Logger.logWarning(TAG, "no ID for cal match " + caleve.calendar);
									matches = false;
								}
								else
								{
									// Ids missing from the map fail the criterion; names are
									// compared with their source prefix.
									if (calendarsMap.containsKey(id))
									{
										String calName = calendarsMap.get(id);
										matches = matchesCalendarName(caleve.calendar, calName); 
									}
									else
									{
										Logger.logWarning(TAG, "unknown calendar ID: " + id);
										matches = false;
									}
								}
							}

							if (matches && caleve.title != null)
							{
								String title = cursor.getString(colTitle);
								matches = title != null && ConditionEval.matchesPattern(caleve.title, title);
							}
							if (matches && caleve.location != null)
							{
								String location = cursor.getString(colLocation);
								matches = location != null && ConditionEval.matchesPattern(caleve.location, location);
							}
							if (matches && caleve.description != null)
							{
								String desc = cursor.getString(colDesc);
								matches = desc != null && ConditionEval.matchesPattern(caleve.description, desc);
							}
							if (matches)
							{
								int availability = cursor.getInt(colAvail);
								Logger.logInfo(TAG, "cal entry available: " + availability + " user option " + caleve.availability);
								// A user option of 0 or less accepts any value; otherwise option 1
								// needs stored 0 and option 2 needs stored 1.
								if (caleve.availability <= 0 || caleve.availability-1 == availability)
									matches = true;
								else
									matches = false;
							}
						}
						
						// Flags are only ever set, so a criterion stays true once any current row
						// matches it.
						if (matches)
						{
							result[i] = true;
						}
					}
				}

				cursor.moveToNext();
			}

			cursor.close();
		}

		return result;
	}

	/**
	 * Lists this source's instances that are current in the minute of current, an epoch time in
	 * milliseconds, using the same range and current-minute test as matchCurrentEvents. Each
	 * result carries the prefixed calendar name (null for an unknown id), title, location,
	 * description, availability and the raw allDay value, with start and end in seconds after the
	 * all-day shift.
	 */
	public List<CalendarEvent> getCurrentEvents(Context context, long current)
	{
		List<CalendarEvent> retCaleves = new ArrayList<CalendarEvent>();

		int tzOffset = getTimeZoneOffset(current);

		long trimmedTime;
		long time = trimmedTime = current - (current % (1000L * 60));
		
		// query range runs from the end of the current minute to ten days past its start
		long start = time + ((1000L * 60) - 1);
		long end = time;
		if (tzOffset < 0) 
		{
			start = start + tzOffset;
		}
		else if (tzOffset > 0) 
		{
			end = end + tzOffset;
		}

		Cursor cursor = queryInstances(resolver, source,
				new String[] {
						"title", 
						"eventLocation", 
						"description",
						getAvailabilityColumn(), 
						"calendar_id",
						"begin", 
						"end",
						"allDay"
				},
				getAttendeeFilter(),
				start, end + 864000000L,
				"begin DESC, end DESC");

		if (cursor == null) 
			Logger.logWarning(TAG, "getCurrentEvents: null cursor from calendar");
		else
		{		
			final int colAllDay     = cursor.getColumnIndex("allDay");
			final int colTitle      = cursor.getColumnIndex("title");
			final int colLocation   = cursor.getColumnIndex("eventLocation");
			final int colDesc       = cursor.getColumnIndex("description");
			final int colAvail      = cursor.getColumnIndex(getAvailabilityColumn());
			final int colCalID      = cursor.getColumnIndex("calendar_id");
			final int colStart      = cursor.getColumnIndex("begin");
			final int colEnd        = cursor.getColumnIndex("end");

			cursor.moveToFirst();
			Map<String, String> calendarsMap = null;
			while (!cursor.isAfterLast())
			{
				long cs = cursor.getLong(colStart);
				long ce = cursor.getLong(colEnd);
				int ads = cursor.getInt(colAllDay);
				boolean ad = (ads != 0);

				if (ad)
				{
					cs += (0 - tzOffset);
					ce += (0 - tzOffset);
				}

				// get minute from times
				trimmedTime = cs - (cs % (1000L * 60));
				boolean reportable = (trimmedTime <= time && ce >= time);
				
				if (reportable) {
					
					// The name map is read once, at the first current row, and reused for the
					// rest.
					if (calendarsMap == null)
						calendarsMap = getCalendarNameMap(resolver, source, false, true);
					
					String calendar = calendarsMap.get(cursor.getString(colCalID));
					String title = cursor.getString(colTitle);
					String location = cursor.getString(colLocation);
					String description = cursor.getString(colDesc);
					int availability = cursor.getInt(colAvail);

					CalendarEvent caleve = new CalendarEvent(title, location, description, availability, ads, calendar);

					// Integer division truncates to whole seconds.
					caleve.startSeconds = cs / 1000;
					caleve.endSeconds = ce / 1000;

					retCaleves.add(caleve);					
				}
				
				cursor.moveToNext();
			}

			cursor.close();
		}
		
		return retCaleves;
	}
	
	public static int getSourceCount() { return SOURCES.length; }
	
	private static String getCalendarAuthority(int source) { 
		return ((source == ALTERNATE_CALENDAR_SOURCE) ? "calendarEx" : "com.android.calendar");  
	}

	/**
	 * Rows whose selfAttendeeStatus equals 2 are left out of every instance query.
	 */
	private static String getAttendeeFilter() {
		return "(selfAttendeeStatus<>2)";
	}

	private static String getCalendarNameColumn() {
		return "calendar_displayName";
	}

	private static String getAvailabilityColumn() {
		return "availability";
	}
}
