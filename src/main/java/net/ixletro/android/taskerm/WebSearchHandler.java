/*
 * Runs without any UI and handles the speech WEB_SEARCH action by sending media-play key events
 * through BluetoothCompat, addressed to this package, instead of searching. Intents with any other
 * action are handed on with startNextMatchingActivity, and a null action is logged as an error.
 * The activity finishes in every case.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;

public class WebSearchHandler extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean handled = false;
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (action == null) {
                Logger.logError("WSH", "null action");
            } else {
                if (action.equals("android.speech.action.WEB_SEARCH")) {
                    handled = true;

                    Logger.logInfo("WSH", "received " + action);
                    long eventTime = SystemClock.uptimeMillis();
                    // Placing downtime 2 ms before now keeps the event times ascending: a down at
                    // downtime, a second down at downtime + 1, then an up at eventTime.
                    long downtime = eventTime - 2;

                    BluetoothCompat.sendMediaButtonEvent(
                            this,
                            this.getPackageName(),
                            downtime,
                            downtime,
                            KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_MEDIA_PLAY,
                            0);

                    BluetoothCompat.sendMediaButtonEvent(
                            this,
                            this.getPackageName(),
                            downtime,
                            downtime + 1,
                            KeyEvent.ACTION_DOWN,
                            KeyEvent.KEYCODE_MEDIA_PLAY,
                            0);

                    BluetoothCompat.sendMediaButtonEvent(
                            this,
                            this.getPackageName(),
                            downtime,
                            eventTime,
                            KeyEvent.ACTION_UP,
                            KeyEvent.KEYCODE_MEDIA_PLAY,
                            0);
                }
            }
        }

        if (!handled)
            startNextMatchingActivity(intent);
        // Finishing unconditionally means no window of this activity stays open, whether or not
        // the intent was handled.
        finish();
    }
}
