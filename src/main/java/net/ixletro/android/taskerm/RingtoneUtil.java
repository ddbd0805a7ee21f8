/*
 * Helpers for the system ringtone picker and for converting between ringtone URIs and display
 * titles. uriToTitle and titleToUri form a pair: a null URI and the title Silent stand for each
 * other. Other values are looked up through the media store, or else by scanning RingtoneManager's
 * cursor for a URI built from its URI and id columns. mapRingtoneType and getRingtoneTypeBit chain
 * together: the first yields 0 to 2, which indexes the second's table of RingtoneManager types.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.fenvolia.taskerm.util.PermissionRequester;

public class RingtoneUtil {
    /**
     * Maps 4 to 0, 2 to 1, and 1 or any other value to 2; for example 4 gives 0, which
     * getRingtoneTypeBit turns into TYPE_ALARM.
     */
    public static int mapRingtoneType(int sct)
    {
        int r;
        switch (sct)
        {
            case 4:
                r = 0;
                break;
            case 1:
                r = 2;
                break;
            case 2:
                r = 1;
                break;
            default:
                r = 2;
                break;
        }
        return r;
    }

    public static String getSilentTitle()
    {
        return "Silent";
    }

    public static Intent createPickerIntent(int type) {
        // The picker offers the silent entry and hides the default entry.
        Intent pickIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type);
        pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        pickIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
        return pickIntent;
    }

    public static Uri getPickedUri(Bundle extra)
    {
        // Null when the extra is missing; uriToTitle treats a null URI as the silent title.
        return (Uri) extra.get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
    }

    public static void setDefaultRingtone(Context context, int rct, Uri uri){
        RingtoneManager.setActualDefaultRingtoneUri(context, rct, uri);
    }

    private static RingtoneManager createRingtoneManager(Context c, int type)
    {
        RingtoneManager rm = new RingtoneManager(c);
        rm.setType(type);
        // Starting a ringtone through this manager stops the one it played before.
        rm.setStopPreviousRingtone(true);
        return rm;
    }

    // Return the title associated with a URI.
    // Handle 'silent' Uri, known providers, and other by scanning ringtone manager list.
    public static String uriToTitle(Context c, int rct, Uri uri, boolean showErrors)
    {
        Logger.logInfo("Ringtones", "uriToTitle: " + uri);

        RingtoneManager rm = createRingtoneManager(c, rct);
        // Stays empty when a lookup throws SecurityException.
        String title = "";

        if (uri == null)
        {
            title = getSilentTitle();
        }
        else
        {
            if ("content".equals(uri.getScheme()))
            {
                try
                {
                    // Content URIs are read directly for their TITLE column; a null title becomes
                    // an empty string rather than the silent title.
                    title = AppUtil.queryStringColumn(c.getContentResolver(), uri, MediaStore.Audio.Media.TITLE);
                    if (title == null) {
                        Logger.logInfo("Ringtones", "no title, return silent ringtone ");
                        title = "";
                    }
                }
                catch (SecurityException se)
                {
                    Logger.logError("Ringtones", "uriToTitle: " + uri + ": security exception: " + se.getMessage());
                    // The error dialog appears only when the caller asks for it; the empty title
                    // is returned either way.
                    if (showErrors)
                        AppUtil.showErrorRes(c, R.string.fi_permissions, "ringtone " + (uri == null ? "null" : uri.toString()));
                }
            }
            else if ("file".equals(uri.getScheme())) {
                try {
                    String path = Uri.decode(uri.getSchemeSpecificPart().replaceFirst("//", ""));
                    title = AppUtil.queryValueWhere(c.getContentResolver(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA, path, MediaStore.Audio.Media.TITLE);
                }
                catch (SecurityException se)
                {
                    Logger.logError("Ringtones", "uriToTitle: " + uri + ": security exception: " + se.getMessage());
                    if (showErrors)
                        AppUtil.showErrorRes(c, R.string.fi_permissions, "ringtone " + (uri == null ? "null" : uri.toString()));
                }

                // A missing media row also ends as an empty string.
                if (title == null) title = "";
            } else {
                // need to scan list

                Cursor cursor = rm.getCursor();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Each row's URI is rebuilt from its URI column, a slash and the row id,
                        // then compared whole with the given URI.
                        if (Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getInt(RingtoneManager.ID_COLUMN_INDEX)).equals(uri)) {
                            title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                            break;
                        }
                    }
                    // Closed after the first match or after the last row.
                    cursor.close();
                } else {
                    Logger.logWarning("Ringtones", "uriToTitle: null cursor");
                }
            }
        }
        return title;
    }

    public static boolean isSilentTitle(String title)
    {
        return (getSilentTitle().equals(title));
    }

    // Return Uri corresponding to title string
    // null if not found
    // Deals with the special 'silent' ringtone URI
    public static Uri titleToUri(Context c, int rct, String title)
    {
        // Without every storage permission granted, the lookup is skipped and null is returned,
        // the same as for an unknown title.
        if (!PermissionRequester.forStoragePermissions(c).isAllGranted()) return null;

        Logger.logInfo("Ringtones", "titleToUri: " + title);

        Uri uri = null;

        RingtoneManager rm = createRingtoneManager(c, rct);

        // The silent title maps to null, the value uriToTitle turns back into the silent title.
        if (isSilentTitle(title))
        {
            uri = null;
        }
        else
        {
            // try resource providers
            String id = AppUtil.queryValueWhere(c.getContentResolver(),
                    MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE, title, MediaStore.Audio.Media._ID);
            // Internal media are searched first, then external, then the ringtone manager list;
            // the first title match wins.
            if (id != null)
            {
                // The URI is the table URI, a slash and the id that was found.
                uri = Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + id);
            }
            else
            {
                Logger.logInfo("Ringtones", "no matching internal URI, try external");
                id = AppUtil.queryValueWhere(c.getContentResolver(),
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE, title, MediaStore.Audio.Media._ID);
                if (id != null)
                {
                    uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id);
                }
                else
                {
                    Logger.logInfo("Ringtones", "still no uri, try ringtone manager");

                    // do we have a 'standard' ringtone?
                    Cursor cursor = rm.getCursor();
                    if (cursor != null)
                    {
                        while (cursor.moveToNext())
                        {
                            String cursorTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                            // Rows without a title are skipped, so equals is never called on null.
                            if (cursorTitle == null)
                            {
                                Logger.logWarning("Ringtones", "titleToUri: ignoring null title from cursor");
                                continue;
                            }
                            if (cursorTitle.equals(title))
                            {
                                uri = Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getInt(RingtoneManager.ID_COLUMN_INDEX));
                                break;
                            }
                        }
                        cursor.close();
                    }
                    else
                    {
                        Logger.logWarning("Ringtones", "titleToUri: null cursor");
                    }
                }
            }
        }
        return uri;
    }

    public static String getDefaultRingtoneTitle(Context c, int type)
    {
        String title = null;
        try
        {
            // Any exception from reading the default or from uriToTitle is logged and gives null;
            // a null default also gives null, with no lookup.
            Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(c, type);
            Logger.logInfo("Ringtones", "actual default uri: " + defaultUri);
            if (defaultUri != null)
                title = RingtoneUtil.uriToTitle(c, type, defaultUri, false);
        }
        catch (Exception e) {
            Logger.logException("Ringtones", "Error while getting default ringtone", e);
        }
        return title;
    }

    public static int getRingtoneTypeBit(int type)
    {
        // type must be 0, 1 or 2, giving alarm, notification or ringtone; anything else throws
        // ArrayIndexOutOfBoundsException.
        final int typeBits[] = {RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE };
        return typeBits[type];
    }
}
