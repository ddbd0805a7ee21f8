/*
 * Forwards a launch to Main. It initializes the app's statics, copies the incoming intent,
 * retargets it at Main, and finishes, so this activity does not stay on the back stack.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher activity: sets up the app's statics and hands on to the main screen, with the
 * intent it was started with.
 */
public class Tasker extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartupInit.initContextStatics(this, "launcher");
        // Copying the intent keeps the action, data and extras it was started with.
        Intent main = new Intent(getIntent()).setClass(this, Main.class);
        // CLEAR_TOP brings an existing Main to the front and closes the activities above it
        // instead of stacking another Main.
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main);
        finish();
    }
}
