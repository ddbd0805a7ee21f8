/*
 * Watches one file or directory and turns its FileObserver events into intents for
 * ReceiverStaticInternal, dispatched through MonitorService under the registration ID they were
 * set up with. eventCodeToMask maps the app's event codes to the mask given to the constructor,
 * while eventType keeps the code itself. Watches registered for code 220 or 228, which map to
 * MOVE_SELF and DELETE_SELF, stop themselves after their first dispatched event.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.FileObserver;

import com.fenvolia.taskerm.util.BaseFileWatcher;

import java.io.File;

public class FileChangeObserver extends BaseFileWatcher {

    private File file;
    private Context context;
    private int registrationId;
    private int eventType;

    FileChangeObserver(Context ctx, String path, int eventType, int mask, int registrationId) {
        super("MyFileObserver", path, mask);
        this.file = new File(path);
        this.context = ctx;
        this.registrationId = registrationId;
        this.eventType = eventType;
    }

    /**
     * Unknown codes are logged and give 0. For 222, wantName picks events that carry a child's
     * name (create, delete, moves, close after write) instead of plain MODIFY.
     */
    public static int eventCodeToMask(int eventCode, boolean wantName) {
        int mask = 0;

        switch (eventCode) {
            case 220:
                mask = FileObserver.MOVE_SELF;
                break;
            case 222:
                mask = wantName ?
                        FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE | FileObserver.DELETE :
                        FileObserver.MODIFY;
                break;
            case 224:
                mask = FileObserver.CLOSE_WRITE | FileObserver.CLOSE_NOWRITE;
                break;
            case 226:
                mask = FileObserver.OPEN;
                break;
            case 228:
                mask = FileObserver.DELETE_SELF;
                break;
            case 230:
                mask = FileObserver.ATTRIB;
                break;
            default:
                mask = 0;
                Logger.log("MyFileObserver", "eventCodeToMask: bad event code: " + eventCode);
        }

        return mask;
    }

    @Override
    public void onEvent(int event, String path) {
        Logger.debug("MyFileObserver", "Event: " + event + " Path " + path + " filePath " + file + " MFO: " + this.toString());
        // IN_IGNORED: the watch was removed
        if (event == 32768) return;

        Intent intent = new Intent(context, ReceiverStaticInternal.class);

        intent.setAction("net.ixletro.android.tasker.FCHANGUM");

        // For a directory, path names the child the event is about, so the URI points at that
        // child; otherwise it points at the watched path.
        File actualFile = file;
        if (file.isDirectory() && path != null) {
            actualFile = new File(file, path);
        }
        Uri uri =  Uri.fromFile(actualFile);
        intent.setData(uri);
        // Both the registered code and the raw event bits are sent, since one mask can cover
        // several events.
        intent.putExtra("sEventType", eventType);
        intent.putExtra("fileeven", event);
        MonitorService.dispatchEvent(context, intent, registrationId);
        if (eventType == 220 || eventType == 228) {
            // the event type is just what this was registered for, not the precise event
            // here we cancel this observer because the watched file has been moved or deleted
            stopWatching("moved or deleted");
        }
    }
}
