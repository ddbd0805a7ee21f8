/*
 * Runs on-device queries, here called tests, and returns each answer as a TestResult that holds
 * either a single string or a list of strings. Each nested class covers one area: files, media
 * tags, packages and calendar events, text, contacts, display, network, system ids, or the app's
 * own state. Each pairs a Kind enum with a label-id array in the same order, a getKind lookup by
 * ordinal and a runTest method that switches on the kind. Callers holding a flat number from 0 to
 * 30 turn it into an ordinal with the matching class's getKindOrdinal, fetch labels with getLabels
 * and then call runTest with that ordinal. The outer class only classifies category numbers and
 * routes sensitivity checks to five of the nested classes, which keep their tables in static
 * fields.
 */
package net.ixletro.android.taskerm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.InputType;
import android.view.Surface;
import android.view.WindowManager;

import com.fenvolia.taskerm.util.FileUtils;
import com.fenvolia.taskerm.util.HashUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Has only static members; callers reach every query through the static methods of the nested
 * classes.
 */
public class TestFunctions
{
    /**
     * Log tag for the outer class and for nested classes that do not declare their own; NetTests
     * declares its own TAG, which shadows this one inside it.
     */
    private final static String TAG = "Test";

    /**
     * Returns true for every category number from 341 through 349 and false for anything else. Cat
     * constants name five of these values, and the other four appear as literals.
     */
    public static boolean isTestCategory (int cat)
    {
        switch (cat)
        {
            case Cat.NET:     return true;
            case 342:         return true;
            case 343:         return true;
            case Cat.APP:     return true;
            case 345:         return true;
            case 346:         return true;
            case Cat.TASKER:  return true;
            case Cat.DISPLAY: return true;
            case Cat.SYSTEM:  return true;
            default:          return false;
        }
    }

    public static boolean isSensitive (int cat, int kind)
    {
        switch (cat)
        {
            // kind is an int, so Java picks AppTests.isSensitive(int), under which only
            // TaskerPackage is not sensitive. The isSensitive(Kind) overload, which also clears
            // the three package kinds, is not used from here.
            case Cat.APP:     return AppTests.isSensitive(kind);
            case Cat.DISPLAY: return DisplayTests.isSensitive(kind);
            case Cat.NET:     return NetTests.isSensitive(kind);
            case Cat.SYSTEM:  return SystemTests.isSensitive(kind);
            case Cat.TASKER:  return TaskerStateTests.isSensitive(kind);
            // Unknown categories count as sensitive. So do 342, 343, 345 and 346, which
            // isTestCategory accepts but this switch does not route.
            default:          return true;
        }
    }

    /**
     * File queries, answered through a root shell when tryRoot is set and otherwise through
     * ExecuteService and FileUtil.
     */
    public static class FileTests {
        /**
         * One string id per Kind in ordinal order, so the label for kind k sits at index k. Add or
         * move entries together with the enum.
         */
        private static final int[] labelIds = new int[] {
                R.string.test_file_parent_dir,
                R.string.word_modified,
                R.string.pl_name,
                R.string.word_size,
                R.string.word_type,
                R.string.word_exists,
                R.string.test_file_md5,
                R.string.test_file_base64};

        enum Kind {ParentDir, Modified, Name, Size, Type, Exists, MD5, Base64};

        /**
         * Maps the flat kind numbers 0 to 4 onto ParentDir through Type. Because those enum
         * constants sit in the same order, the returned ordinal equals the input; for example, 3
         * gives Size and returns 3. Exists, MD5 and Base64 have no flat number, and any other
         * input returns -1.
         */
        public static int getKindOrdinal (int lkind)
        {
            final Kind kind;
            switch (lkind) {
                case 0:
                    kind = Kind.ParentDir;
                    break;
                case 1:
                    kind = Kind.Modified;
                    break;
                case 2:
                    kind = Kind.Name;
                    break;
                case 3:
                    kind = Kind.Size;
                    break;
                case 4:
                    kind = Kind.Type;
                    break;
                default:
                    kind = null;
            }
            return kind != null? kind.ordinal() : -1;
        }

        /**
         * The index must run from 0 to one less than the number of kinds. Anything else, including
         * the -1 that getKindOrdinal returns for an unmapped number, throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Kind getKind(int index)
        {
            return Kind.values()[index];
        }

        public static String[] getLabels (Resources res)
        {
            return ResourceStrings.getStrings(res, labelIds);
        }

        /**
         * Wraps the path in single quotes for the shell and rewrites each embedded quote as '\''
         * (close, escaped quote, reopen). A path such as /sdcard/it's becomes '/sdcard/it'\''s'
         * and reaches ls or test as one argument.
         */
        private static String shellQuote (File file)
        {
            return "'" + file.toString().replace("'", "'\\''") + "'";
        }

        /**
         * Returns a TestResult whose value stays null when the access check fails or a branch
         * cannot read its answer. Size is the exception and yields "0" in that case.
         */
        public static TestResult runTest (ExecuteService es, String tname, int kindIndex,
                                          File targetFile, boolean rooted, boolean tryRoot, Bundle vars)
        {
            String result = null;
            Kind kind = getKind(kindIndex);

            // The fifth argument is false for Name, ParentDir and Exists and true for every other
            // kind; the last two flags are always true. Nothing below runs unless the check
            // returns true.
            boolean isFile = es.checkFileAccess(targetFile, tname, rooted, tryRoot,
                    ((kind != Kind.Name) &&
                    (kind != Kind.ParentDir) &&
                    (kind != Kind.Exists)),
                    true, true);
            if (isFile)
            {
                switch (kind)
                {
                    // Taken from the path string alone; a path with no parent component gives
                    // null.
                    case ParentDir:
                        result = targetFile.getParent();
                        break;

                    case Modified:
                        // With tryRoot, the time comes from parsing ls -ld run through a root
                        // shell with a timeout argument of 3000. Otherwise
                        // FileUtil.getModifiedTime is divided by 1000, as in the root branch. A
                        // non-zero exit code leaves the result null without logging.
                        if (tryRoot)
                        {
                            List<String> out = new ArrayList<String>();
                            int rc = Shell.runCommandWithOutput (true, 3000,
                                    new String[] {"ls -ld " + shellQuote(targetFile)},
                                    out, null);
                            if (rc == 0)
                            {
                                if (out.size() == 1)
                                {
                                    // The single output line is split on runs of whitespace, so
                                    // padded columns do not create empty fields.
                                    String[] lsfields = out.get(0).split("\\s+");
                                    // Only a line with exactly seven fields is parsed. Fields 4
                                    // and 5 are joined with a space and passed to
                                    // DateFormatter.parseDateTime, and a null Calendar leaves the
                                    // result null. The Calendar's milliseconds are divided by
                                    // 1000, so the value is in whole seconds.
                                    if ((lsfields != null) && (lsfields.length == 7))
                                    {
                                        final String dateString = lsfields[4] + " " + lsfields[5];
                                        final Calendar cal = DateFormatter.parseDateTime(es, dateString);
                                        if (cal != null)
                                            result = String.valueOf(cal.getTimeInMillis() / 1000);
                                    }
                                    else
                                        Logger.warn(TAG, tname + ": test mtime: bad ls output: " + lsfields[4] + " " + lsfields[5]);
                                }
                                else
                                    Logger.warn(TAG, tname + ": test mtime: 0 response code but no entry");
                            }
                        }
                        else
                            result = String.valueOf(FileUtil.getModifiedTime(es, targetFile) / 1000);
                        break;

                    // Like ParentDir, the name comes from the path itself: File.getName gives the
                    // last path component.
                    case Name:
                        result = targetFile.getName();
                        break;

                    // Reports the number of entries for a directory, and for anything else the
                    // size from ls or FileUtil.getSize. size starts at 0 and every failure leaves
                    // it there, so the result is always a number string; for example, "0" appears
                    // both for an empty directory and for a failed listing.
                    case Size:
                        {
                            long size = 0;

                            boolean isDir;
                            // Directory detection mirrors the Type kind. Exit code 0 from test -d
                            // means a directory, a code that Shell.isFailureCode flags is logged,
                            // and any other non-zero code is treated as not a directory.
                            if (tryRoot)
                            {
                                int rc = Shell.runCommand(true, 3000, "test -d " + shellQuote(targetFile));
                                if (rc == 0)
                                    isDir = true;
                                else {
                                    if (Shell.isFailureCode(rc))
                                        Logger.warn(TAG, tname + ": error code testing file type: " + rc);
                                    isDir = false;
                                }
                            }
                            else
                                isDir = FileUtil.isDirectory(es, targetFile);

                            if (isDir)
                            {
                                if (tryRoot)
                                {
                                    List<String> out = new ArrayList<String>();
                                    // With root, the entry count is the number of output lines
                                    // from ls, using a timeout argument of 8000, larger than in
                                    // the other shell calls. A non-zero exit leaves size at 0.
                                    int rc = Shell.runCommandWithOutput (true, 8000, new String[]{"ls " + shellQuote(targetFile)}, out, null);
                                    if (rc == 0)
                                        size = out.size();
                                }
                                else
                                {
                                    // A null list from FileUtil.listFiles leaves size at 0.
                                    String[] eList = FileUtil.listFiles(es, targetFile, (FilenameFilter) null);
                                    if (eList != null)
                                        size = eList.length;
                                }
                            }
                            else
                            {
                                if (tryRoot)
                                {
                                    List<String> out = new ArrayList<String>();
                                    int rc = Shell.runCommandWithOutput (true, 3000, new String[]{"ls -ld " + shellQuote(targetFile)}, out, null);
                                    if (rc == 0)
                                    {
                                        if (out.size() == 1)
                                        {
                                            String[] lsfields = out.get(0).split("\\s+");
                                            // Seven or eight fields are accepted, since the column
                                            // that holds the size can shift by one.
                                            if ((lsfields != null) && ((lsfields.length == 7) || (lsfields.length == 8)))
                                            {
                                                // The size is taken from field 3 when it parses as a
                                                // long and otherwise from field 4, which covers both
                                                // column layouts. If neither parses, a warning is
                                                // logged and size stays 0.
                                                final Long l = AppUtil.parseLongOrNull(lsfields[3]);
                                                if (l == null)
                                                {
                                                    final Long l2 = AppUtil.parseLongOrNull(lsfields[4]);
                                                    if (l2 != null)
                                                        size = l2;
                                                    else
                                                        Logger.warn(TAG, tname + ": test size: bad ls output: " + lsfields[3]);
                                                }
                                                else
                                                    size = l;
                                            }
                                            else
                                                Logger.warn(TAG, tname + ": test size: bad ls output: " + out.get(0));
                                        }
                                        else
                                            Logger.warn(TAG, tname + ": test size: 0 response code but no entry");
                                    }
                                }
                                else
                                    size = FileUtil.getSize(es, targetFile);
                            }

                            result = String.valueOf(size);
                        }
                        break;

                    // Reports "dir" or "file". Under root, a failure code from test -d logs a
                    // warning and leaves the result null, while any other non-zero code means
                    // "file". Without root, anything FileUtil.isDirectory rejects is "file".
                    case Type:
                        if (tryRoot)
                        {
                            final int rc = Shell.runCommand(true, 3000, "test -d " + shellQuote(targetFile));
                            if (rc ==0)
                                result = "dir";
                            else {
                                if (Shell.isFailureCode(rc))
                                    Logger.warn(TAG, tname + ": error code testing file type: " + rc);
                                else
                                    result = "file";
                            }
                        }
                        else
                            result = FileUtil.isDirectory(es, targetFile) ? "dir" : "file";
                        break;

                    // Same three-way handling as Type, using test -e: exit 0 gives "true", a
                    // failure code logs and leaves the result null, and any other code gives
                    // "false".
                    case Exists:
                        if (tryRoot)
                        {
                            final int rc = Shell.runCommand(true, 3000, "test -e " + shellQuote(targetFile));
                            if (rc == 0)
                                result = "true";
                            else {
                                if (Shell.isFailureCode(rc))
                                    Logger.warn(TAG, tname + ": error code testing file existence: " + rc);
                                else
                                    result = "false";
                            }
                        }
                        else
                            result = FileUtil.exists(es, targetFile) ? "true" : "false";
                        break;

                    // These two kinds read targetFile directly through HashUtil and FileUtils and
                    // ignore tryRoot.
                    case MD5:
                        result = HashUtil.getFileMd5(targetFile);
                        break;

                    case Base64:
                        result = FileUtils.readFileAsBase64 (targetFile);
                        break;
                }
            }

            return new TestResult(result);
        }
    }

    /**
     * Media queries: the playing position of a live MediaPlayer, or a tag read from a media file.
     */
    public static class MediaTests {
        private static final int[] labelIds = new int[] {
                R.string.test_media_music_artist,
                R.string.test_media_music_duration,
                R.string.test_media_music_title,
                R.string.test_media_music_playing_position,
        };

        /**
         * MusicPlayingPosition has no flat number in getKindOrdinal, only an ordinal.
         */
        enum Kind {MusicArtist, MusicDuration, MusicTitle, MusicPlayingPosition};

        /**
         * Maps flat numbers 5, 6 and 7 onto MusicArtist, MusicDuration and MusicTitle, returning
         * ordinals 0, 1 and 2; for example, 6 returns 1. Every other input returns -1.
         */
        public static int getKindOrdinal(int lkind)
        {
            final Kind kind;
            switch (lkind) {
                case 5:
                    kind = Kind.MusicArtist;
                    break;
                case 6:
                    kind = Kind.MusicDuration;
                    break;
                case 7:
                    kind = Kind.MusicTitle;
                    break;
                default:
                    kind = null;
            }
            return kind != null ? kind.ordinal() : -1;
        }

        public static Kind getKind(int index) {return Kind.values()[index];}

        public static String[] getLabels(Resources res)
        {
            return ResourceStrings.getStrings(res, labelIds);
        }

        /**
         * recoveryString names the media file and is used only for the tag kinds; playerSync and
         * mp are used only for the playing position.
         */
        public static TestResult runTest(ExecuteService es, String tname, int kindIndex,
                                         String recoveryString, Object playerSync, MediaPlayer mp,
                                         boolean tryRoot, Bundle vars)
        {
            String result = null;

            Kind kind = getKind(kindIndex);
            if (kind == Kind.MusicPlayingPosition)
            {
                // The player is read while holding playerSync, which must be non-null because
                // synchronizing on null throws. A null mp leaves the result null.
                // MediaPlayer.getCurrentPosition is in milliseconds, so dividing by 1000 gives
                // whole seconds.
                synchronized (playerSync)
                {
                    if (mp != null)
                        result = String.valueOf(mp.getCurrentPosition() / 1000);
                }
            }
            else
            {
                // If resolveFile returns null, the result stays null and no tag is read.
                final File recoveredFile = es.resolveFile(recoveryString, tname, tryRoot, false, true, true, false);
                if (recoveredFile != null)
                {
                    // MusicTitle asks for "title", MusicArtist for "artist", and the remaining
                    // kind, MusicDuration, for "duration".
                    final String field = (kind == Kind.MusicTitle) ? "title" :
                            (kind == Kind.MusicArtist) ? "artist" : "duration";
                    result = es.getMediaTag(recoveredFile, field, R.string.word_unknown);
                    // The duration tag is treated as milliseconds and reformatted as
                    // minutes:seconds without zero padding; for example, 245000 gives 245 seconds
                    // and then "4:5". Text that does not parse as an int is returned exactly as
                    // getMediaTag gave it.
                    if (kind == Kind.MusicDuration)
                    {
                        final Integer id = AppUtil.parseIntOrNull(result);
                        if (id != null)
                        {
                            final int totalSecs = id / 1000;
                            result = (totalSecs / 60) + ":" + (totalSecs % 60);
                        }
                    }
                }
            }
            return new TestResult(result);
        }
    }

    /**
     * Package queries on a given package name, the app's own package name, and calendar events
     * whose fields are written into indexed variables rather than returned.
     */
    public static class AppTests {
        private static final int[] labelIds = new int[] {
                R.string.test_app_cal_cal,
                R.string.test_app_cal_title,
                R.string.test_app_cal_descr,
                R.string.test_app_cal_loc,
                R.string.test_app_cal_start,
                R.string.test_app_cal_end,
                R.string.test_app_cal_all_day,
                R.string.test_app_cal_avail,
                R.string.test_app_name,
                R.string.test_app_version,
                R.string.test_app_version_label,
                R.string.test_app_tasker_package,
        };

        /**
         * The eight Cal kinds come first, so ordinals 0 to 7 are calendar fields and 8 to 11 are
         * package queries. getCalCalOrdinal and getCalAvailOrdinal return the first and last
         * calendar ordinals, 0 and 7.
         */
        enum Kind {
            CalCal,
            CalTitle,
            CalDescr,
            CalLocation,
            CalStart,
            CalEnd,
            CalAllDay,
            CalAvail,
            PackageName,
            PackageVersion,
            PackageVersionLabel,
            TaskerPackage
        }

        /**
         * Reached from the outer isSensitive. Only TaskerPackage is reported as not sensitive
         * here, so every calendar and package kind counts as sensitive through this path.
         */
        public static boolean isSensitive(int index)
        {
            switch (getKind(index))
            {
                case TaskerPackage: return false;
            }
            return true;
        }

        /**
         * Flat numbers 8, 9 and 10 map to the package kinds and keep their values as ordinals.
         * Numbers 12 through 19 map to the calendar kinds at ordinals 0 through 7; for example, 14
         * gives CalDescr and returns 2. 11 belongs to TextTests and returns -1 here, as does any
         * number with no kind. TaskerPackage has no flat number.
         */
        public static int getKindOrdinal(int lkind)
        {
            final Kind kind;
            switch (lkind) {
                case 8:
                    kind = Kind.PackageName;
                    break;
                case 9:
                    kind = Kind.PackageVersion;
                    break;
                case 10:
                    kind = Kind.PackageVersionLabel;
                    break;

                case 12:
                    kind = Kind.CalCal;
                    break;
                case 13:
                    kind = Kind.CalTitle;
                    break;
                case 14:
                    kind = Kind.CalDescr;
                    break;
                case 15:
                    kind = Kind.CalLocation;
                    break;
                case 16:
                    kind = Kind.CalStart;
                    break;
                case 17:
                    kind = Kind.CalEnd;
                    break;
                case 18:
                    kind = Kind.CalAllDay;
                    break;
                case 19:
                    kind = Kind.CalAvail;
                    break;
                default:
                    kind = null;
            }
            return kind != null ? kind.ordinal() : -1;
        }
        public static int getCalCalOrdinal() {
            return Kind.CalCal.ordinal();
        }
        public static int getCalAvailOrdinal() {
            return Kind.CalAvail.ordinal();
        }

        /**
         * Takes the enum itself: the three package kinds and TaskerPackage are not sensitive, and
         * the calendar kinds are.
         */
        public static boolean isSensitive(Kind kind)
        {
            switch (kind)
            {
                case PackageName:
                case PackageVersion:
                case PackageVersionLabel:
                case TaskerPackage: return false;
                default: return true;
            }
        }

        public static Kind getKind(int index) {return Kind.values()[index];}

        public static String[] getLabels(Resources res)
        {
            return ResourceStrings.getStrings(res, labelIds);
        }

        /**
         * The package kinds and TaskerPackage return their answer in the result value. The
         * calendar kinds leave the value null and report through vars under paramPrefix, with
         * handled set to true.
         */
        public static TestResult runTest(Context context, String tname, int kindIndex,
                                         String targetArgument, Bundle vars, String paramPrefix)
        {
            String result = null;

            Kind kind = getKind(kindIndex);
            // Set to true only by the calendar branch; the package kinds and TaskerPackage return
            // with it false.
            boolean handled = false;
            switch (kind)
            {
                case TaskerPackage:
                    result = context.getPackageName();
                    break;

                // targetArgument goes through AppUtil.normalizePackageName before each package
                // lookup.
                case PackageName:
                    result = PackageUtil.getPackageName(context.getPackageManager(),
                            AppUtil.normalizePackageName(targetArgument));
                    break;
                case PackageVersion:
                    final int version = PackageUtil.getPackageVersion(context.getPackageManager(),
                            AppUtil.normalizePackageName(targetArgument));
                    // A version of -1 from PackageUtil leaves the result null instead of reporting
                    // "-1".
                    if (version != -1)
                        result = String.valueOf(version);
                    break;
                case PackageVersionLabel:
                    result = PackageUtil.getPackageVersionLabel(context.getPackageManager(),
                            AppUtil.normalizePackageName(targetArgument));
                    break;

                case CalCal:
                case CalTitle:
                case CalDescr:
                case CalLocation:
                case CalStart:
                case CalEnd:
                case CalAllDay:
                case CalAvail:
                    // Earlier indexed values under paramPrefix are cleared first, so a bad
                    // argument or a run with no events leaves no stale entries from an earlier
                    // run.
                    TaskerVariables.clearIndexedVars(context, paramPrefix, vars);
                    // The argument is a whole number passed to getCurrentEventsAllSources. If it does not
                    // parse, only a warning is logged, but handled is still set.
                    final Long hoursElapsed = AppUtil.parseLongOrNull(targetArgument);
                    if (hoursElapsed != null)
                    {
                        for (CalendarEvent cli: DateFormatter.getCurrentEventsAllSources(context, hoursElapsed))
                        {
                            String res = "";
                            switch (kind)
                            {
                                case CalCal:
                                    res = cli.calendar;
                                    break;
                                case CalTitle:
                                    res = cli.title;
                                    break;
                                case CalDescr:
                                    res = cli.description;
                                    break;
                                case CalLocation:
                                    res = cli.location;
                                    break;
                                case CalStart:
                                    res = String.valueOf(cli.startSeconds);
                                    break;
                                case CalEnd:
                                    res = String.valueOf(cli.endSeconds);
                                    break;
                                case CalAllDay:
                                    // allDay and availability are compared with 1; any other
                                    // value, including 0, reports "no".
                                    res = (cli.allDay == 1) ? "yes" : "no";
                                    break;
                                case CalAvail:
                                    res = (cli.availability == 1) ? "yes" : "no";
                                    break;
                            }
                            // A null text field is stored as an empty string, so every event still
                            // produces an entry.
                            if (res == null)
                                res = "";
                            // One insert is made per event, each passing Integer.MAX_VALUE as the
                            // position argument.
                            TaskerVariables.insertIndexed (context, paramPrefix, Integer.MAX_VALUE, res, false, vars);
                        }
                    }
                    else
                        Logger.warn (TAG, tname + ": bad seconds spec for cal: " + targetArgument);

                    handled = true;
                    break;
            }
            TestResult tres = new TestResult(result);
            tres.handled = handled;
            return tres;
        }
    }

    /**
     * Text query: the length of the argument string.
     */
    public static class TextTests {
        private static final int[] labelIds = new int[] {
                R.string.pl_length
        };

        enum Kind {Length};

        /**
         * Only flat number 11 maps, to Length at ordinal 0; every other input returns -1.
         */
        public static int getKindOrdinal (int lkind)
        {
            final Kind kind;
            switch (lkind) {
                case 11:
                    kind = Kind.Length;
                    break;
                default:
                    kind = null;
            }
            return kind != null? kind.ordinal() : -1;
        }

        public static Kind getKind (int index) {
            return Kind.values()[index];
        }
        public static String[] getLabels (Resources res) {
            return ResourceStrings.getStrings(res, labelIds);
        }
        public static TestResult runTest (Context context, String tname, int kindIndex,
                                          String targetText, Bundle vars)
        {
            String result = null;
            Kind kind = getKind(kindIndex);

            switch (kind)
            {
                // String.length counts UTF-16 code units, so "héllo" gives "5" while a character
                // outside the basic plane counts as 2. A null text leaves the result null.
                case Length:
                    if (targetText != null)
                        result = String.valueOf(targetText.length());
                    break;
            }

            return new TestResult(result);
        }
    }

    /**
     * Contact queries that look up the contact named by targetArgument through ContactHelper.
     */
    public static class ContactTests {
        private static final int[] labelIds = new int[] {
                R.string.test_phone_address_home,
                R.string.test_phone_address_work,
                R.string.test_phone_birthday,
                R.string.test_phone_email,
                R.string.test_phone_name,
                R.string.test_phone_nickname,
                R.string.test_phone_org,
                R.string.test_phone_photo_uri,
                R.string.test_phone_thumb_uri,
        };

        /**
         * Three kinds, the two address kinds and ContactBirthday, have no flat number in
         * getKindOrdinal.
         */
        enum Kind {ContactAddressHome, ContactAddressWork, ContactBirthday, ContactEmail,
                    ContactName, ContactNickname, ContactOrg, ContactPhotoURI, ContactPhotoThumbURI}

        /**
         * Flat numbers 20 and 21 map to the photo kinds at ordinals 7 and 8. Numbers 27 through 30
         * map to ContactEmail, ContactName, ContactNickname and ContactOrg at ordinals 3 through
         * 6; for example, 28 returns 4. Every other number returns -1.
         */
        public static int getKindOrdinal (int lkind)
        {
            final Kind kind;
            switch (lkind) {
                case 20:
                    kind = Kind.ContactPhotoURI;
                    break;
                case 21:
                    kind = Kind.ContactPhotoThumbURI;
                    break;

                case 27:
                    kind = Kind.ContactEmail;
                    break;
                case 28:
                    kind = Kind.ContactName;
                    break;
                case 29:
                    kind = Kind.ContactNickname;
                    break;
                case 30:
                    kind = Kind.ContactOrg;
                    break;
                default:
                    kind = null;
            }
            return kind != null? kind.ordinal() : -1;
        }

        public static Kind getKind (int index) {
            return Kind.values()[index];
        }
        public static String[] getLabels (Resources res) {
            return ResourceStrings.getStrings(res, labelIds);
        }

        /**
         * Multi-valued fields come back as one string joined with commas. A null list from
         * ContactHelper leaves the result null.
         */
        public static TestResult runTest (Context context, String tname, int kindIndex,
                 String targetArgument, Bundle vars)
        {
            String result = null;
            Kind kind = getKind(kindIndex);

            switch (kind)
            {
                case ContactEmail:
                {
                    final List<String> eml = ContactHelper.getEmails(context, targetArgument);
                    if (eml != null)
                        result = AppUtil.joinList(eml, ',');
                    break;
                }
                case ContactName:
                {
                    result = ContactHelper.lookupContactData(context, targetArgument,
                                                             ContactsContract.Contacts.DISPLAY_NAME);
                    break;
                }

                case ContactNickname:
                {
                    final List<String> nicks = ContactHelper.getNicknames(context, targetArgument);
                    if (nicks != null)
                        result = AppUtil.joinList(nicks, ',');
                    break;
                }

                case ContactAddressHome:
                case ContactAddressWork:
                {
                    // Both address kinds share one lookup and differ only in the StructuredPostal
                    // type constant, TYPE_HOME or TYPE_WORK.
                    final int addressType = (kind == Kind.ContactAddressHome) ?
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME :
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK;

                    final List<String> pa = ContactHelper.getAddresses(context, targetArgument, addressType);
                    if (pa != null)
                        result = AppUtil.joinList(pa, ',');
                    break;
                }

                case ContactOrg:
                {
                    final List<String> co = ContactHelper.getOrganizations(context, targetArgument);
                    if (co != null)
                        result = AppUtil.joinList(co, ',');
                    break;
                }

                case ContactBirthday:
                {
                    final List<String> cb = ContactHelper.getBirthdays(context, targetArgument);
                    if (cb != null)
                        result = AppUtil.joinList(cb, ',');
                    break;
                }

                case ContactPhotoURI:
                case ContactPhotoThumbURI:
                {
                    // The full photo is requested only for ContactPhotoURI; the thumbnail kind
                    // passes false. A missing URI is logged at info level and leaves the result
                    // null.
                    boolean wantFull = kind == Kind.ContactPhotoURI;
                    final Uri photoUri = ContactHelper.getContactPhotoUri(context, targetArgument, wantFull);
                    if (photoUri != null)
                        result = photoUri.toString();
                    else
                        Logger.info (TAG, tname + ": no URI found");
                    break;
                }
            }
            return new TestResult(result);
        }
    }

    /**
     * Display queries: the auto-rotate setting, orientation, and screen sizes formatted as width x
     * height.
     */
    public static class DisplayTests {
        private static final int[] labelIds = new int[] {
                R.string.ml_autorotate,
                R.string.sn_orientation,
                R.string.word_dpi,
                R.string.pl_available_resolution,
                R.string.pl_hardware_resolution,
        };

        enum Kind {AutoRotate, Orientation, DPI, Resolution, ResolutionFull};

        /**
         * Flat number 25 maps to Resolution at ordinal 3, and 26 maps to DPI at ordinal 2.
         * AutoRotate, Orientation and ResolutionFull have no flat number, and any other input
         * returns -1.
         */
        public static int getKindOrdinal (int lkind)
        {
            final Kind kind;
            switch (lkind) {
                case 25:
                    kind = Kind.Resolution;
                    break;
                case 26:
                    kind = Kind.DPI;
                    break;
                default:
                    kind = null;
            }
            return kind != null? kind.ordinal() : -1;
        }

        public static Kind getKind (int index) {
            return Kind.values()[index];
        }
        public static String[] getLabels (Resources res) {
            return ResourceStrings.getStrings(res, labelIds);
        }

        /**
         * Every display kind is non-sensitive; index is not read.
         */
        public static boolean isSensitive(int index) {
            return false;
        }

        public static TestResult runTest (Context context, String tname, int kindIndex,
                 String targetArgument, Bundle vars)
        {
            String result = null;
            Kind kind = getKind(kindIndex);

            switch (kind)
            {
                // Combines the configuration orientation from AppUtil with the display's surface
                // rotation to tell normal from reversed orientation.
                case Orientation:
                    {
                        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        int surfaceRotation = wm.getDefaultDisplay().getRotation();
                        int ori = AppUtil.getOrientation(context);
                        Logger.info("Test", "ori: " + ori + " surface: " + surfaceRotation);
                         // In landscape, rotations 270 and 180 give "landscape-reverse" and any
                         // other rotation gives "landscape". Every non-landscape value, not just
                         // portrait, goes to the portrait branch, where 180 and 90 give
                         // "portrait-reverse". For example, landscape at ROTATION_90 gives
                         // "landscape", while portrait at ROTATION_90 gives "portrait-reverse".
                         if (ori == Configuration.ORIENTATION_LANDSCAPE)
                            result = (surfaceRotation == Surface.ROTATION_270 ||
                                      surfaceRotation == Surface.ROTATION_180) ?
                                     "landscape-reverse" : "landscape";
                        else
                            result = (surfaceRotation == Surface.ROTATION_180 ||
                                      surfaceRotation == Surface.ROTATION_90) ?
                                     "portrait-reverse" : "portrait";
                    }
                    break;

                // A setting value of 0 reports the off name and any other value the on name, both
                // taken from TaskerVariables.onOffName.
                case AutoRotate:
                    result = AppUtil.getSettingIntByKey(context.getContentResolver(), 822) == 0 ?
                        TaskerVariables.onOffName(false) : TaskerVariables.onOffName(true);
                    break;

                // Uses AppUtil.getRealScreenSize as is, without the orientation check below,
                // giving a string such as "1080x2340".
                case ResolutionFull:
                {
                    final Point p = AppUtil.getRealScreenSize(context);
                    result = String.valueOf(p.x) + "x" + String.valueOf(p.y);
                }
                break;

            case Resolution:
                case DPI:
                    {
                        // Resolution reports the available display size. DPI runs the same
                        // orientation logic over AppUtil.getScreenWidth and getScreenHeight and
                        // also returns a width x height string.
                        boolean getRes = (kind == Kind.Resolution);

                        // Called before any of the width, height or landscape reads below.
                        AppUtil.recordScreenMetrics(context);

                        final int avW = (int)AppUtil.getDisplayWidth(context, 0);
                        final int avH = (int)AppUtil.getDisplayHeight(context, 0);
                        final boolean isLand = AppUtil.isLandscapeContext(context);
                        int w, h;
                        // Because && binds tighter than ||, this reads (landscape and wider than
                        // tall) or (not landscape and taller than wide). In that case the measured
                        // size already matches the orientation and is used as is. Otherwise width
                        // and height are swapped; for example, a portrait context with avW 2340
                        // and avH 1080 reports "1080x2340". A square size always takes the swap
                        // branch.
                        if (isLand && (avW > avH) || ((!isLand) && (avH > avW)))
                        {
                            if (getRes)
                            {
                                w = avW;
                                h = avH;
                            }
                            else
                            {
                                w = (int)AppUtil.getScreenWidth();
                                h = (int)AppUtil.getScreenHeight();
                            }
                        }
                        else
                        {
                            if (getRes)
                            {
                                w = avH;
                                h = avW;
                            }
                            else
                            {
                                w = (int)AppUtil.getScreenHeight();
                                h = (int)AppUtil.getScreenWidth();
                            }
                        }
                        result = String.valueOf(w) + "x" + String.valueOf(h);
                    }
                    break;
            }

            return new TestResult(result);
        }
    }

    /**
     * Network and Bluetooth queries. ConnectionType and the Wi-Fi kinds are answered only when
     * ConnectivityManager reports a connected active network.
     */
    public static class NetTests {
        /**
         * Shadows the outer TAG, so warnings from this class, and the tag passed to
         * getSystemServiceSafely, use this value.
         */
        private final static String TAG = "Test.Net";

        /**
         * Indexed by NetworkInfo.getType(); for example, a type of 1 gives "wifi". The null at
         * index 10, and any index past 11, are reported as a bad type.
         */
        private final static String[] typeNames   = {"mobile",   "wifi",     "mms",       "supl",
                                                     "dun",      "hipri",    "wimax",     "bluetooth",
                                                     "dummy",    "ethernet", null,        "vpn"};

        /**
         * Returned for ConnectionType when there is no connected active network.
         */
        private static String defaultType = "none";

        /**
         * Same ordinal-order rule as the other label arrays. NetTests has no getKindOrdinal, so
         * its kinds are reached only by ordinal.
         */
        private static final int[] labelIds = new int[] {
                R.string.test_net_connection_type,
                R.string.test_net_mobile_data_enabled,
                R.string.test_net_wifi_hidden,
                R.string.test_net_wifi_mac,
                R.string.test_net_wifi_rssi,
                R.string.test_net_wifi_ssid,
                R.string.test_net_bluetooth_peer_addresses,
                R.string.test_net_bluetooth_device_connected,
                R.string.test_net_bluetooth_device_name,
                R.string.test_net_bluetooth_device_major_class_name,
                R.string.an_auto_sync,
                R.string.test_net_wifi_ip,
        };
        enum Kind {ConnectionType, MobileDataEnabled, WifiHidden, WifiMAC, WifiRSSI, WifiSSID,
        BluetoothPeerAddresses, BluetoothDeviceConnected, BluetoothDeviceName, BluetoothDeviceMajorClassName, MasterSync, WifiIP};

        public static Kind getKind (int index) {
            return Kind.values()[index];
        }
        public static String[] getLabels (Resources res) {
            return ResourceStrings.getStrings(res, labelIds);
        }

        /**
         * Only the three per-device Bluetooth kinds that take a device argument are sensitive; the
         * peer address list and every other network kind are not.
         */
        public static boolean isSensitive(int index)
        {
            switch (getKind(index))
            {
                case BluetoothDeviceName:
                case BluetoothDeviceConnected:
                case BluetoothDeviceMajorClassName: return true;
                default:
                    return false;
            }
        }

        /**
         * BluetoothPeerAddresses is the only kind that returns a list. Every other kind returns a
         * single value, which is null when the answer cannot be read.
         */
        public static TestResult runTest (Context context, String tname, int kindIndex,
                 String targetArgument, Bundle vars)
        {
            String result = null;
            List<String> outlist = null;
            Kind kind = getKind(kindIndex);

            // The list is created even when no bonded addresses are found, so this kind always
            // returns a list result, possibly an empty one.
            if (kind == Kind.BluetoothPeerAddresses)
            {
                outlist = new ArrayList<String>();
                final String[] btas = BluetoothProfiles.getBondedAddresses(false, true);
                if (!AppUtil.isEmptyArray(btas))
                {
                    for (String ba: btas)
                        outlist.add(ba);
                }
            }
            else if (kind == Kind.BluetoothDeviceName)
            {
                final BluetoothAdapter ba = BluetoothProfiles.getAdapter(context);
                final BluetoothDevice bd = BluetoothProfiles.findDevice(ba, targetArgument);
                if (bd != null)
                    result = bd.getName();
            }
            else if (kind == Kind.BluetoothDeviceMajorClassName)
            {
                final BluetoothAdapter ba = BluetoothProfiles.getAdapter(context);
                final BluetoothDevice bd = BluetoothProfiles.findDevice(ba, targetArgument);
                if (bd != null)
                    result = BluetoothProfiles.getMajorClassName(context.getResources(), bd.getBluetoothClass().getMajorDeviceClass());
            }
            else if (kind == Kind.BluetoothDeviceConnected)
            {
                // Always answers "yes" or "no", never null.
                result = BluetoothProfiles.isConnected(context, targetArgument) ? "yes" : "no";
            }
            else if (kind == Kind.MasterSync)
            {
                result = ContentResolver.getMasterSyncAutomatically() ?
                                "yes" : "no";
            }
            else
            {
                // Fetched once for every remaining kind. null means there is no active network,
                // the query failed, or the network is not connected.
                final NetworkInfo ni = getActiveNetwork(context);

                if (kind == Kind.MobileDataEnabled)
                {
                    // Mirror.TetheringApi is checked first. Where getMobileDataEnabled is
                    // unavailable, a warning is logged and the result stays null.
                    if (Mirror.TetheringApi.hasGetMobileDataEnabled())
                    {
                        final ConnectivityManager cm =
                                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        final Boolean enabled = Mirror.TetheringApi.getMobileDataEnabled(cm);
                        // "yes" needs both the enabled flag and the telephony system feature, so a
                        // device without telephony reports "no" whatever the flag says.
                        result = (enabled && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) ?
                                "yes" : "no";
                    }
                    else
                    {
                        Logger.warn(TAG, kind.toString() + ": function not available");
                    }
                }
                else
                {
                    if (ni != null)
                    {
                        switch (kind)
                        {
                            case ConnectionType:
                            {
                                // A negative type, a type past the table's end, or a null slot
                                // logs a warning and leaves the result null.
                                final int ni_type = ni.getType();
                                if ((ni_type < 0) || (ni_type >= typeNames.length) || (typeNames[ni_type] == null))
                                    Logger.warn(TAG, tname + ": bad net type: " + ni_type);
                                else
                                    result = typeNames[ni_type];
                            }
                            break;

                            // The value is WifiInfo.getBSSID, the identifier of the connected
                            // access point, not this device's own address.
                            case WifiMAC:
                            {
                                final WifiInfo wi = getWifiInfo(context, tname);
                                if (wi != null)
                                    result = wi.getBSSID();
                                break;
                            }
                            case WifiRSSI:
                            {
                                final WifiInfo wi = getWifiInfo(context, tname);
                                if (wi != null)
                                    result = String.valueOf(wi.getRssi());
                                break;
                            }
                            case WifiSSID:
                            {
                                final WifiInfo wi = getWifiInfo(context, tname);
                                if (wi != null)
                                {
                                    result = wi.getSSID();
                                    // From SDK 17 the SSID can come wrapped in double quotes. On
                                    // those versions, a value longer than one character with a
                                    // quote at each end loses both quotes, so the quoted form of
                                    // MyNet becomes MyNet. The length check leaves a lone quote
                                    // character as is.
                                    if ((AppUtil.getSdkVersion() >= 17) &&
                                        ((result != null) && (result.length() > 1) &&
                                         result.startsWith("\"") && result.endsWith("\"")))
                                    {
                                        result = result.substring(1, result.length()-1);
                                    }
                                }
                                break;
                            }
                            case WifiIP:
                            {
                                final WifiInfo wi = getWifiInfo(context, tname);
                                if (wi != null)
                                {
                                    // WifiInfo.getIpAddress returns an IPv4 address packed into an
                                    // int, which AppUtil.formatIpAddress turns into text.
                                    final int iip = wi.getIpAddress();
                                    result = AppUtil.formatIpAddress(iip);
                                }
                                break;
                            }
                            case WifiHidden:
                            {
                                final WifiInfo wi = getWifiInfo(context, tname);
                                if (wi != null)
                                    result = wi.getHiddenSSID() ? "yes" : "no";
                                break;
                            }
                        }
                    }
                    else
                    {
                        // With no connected network, only ConnectionType gets a value, "none"; the
                        // Wi-Fi kinds stay null.
                        if (kind == Kind.ConnectionType)
                            result = defaultType;
                    }
                }
            }
            // A non-null outlist, set only for BluetoothPeerAddresses, selects the list
            // constructor.
            return (outlist != null) ? new TestResult(outlist) : new TestResult(result);
        }

        /**
         * Returns the active network only when the lookup succeeded and the network reports
         * isConnected. A missing service, an exception from getActiveNetworkInfo, or a
         * disconnected network all give null.
         */
        private static NetworkInfo getActiveNetwork (Context context)
        {
            final ConnectivityManager cm =
                    (ConnectivityManager)BluetoothCompat.getSystemServiceSafely(context, Context.CONNECTIVITY_SERVICE, TAG, "hnce");
            if (cm != null)
            {
                NetworkInfo ni = null;
                boolean success = false;
                // Any exception here is caught and logged, so a failure reads as no network
                // instead of ending the test.
                try {
                    ni = cm.getActiveNetworkInfo();
                    success = true;
                } catch (Exception e) {
                    Logger.warn(TAG, "networkConnectEvent: getNetInfo: " + e.toString());
                }
                if (success && (ni != null) && ni.isConnected())
                    return ni;
            }
            return null;
        }

        /**
         * Returns null with a warning when the WifiManager cannot be obtained; otherwise passes on
         * whatever getConnectionInfo returns.
         */
        private static WifiInfo getWifiInfo(Context context, String tname)
        {
            WifiInfo wi = null;
            final WifiManager wm =
                    (WifiManager)BluetoothCompat.getSystemServiceSafely(context, Context.WIFI_SERVICE, tname, "getWifiInfo");
            if (wm != null)
            {
                wi = wm.getConnectionInfo();
            }
            else
                Logger.warn(TAG, tname + " no wifi manager");
            return wi;
        }
    }

    /**
     * System identifier queries with no flat-number mapping; both kinds are non-sensitive.
     */
    public static class SystemTests {
        private static final int[] labelIds = new int[] {
                R.string.test_system_androidID,
                R.string.test_system_userid,
        };
        enum Kind {AndroidID, UserID};

        public static Kind getKind (int index) {
            return Kind.values()[index];
        }
        public static String[] getLabels (Resources res) {
            return ResourceStrings.getStrings(res, labelIds);
        }

        public static boolean isSensitive(int index) { return false; }

        public static TestResult runTest (Context context, String tname, int kindIndex,
                 String targetArgument, Bundle vars)
        {
            String result = null;
            Kind kind = getKind(kindIndex);

            switch (kind)
            {
                case AndroidID:
                    // Read from Settings.Secure.ANDROID_ID through AppUtil.getSecureStringSetting.
                    result = AppUtil.getSecureStringSetting(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    break;
    
                case UserID:
                    // UserID reports the int from BluetoothCompat.getCellId as decimal text.
                    result = String.valueOf(BluetoothCompat.getCellId(context));
                    break;
            }
            return new TestResult(result);
        }

    }

    /**
     * Queries about the app itself: whether an action, event or state id is available, lists of
     * names, and a timer widget's remaining time.
     */
    public static class TaskerStateTests {
        private static final int[] labelIds = new int[] {
                R.string.test_tasker_action_avail,
                R.string.test_tasker_event_avail,
                R.string.test_tasker_state_avail,
                R.string.test_tasker_global_vars,
                R.string.test_tasker_local_vars,
                R.string.word_profiles,
                R.string.word_scenes,
                R.string.word_tasks,
                R.string.ml_timer_widget_remaining,
        };
        enum Kind {ActionAvailable, EventAvailable, StateAvailable, GlobalVars, LocalVars,
            Profiles, Scenes, Tasks, TimerRemaining};

        /**
         * The three availability kinds and TimerRemaining read targetArgument and count as
         * sensitive; the name-list kinds do not.
         */
        public static boolean isSensitive(int index)
        {
            switch (getKind(index))
            {
                case ActionAvailable:
                case EventAvailable:
                case StateAvailable:
                case TimerRemaining:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Flat numbers 22, 23 and 24 map to ActionAvailable, EventAvailable and StateAvailable at
         * ordinals 0, 1 and 2; for example, 23 returns 1. Any other input returns -1.
         */
        public static int getKindOrdinal (int lkind)
        {
            final Kind kind;
            switch (lkind) {
                case 22:
                    kind = Kind.ActionAvailable;
                    break;
                case 23:
                    kind = Kind.EventAvailable;
                    break;
                case 24:
                    kind = Kind.StateAvailable;
                    break;
                default:
                    kind = null;
            }
            return kind != null? kind.ordinal() : -1;
        }

        public static Kind getKind (int index) {
            return Kind.values()[index];
        }
        public static String[] getLabels (Resources res) {
            return ResourceStrings.getStrings(res, labelIds);
        }
        /**
         * TimerRemaining takes free text with each word capitalised. Every other kind, including
         * those that read no argument, gets a numeric input type.
         */
        public static int getInputType (int kindIndex)
        {
            return (kindIndex == Kind.TimerRemaining.ordinal()) ?
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS :
                    InputType.TYPE_CLASS_NUMBER;
        }

        /**
         * Unlike the other runTest methods, this one can return null. The three availability kinds
         * do so when the id does not parse or names nothing known, so callers must check before
         * using the result.
         */
        public static TestResult runTest (Context context, String tname, int kindIndex,
                 String targetArgument, Bundle vars)
        {
            TestResult testResult = null;
            Kind kind = getKind(kindIndex);

            switch (kind)
            {
                case ActionAvailable:
                {
                    final Integer actionId = AppUtil.parseIntOrNull(targetArgument);
                    // A plugin id must pass ActionLimits.hasPluginCode, and any other id must have
                    // a spec; only then is availability asked. An unknown id therefore returns
                    // null instead of "no".
                    if ((actionId != null) && (ActionInfoUtil.isPlugin(actionId)
                            ? ActionLimits.hasPluginCode(ActionLimits.PluginType.Action, actionId) : ActionInfoUtil.getSpec(actionId) != null))
                    {
                        final String result = ActionInfoUtil.isAvailable(actionId) ? "yes" : "no";
                        testResult = new TestResult(result);
                    }
                    break;
                }

                case EventAvailable:
                {
                    final Integer eventId = AppUtil.parseIntOrNull(targetArgument);
                    // An id without an event spec returns null rather than "no".
                    if ((eventId != null) && EventSpecs.hasEventSpec (eventId))
                    {
                        final String result = EventSpecs.isEventSupported (eventId) ? "yes" : "no";
                        testResult = new TestResult(result);
                    }
                    break;
                }

                case StateAvailable:
                {
                    final Integer stateId = AppUtil.parseIntOrNull(targetArgument);
                    // Same rule for states: an id that StateNames does not know returns null.
                    if ((stateId != null) && StateNames.isStateKnown(stateId))
                    {
                        final String result = StateNames.isAvailable(stateId) ? "yes" : "no";
                        testResult = new TestResult(result);
                    }
                    break;
                }

                case TimerRemaining:
                {
                    // A TestResult is always created. -1 from getTimerRemaining leaves its value unset.
                    testResult = new TestResult();
                    final int remaining = TaskerAppWidgetConfigure.getTimerRemaining(context, targetArgument);
                    if (remaining != -1)
                        testResult.value = String.valueOf(remaining);
                    break;
                }

                case Tasks:
                {
                    // Task names come from getAlphaTaskNames on the active data store, and profile
                    // names below from getEnabledProfileNames.
                    final List<String> taskNames = TaskerDataStore.getActiveData(context).getAlphaTaskNames();
                    testResult = new TestResult(taskNames);
                    break;
                }

                case Profiles:
                {
                    final List<String> profileNames = TaskerDataStore.getActiveData(context).getEnabledProfileNames();
                    testResult = new TestResult(profileNames);
                    break;
                }

                case Scenes:
                {
                    // The arguments -2, alphabetical sort order and true are passed straight to
                    // getSceneNames.
                    final List<String> sceneNames = TaskerDataStore.getActiveData(context).getSceneNames(-2, Scene.SortOrder.Alpha, true);
                    testResult = new TestResult(sceneNames);
                    break;
                }

                case GlobalVars:
                {
                    testResult = new TestResult();
                    List<String> names = TaskerVariables.listNonBuiltInNames(context);
                    // The list is set only when there is at least one non-built-in name, so an
                    // empty set leaves the result with no list rather than an empty one.
                    if (names.size() > 0)
                        testResult.list = names;
                    break;
                }

                case LocalVars:
                {
                    testResult = new TestResult();
                    // vars must be non-null. Its keys become the list in the order the Bundle's
                    // key set gives them, and an empty Bundle leaves the list unset, as in
                    // GlobalVars.
                    if (vars.size() > 0)
                    {
                        testResult.list = new ArrayList<String>();
                        for (String name: vars.keySet())
                            testResult.list.add(name);
                    }
                    break;
                }
            }
            return testResult;
        }
    }

    /**
     * Category numbers named for isTestCategory and isSensitive; 342, 343, 345 and 346 appear in
     * those methods as bare literals.
     */
    private static class Cat
    {
            // these are only used in this class
            private static final int NET     = 341;
            private static final int APP     = 344;
            private static final int TASKER  = 347;
            private static final int DISPLAY = 348;
            private static final int SYSTEM  = 349;
    }
}
