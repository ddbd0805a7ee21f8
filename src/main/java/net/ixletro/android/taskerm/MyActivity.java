/*
 * Base activity that sets the theme and window flags, waits for the application's init, and tears
 * down its own view tree when destroyed. onCreate, or applyTheme for dialog-styled subclasses,
 * runs initActivity. initActivity either blocks until the app's init completable finishes or, when
 * a subclass supplies createInitTask, waits asynchronously behind a progress dialog and then runs
 * that task on the main thread or in the background. When started from onCreate, finishInit styles
 * the action bar and registers a receiver that refreshes its icon; onDestroy unregisters it and
 * recursively strips listeners, drawables and adapters from three known view ids. Static helpers
 * carry a relaunch request code through result intents and finish an activity with a log entry and
 * a throttled relaunch of the Tasker activity.
 */
package net.ixletro.android.taskerm;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.fenvolia.taskerm.dialog.ProgressDialogController;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.Callback;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.SystemUtilsKt;
import com.fenvolia.taskerm.util.TextUtils2;
import com.fenvolia.taskerm.util.ThrowableUtils;

public class MyActivity extends Activity {

    /**
     * Contextual action mode recorded by onActionModeCreated and cleared in onDestroy; null means
     * no action mode is active.
     */
    protected ActionMode actionMode = null;

    /**
     * Options menu captured in onCreateOptionsMenu and dropped in onStop and onDestroy, so
     * onConfigurationChanged only clears a menu that is still held.
     */
    private Menu menu = null;

    /**
     * Set by showMoveTip and cleared when a new action mode starts or closeActionMode runs;
     * isActionModeFlagged reports it only while an action mode exists.
     */
    private boolean actionModeFlag = false;

    /**
     * Receiver from registerMscReceiver, non-null only while registered, so re-registering first
     * unregisters the old one.
     */
    private BroadcastReceiver receiver = null;

    /**
     * True between onResume and onPause, read through isActivityResumed.
     */
    private boolean resumed = false;

    /**
     * Static so any activity can reuse it; initActivity calls it before super.onCreate so the
     * window flags are in place before the window is set up.
     */
    public static void applyWindowSettings(Activity activity) {
        Window window = activity.getWindow();
        ThemeColours.applyStatusBarFlags(window);
        if (Settings.isHardwareAccelerationEnabled(activity))
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        if (!Settings.areWindowAnimationsEnabled((Context) activity)) disableWindowAnimations(activity);
    }

    /**
     * A zero animation resource and zero enter/exit transitions turn off both the window's own
     * animations and the pending activity transition.
     */
    public static void disableWindowAnimations(Activity activity) {
        activity.getWindow().setWindowAnimations(0);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Picks the enabled or disabled icon from whether MonitorService reports itself enabled; lk
     * only tags the warning logged when no action bar is found. The icon is left alone under the
     * light theme or without an action bar, and a NullPointerException is logged rather than
     * thrown.
     */
    public static void setTaskerIcon(Activity activity, String lk) {
        try {
            ActionBar ab = ActionMenus.getActionBarOrWarn(activity, lk + "/setTaskerIcon");

            // icon depends on state
            boolean enabled = MonitorService.isEnabled(activity);

            if (!ThemeUtils.isLightThemeNow() && (ab != null))
                ab.setIcon(ThemeUtils.getThemedIconId(activity,
                        enabled ? R.attr.iconTaskerAB : R.attr.iconTaskerDisabledAB));

        } catch (NullPointerException e) {
            Logger.logWarning("MA", "setTaskerIcon: npe: xposed problem ?");
        }
    }

    /**
     * Ids not present in the current layout are ignored.
     */
    public static void unbindViewById(Activity activity, int resId) {
        View view = activity.findViewById(resId);
        if (view != null) unbindAllReferences(view);
    }

    public static void unbindAllReferences(View view) { unbindView(view, true); }

    /**
     * Clears the root view's listeners first, then, for groups, detaches and unbinds every
     * descendant; each phase swallows any Throwable so a failure in one neither stops the other
     * nor breaks teardown.
     */
    public static void unbindView(View view, boolean destroyAdapter) {

        if (view == null) return;

        // Remove callbacks above all else, and fail silently
        try {
            unbindViewListeners(view, destroyAdapter, 0);
        } catch (Throwable e) {
            // Yeah, we tried. Move on.
        }

        if (view instanceof ViewGroup) {
            try {
                unbindChildViews((ViewGroup) view, destroyAdapter, 0);
            } catch (Throwable e) {
                // Yeah, we tried. Move on.
            }
        }
    }

    /**
     * Depth-first teardown: each child is detached, its listeners cleared, and its own children
     * handled the same way, with shouldForceDipose raised by one per nesting level as it is passed
     * down.
     */
    public static void unbindChildViews(ViewGroup viewGroup,
                                        boolean destroyAdapters,
                                        int shouldForceDipose
    ) {
        // Copy the children first, since they are removed from the group while iterating
        int count = viewGroup.getChildCount();
        View[] viewCopy = new View[viewGroup.getChildCount()];
        for (int i = 0; i < count; i++) {
            viewCopy[i] = viewGroup.getChildAt(i);
        }
        for (View childView : viewCopy) {

            // Detach the child
            try {
                // A failed removal is ignored so the child still has its listeners cleared below.
                viewGroup.removeView(childView);
            } catch (Throwable e) {
                // Yeah, we tried. Move on.
            }

            // Not wrapped in a try, so a Throwable here ends this level's loop and propagates up
            // to unbindView's catch.
            unbindViewListeners(childView, destroyAdapters, shouldForceDipose);

            if (childView instanceof ViewGroup) {
                unbindChildViews((ViewGroup) childView, destroyAdapters, shouldForceDipose + 1);
            }
        }

        try {
            // Clears any children still attached, for example one whose removeView threw.
            viewGroup.removeAllViews();
        } catch (Throwable e) {
            // Yeah, we tried. Move on.
        }
    }

    /**
     * Clears the generic View listeners and drops the background, then does teardown for the first
     * matching view type only; each setter has its own try so one failure does not skip the rest.
     */
    public static void unbindViewListeners(View childView, boolean destroyAdapters, int shouldForceDipose) {
        // Remove callbacks
        try {
            childView.setOnClickListener(null);
        } catch (Throwable e) {}

        try {
            childView.setOnCreateContextMenuListener(null);
        } catch (Throwable e) {}

        try {
            childView.setOnFocusChangeListener(null);
        } catch (Throwable e) {}

        try {
            childView.setOnKeyListener(null);
        } catch (Throwable e) {}
        try {
            childView.setOnLongClickListener(null);
        } catch (Throwable e) {}
        try {
            childView.setOnClickListener(null);
        } catch (Throwable e) {}

        try {
            childView.setOnDragListener(null);
        } catch (Throwable e) {}

        try {
            childView.setOnTouchListener(null);
        } catch (Throwable e) {}

        // Clearing the drawable's callback before removing it keeps the drawable from holding a
        // reference back to the view.
        Drawable bg = childView.getBackground();
        if (bg != null) {
            bg.setCallback(null);
            ApiCompat.ViewBackgroundApi.setBackground(childView, null);
        }

        if (childView instanceof ImageView) {
            ImageView iv = (ImageView) childView;
            // Dispose of the image
            Drawable drawable = iv.getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
            iv.setImageDrawable(null);
            ApiCompat.ViewBackgroundApi.setBackground(iv, null);
        } else if (childView instanceof MapView) {
            MapView mapView = (MapView) childView;
            // Map listeners are removed in the async callback once the map is available, which can
            // be after this method has returned.
            mapView.getMapAsync(m -> unbindMapListeners(m));
        } else if (childView instanceof VideoView) {
            VideoView videoView = (VideoView) childView;
            if (videoView.isPlaying()) videoView.stopPlayback();
        } else if (childView instanceof WebView) {
            // Teardown runs hide, blank page, cleared state and clients, optional memory release,
            // and destroy last, since the WebView cannot be used after destroy.
            WebView webView = (WebView) childView;

                // Make sure the view is hidden
                webView.setVisibility(View.GONE);

                webView.loadUrl("about:blank");

                webView.clearHistory();
                webView.clearMatches();
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);

                if (AppUtil.getSdkVersion() < 19) webView.clearSslPreferences();

                if (ApiCompat.WebViewApi.hasFreeMemory()) {
                    ApiCompat.WebViewApi.freeMemory(webView);
                }

                webView.destroyDrawingCache();
                webView.removeAllViews();
                webView.destroy();
        } else if (childView instanceof ListView) {
            ListView lv = (ListView) childView;
            // Adapters are only detached on request; unbindAllReferences always passes true.
            if (destroyAdapters) {
                lv.setAdapter(null);
            }
            try { lv.setOnItemClickListener(null); } catch (Throwable e) {}
            try { lv.setOnItemLongClickListener(null); } catch (Throwable e) {}
            try { lv.setOnItemSelectedListener(null); } catch (Throwable e) {}
        } else if (childView instanceof GridView) {
            GridView gv = (GridView) childView;
            if (destroyAdapters) {
                gv.setAdapter(null);
            }
            try { gv.setOnItemClickListener(null); } catch (Throwable e) {}
            try { gv.setOnItemLongClickListener(null); } catch (Throwable e) {}
            try { gv.setOnItemSelectedListener(null); } catch (Throwable e) {}
        } else if (childView instanceof Spinner) {
            Spinner sp = (Spinner) childView;
            try { sp.setOnItemSelectedListener(null); } catch (Throwable e) {}
        } else if (childView instanceof SeekBar) {
            SeekBar sb = (SeekBar) childView;
            try { sb.setOnSeekBarChangeListener(null); } catch (Throwable e) {}
        } else if (childView instanceof CompoundButton) {
            CompoundButton cb = (CompoundButton) childView;
            try { cb.setOnCheckedChangeListener(null); } catch (Throwable e) {}
        } else if (childView instanceof MyFrameLayout) {
            MyFrameLayout mfl = (MyFrameLayout) childView;
            mfl.setOnLayoutCallback(null);
        } else if (childView instanceof MyRelativeLayout) {
            MyRelativeLayout mrl = (MyRelativeLayout) childView;
            mrl.setOnLayoutCallback(null);
        } else if (childView instanceof EditText) {
            EditText et = (EditText) childView;
            try { et.setOnEditorActionListener(null); } catch (Throwable e) {}
            // An empty filter array removes every input filter from the field.
            try { et.setFilters(new InputFilter[0]); } catch (Throwable e) {}
        }
    }

    /**
     * Null-guarded because it receives whatever map getMapAsync delivers.
     */
    private static void unbindMapListeners(GoogleMap m) {
        if (m == null) return;
        m.setOnCameraChangeListener((GoogleMap.OnCameraChangeListener) null);
        m.setOnMapClickListener((GoogleMap.OnMapClickListener) null);
        m.setOnMapLongClickListener((GoogleMap.OnMapLongClickListener) null);
        m.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) null);
        m.setOnMarkerDragListener((GoogleMap.OnMarkerDragListener) null);
    }

    /**
     * Even without data, a relaunch code in the starting intent still makes setResultWithRelaunch
     * create a data intent.
     */
    public static void setResultCode(Activity activity, int code) {
        setResultWithRelaunch(activity, code, null);
    }

    /**
     * Copies "relaunchReqCode" from the starting intent into the result, with -1 meaning absent.
     * Example: started with code 7 and data null, the result becomes code plus a new Intent
     * carrying 7; started without the extra and data null, it is setResult(code) alone.
     */
    public static void setResultWithRelaunch(Activity activity, int code, Intent data) {
        int relaunchReqCode = activity.getIntent().getIntExtra("relaunchReqCode", -1);
        if (relaunchReqCode != -1) {
            if (data == null) data = new Intent();
            data.putExtra("relaunchReqCode", relaunchReqCode);
        }

        if (data == null)
            activity.setResult(code);
        else
            activity.setResult(code, data);
    }

    /**
     * Returns -1 when the extra is missing, matching the sentinel that putRelaunchReqCode never
     * stores.
     */
    public static int getRelaunchReqCode(Intent intent) { return intent.getIntExtra("relaunchReqCode", -1); }

    /**
     * Returns the same intent so calls can be chained.
     */
    public static Intent putRelaunchReqCode(Intent intent, int code) {
        if (code != -1) intent.putExtra("relaunchReqCode", code);
        return intent;
    }

    /**
     * Finishes without a toast.
     */
    protected static void earlyReturn(Activity activity, String reason) {
        finishWithLog(activity, reason, false);
    }

    /**
     * Always logs; with a null activity nothing else happens. Otherwise it optionally toasts,
     * finishes the activity, and schedules relaunchTasker through
     * RxUtils.runRxCompletableThreaded.
     */
    protected static void finishWithLog(Activity activity, String reason, boolean report) {
        String text = "Early Return: " + reason;
        Logger.logWarning("MA", text);
        if (activity == null) return;
        if (report) TextUtils2.showLongToast(text, activity.getApplicationContext());
        activity.finish();
        RxUtils.runRxCompletableThreaded(() -> relaunchTasker(activity));
    }

    /**
     * Time in ms of the last relaunch, shared by every activity; starting at 0 lets the first
     * relaunch through.
     */
    private static long lastStartTime = 0;
    /**
     * Sleeps 500 ms, then starts the Tasker activity unless one was started within 10 s. Example:
     * relaunches at 1000 and 6000 ms drop the second since 5000 < 10000; one at 12000 ms proceeds
     * and becomes the new reference.
     */
    private static void relaunchTasker(Activity activity) {
        SystemUtilsKt.sleep(500L);
        long currTime = System.currentTimeMillis();
        // Don't relaunch more than once within 10 seconds
        if (currTime - lastStartTime < 10000) return;
        lastStartTime = currTime;
        Intent intent = new Intent(activity, Tasker.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so onConfigurationChanged can clear the old items before the menu is rebuilt.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.menu = null;
    }

    protected void invalidateActionMode() {

        if (!hasActionMode()) return;

        actionMode.invalidate();
    }

    protected void setActionModeFlag(boolean flag) { this.actionModeFlag = flag; }
    /**
     * The flag only counts while an action mode exists.
     */
    protected boolean isActionModeFlagged() { return hasActionMode() && this.actionModeFlag; }

    protected boolean hasActionMode() { return this.actionMode != null; }


    /**
     * The finish is posted through RxUtils.runOnMainRunnable so this can be called from any
     * thread; the flag is cleared at once, before the posted finish runs.
     */
    protected void closeActionMode() {

        if (hasActionMode())
            RxUtils.runOnMainRunnable(()->finishActionMode());

        setActionModeFlag(false);
    }

    private void finishActionMode() {
        this.actionMode.finish();
    }

    /**
     * Clears the menu, updates the language on the base context, then rebuilds the options menu
     * and action mode so both are recreated after the language change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (this.menu != null) menu.clear();

        super.onConfigurationChanged(newConfig);

        ConfigUtils.updateAndroidLanguage(getBaseContext());

        invalidateOptionsMenu();

        invalidateActionMode();
    }

    /**
     * Dialog-styled entry point: picks a no-action-bar dialog theme from the two light-theme
     * checks, then initialises without the stored theme style and without finishInit. It calls
     * Activity.onCreate itself through initActivity, so it must run in place of this class's
     * onCreate.
     */
    public void applyTheme(Bundle bundle) {

        if (ThemeUtils.isLightTheme(this))
            setTheme((ThemeUtils.isLightThemeNow()) ?
                    ThemeColours.getLightDialogThemeNoActionBar() :
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        else
            setTheme((ThemeUtils.isLightThemeNow()) ?
                    ThemeColours.getDialogThemeNoActionBar() :
                    android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);

        initActivity(bundle, false, false);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Full init: applies the stored theme style and later runs finishInit on the main thread.
        initActivity(bundle, true, true);
    }

    private void logStage(String text) {
        Logger.logInfo("MA", this.getClass().getSimpleName() + " - " + text + " - " + Thread.currentThread().getName());
    }

    private void initActivity(Bundle bundle, boolean initTheme, boolean initTasker) {

        // The theme is applied before window settings and super.onCreate, since a theme must be
        // set before the window content is created.
        if (initTheme) {
            int currTheme = ThemeUtils.getThemeStyle(this);
            getApplication().setTheme(currTheme);
            ThemeUtils.applyThemeStyle(this, currTheme);
        }

        applyWindowSettings(this);

        // Passes null instead of the saved state, so Activity.onCreate restores nothing; the
        // bundle still reaches the subclass init task.
        super.onCreate(null);

        // The initTasker flag becomes initTasker's mainThread argument, which decides whether
        // finishInit runs.
        Runnable runTasker = ()->initTasker(initTasker);
        Callback<Bundle> initTaskToRun = createInitTask();
        if (initTaskToRun != null) {
            // Bails out before showing the dialog if the activity is already destroyed, finishing
            // with a toast and a relaunch.
            if (isDestroyed()) {
                finishWithLog(this, "Activity destroyed", true);
                return;
            }
            ProgressDialogController progressDialog = ProgressDialogController.Companion.create(this, R.string.dc_loading_tasker, true);
            logStage("Initing pre subscribe");

            io.reactivex.functions.Consumer<Throwable> onErrorInit = error->{
                handleInitError(progressDialog, error);
            };
            // Waits for the app init completable observed on RxUtils.IO_SCHEDULER; an error goes
            // to handleInitError, which reports it and dismisses the dialog, and completion runs
            // runAfterInit.
            RxUtils.subscribeCompletableWithRunnable(
                    ContextUtils.getTaskerApp(this).getInitCompletable().observeOn(RxUtils.IO_SCHEDULER).doOnError(onErrorInit),
                    this,
                    () -> runAfterInit(runTasker, progressDialog, initTaskToRun, bundle));
        } else {
                // Without a subclass task, the calling thread blocks until app init completes,
                // then settings are applied synchronously.
                ContextUtils.getTaskerApp(this).getInitCompletable().blockingAwait();
                runTasker.run();
        }
    }

    /**
     * Applies language and activity settings; with mainThread true it also runs finishInit on the
     * main thread and waits for it to finish.
     */
    private void initTasker(boolean mainThread) {
        ConfigUtils.updateAndroidLanguage(getBaseContext());
        Settings.prepareActivity(this);
        Settings.applyActivitySettings(this);
        if (mainThread) RxUtils.completableRunnableInMain(()->finishInit()).blockingAwait();
    }

    private void finishInit() {
        ThemeColours.applyActionBarBackground(this);
        ThemeColours.applyActionBarElevation(this);
        setTaskerIcon(this, "MA/onCreate");
        registerMscReceiver(true);
    }

    /**
     * Logs, reports and records the init error, then dismisses the dialog so it does not stay up
     * after a failed init.
     */
    private void handleInitError(ProgressDialogController progressDialog, Throwable throwable) throws Exception {
        logStage(ThrowableUtils.getStackTraceString(throwable));
        ThrowableUtils.reportError(throwable, this, "Initing " + this.getClass().getName());
        ThrowableUtils.logError(throwable, this);
        progressDialog.dismiss();
    }

    /**
     * Applies settings, then runs the subclass task on the main or a background thread according
     * to isMainThreadInit and waits for it. Any Exception is logged and reported, and the dialog
     * is dismissed in finally either way; returns Unit for the Kotlin callback type.
     */
    private kotlin.Unit runAfterInit(Runnable runTasker, ProgressDialogController progressDialog, Callback<Bundle> initTaskToRun, Bundle bundle) {
        try {
            logStage("Done Initing. After initing");
            runTasker.run();
            logStage("Done after Initing.");
            if (isMainThreadInit()) {
                logStage("Running after initing 2 in main.");
                RxUtils.completableRunnableInMain(()->runAfterInitMain(progressDialog, initTaskToRun, bundle)).blockingAwait();
            }
            else {
                RxUtils.completableRunnableInBackground(()->runAfterInitBackground(initTaskToRun, bundle, progressDialog)).blockingAwait();
            }
        } catch (Exception e) {
            logStage(ThrowableUtils.getStackTraceString(e));
            ThrowableUtils.reportError(e, this, "Initing " + this.getClass().getName());
            ThrowableUtils.logError(e, this);
        }
        finally {
            progressDialog.dismiss();
        }
        return kotlin.Unit.INSTANCE;
    }

    private void runAfterInitMain(ProgressDialogController progressDialog, Callback<Bundle> initTaskToRun, Bundle bundle) {
        logStage("Running after initing 2 in main inner.");
        // The dialog is dismissed before the task runs.
        progressDialog.dismiss();
        initTaskToRun.call(bundle);
        logStage("Ran after initing 2  in main inner.");
    }

    private void runAfterInitBackground(Callback<Bundle> initTaskToRun, Bundle bundle, ProgressDialogController progressDialog) {
        logStage("Running after initing 2 in background.");
        initTaskToRun.call(bundle);
        logStage("Ran after initing 2 in background.");
        // dismissWith runs onInitDone once the dialog is gone, so onInitHook is only called on
        // this background path.
        progressDialog.dismissWith(()->onInitDone());
    }

    private kotlin.Unit onInitDone() {
        onInitHook();
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Subclass hooks; the defaults give no init task, which makes initActivity take the blocking
     * path, and main-thread execution of any task.
     */
    protected void onInitHook() {}
    protected Callback<Bundle> createInitTask() {return null;}
    protected boolean isMainThreadInit() {return true;}

    /**
     * Always drops the current receiver first, logging rather than throwing if unregistering
     * fails; with true it registers a fresh one for the fixed action, which resets the action bar
     * icon using the broadcast's action as the log tag.
     */
    private void registerMscReceiver(boolean register) {

        // unregister any current
        if (this.receiver != null) {
            try {
                unregisterReceiver(this.receiver);
            } catch (Throwable t) {
                Logger.logThrowable("MA", "Can't unregister receiver", t);
            }
            this.receiver = null;
        }

        if (register) {
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    setTaskerIcon(MyActivity.this, intent.getAction());
                }
            };

            registerReceiver(receiver, new IntentFilter("net.ixletro.android.tasker.MSC"));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;
    }
    public boolean isActivityResumed()
    {
        return resumed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumed = false;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Unregistered after super.onDestroy so no icon update reaches a destroyed activity.
        registerMscReceiver(false);

        menu = null;

        actionMode = null;

        // Ids missing from this activity's layout are skipped by unbindViewById.
        unbindResourceView(R.id.pager);
        unbindResourceView(R.id.root_layout);
        unbindResourceView(R.id.content);

        System.gc();
    }

    /**
     * Records the mode and resets the move flag; returns true.
     */
    public boolean onActionModeCreated(ActionMode mode) {
        this.actionMode = mode;
        setActionModeFlag(false);
        return true;
    }

    /**
     * Raises the flag, shows the tip at most once through TipCounter, then invalidates the action
     * mode so it is rebuilt with the flag set.
     */
    public void showMoveTip() {
        setActionModeFlag(true);
        TipCounter.showTipOnce(this, R.string.tip_move_list_item_option);
        invalidateActionMode();
    }

    protected void unbindResourceView(int resId) { unbindViewById(this, resId); }

    /**
     * Resolves the framework's action_bar_container id by name at runtime from the android package
     * and looks it up in the decor view.
     */
    public View getActionBarContainer() {
        return getWindow().getDecorView().findViewById(
                getResources().getIdentifier("action_bar_container", "id", "android")); }
}
