/*
 * Detects whether this package carries an exported project by opening its asset, and caches the
 * answer in a static for the whole process. initialize loads that project into the active data
 * slot when the slot holds no tasks. The launcher activity sets up the statics, asks the monitor
 * to start and closes at once. assetFileName maps device paths to the flat names used among the
 * assets.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.InputStream;

/**
 * Kid mode: the app runs as a stand-alone app that the app factory (AppFactoryExporter) exported
 * from one project. Such an app carries its project as the asset kid/data.xml, with its scripts
 * and fonts under kid/js and kid/ttf; this activity is its launcher.
 */
public class Kid extends Activity {

    public static final String DATA_ASSET = "kid/data.xml";

    /** Null until a context was seen; then whether this package carries a kid project. */
    private static Boolean kidApp = null;

    public static synchronized boolean isKidApp(Context context) {
        // The first call decides for the process and later contexts are ignored; being
        // synchronized, two first calls cannot both open the asset.
        if (kidApp == null) {
            boolean has = false;
            try (InputStream is = context.getApplicationContext().getAssets().open(DATA_ASSET)) {
                has = is != null;
            } catch (Exception e) {
                // no kid project in this package
            }
            kidApp = has;
        }
        return kidApp;
    }

    /** What an earlier check with a context found; false before any. */
    public static boolean isKidApp() {
        return kidApp != null && kidApp;
    }

    public static boolean isKidMode() {
        return isKidApp();
    }

    public static boolean isKidMode(Context context) {
        return isKidApp(context);
    }

    public static boolean isKid(Context context) {
        return isKidApp(context);
    }

    public static boolean isActive(Context context) {
        return isKidApp(context);
    }

    /**
     * Makes the exported project the app's data, once: it is read from its asset and saved as
     * the active data, which the monitor then runs.
     */
    public static synchronized void initialize(Context context) {
        // Returns when active data already has tasks, so such data is never overwritten from the
        // asset, while an empty active slot is loaded again.
        if (TaskerDataStore.hasSlot(TaskerDataStore.DataSlot.Active)
                && TaskerDataStore.getActiveData(context).getTaskCount() > 0)
            return;
        String xml = ResourceStrings.readAssetText(context.getResources(), DATA_ASSET);
        if (xml == null || xml.isEmpty()) {
            Logger.error("Kid", "initialize: no project data");
            return;
        }
        PackedObject po = new PackedObject(xml);
        if (po.hasError()) {
            Logger.error("Kid", "initialize: bad project data");
            return;
        }
        TaskerDataStore.getActiveData(context).loadFromPacked(context, po, false);
        // Saving after loading keeps the project in the active slot, so the check above finds
        // tasks next time.
        TaskerDataStore.save(context, TaskerDataStore.DataSlot.Active);
    }

    /**
     * The name under which a file of the device is stored among the kid app's assets: its path,
     * without the leading separator, with each separator made an underscore.
     */
    public static String assetFileName(String path) {
        // Every leading separator is dropped first, so "/sdcard/js/a.js" gives "sdcard_js_a.js".
        String p = path;
        while (p.startsWith(File.separator)) p = p.substring(1);
        return p.replace(File.separatorChar, '_');
    }

    public static String assetNameFor(String path) {
        return assetFileName(path);
    }

    public static String getJsAssetName(String path) {
        return assetFileName(path);
    }

    public static String getFontAssetName(String path) {
        return assetFileName(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Statics are set up before the monitor is asked to start; the activity shows nothing and
        // finishes straight away.
        StartupInit.initContextStatics(this, "kid");
        MonitorService.requestStart(this, false);
        finish();
    }
}
