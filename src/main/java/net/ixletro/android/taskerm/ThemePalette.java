/*
 * Two parallel tables indexed together: a style id and its accent colour at the same position.
 */
package net.ixletro.android.taskerm;

/**
 * The accent colours that can replace a theme's own (the "accentIndex" preference indexes both
 * tables): each style sets android:colorAccent to the colour at the same index.
 */
public class ThemePalette {

    /**
     * Nine entries, in the same order as colours; any index used must be below nine in both
     * tables.
     */
    public static final int[] styleIds = {
            R.style.PaletteRed,
            R.style.PalettePink,
            R.style.PalettePurple,
            R.style.PaletteIndigo,
            R.style.PaletteBlue,
            R.style.PaletteTeal,
            R.style.PaletteGreen,
            R.style.PaletteAmber,
            R.style.PaletteOrange,
    };

    /**
     * ARGB values, one for each entry of styleIds at the same index.
     */
    public static final int[] colours = {
            0xFFFF5252,
            0xFFFF4081,
            0xFFE040FB,
            0xFF536DFE,
            0xFF448AFF,
            0xFF64FFDA,
            0xFF69F0AE,
            0xFFFFD740,
            0xFFFFAB40,
    };
}
