/*
 * Copies each Holo, all-group widget resource id from WidgetNames into a bundle keyed by its
 * resource entry name; a repeated entry name overwrites the earlier one.
 */
package net.ixletro.android.taskerm;

import android.content.res.Resources;
import android.os.Bundle;

public class ResourceIdBundler {
    public static final String emptyKey = null;

    public static void putResourceIds(Resources resources, Bundle bundle) {
        for (int resId : WidgetNames.getResourceIds(resources, WidgetNames.Theme.Holo,
                WidgetNames.Group.All, null))
            bundle.putInt(resources.getResourceEntryName(resId), resId);
    }
}
