/*
 * Loads icons from file paths for the icon provider. Its size of 24 makes thumbnails 24 dp, and
 * because no file is served, the provider always falls back to the thumbnail.
 */
package com.fenvolia.taskerm.navigationbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import net.ixletro.android.taskerm.BitmapUtils;

final class FileIconSource implements IconSource {
    @Override
    public int getSize() {
        // defaultThumbnail uses min(150, 24) = 24 dp as the thumbnail size.
        return 24;
    }

    @Override
    public File loadFile(Context context, String iconValue) {
        return IconSource.IconSourceDefaults.defaultFile(this, context, iconValue);
    }

    @Override
    public Bitmap loadThumbnail(Context context, String iconValue) {
        return IconSource.IconSourceDefaults.defaultThumbnail(this, context, iconValue);
    }

    @Override
    public Bitmap loadBitmap(Context context, String iconValue, int size) {
        return BitmapUtils.loadFromUri(context, Uri.parse("file:///" + iconValue), size, size, 0, "IconProviderFile");
    }
}
