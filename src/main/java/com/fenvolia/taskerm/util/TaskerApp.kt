package com.fenvolia.taskerm.util

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import io.reactivex.Completable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import net.ixletro.android.taskerm.Kid
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.StartupInit
import java.util.Locale

/**
 * The app's Application class (what getTaskerApp returns). It starts the one-time setup of the
 * statics on a background thread as soon as the process starts; activities wait for that setup
 * through initCompletable before they touch any data.
 */
class TaskerApp : Application() {

    /** Completes once StartupInit.initContextStatics has run; cached, so it runs only once. */
    val initCompletable: Completable by lazy {
        Completable.fromAction { StartupInit.initContextStatics(this, "app") }
            .subscribeOn(Schedulers.io())
            .cache()
    }

    /** The locale of the device, kept apart from the language the app may be set to show. */
    var systemLocale: Locale = Locale.getDefault()
        private set

    val clipboardManager2: ClipboardManager by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    /** The icon of the app's notifications: the kid app shows its own. */
    val defaultStatusBarIcon2: Int
        get() = if (Kid.isKidApp(this)) R.drawable.hd_zzz_tasker else R.drawable.cust_app_icon

    /** The SDK version that the installed app targets. */
    val targetApi2: Int
        get() = applicationInfo.targetSdkVersion

    override fun onCreate() {
        super.onCreate()
        systemLocale = currentSystemLocale(resources.configuration)
        // An error that no consumer is left for (a timed-out wait's interrupted work) is logged, not left to end the app
        RxJavaPlugins.setErrorHandler { Logger.logWarningException("TaskerApp", "undeliverable Rx error", it) }
        initCompletable.subscribe({}, { it.printStackTrace() })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        systemLocale = currentSystemLocale(newConfig)
    }

    private fun currentSystemLocale(config: Configuration): Locale =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) config.locale ?: Locale.getDefault()
        else if (config.locales.isEmpty) Locale.getDefault() else config.locales[0]
}
