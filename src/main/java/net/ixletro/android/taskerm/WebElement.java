/*
 * Keeps a scene's web view in step with the element's params. onUpdate resolves the source and
 * loads it only when it differs from loadedUrl, the last address loaded or finished; reuseWebView,
 * onPageFinished and detachViews also set or clear that field. bindHandlers installs one
 * WebViewClient that checks clicked links and finished pages against the filters and turns them
 * into scene events. The view is made by createView and reached through getDisplay, and initWeb
 * and bindHandlers do nothing while there is no view.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Scene element that shows a web page. Param 1 holds the mode (a WebMode ordinal), 2 the source
 * URL and 3 whether the page may scroll. A clicked link fires LinkClick (a LinkClickFilter can
 * match its URL and keep the page from following it) and a finished page fires PageLoaded.
 */
public class WebElement extends SceneElement implements Describable {

    /**
     * Uri: the source's variables are replaced and the page survives the view being rebuilt
     * (the element is linked to its page); Direct: the source is loaded as it is, afresh.
     */
    public enum WebMode { Uri, Direct }

    /** The choices of the Element Web Control action, by ordinal. */
    public enum WebControl { LoadUrl, Stop, Reload, GoBack, GoForward }

    /**
     * Four params by index: 0 name, 1 mode, 2 source, 3 scroll switch; the accessors below read
     * and write 1 to 3.
     */
    protected static final ArgTable definition = new ArgTable(4,
            1, R.string.pl_name, "sename:1", 0,
            0, R.string.pl_mode, "", 0,
            1, R.string.pl_url, "t:1:?", 0,
            3, R.string.pl_allow_scroll, "true", 0);

    private static final int[] modeLabelIds = {R.string.ml_uri_formatted, R.string.ml_edit_element_direct};
    private static final int[] controlLabelIds = {R.string.pl_url, R.string.pl_stop, R.string.ml_reload,
            R.string.button_label_back, R.string.button_label_forward};

    private static final int[] eventNameIds = {R.string.scene_event_type_link_click, R.string.scene_event_type_page_loaded};
    /**
     * Kept parallel with eventNameIds, so entry i of each array describes the same event.
     */
    private static final EventType[] eventTypes = {EventType.LinkClick, EventType.PageLoaded};

    private String loadedUrl = null;

    public WebElement() {
        super(ElementType.WEB);
        // A new element scrolls by default; the packed constructor takes the flag from the stored
        // values instead.
        setBoolValue(3, true);
    }

    public WebElement(PackedObject po) {
        super(ElementType.WEB, po, getTypeName(), getElementVersion());
    }

    public static String getTypeName() { return "WebElement"; }
    public static int getElementVersion() { return 2; }

    /**
     * Label i belongs to WebControl ordinal i, so the two lists must keep the same order.
     */
    public static String[] getChoiceLabels(Resources r) { return ResourceStrings.getStrings(r, controlLabelIds); }

    @Override
    public PackedObject toPacked(int version) {
        PackedObject po = new PackedObject(getTypeName(), getElementVersion());
        super.saveTo(po, version);
        return po;
    }

    /**
     * Builds the copy by packing this element and unpacking the result.
     */
    @Override
    public SceneElement copy(boolean complete) { return new WebElement(toPacked(0)); }

    public WebMode getMode() {
        int m = getIntValue(1);
        // Any value other than Direct's ordinal, an unset one included, reads as Uri.
        return m == WebMode.Direct.ordinal() ? WebMode.Direct : WebMode.Uri;
    }

    public void setMode(WebMode mode) { setIntValue(1, mode.ordinal()); }
    public void setUrl(String url) { setTextValue(2, url); }
    public String getUrl() { return getTextValue(2); }
    public void setScrollable(boolean scroll) { setBoolValue(3, scroll); }
    public boolean isScrollable() { return isEnabledParam(3); }

    public boolean isWebLinked() { return getMode() == WebMode.Uri; }

    public MyWebView getWebView() { return (MyWebView) getDisplay(); }

    @Override
    public View getView() { return getDisplay(); }

    @Override
    public View createView(Context ctx, int style) { return new MyWebView(ctx); }

    /** The source to load, with its variables replaced in Uri mode. */
    public String resolveUrl(Context context) {
        String url = getUrl();
        // Sources without a variable reference come back untouched, as do all Direct sources.
        if (getMode() == WebMode.Uri && TaskerVariables.containsVarRef(url))
            url = TaskerVariables.getValueWithBundle(context, url, getSceneBundle());
        return url;
    }

    /** Sets the view up for pages: JavaScript, and scrolling as param 3 says. */
    public void initWeb(Context context) {
        WebView wv = getWebView();
        if (wv != null) {
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setVerticalScrollBarEnabled(isScrollable());
            wv.setHorizontalScrollBarEnabled(isScrollable());
        }
    }

    /** A rebuilt view of a linked element goes on with the page the old one showed. */
    public void reuseWebView(MyWebView oldView, MyWebView newView) {
        String url = oldView.getUrl();
        if (url != null && newView != null) {
            newView.loadUrl(url);
            // Recording the address stops the next onUpdate from loading the same page into the
            // new view a second time.
            loadedUrl = url;
        }
    }

    @Override
    protected void onUpdate(Context ctx, TaskerDataStore taskContext, int flags) {
        WebView wv = getWebView();
        String url = resolveUrl(ctx);
        // a placeholder (flag 2) shows no page; a page is only loaded again when its URL changed
        if ((flags & 2) == 0 && url != null && url.length() > 0 && !url.equals(loadedUrl)) {
            // Direct: the source is the page's code, not its address
            if (getMode() == WebMode.Direct) JavascriptBridge.loadDirect(wv, url);
            else wv.loadUrl(url);
            // Set only after a load starts, so an empty or null source leaves the previous address
            // in place.
            loadedUrl = url;
        }
        // Checked apart from the load, so a placeholder is made static even when its URL is empty
        // or unchanged.
        if ((flags & 2) != 0)
            setDisplayStatic(true);
    }

    @Override
    public void detachViews() {
        // Once the address is forgotten, the next onUpdate on a new view loads the source again
        // instead of skipping it as already shown.
        loadedUrl = null;
        super.detachViews();
    }

    @Override
    public void bindHandlers(final ElementEventListener listener, final EventFilterList filters) {
        WebView wv = getWebView();
        if (wv == null) return;
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the view follow the link itself, and no event fires when no
                // LinkClick is wanted.
                if (!filters.hasEvent(EventType.LinkClick)) return false;
                LinkClickFilter f = (LinkClickFilter) filters.getFilter(EventType.LinkClick);
                // A filter with a URL pattern limits the event to matching links; other links load
                // normally and fire nothing.
                if (f != null && f.hasUrlPattern() && !ConditionEval.matchesPattern(f.getUrlPattern(), url))
                    return false;
                fireEvent(listener, EventType.LinkClick, new EventExtra("%url", url));
                // a filter that stops the event keeps the page where it is
                return f != null && f.isStopEvent();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The finished page becomes the current address. After a click from source a to
                // page b, loadedUrl is b, so the next onUpdate sees a as changed and loads the
                // source again.
                loadedUrl = url;
                if (filters.hasEvent(EventType.PageLoaded))
                    fireEvent(listener, EventType.PageLoaded, new EventExtra("%url", url));
            }
        });
    }

    @Override
    public EventType[] getEvents() { return eventTypes; }

    @Override
    public int[] getParamCodesAll() { return eventNameIds; }

    @Override
    protected ArgTable getArgTable() { return definition; }

    @Override
    public String getTitle(Context ctx) { return getUrl(); }

    @Override
    public String getDescription(Context ctx) { return null; }

    @Override
    public String[] getValues(Resources rr, int index) {
        // Only param 1, the mode, offers fixed choices; every other index gets null.
        return index == 1 ? ResourceStrings.getStrings(rr, modeLabelIds) : null;
    }
}
