/*
 * Runs one MediaScannerConnection per file, keyed by File in pendingScans so the same file is not
 * scanned twice at once. A scan connects, scans the path when connected, then disconnects and
 * forgets the file when it completes. An optional Handler receives message 1 after the timeout,
 * but on completion that pending message is removed and message 0 is sent instead.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MediaScanHelper {
    private static Map<File, MediaScannerConnection> pendingScans = new HashMap<>();

    public static void scanFile(final Context context, final File file) {
        scanFile(context, file, 0L, null);
    }

    /**
     * Returns at once, while the scan runs asynchronously. A timeout only matters when a handler
     * is given.
     */
    public static void scanFile(final Context context, final File file, long timeout, final Handler handler) {
        synchronized (pendingScans) {
            MediaScannerConnection c;

            // a scan of this file is already running
            if (pendingScans.containsKey(file))
                return;

            if (handler != null)
                handler.sendEmptyMessageDelayed(1, timeout);

            c = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                    // The connection is fetched from the map because the client callback cannot
                    // refer to the local variable that holds it.
                    pendingScans.get(file).scanFile(file.toString(), null);
                }

                @Override
                public void onScanCompleted(String s, Uri uri) {
                    Logger.logInfo("MMS", "scan complete: " + file);

                    pendingScans.get(file).disconnect();
                    pendingScans.remove(file);

                    if (handler != null) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(0);
                    }
                }
            });

            // Registered before connect(), so the callbacks can find the connection in the map.
            pendingScans.put(file, c);
            c.connect();
        }
    }
}
