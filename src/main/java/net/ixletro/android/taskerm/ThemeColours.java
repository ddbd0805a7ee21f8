/*
 * Reads theme colours and applies them to windows, views, drawables and the action bar. Most
 * colour getters pass a theme attribute to ThemeUtils.getThemedColourNamed. The icon colour
 * getters replace an opaque magenta result with the secondary text colour. Several appliers act
 * only when ThemeUtils.isLightThemeNow() holds, and in the shown code that depends only on the
 * device running API 21 or later. Shadows, task icon tint and the accent also consult Settings or
 * the accentIndex preference.
 */
package net.ixletro.android.taskerm;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class ThemeColours {

    /**
     * Compares the exact class name, so a subclass of VectorDrawable does not count.
     */
    public static boolean isVectorDrawable(Drawable drawable) {
        return drawable.getClass().getCanonicalName().equals("android.graphics.drawable.VectorDrawable");
    }

    public static void applyStatusBarFlags(Window w) {
            if (ThemeUtils.isLightThemeNow()) {
                // Clearing translucency and drawing the system bar backgrounds lets the window's
                // own status bar colour show.
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
    }

    /**
     * SRC_IN keeps the drawable's alpha shape and replaces its colour with the background icon
     * colour; a null drawable is ignored.
     */
    public static void tintDrawable(Context context, Drawable d) {
        if (d != null)
            d.setColorFilter(getBackgroundIconColour(context), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Unlike tintDrawable, this uses SRC_ATOP with a colour from the caller, and it tints only
     * when isLightThemeNow() holds.
     */
    public static void tintImageView(Context context, ImageView icon, int colour) {
        if (ThemeUtils.isLightThemeNow())
            icon.setColorFilter(colour, PorterDuff.Mode.SRC_ATOP);
    }


    /**
     * Drops the first three characters whatever they are, so "mb_" names are cut the same way,
     * then turns underscores into spaces: "mw_x_y_z" becomes "x y z". If a group's lowercase name
     * were "x", the result would be "y z".
     */
    public static String stripWidgetPrefix(String name) {
        name = name.substring("mw_".length()).replaceAll("_", " ");
        for (WidgetNames.Group group: WidgetNames.Group.values()) {
            String groupName = group.toString().toLowerCase();
            if (name.startsWith(groupName)) {
                name = name.substring(groupName.length() + 1); // including space
                // Only the first matching group is removed.
                break;
            }
        }
        return name;
    }

    public static boolean isWidgetName(String name) {
        return name.startsWith("mw_") || name.startsWith("mb_");
    }


    /**
     * Opaque magenta as an ARGB int; a themed colour equal to it is treated as unset.
     */
    private final static int MAGENTA = 0xffff00ff;

    public static int getPopupIconColour(Context context) {
        int colour = ThemeUtils.getThemedColourNamed(context, R.attr.colourPopupIcons, "getColorPI");
        if (colour == MAGENTA)
            colour = ThemeUtils.getSecondaryTextColour(context);
        return colour;
    }

    public static int getBackgroundIconColour(Context context) {
        int colour = ThemeUtils.getThemedColourNamed(context, R.attr.colourBackgroundIcons, "getColorBI");
        if (colour == MAGENTA)
            colour = ThemeUtils.getSecondaryTextColour(context);
        return colour;
    }

    public static int getAccentColour(Context context) {
        int accentIndex = AppUtil.getPrefs(context).getInt("accentIndex", -1);
        // A set accentIndex picks the accent from ThemePalette colours by index, in place of the
        // theme's colorAccent; -1 means no accent was chosen.
        if (accentIndex != -1)
            return ThemeUtils.getPaletteAttr(context, accentIndex);
            return ThemeUtils.getThemedColourNamed(context, android.R.attr.colorAccent, "getColorAccent");
    }

    public static int getPrimaryColour(Context context) {
        return ThemeUtils.getThemedColourNamed(context, android.R.attr.colorPrimary, "getColorPrimary");
    }

    public static int getPrimaryTextColourValue(Context context) {
        return ThemeUtils.getThemedColourNamed(context, android.R.attr.textColorPrimary, "getColourPrimaryText");
    }

    public static int getSecondaryTextColourValue(Context context) {
        return ThemeUtils.getThemedColourNamed(context, android.R.attr.textColorSecondary, "getColourSecondaryText");
    }

    public static int getControlColour(Context context) {
        int colour = ThemeUtils.getThemedColourNamed(context, android.R.attr.colorControlActivated, "getColorControlActivated");
        return colour;
    }

    public static int getContentBackgroundColour(Context context) {
        return ThemeUtils.getThemedColourNamed(context, R.attr.colourContentBackground, "getColorContentBack");
    }

    /**
     * Same as getAccentColour except under the Tangerine theme, where alpha drops by 30: an accent
     * of 0xff2196f3 becomes 0xe12196f3 (255 - 30 = 225 = 0xe1).
     */
    public static int getTangerineAccentColour(Context context) {
        int colour = getAccentColour(context);

        if (ThemeUtils.getThemeType(context) == ThemeUtils.ThemeType.Tangerine) {
            int delta = 30;

            int alpha = Color.alpha(colour);
            int red = Color.red(colour);
            int green = Color.green(colour);
            int blue = Color.blue(colour);

            alpha -= delta;

            colour = Color.argb(alpha, red, green, blue);
        }

        return colour;
    }

    public static GradientDrawable createShadowDrawable(Context context) {
        // Gradient from opaque black at the bottom to the theme's window background colour at the
        // top.
        int[] colours = { 0xff000000, ThemeUtils.getThemedColour(context, android.R.attr.windowBackground, false, "shad") };
        GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colours);
        // Alpha 80 of 255, about 31 percent, applies to the whole gradient.
        shadow.setAlpha(80);
        return shadow;
    }

    /**
     * Only sets and shows the shadow when the setting is on; it never hides the view, so otherwise
     * its layout visibility stands.
     */
    public static void applyShadow(View shadow) {
        if (Settings.showShadows(shadow.getContext())) {
            shadow.setBackground(createShadowDrawable(shadow.getContext()));
            shadow.setVisibility(View.VISIBLE);
        }
    }


    public static void styleTextViewById(Activity activity, int id, boolean setColour) {
        styleTextView(activity, (TextView)activity.findViewById(id), setColour);
    }

    /**
     * The Subhead appearance is applied first so the optional primary colour afterwards overrides
     * its text colour.
     */
    public static void styleTextView(Context context, TextView tv, boolean setColour) {
        Mirror.TextAppearanceApi.setTextAppearance(tv, context, android.R.style.TextAppearance_Material_Subhead);
        if (setColour)
            tv.setTextColor(ThemeColours.getPrimaryColour(context));
    }

    public static void setThemedBackground(View v) {
        v.setBackgroundColor(getContentBackgroundColour(v.getContext()));
    }

    public static void setSelectableBackground(View v) {
        if (ThemeUtils.isLightThemeNow())
            v.setBackgroundResource(ThemeUtils.getThemedIconId(v.getContext(), android.R.attr.selectableItemBackground));
    }

    @SuppressWarnings("deprecation")
    public static void applyActionBarElevation(Activity activity) {
            // Elevation is 0 unless usesTangerineStyle holds; otherwise the action_bar_elevation
            // dimension is used, truncated to whole pixels.
            int ed = ThemeUtils.isNotTangerineA(activity) ?
                    0 :
                    ThemeUtils.getDimenPixels(activity, R.dimen.action_bar_elevation);
            ActionBar ab = activity.getActionBar();

            ActionBarUtils.setElevation(ab, ed);
    }

    @SuppressWarnings("deprecation")
    public static void applyActionBarBackground(Activity activity) {
        // Only device-default themes on API 21 or later get a solid primary-colour action bar
        // background.
        if (ThemeUtils.isLightThemeNow() && ThemeUtils.isDefaultTheme(activity)) {
            ActionBar ab = activity.getActionBar();
            ab.setBackgroundDrawable(new ColorDrawable(getPrimaryColour(activity)));
        }
    }

    public static void tintForTask(Context context, ActionIcon ai, Drawable d, int colour) {
        // Tints only when the setting allows it and the icon reports itself as tintable.
        if (Settings.tintTaskIcons(context)) {
            if (ai.isTintable()) {
                tintDrawableColour(d, colour);
            }
        }
    }

    public static void tintDrawableColour(Drawable d, int colour) {
        d.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
    }

    public static int getDialogThemeNoActionBar() {
        return android.R.style.Theme_Material_Dialog_NoActionBar_MinWidth;
    }

    public static int getLightDialogThemeNoActionBar() {
        return android.R.style.Theme_Material_Light_Dialog_NoActionBar_MinWidth;
    }
}
