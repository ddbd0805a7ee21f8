/*
 * Starts itself with a url and a style passed as string extras, then loads the resolved url into a
 * WebView. A full url is used as given. A relative one is loaded from the user guide folder for
 * the saved language when the file exists, and from ContextUtils' online guide url otherwise. Load
 * errors are passed to HelpWebViewClient, which this activity releases in onDestroy. The static
 * helpers check for and search the local guide files without starting the activity.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvolia.taskerm.helper.edit.HelpWebViewClient;
import com.fenvolia.taskerm.util.ContextUtils;

import java.io.File;
import java.util.List;

/**
 * Shows a help page, a user guide page or an HTML document. Pages named by a relative path come
 * from the user guide folder of the app's language when it is there, else from the online user
 * guide. In the Confirm style the page has Accept and Decline buttons, and the result is
 * RESULT_OK only on Accept.
 */
public class HTMLView extends MyActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_STYLE = "style";

    /**
     * Passed by name() in EXTRA_STYLE and read back with valueOf, so a constant's name is part of
     * what an intent carries.
     */
    public enum Style { Inform, Confirm }

    /** The styles under the name some callers use. */
    public static final class Mode {
        public static final Style Inform = Style.Inform;
        public static final Style Confirm = Style.Confirm;
        private Mode() {}
    }

    /** The styles under the name some callers use. */
    public static final class Kind {
        public static final Style Inform = Style.Inform;
        public static final Style Confirm = Style.Confirm;
        private Kind() {}
    }

    private static final String USERGUIDE_FOLDER = "userguide";

    private WebView webView;
    private HelpWebViewClient helpClient;

    public static File getHelpFolder(String language) {
        // The path is external storage, then "userguide", then the language.
        return new File(new File(Environment.getExternalStorageDirectory(), USERGUIDE_FOLDER), language);
    }

    private static String getLanguage(Context context) {
        return ConfigUtils.getSavedLanguage(AppUtil.getPrefs(context));
    }

    public static boolean isUserGuidePresent(Context context) {
        // Only the presence of index.html is checked, not the rest of the guide.
        return new File(getHelpFolder(getLanguage(context)), "index.html").exists();
    }

    public static Intent createIntent(Context context, String url, Style style) {
        return new Intent(context, HTMLView.class)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_STYLE, style.name());
    }

    /** Shows url; requestCode -1 starts it without waiting for a result. */
    public static void show(Context context, String url, int requestCode, Style style) {
        Intent intent = createIntent(context, url, style);
        // Waits for a result only when there is an activity to receive it. A non-activity context
        // that gives a requestCode still starts the page, just without a result.
        if (requestCode != -1 && context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, requestCode);
        else {
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void showHelp(Context context, String page, int requestCode, Style style) {
        // Help pages become relative paths under "help/", so resolveUrl looks for them in the
        // guide folder first.
        show(context, "help/" + page, requestCode, style);
    }

    public static void showPageWithMode(Context context, String page, int requestCode, Style style) {
        showHelp(context, page, requestCode, style);
    }

    public static void showPage(Context context, String page) {
        show(context, page, -1, Style.Inform);
    }

    public static void open(Context context, String page) {
        showPage(context, page);
    }

    /** Shows a file of the user guide folder, given by its path. */
    public static void showFile(Context context, String path) {
        // Makes a file url. It contains "://", so resolveUrl passes it on unchanged.
        show(context, Uri.fromFile(new File(path)).toString(), -1, Style.Inform);
    }

    /**
     * Adds a match for each HTML file of the user guide folder (or its subfolder) whose text
     * matches the filter; the match carries the file's path.
     */
    public static void search(Context context, FilterContext filter, String subfolder, ContextMatch.MatchType type, List<ContextMatch> results) {
        File folder = getHelpFolder(getLanguage(context));
        if (subfolder != null)
            folder = new File(folder, subfolder);
        // listFiles gives null when the folder is missing or unreadable, and then nothing is
        // added. Subfolders are not searched, only the files directly in the folder.
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(".html"))
                continue;
            String text = AppUtil.readFileToString(file);
            // Matching runs on the page's text with the HTML markup removed. Files that can't be
            // read are skipped. The match is labelled with the file name minus ".html", so
            // "index.html" gives "index".
            if (text != null && filter.matchesText(android.text.Html.fromHtml(text).toString()))
                results.add(new ContextMatch(type, file.getName().replace(".html", ""), true, file.getPath()));
        }
    }

    /** The online user guide page for a relative url, in the given language. */
    public String getUrlForLanguage(String language, String url) {
        return "https://docs.example/userguide/" + language + "/" + url;
    }

    private String resolveUrl(String url) {
        // Any url with a scheme passes through unchanged, whether it is a file or a web address.
        if (url.contains("://"))
            return url;
        File local = new File(getHelpFolder(getLanguage(this)), url);
        // A local copy in the guide folder takes priority over the online guide.
        if (local.exists())
            return Uri.fromFile(local).toString();
        return ContextUtils.getUserGuideUrl(this, url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        webView = new WebView(this);
        MyWebView.configure(webView);
        helpClient = new HelpWebViewClient(this);
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The first predicate accepts network and missing-file errors, and the second only
                // missing-file errors. How each is acted on is up to handleHelpRequest.
                helpClient.handleHelpRequest(view, request, error,
                        e -> helpClient.isInternetError(e) || helpClient.isFileNotFound(e),
                        e -> helpClient.isFileNotFound(e));
            }
        });
        root.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        // Without the extra, the style is Inform. A name that matches no constant makes valueOf
        // throw.
        Style style = Style.valueOf(getIntent().hasExtra(EXTRA_STYLE) ? getIntent().getStringExtra(EXTRA_STYLE) : Style.Inform.name());
        if (style == Style.Confirm) {
            LinearLayout buttons = new LinearLayout(this);
            buttons.addView(makeButton(R.string.button_label_yes, RESULT_OK), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            buttons.addView(makeButton(R.string.button_label_no, RESULT_CANCELED), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            root.addView(buttons);
            // Set before any tap, so Back or any other exit without a button reports
            // RESULT_CANCELED.
            setResult(RESULT_CANCELED);
        }
        setContentView(root);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // With no url, the page stays blank.
        if (url != null)
            webView.loadUrl(resolveUrl(url));
    }

    private Button makeButton(int labelId, final int result) {
        Button button = new Button(this);
        button.setText(labelId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(result);
                finish();
            }
        });
        return button;
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and leaves the activity only when there is
        // nothing left to go back to.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // helpClient is released before the WebView is destroyed, and both are checked for null in
        // case onCreate didn't get as far as creating them.
        if (helpClient != null)
            helpClient.onDestroy();
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }
}
