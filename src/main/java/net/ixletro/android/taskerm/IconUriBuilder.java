/*
 * Builds an android.resource URI by joining the package name and resource text as given, without
 * encoding either.
 */
package net.ixletro.android.taskerm;

import android.net.Uri;

/**
 * URI of a drawable resource of a package, by the package name and the resource's id or name.
 */
public class IconUriBuilder {
    public static Uri getIconUri(String packageName, String resource) {
        return Uri.parse("android.resource://" + packageName + "/" + resource);
    }
}
