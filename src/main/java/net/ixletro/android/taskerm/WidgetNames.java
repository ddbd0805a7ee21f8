/*
 * Finds built-in drawable ids by reflecting over the R.drawable fields. It keeps those whose names
 * start with the theme's prefix, followed by the lower-cased group name and an underscore unless
 * the group is All.
 */
package net.ixletro.android.taskerm;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The built-in icons, named prefix_group_name: "hd_" for the Holo set and "mw_" for the Material
 * set, grouped like the Material icons (e.g. "mw_hardware_security").
 */
public class WidgetNames {
    public enum Theme {
        Holo("hd_"),
        Material("mw_");

        private final String prefix;

        Theme(String prefix) {
            this.prefix = prefix;
        }
    }

    public enum Group { All, Action, Alert, Av, Communication, Content, Device, Editor, File, Hardware, Image, Maps, Navigation, Notification, Social, Toggle }

    /**
     * Ids of the theme's icons in the group (All: every group) whose name contains filter, or all
     * of them when filter is null.
     */
    public static List<Integer> getResourceIds(Resources resources, Theme theme, Group group, String filter) {
        // Material with Hardware gives "mw_hardware_"; Material with All gives just "mw_", which
        // matches every group.
        String prefix = theme.prefix + (group == Group.All ? "" : group.toString().toLowerCase() + "_");
        List<Integer> ids = new ArrayList<>();
        for (Field field : R.drawable.class.getFields()) {
            String name = field.getName();
            // The filter is a case-sensitive substring test on the whole field name, prefix
            // included.
            if (name.startsWith(prefix) && (filter == null || name.contains(filter))) {
                try {
                    // Resource id fields are static, so no instance is passed.
                    ids.add(field.getInt(null));
                } catch (IllegalAccessException e) {
                    // A field that can't be read is skipped with a warning and the search goes on.
                    Logger.logWarning("WidgetNames", "getResourceIds: " + name);
                }
            }
        }
        return ids;
    }
}
