/*
 * Handles one-time process setup and root detection. initContextStatics runs a fixed sequence of
 * static initializers under the class lock, once per process, guarded by initDone. packageReinit
 * reruns the package-dependent part of that sequence with forced refreshes. Root detection chains
 * Singles: "su -c id" first, then RootChecker, then file, package and permission heuristics, each
 * running only when the step before gave false. The outcome is stored in rootCache, and
 * RootHelper.onRooted runs when it is true.
 */
package net.ixletro.android.taskerm;

import io.reactivex.Single;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fenvolia.taskerm.dialog.ProgressDialogController;
import com.fenvolia.taskerm.rx.RxUtils;

import java.io.File;
import java.util.ArrayList;

public class StartupInit {
    /**
     * Null means root status is not yet known; only cacheRootResult sets it.
     */
    private static Boolean rootCache = null;
    /**
     * Set only after the whole sequence finishes, so an exception partway through leaves it false
     * and the next call runs everything again.
     */
    public static boolean initDone = false;

    public static synchronized void initContextStatics(Context context0, String src) {
        // The application context is used so the statics set up below never hold an Activity.
        final Context context = context0.getApplicationContext();

        Logger.debug("Init", "initContextStatics on thread " + Thread.currentThread().getName());

        if (initDone)
            Logger.debug("Init", "skipping context init, done already");
        else {
            Logger.debug("Init", "initContextStatics: " + src);

            EarlyInit.run();

            if (Kid.isActive(context))
                Constants.refreshPaths(context);

            Logger.initialize(context);

            ConfigUtils.initLanguage(context);

            ActionLimits.init(context);
            MyAccessibilityService.initialize(context);

            ActionInfoUtil.init(context, false);

            EventSpecs.refreshDisabledEvents(context, false);

            StateNames.init(context, false);

            Settings.initStatics(context);

            AppUtil.initDensity(context);
            AppUtil.recordScreenMetrics(context);

            if (Kid.isActive(context))
                Kid.initialize(context);

            ShortcutHelper.refreshShortcuts(context, false);

            initDone = true;
        }
    }

    /**
     * Gives true only when "su" is on the path and one of four checks passes: a superuser APK or
     * receiver, the superuser permission, "modversion" in build.prop, or an installed app from
     * Constants.RootApps. The checks stop at the first hit, and any exception gives false.
     */
    private static synchronized Single<Boolean> checkRootViaPackages(final Context context) {
        return RxUtils.toSingle(new kotlin.jvm.functions.Function0() {
            @Override
            public Object invoke() {
                boolean can = false;
                try {
                    final String SUPERSU_PERMISSION = "android.permission.REQUEST_SUPERUSER";

                    boolean haveSU = Shell.isFileInPath("su");
                    Logger.debug("Init", "rc: haveSU: " + haveSU);

                    if (haveSU) {
                        PackageManager pm = context.getPackageManager();

                        if (hasSuperuserApk(context)) {
                            Logger.debug("Init", "rc: haveSuperuser");
                            can = true;
                        } else if (PackageUtil.hasPermission(pm, SUPERSU_PERMISSION)) {
                            Logger.debug("Init", "rc: have perm " + SUPERSU_PERMISSION);
                            can = true;
                        } else if (hasModVersion()) {
                            Logger.debug("Init", "rc: have modversion");
                            can = true;
                        } else {
                            String[] pkgs = Constants.RootApps.rootAppPackages;
                            for (String pkg : pkgs) {
                                if (PackageUtil.isInstalled(pm, pkg)) {
                                    Logger.debug("Init", "rc: have pkg " + pkg);
                                    can = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.logException("Init", "initCanRoot", e);
                }

                Logger.debug("Init", "rc: have: " + can);

                return can;
            }
        });
    }

    /**
     * True when /system/build.prop contains the text "modversion".
     */
    private static boolean hasModVersion() {
        return AppUtil.fileContainsAny(new File("/system/build.prop"), new String[]{"modversion"});
    }

    /**
     * Reads the cache only and never starts a check.
     */
    public static synchronized boolean isRooted(Context context) {
        return isRootedCached(context, false);
    }

    /**
     * With no cached value this gives true. When a context is given and updateIfNeeded is set, it
     * also subscribes to a full check that fills the cache later.
     */
    public static synchronized boolean isRootedCached(Context context, Boolean updateIfNeeded) {
        if (rootCache == null) {
            if (context != null && updateIfNeeded) {
                RxUtils.subscribe(rootObservable(context, true), context);
            }
        } else {
            return rootCache;
        }
        return true;
    }

    /**
     * The progress dialog is created when the Single is subscribed, inside flatMap, and is
     * dismissed once the root check succeeds.
     */
    public static Single<Boolean> checkRootWithDialog(final Context context) {
        return Single.just(true).flatMap((io.reactivex.functions.Function<? super Boolean, ? extends io.reactivex.SingleSource<? extends Boolean>>) result -> showRootDialogAndCheck(context, result));
    }

    private static io.reactivex.SingleSource showRootDialogAndCheck(Context context, Boolean result) throws Exception {
        ProgressDialogController pdc = ProgressDialogController.Companion.create(context, net.ixletro.android.taskerm.R.string.dc_checking_root, true);
        return rootObservable(context, true).doOnSuccess(result1 -> dismissDialog(pdc, result1));
    }

    private static void dismissDialog(ProgressDialogController pdc, Boolean result1) throws Exception {
        pdc.dismiss();
    }

    /**
     * Always runs the full check, but the result is still written to rootCache.
     */
    public static Single<Boolean> rootStatusUncached(Context context) {
        return rootObservable(context, false);
    }

    /**
     * A cached value is reused only when invalidateCache is false. Otherwise, once any step gives
     * true, the later steps just pass true along. For example, su giving false, RootChecker giving
     * true skips the package heuristics.
     */
    public static Single<Boolean> rootObservable(final Context context, boolean invalidateCache) {
        if (rootCache != null && !invalidateCache)
            return Single.just(rootCache);

        return isRootGrantedBySu()
                .flatMap((io.reactivex.functions.Function<? super Boolean, ? extends io.reactivex.SingleSource<? extends Boolean>>) granted -> checkRootFallback(granted))
                .flatMap((io.reactivex.functions.Function<? super Boolean, ? extends io.reactivex.SingleSource<? extends Boolean>>) granted -> checkRootOnDemand(context, granted))
                .doOnSuccess(newValue -> cacheRootResult(context, newValue));
    }

    private static io.reactivex.SingleSource checkRootFallback(Boolean granted) throws Exception {
        if (!granted) {
            return com.fenvolia.taskerm.util.RootChecker.checkRoot();
        }
        return Single.just(true);
    }

    private static io.reactivex.SingleSource checkRootOnDemand(Context context, Boolean result) throws Exception {
        if (!result) {
            return checkRootViaPackages(context);
        }
        return Single.just(true);
    }

    /**
     * Runs on every successful check, so onRooted is called each time a true result is cached.
     */
    private static void cacheRootResult(Context context, Boolean newValue) throws Exception {
        rootCache = newValue;
        if (newValue)
            RootHelper.onRooted(AppUtil.getPrefs(context));
    }

    /**
     * First looks in /system/app for a file whose lower-cased name contains "superuser" and ends
     * in ".apk", then for a registered receiver of either listed action.
     */
    private static boolean hasSuperuserApk(Context context) {
        boolean has = false;

        File appDir = new File("/system/app");
        // listFiles gives null when the directory is missing or unreadable, so that case just
        // moves on to the receiver check.
        File[] files = appDir.listFiles();
        if (files != null)
            for (File file : files) {
                String s = file.getName().toLowerCase();
                if (s.contains("superuser") && s.endsWith(".apk")) {
                    has = true;
                    break;
                }
            }

        // try listeners
        if (!has) {
            Logger.debug("Init", "no superuser apk found, try receiver intents");
            String[] suReceivers = {
                    "com.noshufou.android.su.REQUEST",
                    "eu.chainfire.supersu.NativeAccess",
            };

            for (String action : suReceivers) {
                if (PackageUtil.hasReceiver(context.getPackageManager(), new Intent(action))) {
                    Logger.debug("Init", "found listener for " + action);
                    has = true;
                    break;
                }
            }
        }

        return has;
    }

    /**
     * Does not read or reset initDone; it forces refreshes of the action, event, state and
     * icon-pack data after package changes.
     */
    public static synchronized void packageReinit(Context context) {
        Logger.debug("Init", "packageReinit");

        ActionLimits.invalidate();
        ActionLimits.init(context);

        MyAccessibilityService.initialize(context);
        ActionInfoUtil.init(context, true);

        EventSpecs.refreshDisabledEvents(context, true);

        StateNames.init(context, true);

        IpackHelper.queryPacks(context, true);

        Logger.debug("Init", "packageReinit done");
    }

    /**
     * True when the app's code path is under /system/app/.
     */
    public static boolean isSystemApp(Context context) {
        return context.getPackageCodePath().startsWith("/system/app/");
    }

    /**
     * Runs "su -c id" with a 3 second timeout. It gives true only if the exit code is 0 and some
     * output line contains "uid=0", ignoring case.
     */
    public static Single<Boolean> isRootGrantedBySu() {
        return RxUtils.toSingle(new kotlin.jvm.functions.Function0() {
            @Override
            public Object invoke() {
                boolean gotRoot = false;

                ArrayList<String> out = new ArrayList<>();
                final long timeoutMillis = 3000L;

                int r = Shell.runCommandSync(true, timeoutMillis, new String[]{"su -c id"}, out, null);
                if (r == 0) {
                    for (String s : out) {
                        Logger.debug("Init", "out: " + s);

                        if (s.toLowerCase().contains("uid=0")) {
                            gotRoot = true;
                            break;
                        }
                    }
                } else {
                    Logger.debug("Init", "isRootGiven: err: " + r);
                }
                return gotRoot;
            }
        });
    }
}
