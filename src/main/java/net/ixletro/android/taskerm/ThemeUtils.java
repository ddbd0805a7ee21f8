/*
 * Maps the user's theme setting to concrete styles, colours, drawables and icon names.
 * getThemeType is the hub: it converts the stored setting to a ThemeType by ordinal and resolves
 * Auto and AutoDefault through the night mode state, and most other methods switch on its result.
 * Icon names carry an "hl_" or "hd_" prefix for their light and dark variants, and helpers rewrite
 * names between the two to match the current theme. Resource lookups go through
 * getThemedResourceId, which gives -1 for an unresolved attribute, and callers fall back to fixed
 * resources.
 */
package net.ixletro.android.taskerm;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.fenvolia.taskerm.display.NightModeController;

public class ThemeUtils {

    private static final int MAGENTA = 0xffff00ff;

    /**
     * Labels are in the same order as ThemeType's constants, so getThemeNames()[i] names
     * ThemeType.values()[i]; a new type needs a label in the matching slot.
     */
    private static int[] themeNameIds = new int[] {
            R.string.ml_default_dark,
            R.string.ml_default_light,
            R.string.word_dark,
            R.string.word_light,
            R.string.pl_light_with_dark_ab,
            R.string.word_black,
            R.string.word_cloud,
            R.string.word_tangerine,
            R.string.ml_device_default_auto,
            R.string.ml_auto
    };

    public static boolean isNoteDrawable(String name) {
        return name.startsWith("hd_zzz_note_");
    }

    public static boolean isHdName(String name) {
        return name.startsWith("hd_");
    }

    /**
     * Returns the note variant if that drawable exists: "hd_alarm" becomes "hd_zzz_note_alarm".
     * getIdentifier returns 0 when no such resource exists, and then the input name comes back
     * unchanged.
     */
    public static String toNoteDrawableName(Context context, String name) {
        String noteName = name.replaceFirst("hd_", "hd_zzz_note_");

        // Under Kid.isKid the package searched is PackageUtil's package name; otherwise it is the
        // context's own.
        int id = context.getResources().getIdentifier(noteName, "drawable", Kid.isKid(context) ? PackageUtil.getPackageName() : context.getPackageName());

        if (id == 0)
            noteName = name;

        return noteName;
    }

    public static int getThemeAccentValue(int colour) {
        return AppUtil.scaleToDensity(colour);
    }

    /**
     * Narrower than isLightTheme: only Light and DefaultLight count, so Tangerine, Cloud and
     * LightDarkAB are not light here.
     */
    public static boolean isLightStyle(Context context) {
        switch (getThemeType(context)) {
            case Light:
            case DefaultLight:
                return true;
            default:
                return false;
        }
    }

    public static void applyTextSize(SharedPreferences prefs, TextView view) {
        // setTextSize(float) takes scaled pixels; 17 is used when "pTs" is unset.
        view.setTextSize(prefs.getInt("pTs", 17));
    }

    public static boolean isLightName(String name) {
        // Names shorter than three characters throw StringIndexOutOfBoundsException, here and in
        // isDarkName.
        return name.substring(0, 3).equals("hl_");
    }

    public static boolean isDarkName(String name) {
        return name.substring(0, 3).equals("hd_");
    }

    public static String toLightName(String name) {
        // replaceFirst swaps the first "hd_" anywhere in the name, so the result is a light name
        // only for names that start with the prefix.
        return name.replaceFirst("hd_", "hl_");
    }

    public static String toDarkName(String name) {
        return name.replaceFirst("hl_", "hd_");
    }

    public static boolean isThemedName(String name) {
        return (name.startsWith("hl_") || name.startsWith("hd_"));
    }

    /**
     * Under a light theme "hd_alarm" becomes "hl_alarm"; "hl_alarm" and unprefixed names stay as
     * they are.
     */
    public static String toCurrentThemeName(Context context, String name) {
        boolean light = isLightTheme(context),
                isLightName = isLightName(name),
                isDarkName = isDarkName(name);
        if ((isLightName || isDarkName) && light != isLightName)
            // wrong theme
            name = light ? toLightName(name) : toDarkName(name);
        return name;
    }

    /**
     * Applies the same switch as toCurrentThemeName to a resource icon in place and returns true
     * only when the name was rewritten.
     */
    public static boolean fixThemeOfTask(Context context, ActionIcon ai) {
        boolean fixed = false;

        if (ai.isResourceIcon()) {
            boolean lighttheme = isLightTheme(context);
            String name = ai.getResourceName();
            if (lighttheme) {
                if (isDarkName(name)) {
                    ai.setResourceName(toLightName(name), false);
                    fixed = true;
                }
            } else {
                if (isLightName(name)) {
                    ai.setResourceName(toDarkName(name), false);
                    fixed = true;
                }
            }
        }

        return fixed;
    }

    /**
     * Of the types getThemeType can return, only Dark, Black and DefaultDark are not light here.
     */
    public static boolean isLightTheme(Context context) {
        switch(getThemeType(context)) {
            case Light:
            case DefaultLight:
            case Tangerine:
            case Cloud:
            case LightDarkAB:
                return true;
            default:
                return false;
        }
    }

    /**
     * Picks the style for the resolved theme type, using the CustomAccent variant when accentIndex
     * is set. The -1 start value is kept only for a type with no case, and getThemeType never
     * returns Auto or AutoDefault.
     */
    public static int getThemeStyle(Context context) {
        int themeResourceId = -1;

        boolean customAccent = hasCustomAccent(context);
        switch(getThemeType(context)) {
        case Dark:
            themeResourceId = customAccent ? R.style.MyDarkCustomAccent : R.style.MyDark;
            break;
        case Light:
            themeResourceId = customAccent ? R.style.MyLightCustomAccent : R.style.MyLight;
            break;
        case Black:
            themeResourceId = customAccent ? R.style.MyBlackCustomAccent : R.style.MyBlack;
            break;
        case Tangerine:
            themeResourceId = customAccent ? R.style.ThemeTangerineCustomAccent : R.style.ThemeTangerine;
            break;
        case DefaultDark:
            themeResourceId = customAccent ? R.style.MyDeviceDefaultDarkCustomAccent : R.style.MyDeviceDefaultDark;
            break;
        case DefaultLight:
            themeResourceId = customAccent ? R.style.MyDeviceDefaultLightCustomAccent : R.style.MyDeviceDefaultLight;
            break;
        case Cloud:
            themeResourceId = customAccent ? R.style.ThemeCloudCustomAccent : R.style.ThemeCloud;
            break;
        case LightDarkAB:
            themeResourceId = customAccent ? R.style.MyLightDarkABCustomAccent : R.style.MyLightDarkAB;
            break;
        default:
            break;
        }

        return themeResourceId;
    }

    public static void applyTheme(Context context) {
        applyThemeStyle(context, getThemeStyle(context));
    }

    /**
     * Despite the name, the result depends only on the SDK level: true on API 21 or later,
     * whatever theme is chosen.
     */
    public static boolean isLightThemeNow() {
        return isLightThemeActive();
    }

    public static boolean isLightThemeActive() {
        return isLollipopOrLater(AppUtil.getSdkVersion());
    }

    public static boolean hasCustomAccent(Context context) {
        return AppUtil.getPrefs(context).getInt("accentIndex", -1) != -1;
    }

    /**
     * Order matters. The theme is set first so the action bar icon resolves against it. The accent
     * palette style comes last, with force true, so its values override the base style.
     */
    public static void applyThemeStyle(Context context, int styleId) {
        context.setTheme(styleId);

        ActionBar actionBar = null;
        // Any exception from getActionBar is logged and only skips the icon step.
        try {
            if (context instanceof Activity) {
                actionBar = ((Activity) context).getActionBar();
            }
        } catch (Exception e) {
            Logger.logException("UITHeme", "setTheme: id " + styleId + ": get action bar", e);
        }
        if (actionBar != null) {
            actionBar.setIcon(getThemedIconId(context, R.attr.iconTaskerAB));
        }

        int accentIndex = AppUtil.getPrefs(context).getInt("accentIndex", -1);
        if (accentIndex != -1) {
            // The preference value indexes ThemePalette.styleIds and must be below
            // getPaletteCount().
            context.getTheme().applyStyle(getPaletteColour(context, accentIndex), true);
        }
    }


    public static String[] getThemeNames(Context context) {
        return ResourceStrings.getStrings(context.getResources(), themeNameIds);
    }

    public enum ThemeType { DefaultDark, DefaultLight, Dark, Light, LightDarkAB, Black, Cloud, Tangerine, AutoDefault, Auto  }

    public static ThemeType getThemeType(Context context) {
        // Relies on the settings enum declaring its constants in the same order as ThemeType,
        // since only the ordinal is carried over.
        ThemeType theme = ThemeType.values()[Settings.getTheme(AppUtil.getPrefs(context)).ordinal()];
        // Auto gives Black when night mode is active and Tangerine otherwise; AutoDefault gives
        // DefaultDark or DefaultLight the same way, so callers never see either auto value.
        if (theme == ThemeType.Auto) {
            if (NightModeController.isNightModeActive(context))
                theme = ThemeType.Black;
            else
                theme = ThemeType.Tangerine;
        } else if (theme == ThemeType.AutoDefault) {
            if (NightModeController.isNightModeActive(context))
                theme = ThemeType.DefaultDark;
            else
                theme = ThemeType.DefaultLight;
        }
        return theme;
    }

    public static int getPrimaryTextColour(Context context) {
        int colour = getThemedColourNamed(context, android.R.attr.textColorPrimary, "UITHeme/gtp");
        // An opaque magenta result counts as unset and is replaced by the Material default primary
        // text colour for light or dark; Context.getColor needs API 23.
        if (colour == MAGENTA)
            colour = context.getColor(isLightTheme(context) ?
                    R.color.primary_text_default_material_light :
                    R.color.primary_text_default_material_dark);
        return colour;
    }

    public static int getSecondaryTextColour(Context context) {
        int colour = getThemedColourNamed(context, android.R.attr.textColorSecondary, "UITHeme/gts");
        if (colour == MAGENTA)
            colour = context.getColor(isLightTheme(context) ?
                    R.color.secondary_text_material_light :
                    R.color.secondary_text_material_dark);
        return colour;
    }

    public static Drawable getThemedDrawable(Context context, int attrId) {
        return loadThemedDrawable(context, attrId, false);
    }

    public static Drawable loadThemedDrawable(Context context, int attrId, boolean isPageIcon) {
        // The id comes from resolveThemedIcon, so a failed attribute lookup yields the
        // cust_warning id rather than -1.
        int id = resolveThemedIcon(context, attrId, isPageIcon);
        Resources resources = context.getResources();
        Drawable d = Mirror.ResourcesApi.getDrawable(resources, id, null);
        return d;
    }

    public static int getThemedIconId(Context context, int attrId) {
        return resolveThemedIcon(context, attrId, false);
    }

    /**
     * Returns a drawable id, or cust_warning when the attribute does not resolve. For page icons
     * under a non-light style (per isLightStyle), an "hl_" entry is swapped for its "hd_" twin:
     * "hl_home" becomes "hd_home", or cust_warning if that twin is missing.
     */
    public static int resolveThemedIcon(Context context, int attrId, boolean isPageIcon) {
        int id = getThemedResourceId(context, attrId, true, true);
        if (id == -1) {
            Logger.logInfo("UITHeme", "getThemedIconID: attr: " + attrId + " failed to get ID");
            id = R.drawable.cust_warning;
        } else {
            if (isPageIcon && !isLightStyle(context)) {
                Resources r = context.getResources();
                String name = r.getResourceEntryName(id);
                if (isLightName(name)) {
                    id = r.getIdentifier(toDarkName(name), "drawable", context.getPackageName());
                    if (id == 0)
                        id = R.drawable.cust_warning;
                }
            }
        }
        return id;
    }

    /**
     * Returns the resource id the attribute refers to, or -1 if it has none or the lookup throws
     * NotFoundException. fromTheme turns on logging of failures, and resolveRef chooses the app
     * Logger over android.util.Log; neither changes the result.
     */
    public static int getThemedResourceId(Context context, int attrId, boolean fromTheme, boolean resolveRef) {
        int resId = -1;
        try {
            final TypedValue tv = new TypedValue();
            final int[] array = new int[] {attrId};
            final TypedArray a = context.obtainStyledAttributes(tv.data, array);
            resId = a.getResourceId(0, -1);
            if (resId == -1 && fromTheme) {
                // Getting the entry name for the message can itself throw, so it is guarded
                // separately.
                try {
                    if (resolveRef)
                        Logger.logInfo("UITHeme", "getThemedID: unknown attr ID " + attrId + " / " + context.getResources().getResourceEntryName(attrId));
                    else
                        Log.d("UITHeme", "getThemedID: unknown attr ID " + attrId + " / " + context.getResources().getResourceEntryName(attrId));
                } catch (Exception e) {
                    if (resolveRef) {
                        Logger.logStackTraceAtLevel("UITHemegetThemedID", 1, e);
                    } else
                        Log.w("UITHeme", "getThemedID: " + attrId + ": " + e.toString());
                }
            }
            a.recycle();
        } catch(Resources.NotFoundException nfe) {
            if (fromTheme) {
                if (resolveRef) {
                    Logger.logStackTraceAtLevel("UITHeme/getThemedID", 1, nfe);
                } else
                    Log.w("UITHeme", "getThemedID: " + attrId + ": " + nfe.toString());
            }
        }
        return resId;
    }

    public static int getImagePickerBackground(Context context) {
        return getThemedColourNamed(context, R.attr.colourImagePickerBackground, "gibc");
    }

    /**
     * Returns a colour resource id, not a colour value; any type without a case is logged and
     * gives 0.
     */
    public static int getHeaderColour(Context context) {
        switch(getThemeType(context)) {
            case Light:
            case Tangerine:
            case Cloud:
            case DefaultLight:
            case LightDarkAB:
                return R.color.header_light;
            case Dark:
            case Black:
            case DefaultDark:
                return R.color.header_dark;
            default:
                Logger.logError("UITHeme", "pickHeader: unhandled theme: " + getThemeType(context));
                return 0;
        }
    }

    /**
     * Never returns -1: an unresolved attribute becomes R.color.background_light, which
     * getRedColour and getOrangeColour test for to apply their own fallbacks.
     */
    public static int getThemedColourId(Context context, int id, boolean resolveRef) {
        int rid = getThemedResourceId(context, id, true, resolveRef);
        if (rid == -1) {
            Log.e("UITHeme", "gtcid: bad attr: " + id);
            rid = R.color.background_light;
        }
        return rid;
    }

    /**
     * Always resolves the id with resolveRef true; the caller's resolveRef only reaches the colour
     * read and the conditional logs. Returns 0 when the id is 0 or the read yields 0, so 0 also
     * serves as the failure value.
     */
    public static int getThemedColour(Context context, int id, boolean resolveRef, String label) {
        int c = 0;

        int rid = getThemedColourId(context, id, true);

        if (rid == 0) {
            Logger.logConditional("UITHeme", resolveRef, "getThemedColour: " + label + ": no resource");
        } else {
            c = Mirror.ResourcesApi.getColorCompatFlagged(context.getResources(), rid, null, resolveRef);
        }
        if (c == 0)
            Logger.logConditional("UITHeme", resolveRef, "getThemedColour: " + label + ": no value");

        return c;
    }

    public static int getThemedColourNamed(Context context, int id, String label) {
        return getThemedColour(context, id, true, label);
    }

    /**
     * Chooses the platform light or dark background colour by theme type; with no matching case it
     * logs and returns -1, which as an ARGB value is opaque white, 0xffffffff.
     */
    public static int getBackgroundColour(Context context) {
        int resourceId = -1;
        switch(getThemeType(context)) {
            case Light:
            case Tangerine:
            case Cloud:
            case DefaultLight:
            case LightDarkAB:
                resourceId = android.R.color.background_light;
                break;
            case Dark:
            case Black:
            case DefaultDark:
                resourceId = android.R.color.background_dark;
                break;
            default:
                Logger.logError("UITHeme", "gtbc: unhandled theme: " + getThemeType(context));
                break;
        }

        int colour;
        if (resourceId != -1)
            colour = Mirror.ResourcesApi.getColorCompat(context.getResources(), resourceId, null);
        else {
            Logger.logError("UITHeme", "gtbc: no ID");
            colour = -1;
        }
        return colour;
    }

    /**
     * Returns a drawable id; unselected, or a theme type with no case, gives the unselected
     * border.
     */
    public static int getSelectedBorder(Context context, boolean selected) {
        if (selected) {
            switch(getThemeType(context)) {
                case Light:
                case Tangerine:
                case Cloud:
                case DefaultLight:
                case LightDarkAB:
                    return R.drawable.xml_selected_border_light;
                case Dark:
                case Black:
                case DefaultDark:
                    return R.drawable.xml_selected_border_dark;
                default:
                    Logger.logError("UITHeme", "gtbc: unhandled theme: " + getThemeType(context));
                    break;
            }
        }
        return R.drawable.xml_unselected_border;
    }

    public static int getDragMarginColour(Context context) {
        int id = isLightTheme(context) ? R.color.drag_margin_light : R.color.drag_margin_dark;
        Resources resources = context.getResources();
        int colour = Mirror.ResourcesApi.getColorCompat(resources, id, null);
        return colour;
    }

    public static int getRedColour(Context context) {
        // Falls back to a fixed light or dark red when the theme gives no colourRed;
        // getOrangeColour uses one fixed orange for both.
        int colourId = getThemedColourId(context, R.attr.colourRed, false);
        if (colourId == R.color.background_light || colourId == -1) {
            if (isLightTheme(context))
                colourId = R.color.colour_red_light;
            else
                colourId = R.color.colour_red_dark;
        }
        int colour = Mirror.ResourcesApi.getColorCompat(context.getResources(), colourId, null);
        return colour;
    }

    public static int getOrangeColour(Context context) {
        int colourId = getThemedColourId(context, R.attr.colourOrange, false);
        if (colourId == R.color.background_light || colourId == -1)
            colourId = R.color.colour_orange400;
        int colour = Mirror.ResourcesApi.getColorCompat(context.getResources(), colourId, null);
        return colour;
    }

    public static boolean isDefaultTheme(Context context) {
        switch(getThemeType(context)) {
            case DefaultLight:
            case DefaultDark:
                return true;
            default:
                return false;
        }
    }

    /**
     * Cloud, LightDarkAB and Tangerine get an all-white tint (-1 is 0xffffffff); other themes get
     * null.
     */
    public static ColorStateList getIconTint(Context context) {
        switch(getThemeType(context)) {
            case Cloud:
            case LightDarkAB:
            case Tangerine:
                return makeTintList(-1);
            default:
                return null;
        }
    }

    public static float getDimen(Context context, int id) {
        return context.getResources().getDimension(id);
    }

    public static int getDimenPixels(Context context, int id) {
        // Casting truncates the float dimension toward zero, so 12.75 px becomes 12.
        return (int)getDimen(context, id);
    }

    public static int getNoThemeValue(Context context) {
        return 0;
    }

    public static void applyActivityTint(Activity activity, int id, boolean hasActionbar) {
        if (isLightThemeNow())
            ThemeColours.styleTextViewById(activity, id, hasActionbar);
    }

    /**
     * isNotTangerineA and isNotTangerineB both return the negation of usesTangerineStyle.
     */
    public static boolean isNotTangerineA(Context context) {
        return !usesTangerineStyle(context);
    }

    public static boolean isNotTangerineB(Context context) {
        return !usesTangerineStyle(context);
    }

    /**
     * Drops the three-character prefix, removes every "aaa_" and "ext_", and turns underscores
     * into spaces: "hd_aaa_ext_power_off" becomes "power off".
     */
    public static String getDisplayName(String name) {
        String sn = name.substring("hd_".length());
        sn = sn.replaceAll("aaa_", "");
        sn = sn.replaceAll("ext_", "");
        sn = sn.replaceAll("_", " ");
        return sn;
    }

    /**
     * "cust_my_icon" becomes "my icon"; names shorter than five characters throw.
     */
    public static String getCustomDisplayName(String name) {
        return name.substring("cust_".length()).replaceAll("_", " ");
    }

    /**
     * Returns -1 for these light themes, or the secondary text colour otherwise.
     */
    public static int getThemeLabelColour(Context context) {
        // Cloud counts as light here only outside the new UI.
        ThemeType tt = getThemeType(context);
        return
                (tt == ThemeType.Light ||
                        tt == ThemeType.DefaultLight ||
                        (!Main.isNewUi(context) && tt == ThemeType.Cloud)) ?
                        -1 :
                        getSecondaryTextColour(context);
    }


    /**
     * True only on API 21 or later (via isLightThemeNow), and then for Tangerine, or for Dark,
     * LightDarkAB and Cloud in the new UI.
     */
    public static boolean usesTangerineStyle(Context context)  {
        ThemeType tt = getThemeType(context);
        return(isLightThemeNow() &&
                (tt == ThemeType.Tangerine ||
                        (Main.isNewUi(context) &&
                                (tt == ThemeType.Dark || tt == ThemeType.LightDarkAB || tt == ThemeType.Cloud))));
    }

    /**
     * Gives the content background colour under Tangerine and 0 otherwise.
     */
    public static int getTangerineAccent(Context context) {
        return(getThemeType(context) == ThemeType.Tangerine) ?
                ThemeColours.getContentBackgroundColour(context) :
                0;
    }

    /**
     * Both state entries carry the same colour, so the tint does not vary between these states.
     */
    public static ColorStateList makeTintList(int colour) {
        return new ColorStateList(
                new int[][] {
                        new int[]{android.R.attr.state_enabled},
                        new int[]{android.R.attr.stateNotNeeded},
                },
                new int[]{ colour, colour});
    }

    public static int getDialogTheme(Context context) {
        return isLightTheme(context) ? R.style.ThemeDialogLight : R.style.ThemeDialogDark;
    }

    public static int getPaletteCount() {
        return ThemePalette.styleIds.length;
    }

    /**
     * Despite the names, getPaletteColour returns a style id from ThemePalette.styleIds and
     * getPaletteAttr returns a colour from ThemePalette.colours; idx must be a valid index into
     * the array read, or the access throws.
     */
    public static int getPaletteColour(Context context, int idx) {
        return ThemePalette.styleIds[idx];
    }

    public static int getPaletteAttr(Context context, int idx) {
        return ThemePalette.colours[idx];
    }

    public static boolean isLollipopOrLater(int sdkInt) {
        // LOLLIPOP is API level 21.
        return sdkInt >= Build.VERSION_CODES.LOLLIPOP;
    }

}
