/*
 * Supplies app icons to the icon provider. Bitmaps come from ContextUtils.loadIcon with an
 * IconRequest for the given value, while size, thumbnail and file use the IconSource defaults. As
 * a result no file is ever served, and the thumbnail is the loaded bitmap scaled to at most 150
 * dp.
 */
package com.fenvolia.taskerm.navigationbar;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.IconRequest;

import java.io.File;

final class AppIconSource implements IconSource {
    @Override
    public int getSize() {
        return IconSource.IconSourceDefaults.defaultSize(this);
    }

    @Override
    public Bitmap loadThumbnail(Context context, String iconValue) {
        return IconSource.IconSourceDefaults.defaultThumbnail(this, context, iconValue);
    }

    @Override
    public Bitmap loadBitmap(Context context, String iconValue, int size) {
        // The requested size is passed as both dimensions of the request, and the value string is
        // passed on unchanged.
        return ContextUtils.loadIcon(context, new IconRequest("IconProviderApp", iconValue, null, Integer.valueOf(size), Integer.valueOf(size), 4, null));
    }

    @Override
    public File loadFile(Context context, String iconValue) {
        return IconSource.IconSourceDefaults.defaultFile(this, context, iconValue);
    }
}
