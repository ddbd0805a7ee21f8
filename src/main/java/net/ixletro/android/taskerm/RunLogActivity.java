/*
 * Shows the run log file in a FileView with every entry kind turned on.
 */
package net.ixletro.android.taskerm;

import android.os.Bundle;

/**
 * The run log's screen (Show Runlog, the Run Log shortcut): the log file in a FileView, every kind
 * of entry shown, newest last, following what is added while it shows.
 */
public class RunLogActivity extends MyActivity {

    private FileView log;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ml_view_runlog);
        log = new FileView(this);
        // Every LogSource is wanted, so no kind of line is filtered out.
        for (RunLog.LogSource type : RunLog.LogSource.values()) log.setWantEntry(type, true, false);
        setContentView(log);
        log.setFile(RunLog.getFile(this));
    }

    @Override
    public void onDestroy() {
        // Watching stops before reset, so the view no longer follows the file once the screen is
        // gone.
        if (log.isWatching()) log.setWatching(false);
        log.reset();
        super.onDestroy();
    }
}
