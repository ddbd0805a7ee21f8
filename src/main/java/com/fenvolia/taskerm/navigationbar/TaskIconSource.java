/*
 * Provides icons for named tasks. loadBitmap looks the task up by name in the active
 * TaskerDataStore and loads its ActionIcon at the requested size. The size of 24 makes thumbnails
 * 24 dp, and because no file is served, the provider always uses the thumbnail.
 */
package com.fenvolia.taskerm.navigationbar;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import net.ixletro.android.taskerm.ActionIcon;
import net.ixletro.android.taskerm.TaskerDataStore;
import net.ixletro.android.taskerm.Task;

final class TaskIconSource implements IconSource {
    @Override
    public int getSize() {
        return 24;
    }

    @Override
    public Bitmap loadThumbnail(Context context, String iconValue) {
        return IconSource.IconSourceDefaults.defaultThumbnail(this, context, iconValue);
    }

    @Override
    public Bitmap loadBitmap(Context context, String iconValue, int size) {
        try {
            Task task;
            ActionIcon actionIcon;
            TaskerDataStore active = TaskerDataStore.getActiveData(context);
            // The chain stops at the first null, so a missing store, task or icon gives null
            // rather than an exception.
            return (active == null || (task = active.getTaskByName(iconValue)) == null || (actionIcon = task.getIcon()) == null) ? null : actionIcon.loadBitmap(context, size, size, "IconProviderTask");
        } catch (Throwable thrown) {
            // Whatever the lookup or the icon loading throws is rethrown unchanged, checked
            // exceptions included, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public File loadFile(Context context, String iconValue) {
        return IconSource.IconSourceDefaults.defaultFile(this, context, iconValue);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
