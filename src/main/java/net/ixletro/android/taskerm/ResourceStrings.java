/*
 * Loads localised strings and string arrays from XML files in the asset folder "values" or
 * "values-<language>" into two static maps, then answers lookups from those maps first and from
 * the platform Resources second. The Context-taking getters call ensureInit, which loads the maps
 * once, when the string map is still null; the Resources-taking lookups expect the load to have
 * happened already. String lookups never return null: an unknown id yields placeholder text
 * starting "missing string". Smaller helpers reach other packages' resources, build icon-pack
 * drawable URIs, name activity resources and read whole asset files as text.
 */
package net.ixletro.android.taskerm;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ResourceStrings {

	/**
	 * Keyed by resource id and shared by every caller; null until the first load, then replaced by
	 * a new map on each load, so a reload drops the earlier entries.
	 */
	private static Map<Integer, String> strings = null;
	private static Map<Integer, String[]> stringArrays = null;

	public static void initStrings(Context ctx) {
		// loads the strings for the configured language
		loadLocalisedStrings(ctx.getResources(), LocaleUtil.toLanguageCode(ConfigUtils.getSavedLanguage(AppUtil.getPrefs(ctx))));
	}

	public static Resources getPackageResources(Context ctx, String package_) {
		// takes a package name and returns Resources (typically access to localised strings etc)

		Resources res = null;
		try {
			res = ctx.getPackageManager().getResourcesForApplication(package_);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.warn("MyRes", "unknown ipack package: " + package_);
		}
		return res;
	}

	/**
	 * Both maps are created before any check, so even a failed load leaves them non-null and
	 * empty, and ensureInit will not try again.
	 */
	public static void loadLocalisedStrings(Resources resources, String language) {

		strings = new HashMap();
		stringArrays = new HashMap();

		// A null or "en" language reads "values"; any other code is appended, so "de" reads
		// "values-de".
		String filesRelPath = "values";
		if (language != null && !language.equals("en")) {
			filesRelPath += "-" + language;
		}

		if (resources == null) {
			Logger.warn("MyRes", "init: no resources");
		} else {
			AssetManager am = resources.getAssets();
			if (am == null) {
				Logger.warn("MyRes", "init: no assets");
			} else {
				String[] filenames = null;
				try {
					filenames = am.list(filesRelPath);
				} catch (IOException e) {
					Logger.logThrowable("MyRes", "init: listFiles: ", e);
				}
				// A null or empty listing leaves the maps empty.
				if (!AppUtil.isEmptyArray(filenames)) {
					for (String fn : filenames) {
						if (fn == null) {
							Logger.warn("MyRes", "init: null filename");
						} else {
							String pathVals = filesRelPath + File.separator + fn;
							// Each file is parsed into the same maps in listing order, so a later
							// file replaces an earlier file's entry for the same id.
							try {
								Logger.debug("MyRes", "process: " + pathVals);
	
								InputStream is = am.open(pathVals);
								if (is == null) {
									Logger.warn("MyRes", "init: null input stream for " + pathVals);
								} else {
									XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
									if (factory == null) {
										Logger.warn("MyRes", "init: no parser factory");
									} else {
										XmlPullParser parser = factory.newPullParser();
										if (parser == null) {
											Logger.warn("MyRes", "init: no parser for " + fn);
										} else {
											parser.setInput(is, "UTF-8");
	
											parseStrings(parser, strings, stringArrays);
										}
									}
								}
							} catch (IOException e) {
								Logger.logThrowable("MyRes", "init", e);
							} catch (XmlPullParserException e) {
								Logger.logThrowable("MyRes", "init", e);
							} catch (NullPointerException e) {
								Logger.logThrowable("MyRes", "init", e);
							}
						}
					}
				}
			}
		}
		Logger.debug("MyRes", language + ": strings: " + strings.size() + " arr: " + stringArrays.size());
	}

	public static String getFormattedString(Context ctx, int id, Object... args) {
		ensureInit(ctx);
		return lookupString(ctx.getResources(), id, args);
	}

	public static Spanned getFormattedHtml(Context ctx, int id, Object... args) {
		ensureInit(ctx);
		return getHtml(ctx.getResources(), id, args);
	}

	public static Spanned getHtml(Resources res, int id, Object... args) {
		Spanned s = null;
		String unlocalisedHtml = lookupString(res, id, args);
		if (unlocalisedHtml != null) {
			// Html.fromHtml treats newlines as spaces, so real newline characters become <br> to
			// keep the line breaks.
			s = Html.fromHtml(unlocalisedHtml.replaceAll("\\n", "<br>"));
		}
		return s;
	}

	public static String getStringOrFallback(Context ctx, int id, String str) {
		// With no context only the loaded map is consulted and a missing id gives str; with a
		// context the map is loaded if needed and a missing id gives the placeholder text.
		return ctx == null ? getStringOrDefault(id, str) : getFormattedString(ctx, id);
	}

	public static String getStringOrDefault(int id, String str) {
		// tries to ensure non-null is returned
		String s = lookupString((Resources) null, id);
		// Tests for lookupString's placeholder prefix, so a real string that begins with these
		// words would also be swapped for str.
		if (s.startsWith("missing string")) {
			s = str;
		}
		return s;
	}

	/**
	 * Order is loaded map (unescaped), then resources.getString, then "missing string: <id>"; for
	 * example id 5 absent from both gives "missing string: 5". Args are applied only to a found
	 * string, never to the placeholder.
	 */
	public static String lookupString(Resources resources, int id, Object... args) {
		// always return some string for better decisions upstairs
		String s = null;
		if (strings == null) {
			Logger.error("MyRes", "getString: " + id + ": not initialized");
		} else if (strings.containsKey(id)) {
			s = unescape(strings.get(id));
		}
		if (s == null && resources != null) {
			try {
				s = resources.getString(id);
			} catch (Resources.NotFoundException e) {
				// ignore
			}
		}
		if (s == null) {
			s = "missing string: " + id;
		} else if (args.length > 0) {
			s = AppUtil.formatMessage(s, args);
		}
		return s;
	}

	/**
	 * The regex matches a literal backslash followed by n or t as written in the XML text; stored
	 * strings keep the escapes and are unescaped on every lookup.
	 */
	private static String unescape(String s) {
		// turns escaped newlines and tabs into real ones
		s = s.replaceAll("\\\\n", "\n");
		s = s.replaceAll("\\\\t", "\t");

		return s;
	}

	public static String[] getStringArray(Context ctx, int id) {
		ensureInit(ctx);
		return lookupStringArray(ctx.getResources(), id);
	}

	/**
	 * Array items are returned as stored, without the unescaping strings get. Resources is used
	 * without a null check, so callers must pass non-null Resources whenever the id might be
	 * absent from the map.
	 */
	public static String[] lookupStringArray(Resources resources, int id) {
		// if missing, make a string to indicate it
		// always return an array for better decisions upstairs
		String[] a = null;
		if (stringArrays == null) {
			Logger.error("MyRes", "getStringArray: " + id + ": not initialized");
		} else {
			if (stringArrays.containsKey(id)) {
				a = stringArrays.get(id);
			}
		}
		if (a == null) {
			try {
				a = resources.getStringArray(id);
			} catch (Resources.NotFoundException e) {
				// ignore
			}
		}
		if (a == null) {
			a = new String[] { "missing string array: " + id };
		}
		return a;
	}

	/**
	 * Expects elements <s> holding text and <sa> holding <x> items, each <s> and <sa> carrying the
	 * numeric id as its first attribute. Inside a string or item, other tags except "r" are
	 * rewritten as bare tags without attributes and "r" tags are dropped with their text kept;
	 * e.g. <s id="7">Hi <b>you</b></s> stores "Hi <b>you</b>" under 7.
	 */
	private static void parseStrings(XmlPullParser parser, Map<Integer, String> strings, Map<Integer, String[]> stringArrays) {
		try {
			String name = null;
			Integer resId = null;
			StringBuilder sb = null;
			ArrayList<String> items = new ArrayList();

			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					name = parser.getName();
					if (name.equals("s")) {
						resId = AppUtil.parseIntOrNull(parser.getAttributeValue(0));
						sb = new StringBuilder();
					} else if (name.equals("sa")) {
						resId = AppUtil.parseIntOrNull(parser.getAttributeValue(0));
						// The shared item list is cleared at each array start so items of the
						// previous array don't carry over.
						items.clear();
					} else if (name.equals("x")) {
						sb = new StringBuilder();
					} else if (sb != null && !name.equals("r")) {
						// keep nested markup as text
						sb.append("<").append(name).append(">");
					}

				} else if (eventType == XmlPullParser.END_TAG) {

					name = parser.getName();

					if (name.equals("sa")) {
						stringArrays.put(resId, AppUtil.toStringArray(items));
					} else if (name.equals("x")) {
						items.add(sb.toString());
						// Clearing the builder stops text between items, such as indentation,
						// being collected.
						sb = null;
					} else if (name.equals("s")) {
						strings.put(resId, sb.toString());
						sb = null;
					} else if (sb != null && !name.equals("r")) {
						sb.append("</").append(name).append(">");
					}
				} else if (eventType == XmlPullParser.TEXT) {
					// do this only in string tag
					if (sb != null) {
						sb.append(parser.getText());
					}
				}
				eventType = parser.next();
			}
		} catch (IOException e) {
			Logger.logThrowable("MyRes", "readFile", e);

		} catch (XmlPullParserException e) {
			Logger.logThrowable("MyRes", "readFile", e);
		}
	}

	private static void ensureInit(Context ctx) {
		// Only the string map is tested; both maps are always created together.
		if (strings == null) {
			initStrings(ctx);
		}
	}

	/**
	 * One lookup per id in array order; missing ids give placeholder text in their slot. No
	 * ensureInit here, so the maps must already be loaded or the strings must exist in res.
	 */
	public static final String[] getStrings(Resources res, int[] ids) {
		String[] ss = new String[ids.length];
		for (int i = 0; i < ss.length; i++) {
			ss[i] = ResourceStrings.lookupString(res, ids[i]);
		}
		return ss;
	}

	public static Uri getResourceUri(PackageManager pm, String ipackPackageName, int id, String defaultType) {
		Uri uri = null;

		// An id of -1 means no icon, and null is returned.
		if (id != -1) {
			try {
				Resources ipackRes = pm.getResourcesForApplication(ipackPackageName);
				if (ipackRes == null) {
					Logger.error("MyRes", "no resources for " + ipackPackageName);
				} else {
					String resourceName = ipackRes.getResourceEntryName(id);

					// A non-zero result means the entry name resolves under defaultType, so the
					// URI uses the name; otherwise it falls back to the numeric id as text.
					int haveId = ipackRes.getIdentifier(resourceName, defaultType, ipackPackageName);

					if (resourceName == null) {
						Logger.error("MyRes", "no resource name for " + ipackPackageName + " id: " + id);
					} else {
						uri = IpackHelper.drawableUri(ipackPackageName, haveId == 0 ?
								String.valueOf(id) :
								resourceName);
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				Logger.logThrowable("MyRes", "name not found " + ipackPackageName + "/" + id, e);
			}
		}

		return uri;
	}

	/**
	 * Returns the full "package:type/entry" form from getResourceName, or null when the activity
	 * or id can't be resolved; failures are only logged at debug level.
	 */
	public static String getActivityResourceName(PackageManager pm, ActivityInfo ai, int resId) {
		String resName = null;

		try {
			Resources res = pm.getResourcesForActivity(new ComponentName(ai.packageName, ai.name));
			if (res != null) {
				resName = res.getResourceName(resId);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.debug("MyRes", "getActivityResourceName: no name for ID: " + resId + ": " + e.toString());
		} catch (Exception e) {
			Logger.debug("MyRes", "getActivityResourceName: unexpected exception: " + e.toString());
		}

		return resName;
	}

	public static String readAssetText(Resources res, String path) {
		String content = null;

		AssetManager am = res.getAssets();
		if (am == null) {
			Logger.warn("MyRes", "afts: no assets");
		} else {
			try {
				InputStream is = am.open(path);
				if (is == null) {
					Logger.warn("MyRes", "afts: failed to open asset " + path);
				} else {
					// No charset is given, so the platform default decodes the asset; null is
					// returned if the asset can't be opened or read.
					InputStreamReader r = new InputStreamReader(is);
					content = AppUtil.readAll(r);
				}
			} catch (IOException e) {
				Logger.logThrowable("MyRes", "afts", e);
			}
		}

		return content;
	}

	/**
	 * True for either of the two app icon drawables.
	 */
	public static boolean isAppIcon(int id) {
		return id == R.drawable.cust_app_icon || id == R.drawable.hd_zzz_tasker;
	}

}
