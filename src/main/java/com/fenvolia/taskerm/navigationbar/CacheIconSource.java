/*
 * Serves icon files straight from the app's cache directory. loadFile resolves the value as a path
 * under that directory. The bitmap default always returns null, so the thumbnail is always null
 * and the provider relies on the file alone.
 */
package com.fenvolia.taskerm.navigationbar;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;

final class CacheIconSource implements IconSource {
    @Override
    public int getSize() {
        return IconSource.IconSourceDefaults.defaultSize(this);
    }

    @Override
    public Bitmap loadBitmap(Context context, String iconValue, int size) {
        return IconSource.IconSourceDefaults.defaultBitmap(this, context, iconValue, size);
    }

    @Override
    public Bitmap loadThumbnail(Context context, String iconValue) {
        return IconSource.IconSourceDefaults.defaultThumbnail(this, context, iconValue);
    }

    @Override
    public File loadFile(Context context, String iconValue) {
        File cacheDir = context.getCacheDir();
        // The value may contain subfolders, so icons/a.png becomes icons/a.png inside the cache
        // directory.
        File file = new File(cacheDir.getAbsolutePath() + '/' + iconValue);
        try {
            // Canonical paths resolve dot segments and links, so a value such as ../x that lands
            // outside the cache directory yields null. The trailing separator also rejects the
            // cache directory itself and siblings whose names merely start with its name. An
            // IOException while resolving yields null as well.
            String basePath = cacheDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (!filePath.startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }
}
