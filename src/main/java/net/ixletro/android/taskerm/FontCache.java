/*
 * Keeps one Typeface per name in a lazily created static map so each font is loaded once. loadFont
 * reads a file path when no AssetManager is given and an asset under kid/ttf otherwise, caching
 * only successful loads; clearCache drops the map so later loads start over. Both methods are
 * synchronized on the class, so the map is only touched under that lock.
 */
package net.ixletro.android.taskerm;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.io.File;
import java.util.HashMap;

public class FontCache {
    private static HashMap<String, Typeface> fontCache = null;

    public static synchronized void clearCache() {
        if (fontCache != null) {
            Logger.log("FontCache", "clear " + fontCache.size() + " fonts");
            fontCache.clear();
            fontCache = null;
        }
    }

    public static synchronized Typeface loadFont(AssetManager am, String fileOrAssetName) {
        Typeface tf = null;

        if (fontCache == null)
            fontCache = new HashMap<String, Typeface>();

        // The key is the name alone, so a font loaded from a file is returned for an asset request
        // with the same name, and the other way round.
        if (fontCache.containsKey(fileOrAssetName)) {
            Logger.log("FontCache", "load: return cached from " + fileOrAssetName);
            tf = fontCache.get(fileOrAssetName);
        } else {
            try {
                if (am == null) {
                    tf = Typeface.createFromFile(fileOrAssetName);
                    Logger.log("FontCache", "load: loaded from " + fileOrAssetName);
                } else {
                    String assetPath = "kid/ttf" + File.separator + Kid.assetFileName(fileOrAssetName);
                    tf = Typeface.createFromAsset(am, assetPath);
                    Logger.log("FontCache", "load: loaded from asset " + fileOrAssetName);
                }

                if (tf != null)
                    fontCache.put(fileOrAssetName, tf);
            } catch (Exception e) {
                // A failed load is logged and returns null without being cached, so the next call
                // tries again.
                Logger.logException("FontCache", "load: " + fileOrAssetName, e);
            }
        }
        return tf;
    }
}
