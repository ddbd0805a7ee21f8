/*
 * Web view that applies the app's common settings in both constructors.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view of scene web elements and help pages.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
        configure(this);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(this);
    }

    /** The settings every web view of the app has: scripts, storage and zoom. */
    public static void configure(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays, while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
    }
}
