/*
 * A dropdown list popup whose rows are kept in four parallel lists (labels, ids, icons, text
 * colours) that every addItem overload fills at the same index, so position N in each list
 * describes row N. The caller adds items and calls the chained options before show(). A tap or
 * long press records the row's id and dismisses the popup. The caller then reads getSelectedId,
 * wasLongPressed or getSelectedLabel, usually from the DismissListener. An optional checked id
 * drives a marker icon and the initial scroll position.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ActionPopup extends ListPopupWindow {
    private Context ctx;

    /**
     * Parallel to labels, ids and icons. A value of 0 means the row keeps the colour from the text
     * appearance.
     */
    private List<Integer> textColors = new ArrayList<>();
    private List<String> labels = new ArrayList<>();
    private List<Drawable> icons = new ArrayList<>();
    private List<Integer> ids = new ArrayList<>();

    /**
     * -1 means nothing was chosen, so an item added with id -1 cannot be told apart from no
     * selection.
     */
    private int selectedId = -1;
    private boolean viaLongPress = false;

    private boolean longClickEnabled = false;
    /**
     * -1 means no checked item. The id is matched against ids, not against a row position.
     */
    private int checkedId = -1;
    private boolean showMarker = false;

    private boolean scrollToChecked = false;

    private TextUtils.TruncateAt ellipsize = null;

    private boolean hideIcons = false;

    private boolean showScrollbar = false;

    /**
     * Shared by the click and long-click listeners. It maps the row position to the item's id
     * before dismissing, so any dismiss listener already sees the selection.
     */
    public void selectItem(int pos, boolean lp) {
        selectedId = ids.get(pos);
        viaLongPress = lp;
        dismiss();
    }

    @Override
    public void show() {
        // Read before super.show(), because show() can be called again while the popup is already
        // up. In that case the listeners, divider and scroll below are set only on the first call.
        boolean wasShowing = isShowing();

        // Height is reset to WRAP_CONTENT before every show, so the list sizes itself to its rows.
        setHeight(WRAP_CONTENT);

        super.show();

        ListView lv = getListView();

        if (!showScrollbar && lv != null) {
            lv.setVerticalScrollBarEnabled(false);
        }

        if (!wasShowing && lv != null) {
            if (longClickEnabled) {
                lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                        selectItem(pos, true);
                        // Returning true consumes the long press, so the normal item click does
                        // not fire as well.
                        return true;
                    }
                });
            }

            if (ThemeUtils.getThemeType(ctx) == ThemeUtils.ThemeType.LightDarkAB) {
                lv.setDivider(Mirror.ResourcesApi.getDrawable(ctx.getResources(), R.drawable.cust_list_divider_holo_dark, null));
            }

            // Scrolls so the checked row sits one below the top, keeping the row above it visible.
            // For example, checked index 5 selects 4, and index 0 selects 0.
            if (scrollToChecked && checkedId != -1) {
                int ci = getCheckedIndex();
                if (ci >= 0 && ci < lv.getCount())
                    lv.setSelection(ci > 0 ? ci - 1 : ci);
            }
        }
    }

    public int itemCount() {
        return labels.size();
    }

    public interface DismissListener {
        void onDismiss(ActionPopup ap);
    }

    public enum Placement {
        Top, Bottom, Sort
    }

    public ActionPopup(Context context, View anchor) {
        // The popup style attribute is chosen by whether the light theme is active now, not by the
        // context passed in.
        super(context, null, ThemeUtils.isLightThemeNow() ? android.R.attr.listPopupWindowStyle : android.R.attr.actionDropDownStyle);

        ctx = context;

        applyBackground(ctx, getBackground());

        setAnchorView(anchor);
        setAdapter(new ItemAdapter());
        // Modal, so the popup takes focus, and a touch outside it dismisses it without a
        // selection.
        setModal(true);

        // Keeps the soft keyboard from being shown for the popup.
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);

        setWidth(ThemeUtils.getThemeAccentValue(240));

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                selectItem(pos, false);
            }
        });
    }

    public static void applyBackground(Context c, Drawable d) {
    }

    public ActionPopup noIcons() {
        hideIcons = true;
        return this;
    }

    public ActionPopup withScrollbar() {
        showScrollbar = true;
        return this;
    }

    public ActionPopup withLongClick() {
        longClickEnabled = true;
        return this;
    }

    /**
     * Serves rows straight from the parallel lists, so getCount always matches itemCount().
     */
    class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return labels.size();
        }

        @Override
        public Object getItem(int pos) {
            return labels.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        class ViewHolder {
            TextView label;
            ImageView icon;
            ImageView marker;
        }

        /**
         * Reuses recycled row views through a ViewHolder stored in the view's tag. Text
         * appearance, label, ellipsize, colour, icon and marker are reapplied on every call,
         * because a recycled view still carries the previous row's state.
         */
        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.popup_list_item, null);

                holder = new ViewHolder();
                holder.label = (TextView) view.findViewById(R.id.text1);
                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.marker = (ImageView) view.findViewById(R.id.marker);

                // The marker is tinted only when its view is first inflated. Recycled views keep
                // that tint.
                ThemeColours.tintImageView(ctx, holder.marker, ThemeColours.getPopupIconColour(ctx));

                view.setTag(holder);
            } else
                holder = (ViewHolder) view.getTag();

            int style;

            if (ThemeUtils.isLightThemeNow())
                style = android.R.style.TextAppearance_Material_Widget_PopupMenu_Large;
            else
                style = ThemeUtils.isLightStyle(ctx) ? android.R.style.TextAppearance_Holo_Widget_PopupMenu_Large : R.style.TextAppearance_PopupWindowDarkAB;

            Mirror.TextAppearanceApi.setTextAppearance(holder.label, ctx, style);

            holder.label.setText(labels.get(pos));

            if (ellipsize != null) {
                holder.label.setEllipsize(ellipsize);
            }

            int tc = textColors.get(pos);

            if (tc != 0)
                holder.label.setTextColor(tc);

            Drawable d = icons.get(pos);

            // INVISIBLE rather than GONE keeps the icon's space, so labels stay aligned between
            // rows with and without icons.
            if (d == null)
                holder.icon.setVisibility(View.INVISIBLE);
            else {
                if (!hideIcons) {
                    ThemeColours.tintImageView(ctx, holder.icon, ThemeColours.getPopupIconColour(ctx));
                }

                holder.icon.setImageDrawable(d);
                holder.icon.setVisibility(View.VISIBLE);
            }

            // The marker shows only when markers are enabled, the checked id exists in ids, and
            // this row carries that id.
            boolean show = showMarker && hasCheckedItem() && checkedId == ids.get(pos);
            holder.marker.setVisibility(show ? View.VISIBLE : View.GONE);

            return view;
        }
    }

    public ActionPopup addItem(int id, String label, Drawable icon) {
        return addItem(id, label, icon, 0, Placement.Bottom);
    }

    /**
     * Works out the insert index from the placement and inserts into all four lists at that index.
     * Top leaves i at 0, so the item goes first. Bottom appends. Sort stops at the first label
     * that compares greater, ignoring case. For example, adding "beta" to ["Alpha", "Delta"]
     * passes "Alpha" and stops at "Delta", so it is inserted at index 1. A label equal to an
     * existing one goes after it.
     */
    public ActionPopup addItem(int id, String label, Drawable icon, int textColor, Placement pa) {
        int i = 0;

        if (pa == Placement.Sort) {
            for (String l : labels) {
                if (label.compareToIgnoreCase(l) < 0)
                    break;

                i++;
            }
        } else if (pa == Placement.Bottom) {
            i = ids.size();
        }

        labels.add(i, label);
        ids.add(i, id);
        icons.add(i, icon);
        textColors.add(i, textColor);

        return this;
    }

    public ActionPopup addItem(int id, String label, ActionIcon icon, Placement pa) {
        return addItem(id, label, icon, 0, pa);
    }

    public ActionPopup addItem(int id, String label, ActionIcon icon, int textColor, Placement pa) {
        // An icon that is null or empty gives a null drawable, so the row is shown without an
        // icon.
        return addItem(id, label, (icon != null && !icon.isEmpty()) ? icon.getDrawable(ctx, 32, 32) : null, textColor, pa);
    }

    public ActionPopup addItem(int id, String label, ActionIcon icon) {
        return addItem(id, label, icon, Placement.Sort);
    }

    public ActionPopup addItem(int id, String label, int resIdIcon) {
        return addItem(id, label, resIdIcon, Placement.Sort);
    }

    public ActionPopup addItem(int id, String label, int resIdIcon, Placement pa) {
        return addItem(id, label, resIdIcon, 0, pa);
    }

    public ActionPopup addItem(int id, String label, int resIdIcon, int textColor, Placement pa) {
        // -1 is the no-icon value. Any other resource id is loaded as a themed drawable.
        return addItem(id, label, resIdIcon == -1 ? null : ThemeUtils.loadThemedDrawable(ctx, resIdIcon, true), textColor, pa);
    }

    // with icon
    public ActionPopup addResItem(int id, int resIdLabel, int resIdIcon, Placement pa) {
        return addItem(id, ResourceStrings.getFormattedString(ctx, resIdLabel), resIdIcon, pa);
    }

    // no icon
    public ActionPopup addResItem(int id, int resIdLabel, Placement pa) {
        return addItem(id, ResourceStrings.getFormattedString(ctx, resIdLabel), -1, pa);
    }

    // neither
    public ActionPopup addResItem(int id, int resIdLabel) {
        // The null ActionIcon routes to the Sort overload with no icon.
        return addItem(id, ResourceStrings.getFormattedString(ctx, resIdLabel), (ActionIcon) null);
    }

    // icon, but no placement
    public ActionPopup addResItem(int id, int resIdLabel, int resIdIcon) {
        return addResItem(id, resIdLabel, resIdIcon, Placement.Sort);
    }

    public boolean wasLongPressed() {
        return viaLongPress;
    }

    public String getSelectedLabel() {
        int i = AppUtil.indexOfIntInList(selectedId, ids);
        return labels.get(i);
    }

    public int getSelectedId() {
        return selectedId;
    }

    public boolean hasNoSelection() {
        return selectedId == -1;
    }

    /**
     * Wraps the listener in the platform's OnDismissListener, replacing any one set before. It
     * fires for a selection and for an outside-touch dismiss alike, so check hasNoSelection there.
     */
    public ActionPopup setDismissListener(final DismissListener dl) {
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dl.onDismiss(ActionPopup.this);
            }
        });

        return this;
    }

    public boolean hasCheckedItem() {
        return getCheckedIndex() != -1;
    }

    /**
     * Position of checkedId within ids, which is also its row index because the lists are kept in
     * step.
     */
    public int getCheckedIndex() {
        return AppUtil.indexOfIntInList(checkedId, ids);
    }

    public ActionPopup setTitleRes(int titleRes) {
        return setPromptText(ResourceStrings.getFormattedString(ctx, titleRes));
    }

    /**
     * Applies italic, a small left padding and, outside the light theme, a foreground colour that
     * depends on whether the light style is in use.
     */
    public static void styleTextView(TextView titleView, String title) {
        titleView.setText(title);

        int padPx = ThemeUtils.getThemeAccentValue(2);

        titleView.setPadding(padPx, 0, 0, 0);

        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));

        if (!ThemeUtils.isLightThemeNow()) {
            Context context = titleView.getContext();
            titleView.setTextColor(Mirror.ResourcesApi.getColorCompat(titleView.getContext().getResources(), ThemeUtils.isLightStyle(context) ? R.color.bright_foreground_light : R.color.bright_foreground_dark, null));
        }
    }

    /**
     * Only stores the values. They take effect in getView and on the next first show().
     */
    public ActionPopup setChecked(int checkedId, boolean showMarker, boolean scrollToChecked) {
        this.checkedId = checkedId;
        this.scrollToChecked = scrollToChecked;
        this.showMarker = showMarker;
        return this;
    }

    /**
     * Builds a new title view on every call, replacing any earlier prompt. The prompt is placed
     * above the list.
     */
    public ActionPopup setPromptText(String title) {
        TextView titleView = new TextView(ctx);

        styleTextView(titleView, title);

        setPromptPosition(POSITION_PROMPT_ABOVE);
        setPromptView(titleView);

        return this;
    }

    public ActionPopup setEllipsize(TextUtils.TruncateAt ta) {
        this.ellipsize = ta;
        return this;
    }
}
