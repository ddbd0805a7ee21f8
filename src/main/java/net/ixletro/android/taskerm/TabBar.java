/*
 * Builds and manages a row or column of tabs inside a RelativeLayout, wrapped in a horizontal or
 * vertical scroll view when a positive tab width is given. Tabs live in one LinearLayout whose
 * children alternate tab, divider, tab, so tab n is child 2n and every index lookup goes through
 * that rule. Selection, highlight, drop-target and focus indices are kept as fields and turned
 * into visuals by updateTabStyles. Click, long-press, drag and focus listeners are rebound for
 * every tab after tabs are added, removed or moved, because each listener captures its tab index.
 * User actions are reported through TabListener.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class TabBar {
    /**
     * Separator draws a coloured strip along the bar's bottom (horizontal) or left (vertical)
     * edge; Filled paints the parent with the background colour.
     */
    public enum TabStyle {Filled, Separator}
    /**
     * All upper-cases text passed to setTabText; No leaves it unchanged.
     */
    public enum TabCaseMode {No, All}

    /**
     * onTabClick returning true consumes a click, and onTabSwitch returning false vetoes a
     * selection change. onTabMove reports reorder drags with direction -1, 0 or +1 and whether the
     * gesture ended. onTabLongClick receives -1 for a press on the bar outside any tab.
     */
    public interface TabListener {
        void onTabMove(int tabIndex, int direction, boolean end);
        void onTabReselect(int tabIndex);
        boolean onTabClick(int tabIndex);
        boolean onTabSwitch(int oldTabIndex, int newTabIndex);
        void onTabLongClick(int tabIndex);

        void onScrollingChanged(boolean scrolling);
        void onScroll(int x, int y, int oldX, int oldY);
    }

    /**
     * Holds tabs and dividers alternately: tab n is child 2n and the divider before it is child
     * 2n-1.
     */
    private LinearLayout tabLayout;
    /**
     * Null unless a positive tab width was given; in that case it is a HorizontalScrollView or
     * ScrollView wrapping tabLayout.
     */
    private FrameLayout scroller = null;
    private TabListener listener;
    /**
     * touching is true from a down or move until the next up or cancel. scrolling is true from the
     * first scroll change seen during a touch until that touch ends.
     */
    private boolean scrolling;
    private boolean touching;
    private boolean reorderable = false;
    /**
     * A zero in either dimension gives each tab weight 1, so tabs share the bar's space instead of
     * keeping a fixed size.
     */
    private int tabWidth, tabHeight;
    private TabCaseMode caseMode;
    private int indicatorColour;
    private int textColour;

    /**
     * Evaluated once when the class is loaded, from the theme in effect at that moment.
     */
    public static final int defaultTabBackground =
            ThemeUtils.isLightThemeNow() ?
                    android.R.attr.selectableItemBackground
                    : R.attr.drawableImageSelectIndicator;

    private int tabBackground = defaultTabBackground;

    /**
     * Tab indices used by updateTabStyles, with -1 meaning none.
     */
    private boolean horizontal = true;
    private int selectedTab = 0;
    private int highlightedTab = -1;
    private int dropTarget = -1;
    private int focusedTab = -1;

    /**
     * Applied to tab text only in dark themes; light themes set size 12 in setTabText.
     */
    private int textSize = 16;

    /**
     * A bgColourIn of 0 means use getDefaultColour. With tabWidthIn above 0 the tabs go into a
     * scroll view so fixed-width tabs can overflow the parent; otherwise tabLayout fills the
     * parent directly. Sizes and colours are stored last and are first read when tabs are added.
     */
    public TabBar(final Context context, final RelativeLayout parent, final TabStyle style, final TabCaseMode caseModeIn, int bgColourIn, int sleColourIn, int textColourIn, final boolean hori, int tabWidthIn, int tabHeightIn) {
        scrolling = false;
        touching = false;
        listener = null;

        if (bgColourIn == 0)
            bgColourIn = getDefaultColour(context);

        // Dark themes ignore the requested style and always fill the parent with the background
        // colour.
        final TabStyle tabStyle = ThemeUtils.isLightThemeNow() ? style : TabStyle.Filled;

        horizontal = hori;
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        if (tabStyle == TabStyle.Separator) {
            // The strip is getThemeAccentValue(32) thick across the bar and spans the parent along
            // it.
            final RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    horizontal ? LinearLayout.LayoutParams.FILL_PARENT : ThemeUtils.getThemeAccentValue(32),
                    horizontal ? ThemeUtils.getThemeAccentValue(32) : LinearLayout.LayoutParams.FILL_PARENT);

            layoutParams2.addRule(horizontal ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_LEFT);
            View v = new View(context);
            v.setBackgroundColor(Color.YELLOW);
            parent.addView(v, layoutParams2);
        } else if (tabStyle == TabStyle.Filled) {
            parent.setBackgroundColor(bgColourIn);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        if (tabWidthIn > 0) {
            if (horizontal) {
                scroller = new HorizontalScrollView(context);
            } else {
                scroller = new ScrollView(context);
            }

            scroller.setVerticalScrollBarEnabled(false);
            scroller.setHorizontalScrollBarEnabled(false);

            parent.addView(scroller, layoutParams);

            scroller.addView(tabLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

            // Tracks whether a finger is down, so scroll changes can be tied to a user touch.
            // Returning false leaves the event to the scroll view itself. A scroll that began
            // during the touch is reported as ended on up or cancel.
            scroller.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(final View view, MotionEvent event) {
                    if (!touching && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
                        touching = true;
                    } else if (touching && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        if (scrolling) {
                            scrolling = false;
                            listener.onScrollingChanged(scrolling);
                        }
                        touching = false;
                    }
                    return (false);
                }
            });

            // Scroll changes are observed only when Compat.hasMarshmallow is true; elsewhere
            // neither onScroll nor the start of scrolling is reported. The start of scrolling is
            // reported once per touch, the first time the position changes while touching. Every
            // change, touched or not, is forwarded to onScroll.
            if (Compat.hasMarshmallow())
                ScrollUtils.setScrollChangeListener(scroller, new ScrollUtils.ScrollListener() {
                    @Override
                    public void onScrollChanged(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        if (touching && !scrolling) {
                            listener.onScrollingChanged(true);
                            scrolling = true;
                        }
                        listener.onScroll(scrollX, scrollY, oldScrollX, oldScrollY);
                    }
                });
        } else {
            parent.addView(tabLayout, layoutParams);
        }

        // A long press that reaches the strip itself rather than a tab is reported with index -1.
        tabLayout.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                notifyLongPress(-1);
                return true;
            }
        });

        tabWidth = tabWidthIn;
        tabHeight = tabHeightIn;
        caseMode = caseModeIn;
        indicatorColour = sleColourIn;
        textColour = textColourIn;
    }

    /**
     * Light themes use the primary colour; dark themes read the colourHeader attribute.
     */
    public static int getDefaultColour(Context context) {
        if (ThemeUtils.isLightThemeNow()) {
            return ThemeColours.getPrimaryColour(context);
        } else {
            return ThemeUtils.getThemedColourNamed(context, R.attr.colourHeader, "MyTabsshb");
        }
    }

    /**
     * Builds a horizontal, non-scrolling bar whose tabs fill its height and split its width
     * equally, since width 0 gives each tab weight 1; labels are upper-cased. A zero bgColour
     * falls back to getDefaultColour, and a zero textColour lets setTabText pick black or white.
     * Light themes also get an elevation on the layout.
     */
    public static TabBar createTopBar(Context context, RelativeLayout layout, int bgColour, int textColour, int sleColour) {
        TabBar topBar = new TabBar(context, layout, TabBar.TabStyle.Filled, TabBar.TabCaseMode.All,
                bgColour!= 0 ? bgColour : TabBar.getDefaultColour(context),
                sleColour,
                textColour != 0 ? textColour : 0,
                true, 0, ViewGroup.LayoutParams.MATCH_PARENT);

        if (ThemeUtils.isLightThemeNow()) {
            ActionBarUtils.setElevation(layout, ThemeUtils.getDimenPixels(context, R.dimen.top_bar_elevation));
        }

        return topBar;
    }

    /**
     * Detaches all tab views and drops the listener. tabLayout is null afterwards, so the bar
     * cannot be used again.
     */
    public void releaseViews() {
        if (scroller != null) {
            scroller.removeAllViews();
            scroller = null;
        }
        if (tabLayout != null) {
            tabLayout.removeAllViews();
            tabLayout = null;
        }
        listener = null;
    }

    /**
     * Centres the tab in the scroll view: a tab centred at x 500 in a 400-wide scroller scrolls to
     * 300. Bars without a scroller, and indexes with no tab (getChildAt gives null), do nothing.
     */
    public void scrollToTab(int tabIndex) {
        View tabView = getTabView(tabIndex);
        if (tabView == null) return;

        FrameLayout scroller = this.scroller;
        if (scroller == null) return;

        Rect tabRect = new Rect();
        tabView.getHitRect(tabRect);

        if (horizontal) {
            int halfScrollerWidth = scroller.getWidth() / 2;
            getHorizontalScroller().scrollTo(tabRect.centerX() - halfScrollerWidth,  0);
        } else {
            int halfScrollerHeight = scroller.getHeight() / 2;
            getVerticalScroller().scrollTo(0, tabRect.centerY() - halfScrollerHeight);
        }
    }

    /**
     * Valid only for a horizontal bar with a scroller; for a ScrollView the cast throws.
     */
    public HorizontalScrollView getHorizontalScroller() {
        return (HorizontalScrollView)scroller;
    }

    public ScrollView getVerticalScroller() {
        return (ScrollView)scroller;
    }

    /**
     * The tab is removed first and then the divider before it, so the divider's index is still
     * valid. Tab 0 has no preceding divider, so the divider after it, now at index 0, is removed
     * instead.
     */
    public void removeTab(int tabNumber) {
        tabLayout.removeViewAt(2 * tabNumber);

        if (tabNumber > 0) {
            tabLayout.removeViewAt(2 * tabNumber - 1);
        } else if (tabLayout.getChildCount() > 0) {
            tabLayout.removeViewAt(0);
        }

        // Removing the selected tab selects tab 0. Removing a tab before the selected one shifts
        // the selection down: removing tab 1 while tab 3 is selected selects 2.
        if (tabNumber == selectedTab) {
            setSelectedTab(0);
        } else if (tabNumber < selectedTab) {
            setSelectedTab(selectedTab - 1);
        }

        if (highlightedTab == tabNumber) {
            highlightedTab = -1;
        }

        // Listeners hold their tab index, so every tab is rebound once the indexes have shifted.
        refreshLayout();
        attachTouchListeners();
    }

    public void refreshLayout() {
        tabLayout.requestLayout();
        if (scroller != null) scroller.requestLayout();
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    /**
     * Fades out tab2, then in the animation's finish callback moves tab1 into tab2's place and
     * fades in whatever tab now sits at tab1's index.
     */
    public void swapTabsAnimated(final Context context, final int tab1, final int tab2) {
        Animations.loadAndAnimate(context, getTabView(tab2), R.anim.fadeout, 0, 450, new Animations() {
            @Override
            public void onFinished() {
                swapTabs(tab1, tab2);
                Animations.runAnimationDelayed(context, getTabView(tab1), R.anim.fadein, 0, 450);
            }});
    }

    /**
     * Moves tab1 to position tab2 together with one divider, keeping the tab/divider alternation.
     * Trace with children T0 D1 T1 D2 T2, moving 0 to 1: removing T0 and then child 0 leaves T1 D2
     * T2. T0 is inserted at index 1, then the divider is inserted at 1 before it, giving T1 D1 T0
     * D2 T2.
     */
    public void swapTabs(int tab1, int tab2) {
        // get from tab
        View childToMove = tabLayout.getChildAt(2 * tab1);
        tabLayout.removeViewAt(2 * tab1);

        View divider = null;
        if (tab1 > 0) {
            divider = tabLayout.getChildAt((2 * tab1) - 1);
            tabLayout.removeViewAt((2 * tab1) - 1);
        } else if (tabLayout.getChildCount() > 0) {
            divider = tabLayout.getChildAt(0);
            tabLayout.removeViewAt(0);
        }

        // The selection is exchanged between the two indices, while highlight and focus follow
        // only the moved tab.
        if (selectedTab == tab1) {
            selectedTab = tab2;
        } else if (selectedTab == tab2) {
            selectedTab = tab1;
        }
        if (highlightedTab == tab1) {
            highlightedTab = tab2;
        }
        if (focusedTab == tab1) {
            focusedTab = tab2;
        }

        // Inserting the tab and then the divider at the same index 2*tab2-1 leaves the divider at
        // 2*tab2-1 and the tab at 2*tab2.
        int childNumber1 = ((tab2 - 1) * 2) + 1;

        // If there was no divider to carry along, a new one is made for the moved tab.
        if (divider == null) {
            divider = createDivider(tabLayout.getContext());
        }

        // Tab 0 has no divider before it, so the tab goes first and its divider goes after it,
        // unless the tab is now the only child.
        if (tab2 == 0) {
            tabLayout.addView(childToMove, 0);
            if (tabLayout.getChildCount() > 1) {
                tabLayout.addView(divider, 1);
            }
        } else {
            tabLayout.addView(childToMove, childNumber1);
            tabLayout.addView(divider, childNumber1);
        }

        // Indices and selection have just changed, so listeners are rebound and all tabs restyled.
        attachTouchListeners();
        updateTabStyles();
    }

    /**
     * On an empty bar this selects -1.
     */
    public void selectLastTab() {
        setSelectedTab(getTabCount() - 1);
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    /**
     * No range check: the index is stored as given, and only a tab with that index is styled as
     * selected.
     */
    public void setSelectedTab(int tabNumber) {
        selectedTab = tabNumber;
        updateTabStyles();
    }

    public void setTabBackground(int drawable) {
        tabBackground = drawable;
    }

    /**
     * addTab always appends, so the new tab is the last one; passing false puts a horizontal tab's
     * indicator above its content.
     */
    public void addTabAndAnimate(final Context context) {
        addTab(context, false);

        Animations.runAnimationDelayed(context, getTabView(getTabCount() - 1), R.anim.fadein, 0, 450);
    }

    /**
     * Builds a 1-pixel-wide divider from the theme's actionBarDivider, or from the secondary text
     * colour when that attribute resolves to -1. It is INVISIBLE, so it still takes up its width
     * and margins but is never drawn.
     */
    private View createDivider(Context context) {
        View v = new View(context);
        int attr = ThemeUtils.getThemedResourceId(context, android.R.attr.actionBarDivider, false, true);
        if (attr == -1) {
            v.setBackgroundColor(ThemeUtils.getSecondaryTextColour(context));
        } else {
            v.setBackgroundResource(attr);
        }

        LinearLayout.LayoutParams layoutParams1;
        layoutParams1 = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams1.topMargin = ThemeUtils.getThemeAccentValue(10);
        layoutParams1.bottomMargin = ThemeUtils.getThemeAccentValue(10);
        v.setLayoutParams(layoutParams1);
        v.setVisibility(View.INVISIBLE);
        return v;
    }

    /**
     * Appends one tab, preceded by a divider unless the bar is empty, so the children keep
     * alternating. The tab is the inflated mytab layout plus a selection indicator. end only
     * decides where the indicator goes, not where the tab goes. All tabs are then rebound and
     * restyled, and the new tab starts with no lock.
     */
    public void addTab(Context context, boolean end) {
        if (getTabCount() >= 1) {
            tabLayout.addView(createDivider(context));
        }

        LinearLayout item = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.mytab, null);

        ImageView view = new ImageView(context);
        // Light themes draw the indicator as a solid bar in indicatorColour, or in the accent
        // colour when that is 0; dark themes use a drawable.
        if (ThemeUtils.isLightThemeNow()) {
            boolean isSetSledColour = indicatorColour != 0;
            view.setBackgroundColor(isSetSledColour
                    ? indicatorColour
                    : ThemeColours.getAccentColour(context));
        } else {
            view.setImageResource(R.drawable.cust_tab_selected_holo);
        }
        view.setId(R.id.tab_icon_selected);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setFocusable(false);
        view.setClickable(false);
        ViewGroup.LayoutParams layoutParams2;
        // In a horizontal bar the indicator spans the tab's width and is getThemeAccentValue(4)
        // tall; in a vertical bar the sizes are reversed.
        layoutParams2 = new LinearLayout.LayoutParams(
                horizontal ? LinearLayout.LayoutParams.FILL_PARENT : ThemeUtils.getThemeAccentValue(4),
                horizontal ? ThemeUtils.getThemeAccentValue(4) : LinearLayout.LayoutParams.FILL_PARENT);
        view.setLayoutParams(layoutParams2);

        // Horizontal tabs put the indicator above the content unless end is true; vertical tabs,
        // and horizontal ones with end, put it after the content.
        if (horizontal && !end)
            item.addView(view, 0);
        else
            item.addView(view);

        FrameLayout contentFrame = (FrameLayout)item.findViewById(R.id.content_frame);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentFrame.getLayoutParams();
        // In a vertical bar the item is laid out horizontally, so width 0 with weight 1 lets the
        // content take the width left beside the indicator.
        if (!horizontal) {
            layoutParams.width = 0;
            layoutParams.weight = 1.0f;
        }

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(tabWidth, tabHeight);

        // With either size 0 the tab gets weight 1, so the tabs share the bar's leftover space
        // equally along its direction.
        if (tabWidth == 0 || tabHeight == 0) {
            layoutParams3.weight = 1.0f;
        }

        // The item runs across the bar, so its indicator and content stack perpendicular to the
        // bar's direction.
        item.setOrientation(horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        tabLayout.addView(item, layoutParams3);
        attachTouchListeners();
        updateTabStyles();

        refreshLayout();

        setLockMode(context, getTabCount() - 1, LockHelper.LockMode.NoLock);
    }

    public void setLockMode(Context context, int tab, LockHelper.LockMode mode) {
        LockHelper.setLockIcon(context, getLockIconView(tab), mode);
    }

    public void setListener(TabListener tl) {
        listener = tl;
    }

    /**
     * n tabs with one divider between each pair make 2n-1 children: 5 children give (5+1)/2 = 3
     * tabs, and 0 children give 0.
     */
    public int getTabCount() {
        return (tabLayout.getChildCount() + 1) / 2;
    }

    /**
     * Restyles every tab from selectedTab, highlightedTab and dropTarget. The drop target is drawn
     * neither selected nor highlighted. Otherwise the selected tab gets selected text and, in
     * light themes, full alpha, while a highlighted tab gets an accent or holo blue background.
     * The indicator shows only on selectedTab, even while that tab is the drop target.
     */
    private void updateTabStyles() {
        for (int childNumber = 0; childNumber < getTabCount(); childNumber++) {
            ViewGroup tabView = getTabView(childNumber);

            // Color.WHITE is -1 as an int, so a tab left at this value takes the bgColor -1 branch
            // and gets the themed tabBackground drawable rather than a white fill.
            int bgColor = Color.WHITE;
            boolean textSel = false;
            if (childNumber != dropTarget) {
                if (childNumber == selectedTab) {
                    textSel = true;
                } else if (childNumber == highlightedTab) {
                    if (ThemeUtils.isLightThemeNow()) {
                        bgColor = ThemeColours.getAccentColour(tabLayout.getContext());
                    } else {
                        Resources res = tabLayout.getContext().getResources();
                        bgColor = ApiCompat.ResourcesApi.getColor(res, android.R.color.holo_blue_bright, null);
                    }
                }
            }

            getTabTextView(childNumber).setSelected(textSel);
            if (ThemeUtils.isLightThemeNow()) {
                getTabTextView(childNumber).setAlpha(textSel ? 1.0f : 0.8f);
            }

            if (bgColor != -1) {
                tabView.setBackgroundColor(bgColor);
            } else {
                tabView.setBackgroundResource(ThemeUtils.getThemedIconId(tabLayout.getContext(), tabBackground));
            }

            tabView.findViewById(R.id.tab_icon_selected).setVisibility(childNumber == selectedTab ? View.VISIBLE : View.INVISIBLE);
            // the selected tab is the only one that can't take focus
            tabView.setFocusable(!textSel);
        }
    }

    /**
     * Both notifiers skip the call when no listener is set.
     */
    private void notifyDragEvent(int which, int direction, boolean end) {
        if (listener != null) {
            listener.onTabMove(which, direction, end);
        }
    }

    private void notifyLongPress(int which) {
        if (listener != null) {
            listener.onTabLongClick(which);
        }
    }

    /**
     * The listener sees every click first and may consume it by returning true. Otherwise a click
     * on another tab selects it unless onTabSwitch returns false, and a click on the selected tab
     * reports onTabReselect.
     */
    public void onTabClicked(int tabNumber) {
        if (!listener.onTabClick(tabNumber)) {
            if (selectedTab != tabNumber) {
                if (listener == null || listener.onTabSwitch(selectedTab, tabNumber)) {
                    setSelectedTab(tabNumber);
                }
            } else {
                listener.onTabReselect(tabNumber);
            }
        }
    }

    /**
     * Restyles only when the value changes.
     */
    public void setHighlightedTab(int n) {
        if (highlightedTab != n) {
            highlightedTab = n;
            updateTabStyles();
        }
    }

    /**
     * Removes tabs and dividers and resets selection, highlight and focus without restyling; tabs
     * added afterwards count again from index 0.
     */
    public void reset() {
        tabLayout.removeAllViews();
        selectedTab = 0;
        highlightedTab = -1;
        focusedTab = -1;
    }

    public void hideTabText(int tabNumber) {
        getTabTextView(tabNumber).setVisibility(View.GONE);
    }

    public void clearHighlight() {
        highlightedTab = -1;
        updateTabStyles();
    }

    public void hideTabIcon(int tabNumber) {
        getTabIconView(tabNumber).setVisibility(View.GONE);
    }

    /**
     * In All mode the text is upper-cased before display. The label is also copied to the icon's
     * content description.
     */
    public void setTabText(int tabNumber, String text) {
        TextView textView = getTabTextView(tabNumber);
        textView.setText(caseMode == TabCaseMode.All ? text.toUpperCase() : text);
        if (!ThemeUtils.isLightThemeNow()) {
            textView.setTextSize(textSize);
        }
        textView.setVisibility(View.VISIBLE);

        // setTextAppearance sets text size and colour from the style, so size 12 and the colour
        // are applied after it so they take effect. Without an explicit textColour, black is used
        // for light styles and white otherwise.
        if (ThemeUtils.isLightThemeNow()) {
            ApiCompat.TextAppearanceApi.setTextAppearance(textView,
                    tabLayout.getContext(),
                    ThemeUtils.getThemedResourceId(tabLayout.getContext(), android.R.attr.actionBarTabTextStyle, true, true));
            textView.setTextSize(12);
            int colour;
            if (textColour == 0) {
                boolean light = ThemeUtils.isLightStyle(tabLayout.getContext());
                Resources res = tabLayout.getContext().getResources();
                colour = ApiCompat.ResourcesApi.getColor(res, light ? R.color.colour_black: R.color.colour_white, null);
            } else {
                colour = textColour;
            }
            textView.setTextColor(colour);
        } else {
            textView.setTextColor(ThemeUtils.getPrimaryTextColour(tabLayout.getContext()));
        }

        updateIconDescription(tabNumber);

        refreshLayout();
    }

    public void setTabTypeface(int tabNumber, int textStyle) {
        TextView tv = getTabTextView(tabNumber);
        Typeface tf = Typeface.defaultFromStyle(textStyle);
        tv.setTypeface(tf, textStyle);
    }

    /**
     * Small icons are requested at 32 density-scaled pixels square and others at 72. A null
     * drawable shows the warning icon instead.
     */
    public void setTabIcon(Context context, int tabNumber, ActionIcon ai) {
        ImageView iv = getTabIconView(tabNumber);

        int maxPixels = AppUtil.scaleToDensity(ai.usesSmallSize() ? 32 : 72);
        int colour;
        Drawable d = ai.getDrawable(context, maxPixels, maxPixels);
        if (d != null) {
            colour = ThemeUtils.getThemedColourNamed(context, R.attr.colourImageButtonIcons, "MyTabs");
            ThemeColours.tintForTask(context, ai, d, colour);
            iv.setImageDrawable(d);
        } else {
            iv.setImageResource(R.drawable.cust_warning);
        }
        iv.setVisibility(View.VISIBLE);
        updateIconDescription(tabNumber);

        refreshLayout();
    }

    /**
     * Uses the tab's text as the icon's content description; an empty label leaves the previous
     * description in place.
     */
    private void updateIconDescription(int tabNumber) {
        TextView tv = getTabTextView(tabNumber);
        if (tv != null) {
            String label = tv.getText().toString();

            ImageView iv = getTabIconView(tabNumber);
            if (iv != null && !TextUtils.isEmpty(label)) {
                AppUtil.setDescription(iv, label);
            }
        }
    }

    /**
     * Tab n is child 2n; an out-of-range index gives null from getChildAt.
     */
    public ViewGroup getTabView(int tabNumber) {
        return (ViewGroup)tabLayout.getChildAt(2 * tabNumber);
    }

    public TextView getTabTextView(int tabNumber) {
        return getTabView(tabNumber).findViewById(R.id.tab_text);
    }

    public ImageView getTabIconView(int tabNumber) {
        return getTabView(tabNumber).findViewById(R.id.tab_icon);
    }

    public ImageView getLockIconView(int tabNumber) {
        return getTabView(tabNumber).findViewById(R.id.icon_lock);
    }

    public int indexAt(int x, int y) {
        return findTabIndex(x, y, 0, 0);
    }

    /**
     * Returns the first tab whose hit rect contains the point after srx and sry are subtracted, or
     * -1 if none does; indexAt passes zero offsets.
     */
    public int findTabIndex(int tx, int ty, int srx, int sry) {
        int tabIndex = -1;
        for (int n = 0; n < getTabCount(); n++) {
            if (hitTest(n, tx - srx, ty - sry)) {
                tabIndex = n;
                break;
            }
        }
        return tabIndex;
    }

    /**
     * Hit rects are in tabLayout coordinates, so the scroller's horizontal scroll is added: a
     * touch at x 100 with scroll 250 is tested at 350. Only x is adjusted.
     */
    private boolean hitTest(int which, int x, int y) {
        Rect tabRect = new Rect();

        if (scroller != null) {
            x += scroller.getScrollX();
        }

        View tabView = getTabView(which);
        tabView.getHitRect(tabRect);
        return tabRect.contains(x, y);
    }

    /**
     * With clip-to-padding off, tabs scroll into the padded area instead of being cut off at its
     * edge.
     */
    public void setRightPadding(int pad) {
        if (scroller == null) {
            Logger.warn("MyTabs", "setRightPad: no scroller");
        } else {
            scroller.setClipToPadding(false);
            BluetoothCompat.setPaddingRight(scroller, pad);
        }
    }

    /**
     * Rebinds touch, click, long-click and focus listeners for every tab, each capturing its
     * current index, so it must run after tabs are added, removed or moved. Drag tracking is
     * installed only when reorderable is true; otherwise the touch listener is cleared.
     */
    private void attachTouchListeners() {
        for (int childNumber = 0; childNumber < getTabCount(); childNumber++) {
            ViewGroup tabView = getTabView(childNumber);

            final int tabNumber = childNumber;

            View.OnTouchListener tl;

            if (!reorderable) {
                tl = null;
            } else {
                // A vertical move of more than 20 pixels from the down point, with under 15 pixels
                // of horizontal drift, reports onTabMove with direction +1 (down) or -1 (up).
                // Turning the event into a cancel makes the tab's own handling see a cancel, so
                // the drag does not also count as a click. Moving more than 10 pixels in total
                // clears the drop-target styling, and returning false still lets click and
                // long-click run.
                tl = new View.OnTouchListener() {
                    private float downX, downY;

                    public boolean onTouch(View view, MotionEvent event) {
                        int newDrop = dropTarget;

                        final float rawY = event.getY();
                        final float rawX = event.getX();

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                newDrop = tabNumber;
                                downX = rawX;
                                downY = rawY;
                                break;

                            // On release, a vertical offset over 20 reports a final move in that
                            // direction: down at y 50 and up at y 80 gives +1. Anything smaller
                            // reports direction 0 with end true.
                            case MotionEvent.ACTION_UP: {
                                boolean repeatLongPress = false;

                                if (rawY - downY > 20) {
                                    notifyDragEvent(tabNumber, +1, true);
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                    repeatLongPress = false;
                                } else if (downY - rawY > 20) {
                                    notifyDragEvent(tabNumber, -1, true);
                                    event.setAction(MotionEvent.ACTION_CANCEL);
                                    repeatLongPress = false;
                                } else {
                                    repeatLongPress = true;
                                }

                                if (repeatLongPress) {
                                    notifyDragEvent(tabNumber, 0, true);
                                }

                                newDrop = -1;

                                break;
                            }

                            case MotionEvent.ACTION_MOVE:
                                if (Math.abs(downX - rawX) < 15) {
                                    if (rawY - downY > 20) {
                                        notifyDragEvent(tabNumber, +1, false);
                                        event.setAction(MotionEvent.ACTION_CANCEL);
                                    } else if (downY - rawY > 20) {
                                        notifyDragEvent(tabNumber, -1, false);
                                        event.setAction(MotionEvent.ACTION_CANCEL);
                                    }
                                }

                                if ((Math.abs(downX - rawX) + Math.abs(downY - rawY)) > 10) {
                                    newDrop = -1;
                                }
                                break;

                            // Any other action, such as cancel, clears the drop target.
                            default:
                                newDrop = -1;
                                break;
                        }
                        // Restyles only when the drop target actually changes.
                        if (newDrop != dropTarget) {
                            dropTarget = newDrop;
                            updateTabStyles();
                        }

                        return false;
                    }
                };
            }
            tabView.setOnTouchListener(tl);

            tabView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onTabClicked(tabNumber);
                }
            });

            tabView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View view) {
                    notifyLongPress(tabNumber);
                    return true;
                }
            });

            // Losing focus clears focusedTab only if it still points at this tab, so a focus gain
            // already recorded for another tab is not overwritten.
            tabView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        focusedTab = tabNumber;
                    } else if (focusedTab == tabNumber) {
                        focusedTab = -1;
                    }
                    updateTabStyles();
                }
            });
        }
    }
}
