/*
 * Shows a text log file as a scrolling list of parsed, colour-coded rows, loading lines lazily
 * from the end of the file instead of reading it whole. setFile opens a random-access reader,
 * counts lines to size the adapter and installs LogAdapter, whose getItem, getItemId and getView
 * call loadEntriesUpTo to pull further lines backwards through readLastLines into the shared
 * entries list. A scroll listener runs a FileWatcher only while the list sits at its newest edge.
 * The watcher appends grown lines, reloads on shrink, and reloads after delete, move or attribute
 * events, posting all of this work to the UI thread. reset marks the view destroyed so that work
 * already posted does nothing.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Color;
import android.os.FileObserver;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.taskerm.util.BaseFileWatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileView extends ListView {

	/**
	 * Receives message 1 whenever watching switches on or off; reset removes pending message 0 and
	 * drops the handler.
	 */
	private Handler handler;

	/**
	 * Set by reset; every runnable posted from this class checks it first, so work queued before a
	 * reset does not touch the cleared fields.
	 */
	private boolean destroyed;
	private File file;
	private RandomAccessFile reader;
	private FileWatcher watcher;
	/**
	 * Parsed lines loaded so far, a window at the newest end of the file; in forward order the
	 * newest line is last, otherwise first.
	 */
	private List<LogLine> entries;
	/**
	 * Row count the adapter reports, taken from the file's line count rather than from entries, so
	 * asking for rows beyond the loaded window triggers further reads.
	 */
	private int lineCount;
	/**
	 * End point for backward reads, and the baseline the watcher compares against to tell growth
	 * from shrinkage.
	 */
	private long fileLength;
	/**
	 * True when rows run oldest to newest, so the newest edge is the bottom of the list.
	 */
	private boolean forward;
	/**
	 * One flag per log source, indexed by ordinal; all start false, so no row shows its content
	 * until setWantEntry enables its source.
	 */
	private boolean wantedTypes[];
	/**
	 * Lowercased search text, or null for no filtering.
	 */
	private String filter;
	private LogAdapter adapter;

	public FileView(Context c) {
		super(c);
        destroyed = false;
		file = null;
		reader = null;
		watcher = null;
		entries = null;
		lineCount = 0;
		fileLength = 0;
		forward = true;
		wantedTypes = new boolean[RunLog.LogSource.values().length];
		filter = null;
		adapter = null;
	}

	public FileView(Context c, AttributeSet attrs) {
		super(c, attrs);
        destroyed = false;
		file = null;
		reader = null;
		watcher = null;
		entries = null;
		lineCount = 0;
		fileLength = 0;
		forward = true;
		wantedTypes = new boolean[RunLog.LogSource.values().length];
		filter = null;
		adapter = null;
	}

	public void reset() {
        // Set before tearing down so that runnables already posted by the watcher or
        // refreshAdapter return without using the nulled reader, entries or adapter.
        destroyed = true;
        Logger.debug("FileView", "onDestroy");
		file = null;
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				Logger.logThrowable("FileView", "reset", e);
			}
		}
		reader = null;
		if (watcher != null)
			watcher.stopWatching("FileView");
		watcher = null;
		entries = null;
		lineCount = 0;
		fileLength = 0;
		adapter = null;
		if (handler != null) {
			handler.removeMessages(0);
			handler = null;
		}
	}


	public void setForward(boolean forward, boolean jump) {
		this.forward = forward;
		// Reversing in place keeps the loaded lines ordered to match the new direction, so the
		// newest line stays at the edge that loadEntriesUpTo and the watcher write to.
		if (entries != null)
			Collections.reverse(entries);
		if (jump) {
			refreshAdapter(true);
			awakenScrollBars(1000 * 2);
		}
	}

	public void setFilter(String filter, boolean jump) {
		// Lowercased once here because matchesFilter lowercases only the row text it compares
		// against.
		this.filter = TextUtils.isEmpty(filter) ? null : filter.toLowerCase();
		refreshAdapter(false);
	}

	public final boolean isEntryVisible(int pos) {
		LogLine ll = (LogLine) adapter.getItem(pos);
		// Every source, and so every row, counts as visible.
		switch (ll.type) {
		default:
			return true;
		}
	}

	public final String getLineText(int pos) {
		LogLine ll = (LogLine) adapter.getItem(pos);
		return ll.text;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setWantEntry(RunLog.LogSource type, boolean wanted, boolean jump) {

		wantedTypes[type.ordinal()] = wanted;

		// Status lines follow their parent sources whatever type was just changed: ExeStatus rows
		// show when either Action or Task rows are wanted, MonitorStatus rows exactly when Profile
		// rows are wanted.
		wantedTypes[RunLog.LogSource.ExeStatus.ordinal()]
				= wantedTypes[RunLog.LogSource.Action.ordinal()]
				|| wantedTypes[RunLog.LogSource.Task.ordinal()];

		wantedTypes[RunLog.LogSource.MonitorStatus.ordinal()]
				= wantedTypes[RunLog.LogSource.Profile.ordinal()];

		refreshAdapter(false);
	}

	private void refreshAdapter(boolean jump) {
		if (adapter != null) {
			// Checked before invalidating, because invalidation rebuilds the rows and the visible
			// range afterwards may not reflect where the user was.
			final boolean jumpToEdge = jump || isAtEdge();

			adapter.notifyDataSetInvalidated();

			if (jumpToEdge) {
				// Posted so the scroll runs after the list has laid out the invalidated data.
				post(new Runnable() { public void run() {
                    if(!destroyed) {
                        scrollToEdge();
                    }
                } });
			}
		}
	}

	boolean isAtEdge() {
		if (adapter == null) return false;
		// In forward order the edge is reached when the last row is on screen, for example first
		// visible 90 plus 10 children against a count of 100; in reverse order it is the top row.
		if (forward)
			return (getFirstVisiblePosition() + getChildCount())
					>= adapter.getCount();
		else
			return getFirstVisiblePosition() == 0;
	}

	public String getStatus(int pos) {
		return entries.get(pos).extra;
	}

	public RunLog.LogSource getType(int pos) {
		return entries.get(pos).type;
	}

	private void scrollToEdge() {
		// 1000000 is the target for the far end of the list in forward order; in reverse order the
		// newest edge is position 0.
		setSelection(forward ? 1000000 : 0);
	}

	public void setFile(File file) {

		Logger.debug("FileView", "setFile: " + file);
		this.file = file;

		if((file != null) && file.exists()) {
			try {
				// If opening fails the reader stays null and readLastLines returns empty lists, so
				// every row is drawn as a placeholder.
				reader = new RandomAccessFile(file, "r");
			}
			catch(FileNotFoundException e) {
				Logger.error("FileView", "unknown file: " + file);
			}
			entries = new ArrayList<LogLine>();

			fileLength = file.length();

			final long t0 = System.currentTimeMillis();
			Logger.debug("FileView", "count file lines ");
			// One less than the counted lines, clamped at zero below; this matches readLastLines,
			// which only emits a line once it finds the newline before it and so never returns the
			// file's first line.
			lineCount = AppUtil.countFileLines(file) - 1;
			final long elapsed = System.currentTimeMillis() - t0;
			Logger.debug("FileView", "count file lines: result: " + lineCount + " elapsed " + elapsed);

			if (lineCount < 0)
				lineCount = 0;

			adapter = new LogAdapter(getContext());
			setAdapter(adapter);

			setOnScrollListener(new OnScrollListener() {
				public void onScrollStateChanged(AbsListView view, int scrollState) { }
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					final boolean isAtEnd = forward
							? (firstVisibleItem + visibleItemCount == totalItemCount)
							: (firstVisibleItem == 0);
					// Toggles only on a mismatch: reaching the edge with no watcher starts one,
					// leaving the edge with a watcher running stops it.
					if (isAtEnd == (watcher == null))
						setWatching(isAtEnd);
				}
			});

			// jump to the newest entry
			scrollToEdge();
		}
		else {
			clearEntries();
		}
		Logger.debug("FileView", "setFile: done");
	}

	public void clearEntries() {
		// Zeroing the count before notifying empties the list; dropping the adapter afterwards
		// makes refreshAdapter do nothing until setFile installs a new one.
		lineCount = 0;

		if (adapter != null)
			adapter.notifyDataSetChanged();
		adapter = null;
	}

	public void setWatching(boolean watch) {
		final boolean wasWatching = (watcher != null);
		// The old watcher is always stopped first, so calling with true while already watching
		// replaces it with a fresh one on the same path.
		if (watcher != null) {
			watcher.stopWatching("FileView");
			watcher = null;
		}

		if (watch) {
			// file must be non-null here; the mask reports finished writes plus attribute changes,
			// deletion and moves of the file itself.
			watcher = new FileWatcher(file.toString(),
					FileObserver.CLOSE_WRITE
					| FileObserver.ATTRIB
					| FileObserver.DELETE_SELF
					| FileObserver.MOVE_SELF);
			watcher.startWatching();
		}

		// The handler hears only about a change of state, not about a watcher being replaced by
		// another.
		if (watcher != null != wasWatching)
			if (handler != null)
				handler.sendEmptyMessage(1);
	}

	public boolean isWatching() {
		return (watcher != null);
	}

	/**
	 * Returns lines newest first by scanning backwards one byte at a time. A line is complete when
	 * the scan meets the newline before it; after reading that newline the reader sits at the
	 * line's start, so the counted bytes are read forward. The first skip lines found are counted
	 * but not returned and the scan stops after lines in all, so at most lines minus skip come
	 * back. For the five-byte file "a\nbb\n" it yields only "bb", since "a" has no newline before
	 * it.
	 */
	public List<String> readLastLines(
			final int skip,
			final int lines,
			final boolean ascending) {

		final List<String> result = new ArrayList<String>();

		if (reader == null)
			Logger.debug("FileView", "getEndLines: no file handler");
		else {
			try {
				// scan from end to find last/first good lines
				int linesRead = 0;
				int inputBytesInLine = 0;
				final int MAX_RUNLOG_LINE = 1024;
				final int maxLineLen = MAX_RUNLOG_LINE - 2;
				// Starting two bytes before the end passes over the trailing newline of the last
				// line.
				long reversePos = fileLength - 2;
				final byte[] lineBytes = new byte[MAX_RUNLOG_LINE];

				while ((reversePos >= 0) && (linesRead < lines)) {
					final long opos = reversePos--;
					reader.seek(opos);
					final byte nextByte = reader.readByte();

					if (nextByte == '\n') {
						if (linesRead >= skip) {
							// Longer lines keep only their first 1022 bytes; a 1500-byte line is
							// read as 1022.
							final int lineLen = (inputBytesInLine > maxLineLen)
									? maxLineLen
									: inputBytesInLine;
							if (lineLen < inputBytesInLine)
								Logger.warn("FileView", "truncating too-long line: " + maxLineLen + " bytes");
							final int numRequested = lineLen;
							int numRead = reader.read(lineBytes, 0, numRequested);
							if (numRead == numRequested)
								result.add(new String(lineBytes, 0, numRequested));
							else
								Logger.warn("FileView", "skip line, read " + numRead + " wanted " + numRequested);
						}
						// Skipped lines still count, so skip acts as an offset from the end of the
						// file.
						linesRead++;
						inputBytesInLine = 0;
					}
					else
						inputBytesInLine++;
				}
			}
			catch (IOException e) {
				Logger.logThrowable("FileView", "getEndLines", e);
			}
		}
		return result;
	}

	private void loadEntriesUpTo(final int pos) {
		// read further lines from the file end when the position is not loaded yet
		if(pos >= entries.size()) {
			List<String> lines = readLastLines(
					entries.size(),
					pos + 20,
					forward);

			for(String sLine : lines) {
				final LogLine ll = new LogLine(sLine);
				// Lines arrive newest first; in forward order each is inserted at the front, so
				// older lines end up before newer ones, while in reverse order they are appended
				// after.
				if(forward)
					entries.add(0, ll);
				else
					entries.add(ll);
			}
		}
	}

	/**
	 * One parsed log line: whitespace-separated time, id, one-character type code, status, an
	 * extra field and free text. Lines with fewer than five fields or an unknown type code keep a
	 * null type and are drawn as placeholders.
	 */
	private class LogLine {
		private RunLog.LogSource type;
		private int color;
		private String time, id, status, extra;
		public String text;

		public LogLine(String line) {
			type = null;
			color = Color.WHITE;

			if(TextUtils.isEmpty(line)) {
				Logger.warn("FileView", "init: null");
			}
			else {
				final String[] fields = line.split("\\s+");
				if(fields.length < 5) {
					Logger.warn("FileView", "bad logline: " + line);
				}
				else {
					// parse type field
					if(!TextUtils.isEmpty(fields[2])) {
						final char tc = fields[2].charAt(0);
						for(RunLog.LogSource t : RunLog.LogSource.values()) {
							// The type is the first source whose code in TYPE_CODES equals the
							// field's first character.
							if(tc == RunLog.TYPE_CODES[t.ordinal()]) {
								type = t;
								break;
							}
						}
					}
					if(type == null)
						Logger.warn("FileView", "bad logline type: " + type + ": line: " + line);
					else {
						time = fields[0];
						id = fields[1];
						status = fields[3];
						color = RunLog.colorForType(getContext(), type);
						// Task rows turn red for the rejected and error-exit states; Action rows
						// turn red for any result other than OK, IfFail or Disabled; other states
						// keep the source colour.
						if (type == RunLog.LogSource.Task) {
							String state = status;
							if (state.equals(Task.TaskRunState.Running.toString()))
								;
							else if (state.equals(Task.TaskRunState.RejBad.toString())
									|| state.equals(Task.TaskRunState.RejMaxQ.toString())
									|| state.equals(Task.TaskRunState.ExitErr.toString())) {
								color = ThemeUtils.getRedColour(getContext());
							}
						} else if (type == RunLog.LogSource.Profile) {
							String state = status;
							if (state.equals(TaskerProfile.ProfileState.Inactive.toString())) ;
						} else if (type == RunLog.LogSource.Action) {
							String state = status;
							if (state.equals(Action.ActionResult.OK.toString())
								|| state.equals(Action.ActionResult.IfFail.toString()))
								;
							else if (state.equals(Action.ActionResult.Disabled.toString())) {
								;
							} else {
								color = ThemeUtils.getRedColour(getContext());
							}
						}
						// Service status lines carry no extra value, and a failed start is shown
						// as Start in red.
						if ((type == RunLog.LogSource.MonitorStatus)
							|| (type == RunLog.LogSource.ExeStatus)) {
							extra = "";
							if (status.equals(RunLog.ServiceState.StartFail.toString())) {
								status = RunLog.ServiceState.Start.toString();
								color = ThemeUtils.getRedColour(getContext());
							}
						} else {
							// Longer extra values lose their first two characters, so "x:42"
							// becomes "42"; values of two characters or fewer are kept whole.
							extra = fields[4];
							if (extra.length() > 2)
								extra = extra.substring(2);
						}

						// Fields from the sixth on are rejoined with single spaces; with exactly
						// five fields text stays null.
						for (int tex = 5; tex < fields.length; tex++) {
							text = text == null ? "" : text + " ";
							text += fields[tex];
						}
					}
				}
			}
		}

		/**
		 * query only decides whether to filter at all; the comparison uses the view's lowercased
		 * filter. An all-digit filter must equal extra exactly, so "12" matches an extra of "12"
		 * but not "123"; any other filter matches as a case-insensitive substring of text or
		 * status.
		 */
		public boolean matchesFilter(String query) {
			boolean matches = true;

			if(query != null) {
				if(TextUtils.isDigitsOnly(filter)) {
					matches = (extra != null)
									&& extra.equals(filter);
				}
				else {
					matches = ((text != null)
									&& text.toLowerCase().contains(filter))
								|| ((status != null)
									&& status.toLowerCase().contains(filter));
				}
			}
			return matches;
		}

		public boolean isTyped() { return type != null; }
	}

	/**
	 * Events arrive on the observer's own thread, so every change to the list is posted to the UI
	 * thread.
	 */
	private class FileWatcher extends BaseFileWatcher {

		FileWatcher(String path, int mask) {
			super("MyFileWatcher", path, mask);
		}

		@Override
		public void onEvent(int event, String path) {
			final File file = FileView.this.file;
			if (file == null)
				return;

			if(event == FileObserver.CLOSE_WRITE) {
				final long length = file.length();
				// A shorter file cannot be handled by appending, so it is reloaded from scratch
				// through setFile.
				if (length < fileLength) {
					Logger.debug("FileView", "file shrank, reread");
					post(new Runnable() { public void run() {
                        if(!destroyed) {
                            setFile(file);
                        }
                    } });
				} else if(length > fileLength) {
					post(new Runnable() { public void run() {
                        if(!destroyed && reader != null) {
                            // Updated before reading, because readLastLines scans back from
                            // fileLength; only the single newest line is read for this event.
                            fileLength = length;
                            Logger.debug("FileView", "file grew, read last line");
                            List<String> lastLines = readLastLines(
                                    0,
                                    1,
                                    forward);
                            if (lastLines.size() == 0)
                                Logger.warn("FileView", "no line found");
                            else {
                                // The count grows with the appended line so the adapter reports
                                // the new row.
                                lineCount++;
                                String lastLine = lastLines.get(0);
                                final LogLine ll = new LogLine(lastLine);
                                // The new line goes at the newest edge: the end in forward order,
                                // the front otherwise.
                                if (forward)
                                    entries.add(ll);
                                else
                                    entries.add(0, ll);
                            }
                            adapter.notifyDataSetChanged();
                            scrollToEdge();
                        }
                    } });
				}
			}
			else {
				if((event == FileObserver.DELETE_SELF)
					|| (event == FileObserver.ATTRIB)
					|| (event == FileObserver.MOVE_SELF)) {
					try {
						// Waits half a second on the watcher thread, giving a replaced or
						// recreated file time to appear before it is checked.
						Thread.sleep(500);
					} catch(Exception e) {
					}

					if(file.exists())
						post(new Runnable() { public void run() {
                            if(!destroyed) {
                                clearEntries();
                                setFile(file);
                                // Recreating the watcher after the reload starts a fresh watch on
                                // the path.
                                if (isWatching())
                                    setWatching(true);
                            }
                        } });
				}
			}
		}
	}	// class FileWatcher

	/**
	 * Presents lineCount rows and resolves each lazily from entries, loading more from the file as
	 * higher positions are asked for.
	 */
	public class LogAdapter extends BaseAdapter {
		LayoutInflater inflater;

		public LogAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			// Uses the file's line count, not the loaded entries, so scrolling past the loaded
			// window asks for more.
			return lineCount;
		}

		@Override
		public final Object getItem(int position) {
			loadEntriesUpTo(position);
			return entries.get(position);
		}

		@Override
		public final long getItemId(int position) {
			loadEntriesUpTo(position);
			return position;
		}

		class ViewHolder {
			View root;
			TextView time, name, date, id, status;
			View placeholder;
			View secondRow;
		}

		/**
		 * Turns an eight-character time field into month and day names, reading characters 4-5 as
		 * a one-based month and 6-7 as a one-based day. Parts outside 1-12 or 1-31 keep their
		 * digits, so "abcd1399" becomes "13 99"; strings of any other length come back unchanged.
		 */
		public String formatDate(String s) {
			String result = s;
			if (s.length() == 8) {
				int month = -1, day = -1;
				String sMonth = s.substring(4);
				Integer monthInt = AppUtil.parseIntOrNull(sMonth.substring(0, 2));
				if ((monthInt != null)
						&& (monthInt.intValue() >= 1)
						&& (monthInt.intValue() <= 12))
					month = monthInt.intValue() - 1;
				String sDay = sMonth.substring(2);
				Integer dayInt = AppUtil.parseIntOrNull(sDay);
				if ((dayInt != null)
						&& (dayInt.intValue() >= 1)
						&& (dayInt.intValue() <= 31))
					day = dayInt.intValue() - 1;
				result = ((month < 0) ? sMonth.substring(0, 2) : DateNames.monthName(getResources(), month))
						+ " "
						+ ((day < 0) ? sDay : DateNames.dayName(getResources(), day));
			}
			return result;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a fresh view has its children looked up once and stored as its
			// tag.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.runlog_item, null);
				holder = new ViewHolder();
				holder.root = convertView.findViewById(R.id.root_layout);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.id = (TextView)convertView.findViewById(R.id.id);
				holder.time = (TextView)convertView.findViewById(R.id.time);
				holder.date = (TextView)convertView.findViewById(R.id.date);
				holder.status = (TextView)convertView.findViewById(R.id.status);
				holder.secondRow = convertView.findViewById(R.id.second_row_layout);
				holder.placeholder = convertView.findViewById(R.id.place_holder);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}

			loadEntriesUpTo(position);

			// the requested position may lie beyond the entries that could be loaded
			int bColor = 0;
			int visibility = View.GONE;
			int dateVisibility = View.GONE;

			// Breaking out of this block keeps the defaults, a blank placeholder with colour 0,
			// for positions the file could not supply.
			entry:
			{
				if (position >= entries.size()) {
					Logger.error("FileView", "runlog: getView: pos: " + position + ": only " + entries.size() + " entries");
					break entry;
				}

				final LogLine ll = entries.get(position);

				if (ll.isTyped()) {
					bColor = RunLog.colorForType(getContext(), ll.type);

					LogLine prevLL = (entries.size() > position) && (position > 0) ? entries.get(position - 1) : null;

					// A date header shows only where the time differs from the row above or that
					// row is untyped, so consecutive rows with the same time share one header.
					if ((prevLL == null) || !prevLL.isTyped() || !prevLL.time.equals(ll.time)) {
						dateVisibility = View.VISIBLE;
						holder.date.setText(formatDate(ll.time));
						if (ThemeUtils.isLightThemeNow()) {
							ThemeColours.setThemedBackground(holder.date);
							ThemeColours.styleTextView(holder.date.getContext(), holder.date, false);
						}
					}

					// Rows of unwanted sources or not matching the filter collapse to a
					// placeholder in their source colour.
					if (wantedTypes[ll.type.ordinal()] && ll.matchesFilter(filter)) {
						holder.time.setText(ll.id);
						holder.id.setText(ll.extra);
						holder.status.setText(ll.status);
						holder.status.setTextColor(ll.color);
						holder.name.setText(ll.text);
						holder.name.setTextColor(bColor);
						holder.id.setTextColor(bColor);
						visibility = View.VISIBLE;
					}

				}

			}

			holder.date.setVisibility(dateVisibility);

			holder.time.setVisibility(visibility);
			holder.id.setVisibility(visibility);
			holder.status.setVisibility(visibility);
			holder.name.setVisibility(visibility);
			holder.secondRow.setVisibility(visibility);


			if (visibility == View.GONE) {
				holder.placeholder.setVisibility(View.VISIBLE);
				holder.placeholder.setBackgroundColor(bColor);
			}
			else {
				holder.placeholder.setVisibility(View.GONE);
			}

			return convertView;
		}	// getView

	}	// class LogAdapter


}
