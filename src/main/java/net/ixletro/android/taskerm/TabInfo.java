/*
 * Stores per-tab settings: sort type ordinal, visibility and an optional icon. They are restored
 * from either a packed file or shared preferences into a caller-supplied array, slot by slot.
 * Slots with no stored entry get a default TabInfo. Preference keys are "tib" plus the slot index,
 * and file entries are keyed by the decimal index alone. Separately, a static process-wide map
 * records pid entries per page; it is created on first use and dropped by clearPidMap.
 */
package net.ixletro.android.taskerm;

import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TabInfo {
    private ActionIcon icon = null;
    /**
     * New tabs default to the User sort order's ordinal.
     */
    private int type = TaskerProfile.SortOrder.User.ordinal();
    private boolean visible = false;

    private static final String
        ibPrefPrefix = "tib";
    private static Map<Integer,ArrayList<String>> pidMap = null;

    public TabInfo() {}
    /**
     * Reads keys "s", "v" and "i"; the icon is built only when "i" is present, otherwise it stays
     * null.
     */
    public TabInfo(final PackedObject po) {
        type = po.getInt("s");
        visible = po.getBoolean("v");
        if(po.contains("i"))
            icon = new ActionIcon(po.getPackedObject("i"));

    }

    public boolean isVisible() { return visible; }
    public boolean hasIcon() { return icon != null; }
    public int getType() { return type; }

    /**
     * Creates an empty icon on first call, so this never returns null, but hasIcon reports true
     * from then on.
     */
    public ActionIcon getIcon() {
        if(icon == null)
            icon = new ActionIcon();
        return icon;
    }

    public static void clearPrefs(final SharedPreferences prefs) {

        final SharedPreferences.Editor editor = prefs.edit();
        // Removes tib0 through tib6, seven keys, regardless of the array length the loaders use.
        for(int i = 0; i <= 6; i++)
            editor.remove(ibPrefPrefix + i );
        editor.commit();

    }

    public static void deleteFile(final File extDir, final String name) {
        final File f = new File(extDir, name);
        if(f.exists() && !f.delete())
            Logger.warn("TabInfo", "failed to delete old tabinfo file " + name);
    }

    /**
     * Returns true only when the directory and file exist, the file parses without error and every
     * slot is filled. If an exception stops the loop, slots before the failing index have already
     * been overwritten and false is returned.
     */
    public static boolean loadFromFile(final File extDir, final String name, TabInfo [] tabInfos) {
        boolean ok = false;
        if(extDir != null) {
            final File f = new File(extDir, name);
            if(f.exists()) {
                final PackedObject po = new PackedObject(f);
                if(!po.hasError()) {
                    try {
                        for (int i = 0; i < tabInfos.length; i++) {
                            final String istr = String.valueOf(i);
                            if (po.contains(istr))
                                tabInfos[i] = new TabInfo(po.getPackedObject(istr));
                            else
                                tabInfos[i] = new TabInfo();
                        }
                        ok = true;
                    } catch (final Exception e) {
                        Logger.debug("TabInfo", "fromPackedObject", e);
                    }
                }
            }
        }
        return ok;
    }

    /**
     * Unlike loadFromFile, this has no error handling, and each stored string is parsed as a
     * PackedObject.
     */
    public static void loadFromPrefs(final SharedPreferences prefs, TabInfo [] tabInfos) {
        for(int i = 0; i < tabInfos.length; i++) {
            final String key = ibPrefPrefix + i;
            if(prefs.contains(key))
                tabInfos[i] = new TabInfo(new PackedObject(prefs.getString(key, "")));
            else
                tabInfos[i] = new TabInfo();
        }
    }

    /**
     * A position of -1 is ignored. Otherwise "pid,pos" is appended under the page id and
     * duplicates are kept; for example recordPid(12, 3, 0) adds "12,0" to page 3's list.
     */
    public static void recordPid(final int pid, final int pageId, final int pos) {
        if (pos != -1) {
            if (pidMap == null)
                pidMap = new HashMap<Integer, ArrayList<String>>();

            if (!pidMap.containsKey(pageId)) {
                pidMap.put(pageId, new ArrayList<String>());
            }
            Logger.debug("TABS", "pid " + pid + " -> " + pageId + "/" + pos);
            pidMap.get(pageId).add(String.valueOf(pid) + "," + String.valueOf(pos));
        }
    }

    /**
     * Returns the live map itself, or null when nothing has been recorded since start or the last
     * clearPidMap.
     */
    public static Map<Integer, ArrayList<String>> getPidMap() {
        return pidMap;
    }

    public static void clearPidMap() {
        pidMap = null;
    }

}
