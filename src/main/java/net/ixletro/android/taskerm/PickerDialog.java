/*
 * Builds its whole layout in code: a clickable title, a hidden search field, a hidden hint and a
 * list that fills the rest. Subclasses supply the category adapter, the item adapter and the
 * abstract lookups, and this base class swaps which adapter the list shows. Clicking the title
 * reveals the search field. Each edit then runs showMatches, which asks for suggestions, passes
 * them to setListItems and picks the adapter to show. Emptying the text returns to the categories
 * or the codes, as categoryMode says. itemAdapter must be set before the title is clicked, since
 * showSearch reads its category id.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog that picks a code (an action, a state or an event) from a list of categories and then
 * from the codes of the chosen category, or from the names that match the text typed in its
 * search field. Plugins of a category are offered through a popup of their actions.
 */
public abstract class PickerDialog extends Dialog implements AdapterView.OnItemClickListener {

    protected final Activity activity;
    protected final ActionLimits.PluginType kind;
    protected final ListView listView;
    protected final TextView hintView;
    protected BaseAdapter categoryAdapter;
    protected ItemAdapter itemAdapter;
    private final TextView titleView;
    private final EditText searchField;
    /**
     * Where an empty search leads: true returns to the category list, false to the item adapter.
     */
    private boolean categoryMode = true;

    /** The rows of one category, or the names matching the search text when items is set. */
    public abstract class ItemAdapter extends BaseAdapter {
        /**
         * Uses the dialog's activity, so an ItemAdapter can only be built once the outer dialog
         * holds that activity.
         */
        protected final LayoutInflater inflater = LayoutInflater.from(activity);
        protected int categoryIndex = 0;
        protected List<String> items = null;

        public int getCategoryIndex() { return categoryIndex; }

        /**
         * Notifies observers so that a list showing this adapter redraws at once.
         */
        public void setCategoryIndex(int index) {
            categoryIndex = index;
            notifyDataSetChanged();
        }

        /**
         * A non-null list switches the adapter to search results; null goes back to the category's
         * codes.
         */
        public void setItems(List<String> names) {
            items = names;
            notifyDataSetChanged();
        }

        /** The id of the category whose codes are listed. */
        public abstract int getCategoryId();
    }

    public PickerDialog(Activity activity, ActionLimits.PluginType kind) {
        super(activity);
        this.activity = activity;
        this.kind = kind;

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        root.addView(titleView);
        searchField = new EditText(activity);
        searchField.setSingleLine(true);
        // Hidden until the title is clicked, which calls showSearch.
        searchField.setVisibility(View.GONE);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                showMatches(s.toString());
            }
        });
        root.addView(searchField);
        hintView = new TextView(activity);
        hintView.setText(R.string.tip_select_cat_plugins);
        // Nothing in this class shows the hint, so subclasses decide when the plugin tip appears.
        hintView.setVisibility(View.GONE);
        root.addView(hintView);
        listView = new ListView(activity);
        // A height of 0 with weight 1 lets the list take all the space left below the title,
        // search field and hint.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearch();
            }
        });
        setContentView(root);
    }

    /** The names that match s. */
    public abstract List<String> getSuggestions(String s);

    /** The code of the name s. */
    public abstract int findIndex(String s);

    /** Takes code as the pick; checkDupe asks for a check against codes already there. */
    public abstract void selectItem(int code, boolean checkDupe);

    /** Lists the given names in place of a category's codes; null lists the category again. */
    public abstract void setListItems(List<String> items);

    /** The title of the category list. */
    public abstract int getTitleResId();

    /** The hint of the search field while the category with the given id is chosen. */
    public abstract int getHintResId(int categoryId);

    /** The adapter of the code list. */
    protected ItemAdapter getItemAdapter() { return itemAdapter; }

    /** Whether the list shows the categories (and not codes or search results). */
    public boolean isShowingCategories() { return listView.getAdapter() == categoryAdapter; }

    /** Sets the mode that the list returns to when the search ends. */
    public void setShowingCategories(boolean showing) { categoryMode = showing; }

    public void setTitleText(String title) { titleView.setText(title); }

    public void showCategoryTitle() { titleView.setText(getTitleResId()); }

    public void showSearch() {
        // The hint depends on the category the item adapter holds right now, so it is read again
        // each time the field opens.
        searchField.setHint(getHintResId(getItemAdapter().getCategoryId()));
        searchField.setVisibility(View.VISIBLE);
        searchField.requestFocus();
    }

    public boolean isSearchShown() { return searchField.getVisibility() == View.VISIBLE; }

    public void hideSearch() {
        // Clearing the text first fires afterTextChanged, so the list is back in its no-search
        // state before the field hides.
        searchField.setText("");
        searchField.setVisibility(View.GONE);
    }

    /** Shows the names matching text, or the current category again for no text. */
    private void showMatches(String text) {
        // Empty text passes null to setListItems, which restores the category's own codes. For
        // example, typing "wi" lists getSuggestions("wi") in the item adapter, and deleting it
        // back to "" shows the categories when categoryMode is true.
        List<String> matches = text.length() == 0 ? null : getSuggestions(text);
        setListItems(matches);
        BaseAdapter shown = matches == null && categoryMode ? categoryAdapter : getItemAdapter();
        // setAdapter runs only when the adapter changes. A refined search that stays in the item
        // adapter relies on that adapter's notifyDataSetChanged instead of a rebind.
        if (listView.getAdapter() != shown)
            listView.setAdapter(shown);
    }

    /** A row: icon, label and badge, with the ids icon, text and badge. */
    protected View inflateRow(LayoutInflater inflater) {
        LinearLayout row = new LinearLayout(inflater.getContext());
        // These values are pixels, not dp; styleRow later overwrites the left padding.
        row.setPadding(8, 8, 8, 8);
        ImageView icon = new ImageView(inflater.getContext());
        icon.setId(R.id.icon);
        row.addView(icon);
        TextView text = new TextView(inflater.getContext());
        text.setId(R.id.text);
        // Zero width with weight 1 lets the label fill the space between the icon and the badge.
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView badge = new TextView(inflater.getContext());
        badge.setId(R.id.badge);
        row.addView(badge);
        return row;
    }

    /** Shows a row's icon and label; a code row that is not a category is indented. */
    protected void styleRow(boolean codeRow, boolean showIcon, View row, TextView label, ImageView icon) {
        // Only the left padding differs: 24 for code rows, 8 for category rows.
        row.setPadding(codeRow ? 24 : 8, 8, 8, 8);
        icon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        label.setTextColor(ThemeUtils.getPrimaryTextColour(activity));
    }

    /** A plugin's own icon is shown as it is; other icons take the theme's icon colour. */
    protected void setIcon(ImageView view, Drawable icon, boolean isPlugin) {
        view.setImageDrawable(icon);
        // A plugin icon or a null icon has any earlier tint removed, which matters when the list
        // reuses a row that showed a tinted icon.
        if (icon != null && !isPlugin)
            view.setColorFilter(ThemeColours.getBackgroundIconColour(activity));
        else
            view.clearColorFilter();
    }

    /** Shows the icon that the theme gives for the attribute attrId. */
    protected void setThemedIcon(ImageView view, int attrId) {
        setIcon(view, ThemeUtils.getThemedDrawable(activity, attrId), false);
    }

    /** A code that can't be picked keeps its label, shown dimmed. */
    protected void setLabelEnabled(TextView label, boolean enabled) {
        label.setEnabled(enabled);
        // Enabled state and alpha are set together, so enabling the label again restores full
        // opacity.
        label.setAlpha(enabled ? 1f : 0.5f);
    }

    /** A category's icon attribute, -1 for none. */
    protected void setIconResource(ImageView view, int iconAttrId) {
        // Any value of 0 or less clears the icon, not only -1.
        if (iconAttrId > 0)
            setThemedIcon(view, iconAttrId);
        else
            setIcon(view, null, false);
    }

    protected void setTextShown(TextView view, boolean shown) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Offers the actions of the plugin package at position, in a popup at the row. */
    protected void showPluginPopup(ActionLimits.PluginType type, int position, View row, ActionPopup.DismissListener listener) {
        ActionPopup popup = new ActionPopup(activity, row);
        // position indexes the plugin package list of type, so it must follow the same order the
        // rows were built in.
        String pkg = ActionLimits.getPluginPackages(type).get(position);
        for (String editClass : ActionLimits.getEditClassNames(type, pkg)) {
            // Each edit class of the package maps to one code, and that code's label and icon fill
            // one popup item.
            int code = ActionLimits.getCodeByEditClass(type, pkg, editClass);
            popup.addItem(code, ActionLimits.getLabelByCode(type, code), ActionLimits.getIconByCode(type, activity.getPackageManager(), code));
        }
        popup.setDismissListener(listener);
        popup.show();
    }
}
