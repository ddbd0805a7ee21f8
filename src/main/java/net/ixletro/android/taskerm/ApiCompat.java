/*
 * Wraps platform calls whose signature or presence depends on the SDK level, either by checking
 * Build.VERSION.SDK_INT or by going through reflection, so one build runs on older and newer
 * devices. Each nested class is stateless and covers one area. Callers use its static method and
 * need no version checks of their own.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Calls whose form changed between SDK levels, each taking the form of the running device.
 */
public class ApiCompat {

    public static class ViewBackgroundApi {
        public static void setBackground(View view, Drawable drawable) {
            view.setBackground(drawable);
        }
    }

    public static class WebViewApi {
        /** WebView.freeMemory went away with KitKat. */
        public static boolean hasFreeMemory() {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
        }

        public static void freeMemory(WebView webView) {
            try {
                // Reflection keeps the call from being bound to a method that later SDKs removed.
                // Any failure, such as NoSuchMethodException on newer devices, is logged at debug
                // level and swallowed, so this method never throws.
                WebView.class.getMethod("freeMemory").invoke(webView);
            } catch (Exception e) {
                Logger.debug("ApiCompat", "freeMemory: " + e);
            }
        }
    }

    public static class ResourcesApi {
        public static int getColor(Resources res, int id, Resources.Theme theme) {
            // On M and later the theme resolves theme-dependent colour references. Below M the
            // one-argument form ignores the theme passed in.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return res.getColor(id, theme);
            else return res.getColor(id);
        }
    }

    public static class TextAppearanceApi {
        public static void setTextAppearance(TextView textView, Context context, int resId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) textView.setTextAppearance(resId);
            else textView.setTextAppearance(context, resId);
        }
    }

    public static class Overlays {
        /** Before Marshmallow the permission is granted at install. */
        public static boolean canDrawOverlays(Context context) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.canDrawOverlays(context);
        }
    }

    public static class Connectivity {
        /**
         * Whether mobile data is switched on; the platform keeps the getter hidden, so when it
         * can't be reached the state of the mobile network stands in for it.
         */
        public static boolean getMobileDataEnabled(ConnectivityManager cm) {
            try {
                // getDeclaredMethod with setAccessible reaches the non-public getter, and the
                // boxed result is unboxed on return. Any failure falls back to whether a mobile
                // network is connected at this moment, which reads false when data is on but there
                // is no signal.
                Method m = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
                m.setAccessible(true);
                return (Boolean) m.invoke(cm);
            } catch (Exception e) {
                NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                return ni != null && ni.isConnected();
            }
        }
    }

    public static class PowerApi {
        public static boolean isIgnoringBatteryOptimizations(PowerManager pm, String packageName) {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || pm.isIgnoringBatteryOptimizations(packageName);
        }
    }
}
