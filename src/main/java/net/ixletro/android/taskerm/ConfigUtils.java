/*
 * Chooses and applies the UI language. initLanguage runs once per process: if no "lang" preference
 * is saved, it stores the first device configuration language found in the app's short language
 * list (skipped for the kid app), or "en" otherwise, and then applies the saved code. Applying
 * sets the Android configuration locale and reloads localized strings and event, action and state
 * names. Each list is re-sorted after its names change, and the app cache is marked stale.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ConfigUtils {

	// initialise language - only if saved preference doesn't exist.
	
	private static boolean initialized;
	 
	/**
	 * Synchronized together with the static initialized flag so that concurrent callers apply the
	 * language only once; the flag is set only after applying finishes.
	 */
	public final static synchronized void initLanguage(final Context context) {
		if (!initialized) {
			final SharedPreferences prefs = AppUtil.getPrefs(context);
			if (!prefs.contains("lang")) {
                final Resources res = context.getResources();
                String[] locale2 = Compat.getLocaleLanguages(res.getConfiguration());
                String validLocale = null;
                if (!Kid.isKidApp(context)) {
                    for (String lang: locale2) {
                        if (AppUtil.findStringIndex(lang, res.getStringArray(R.array.languages_short)) != -1) {
                            validLocale = lang;
                            break;
                        }
                    }
                }

                if (validLocale == null) validLocale = "en";

                // commit writes synchronously, so the value is stored before
                // applyLanguageFromPrefs reads it below.
                prefs.edit().putString("lang", validLocale).commit();

                Logger.logInfo("Lang", "init UI lang: config langs: " + AppUtil.joinWithSeparatorArray(",", locale2) + ", chose: " + validLocale);
			}

            // log how long applying the language takes
	        long startTime = System.currentTimeMillis();
	        applyLanguageFromPrefs(context, prefs);
            Logger.logInfo("Lang", "upd: " + (System.currentTimeMillis() - startTime));

			initialized = true;
		}
	}
	
	public final static boolean isSupportedLanguage(final String locale) {
		 return 
		 	!(locale.equals("ru") ||
		      locale.equals("de") ||
		      locale.equals("it") ||
		      locale.equals("pt"));
		}

	/**
	 * The language whose help files are used: the four languages that isSupportedLanguage singles
	 * out keep their own, any other falls back to "en".
	 */
	public static String resolveLanguage(final String lang) {
		return isSupportedLanguage(lang) ? "en" : lang;
	}

	public static String getSavedLanguage(final SharedPreferences prefs) {
		// Gives "en" when nothing is saved; a stored "English" is also read as "en".
		final String toRet = prefs.getString("lang", "en");
		return toRet.equals("English") ? 
			   "en" : 
			   toRet;
	}

	public static char getDecimalSeparator() {
        // Reads the default locale's symbols at each call, so the result follows locale changes.
        return new DecimalFormatSymbols().getDecimalSeparator();
    }

    public static void updateAndroidLanguage(final Context context) {
        if (!Kid.isKidApp(context)) {
            Locale prefLocale = Locale.forLanguageTag(getSavedLanguage(AppUtil.getPrefs(context)));
            Resources res = context.getResources();
            Configuration conf = res.getConfiguration();

            Locale configLocale = Compat.getPrimaryLocale(conf);

            Logger.logInfo("Lang", "updateAndroidLanguage: configLang: " + configLocale + " prefLang: " + prefLocale);

            // The configuration is replaced only when its primary locale differs from the saved
            // one; the saved locale goes first, with the previous primary kept after it.
            if (!configLocale.equals(prefLocale)) {
                Compat.setLocales(conf, prefLocale.equals(configLocale) ? new Locale[]{prefLocale} : new Locale[]{prefLocale, configLocale});
                res.updateConfiguration(conf, null);
            }
        }
    }


	public static void applyLanguageFromPrefs(final Context context, SharedPreferences prefs) {

		String lang = getSavedLanguage(prefs);
        applyLanguageCode(context, lang);
	}

    public static void applyLanguageCode(final Context context, String lang) {

        Resources res = context.getResources();

        // The Android locale is set before localized strings load, and each sort runs after the
        // load of the names it orders.
        updateAndroidLanguage(context);

        ResourceStrings.loadLocalisedStrings(res, lang);

        EventSpecs.loadEventNames(context);
        EventSpecs.sortEventsByName(context);

        ActionInfoUtil.initLocalizedNames(context);
        ActionInfoUtil.sortActionGroups(context);

        StateNames.refresh(context);
        StateNames.refreshAll(context);

        AppSelect.markAppCacheStale();

    }
}
