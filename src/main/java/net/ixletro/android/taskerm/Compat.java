/*
 * Static gates that pick between newer platform APIs and older fallbacks by SDK level, read
 * through Util. Locale and drag-and-drop calls go to Api24Compat from API 24 on, adaptive icons go
 * to AdaptiveIcons from API 26, and connected Bluetooth devices need API 18. The nested
 * WebSettingsApi forwards to Mirror.WebSettingsApi. Below the needed level, a method either falls
 * back to the older API or returns null.
 */
package net.ixletro.android.taskerm;

import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.view.View;
import android.widget.Switch;

import java.util.Locale;
import java.util.Set;

public class Compat {
    public static boolean hasJellyBeanMr2() {
        return Util.getSdkInt() >= 18;
    }

    public static boolean supportsAdaptiveIcons() {
        return Util.isApi26OrLater();
    }

    public static boolean hasMarshmallow() {
        return Util.getSdkInt() >= 23;
    }

    /**
     * Returns null below API 26, as AdaptiveIcons also does when reflection fails, so callers must
     * handle null either way.
     */
    public static Bitmap flattenAdaptiveIcon(Drawable drawable, boolean withBackground) {
        if (supportsAdaptiveIcons()) {
            return AdaptiveIcons.flattenAdaptiveIcon(drawable, withBackground);
        }
        return null;
    }

    public static void tintSwitch(Switch switchView, ColorStateList colorStateList) {
        if (Util.canTintSwitch()) {
            SwitchTints.setTint(switchView, colorStateList);
        }
    }

    public static boolean hasLocaleListSupport() {
        return Util.isApi24OrLater();
    }

    public static boolean isNougatOrLater() {
        return Util.getSdkInt() >= 24;
    }

    public static void setLocales(Configuration configuration, Locale[] localeArr) {
        if (hasLocaleListSupport()) {
            Api24Compat.setLocales(configuration, localeArr);
        } else {
            // The legacy field holds one locale, so only the first entry is used, the rest are
            // dropped, and the array must not be empty.
            configuration.locale = localeArr[0];
        }
    }

    public static Locale getPrimaryLocale(Configuration configuration) {
        if (hasLocaleListSupport()) {
            return Api24Compat.getPrimaryLocale(configuration);
        }
        return configuration.locale;
    }

    public static String[] getLocaleLanguages(Configuration configuration) {
        if (hasLocaleListSupport()) {
            return Api24Compat.getLocaleLanguages(configuration);
        }
        // Pre-24 configurations carry a single locale, so this result always has exactly one
        // language.
        return new String[]{configuration.locale.getLanguage()};
    }

    public static void startDragAndDrop(View view, ClipData clipData, View.DragShadowBuilder dragShadowBuilder, Object obj, int i) {
        if (Util.isApi24OrLater()) {
            Api24Compat.startDragAndDrop(view, clipData, dragShadowBuilder, obj, i);
        } else {
            // The pre-24 View method takes the same arguments.
            view.startDrag(clipData, dragShadowBuilder, obj, i);
        }
    }

    public static String[] getNotificationTexts(Parcelable[] parcelableArr) {
        return Api24Compat.getNotificationTexts(parcelableArr);
    }

    public static Set<BluetoothDevice> getBluetoothConnectedDevices(Context context) {
        if (hasJellyBeanMr2()) {
            return BluetoothDevices.getConnectedBluetoothDevices(context);
        }
        // Below API 18 callers get null, not an empty set.
        Logger.warn("VI", "getBTConnectedDevices: no manager interface");
        return null;
    }

    /** The optional WebSettings calls, as the web views ask for them (see Mirror.WebSettingsApi). */
    public static class WebSettingsApi {
        public static boolean supportsPluginState() {
            // init runs before the check so that the reflected methods are looked up; the setters
            // below don't call init themselves.
            Mirror.WebSettingsApi.init();
            return Mirror.WebSettingsApi.hasSetPluginState();
        }

        public static void setPluginState(android.webkit.WebSettings settings, android.webkit.WebSettings.PluginState state) {
            Mirror.WebSettingsApi.setPluginState(settings, state);
        }

        public static boolean supportsFileUrlAccess() {
            Mirror.WebSettingsApi.init();
            return Mirror.WebSettingsApi.hasFileAccessFlags();
        }

        public static void setFileUrlAccess(android.webkit.WebSettings settings, boolean allow) {
            Mirror.WebSettingsApi.setFileAccessFlags(settings, allow);
        }
    }
}
