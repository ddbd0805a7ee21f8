/*
 * Serves a read-only content provider with two query URIs and two file-open paths. query answers
 * the tasks URI with one row per task (name and project name), but only while external access is
 * enabled, and answers the prefs URI with a single row of two flags as strings. openAssetFile and
 * openFile return read-only descriptors only when the calling package equals one fixed package
 * name. openAssetFile turns the path into a content URI and forwards it to the content resolver;
 * openFile turns it into a local file, reversing getFileUri. The UriMatcher built in onCreate must
 * exist before query is called.
 */
package net.ixletro.android.taskerm;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MyContentProvider extends ContentProvider
	{
	/**
	 * These are the columns a tasks query may ask for; a projection naming anything else gets a
	 * null cursor back.
	 */
	private static final String[] TASK_COLUMNS = 
		{
		"name",
		"project_name"
		};

	private static final String[] PREF_COLUMNS = 
			{
			"enabled",
			"ext_access"
			};

	private UriMatcher uriMatcher;

	@Override
	public boolean onCreate()
		{
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The codes 1000 and 1001 are the case labels in query's switch, so the two places must be
		// changed together.
		uriMatcher.addURI("net.ixletro.android.tasker", "tasks", 1000);
		uriMatcher.addURI("net.ixletro.android.tasker", "prefs", 1001);
		return false;
		}

    @Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode)  
		{
		// This stays null on every failure path, so a denied caller, a null URI or path, or an
		// unresolvable target gets null rather than an exception.
		AssetFileDescriptor result = null;

		try
			{
			Logger.debug("CP", "openAssetFile: "+uri);
			if(isCallerAllowed())
				{
				if(uri == null)
					Logger.warn("CP", "openAssetFile: null uri");
				else
					{
					String path = uri.getPath();

					if(path == null)
						Logger.warn("CP", "openAssetFile: null path");
					else
						{
						// convert original factory app uri to android asset
						String originalUri = path.replaceFirst("/factoryimages/", "content://"); 
						Logger.debug("CP", "openAssetFile: original uri: "+originalUri);
						try
							{
							result = getContext().getContentResolver().openAssetFileDescriptor(Uri.parse(originalUri), "r");
							}
						catch(FileNotFoundException e)
							{
							Logger.logException("CP", "openAssetFile: " + uri, e);
							}
						}
					}
				}
			}
		catch(SecurityException e)
			{
			// A SecurityException from the caller check or from the resolver is logged, and null
			// is returned.
			Logger.logException("CP", "openAssetFile", e);
			}

		return result;
		}

	// only the app factory may open files
	private boolean isCallerAllowed()
		{
		// When the calling package cannot be read, access is refused. Otherwise only an exact
		// package-name match passes.
		if(!Mirror.ProviderCallerApi.hasGetCallingPackage())
			Logger.warn("CP", "open(Asset)File: can't check calling package");
		else
			{
			if("net.ixletro.android.appfactory".equals(Mirror.ProviderCallerApi.getCallingPackage(this)))
				return true;
			else
				Logger.warn("CP", "open(Asset)File: calling from invalid pkg");
			}

		return false;
		}

	@Override
	public Cursor query(
			Uri uri,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder) 

		{
		// uri example: content://net.ixletro.android.tasker/tasks
		// gives tasks list

		Logger.debug("CP", "query: "+uri);

		// An unmatched URI gives UriMatcher.NO_MATCH, falls through to default and returns a null
		// cursor.
		int matchedUri = uriMatcher.match(uri);

		MatrixCursor cursor = null;

		switch(matchedUri)
			{
			case 1000:	// tasks
				if(!Settings.isExternalAccessEnabled(getContext()))
					Logger.warn("CP", "external access disabled");
				else
					{
					// A null projection selects every task column; any unknown column makes this
					// null, and no cursor is built.
					String[] columns = filterColumns(projection, TASK_COLUMNS); 

					if(columns != null && columns.length > 0)
						{
						cursor = new MatrixCursor(columns);

						TaskerDataStore runner = TaskerDataStore.get(getContext());

						// Rows follow the data store's alphabetical order. Values are placed by
						// column name, so a projection such as {"project_name","name"} fills each
						// row in that order.
						for(Task task : runner.getTasks(-2, Task.SortOrder.Alpha))
							{
							Object[] rowValues = new Object[columns.length];
							for(int i = 0; i < columns.length; i++)
								{
								if(columns[i].equals("name"))
									rowValues[i] = task.getName();
								else if(columns[i].equals("project_name"))
									rowValues[i] = runner.getProjectName(runner.findProjectForTask(task.getId()));
								}
							cursor.addRow(rowValues);
							}
						}
					}
				break;

			case 1001:	// prefs
				// Exactly one row is returned. Each boolean becomes "true" or "false" through
				// String.valueOf.
				String[] columns = filterColumns(projection, PREF_COLUMNS); 
				if(columns != null && columns.length > 0)
					{
					cursor = new MatrixCursor(columns);
					Object[] rowValues = new Object[columns.length];
					for(int i = 0; i < columns.length; i++)
						{
						if(columns[i].equals("ext_access"))
							rowValues[i] = String.valueOf(Settings.isExternalAccessEnabled(getContext()));
						else if(columns[i].equals("enabled"))
							rowValues[i] = String.valueOf(MonitorService.isEnabled(getContext()));
						}
					cursor.addRow(rowValues);
					}
				break;

			default:
				Logger.warn("CP", "unhandled uri "+uri);
				break;

			}

		return cursor;
		}


	/**
	 * Returns the requested array unchanged if every entry appears in actualColumns, returns
	 * actualColumns if nothing was requested, and returns null as soon as one entry is unknown.
	 * Example: {"name"} against TASK_COLUMNS stays {"name"}, while {"name","x"} gives null. An
	 * empty array comes back empty, and query treats that as no cursor.
	 */
	private static String[] filterColumns(String[] requestedColumns, String[] actualColumns)
		{
		if(requestedColumns != null)
			{		
			for(String c : requestedColumns)
				{
				if(AppUtil.findStringIndex(c, actualColumns) == -1)
					{
					Logger.warn("CP", "unknown column: "+c);
					requestedColumns = null;
					break;
					}
				}
			}	
		else
			requestedColumns = actualColumns;
		return requestedColumns;
		}


	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) 
		{
		File file = null;

		if(isCallerAllowed() && isCallerAllowed())
			{
			if(uri == null)
				Logger.warn("CP", "openFile: null uri");
			else
				{
				Logger.debug("CP", "openFile: uri: "+uri);
				String path = uri.getPath();

				if(path != null)
					{
					// Reverses getFileUri. The path "/factorycommands/data/f" becomes "//data/f",
					// which java.io.File normalises to "/data/f".
					String originalUri = path.replaceFirst("factorycommands", ""); 
					file = new File(originalUri);
					}
				else
					Logger.warn("CP", "openFile: null path");
				}
			}
		// file is set only after the caller check passes and a path is present. It is opened
		// read-only whatever mode was requested.
		if(file != null)
			{
			try { return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY); }
			catch (FileNotFoundException e) { Logger.logException("CP", "openFile", e); }
			}
	
		return null;
		}

	public static Uri getFileUri(File file)
		{
		// file.toString() is appended as it is, so an absolute path supplies the slash after
		// "factorycommands".
		return Uri.parse("content://net.ixletro.android.tasker/factorycommands"+file.toString());
		}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
		{
		// Writes are not supported: delete and update report 0 rows, and insert and getType return
		// null.
		return 0;
		}

	@Override
	public String getType(Uri uri) 
		{
		return null;
		}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
		{
		return null;
		}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
		{
		return 0;
		}
	}
