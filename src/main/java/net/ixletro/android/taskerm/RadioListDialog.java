/*
 * Shows a single-choice list, or a grid when more than one column is configured, with optional
 * icons, detail lines, colours, filter box and up to three buttons. Callers build it with
 * newInstance and chain setters: some store settings in the arguments Bundle, and others fill the
 * item arrays kept in fields, which onSaveInstanceState and onCreate carry across recreation.
 * onCreateDialog assembles the views around a RadioAdapter. Every click or button press is posted
 * to the Handler as a Message whose what code names the event, with a copy of the arguments plus
 * the item text and index for item events.
 */
package net.ixletro.android.taskerm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvolia.taskerm.helper.FragmentDialogSource;
import com.fenvolia.taskerm.helper.ThemeHelper;
import com.fenvolia.taskerm.util.TextUtils2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class RadioListDialog extends HandlerDialogFragment
{
	private EditText filterBox = null;

	/**
	 * Snapshot of items taken by filter() before it reorders them; non-null means indices sent
	 * back must be looked up here, not in items.
	 */
	private CharSequence[] unfilteredItems = null;
	/**
	 * Items as displayed. itemIcons, itemDetails and itemColors are parallel to it, indexed by the
	 * same position.
	 */
	private CharSequence[] items = null;
	private String[] itemDetails = null;
	private ActionIcon[] itemIcons;
	private int[] itemColors = null;
	private boolean html = false;

	private ThemeHelper dialogHelper = new ThemeHelper(new FragmentDialogSource(this));
	public RadioListDialog() {  }

    @SuppressLint("ValidFragment")
    public RadioListDialog(final Handler h) {
    	super(h); 
    }

    public boolean isHtml() {
		return html;
	}

	public void setHtml(boolean html) {
		this.html = html;
	}

	/**
	 * Setters that write to getArguments() need the Bundle created in newInstance; the no-argument
	 * constructor leaves it null.
	 */
	public static RadioListDialog newInstanceFromResource(Context c, Handler h, int resId)
    {
    	return RadioListDialog.newInstance(h, ResourceStrings.getFormattedString(c, resId));
    }
	
	public static RadioListDialog newInstance(final Handler h, final String title)
	{
		RadioListDialog rdf = new RadioListDialog(h);

		Bundle args = new Bundle();
		args.putString("title", title);
		rdf.setArguments(args);

		return rdf;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
        super.onSaveInstanceState(bundle);

        // Icons are saved as packed strings, and null entries stay null so positions still line up
        // with items on restore.
        if (itemIcons != null) {
			String[] icons = new String[itemIcons.length];
			for (int i = 0; i < itemIcons.length; i++) {
				if (itemIcons[i] == null) {
					icons[i] = null;
				} else {
					icons[i] = itemIcons[i].toPackedObject(0).toPackedString(0);
				}
			}
			bundle.putStringArray("itr", icons);
		}

		bundle.putStringArray("icn", TextUtils2.toTextArray(items));
		if (unfilteredItems != null)
		    bundle.putStringArray("ico", TextUtils2.toTextArray(unfilteredItems));
		if (itemDetails != null)
		    bundle.putStringArray("de", itemDetails);
		if (itemColors != null)
		    bundle.putIntArray("col", itemColors);
	}
	
	public RadioListDialog setLongClicks(int longClicksTipId)
	{
	    return setLongClicks(longClicksTipId, true);
	}
	public RadioListDialog setLongClicks(int longClicksTipId, boolean longClicksDismiss)
	{
	    Bundle b = this.getArguments();
	    b.putInt("wantLongClicks", longClicksTipId);
	    b.putBoolean("longClicksDismiss", longClicksDismiss);
	    
	    return this;
	}

	public RadioListDialog setPositiveButton(String text) {
		getArguments().putString("button_positive", text);
		return this;
	}

	public RadioListDialog setNegativeButton(String text) {
		getArguments().putString("button_negative", text);
		return this;
	}

	public RadioListDialog setNeutralButton(String text) {
		getArguments().putString("button_neutral", text);
		return this;
	}

	public RadioListDialog setFilterEnabled(boolean enable)
	{
	    if (enable)
	        getArguments().putBoolean("wantFilter", true);
	    else
	        getArguments().remove("wantFilter");

	    return this;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Restores icons first so applyItems can take them. unfilteredItems is read only after
            // applyItems, because applyItems resets it to null.
            if (savedInstanceState.containsKey("itr")) {
				String[] parcels = savedInstanceState.getStringArray("itr");
				itemIcons = new ActionIcon[parcels.length];
				for (int i = 0; i < parcels.length; i++) {
					itemIcons[i] = parcels[i] == null ? null :
									new ActionIcon(new PackedObject(parcels[i]));
				}
			} else {
            	itemIcons = null;
			}

            String[] savedItems = savedInstanceState.getStringArray("icn");
    		applyItems(savedItems, itemIcons);
    		unfilteredItems = savedInstanceState.containsKey("ico") ?  savedInstanceState.getStringArray("ico") : null;

            itemDetails =  savedInstanceState.containsKey("de") ?  savedInstanceState.getStringArray("de") : null;
            itemColors =  savedInstanceState.containsKey("col") ?  savedInstanceState.getIntArray("col") : null;
        }
    }

    @Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) 
	{
    	checkHandler(savedInstanceState);

		final Bundle b = this.getArguments();
	
		final CharSequence title = b.getString("title"); 
		
		Integer theme = this.dialogHelper.getThemeResId();
	
		final Activity a = this.getActivity();
	
		// A missing "noCols" reads as 0, so the plain list is the default.
		int colCount = b.getInt("noCols");
		final boolean grid = colCount > 1;

        LinearLayout framingLL = new LinearLayout(a);
        framingLL.setOrientation(LinearLayout.VERTICAL);


        // Zero height with weight 1 makes the list take the space left after the filter box, so
        // the box stays visible below a long list.
        LinearLayout.LayoutParams fullLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        fullLP.weight = 1;

        final RadioAdapter adapter = new RadioAdapter();
        
        // fill list
		ListView list = null;
		GridView grid2 = null;
		// The grid gets the same adapter. The long-click and click listeners below are set on
		// whichever of the two views is shown.
		if (grid) {
            grid2 = new GridView(a);
            grid2.setNumColumns(colCount);
            grid2.setAdapter(adapter);

            grid2.setLayoutParams(fullLP);

            framingLL.addView(grid2);
        } else {
        	list = new ListView(a);

			list.setAdapter(adapter);
			list.setPadding(10, 10, 10, 10);

        	dialogHelper.applyDivider(list);

            list.setLayoutParams(fullLP);
            
            // Only the list view scrolls to the preselected row; the grid has no equivalent here.
            if (b.containsKey("selected"))
            	list.setSelection(b.getInt("selected"));
            
	       	framingLL.addView(list);
		}

		// Set explicitly by setFilterEnabled, and automatically by applyItems once there are 30 or
		// more items.
		if (b.containsKey("wantFilter"))
		{
		    filterBox = new EditText(a);
		    filterBox.setHint(ResourceStrings.getFormattedString(a, R.string.hint_filter));
		    filterBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	        filterBox.addTextChangedListener(new TextWatcher(){
	                @Override
	                public void afterTextChanged(Editable s) {
	                    // Runs on every edit, so the visible rows always match the current box
	                    // text.
	                    adapter.applyFilter(s.toString());
	                }
	                @Override
	                public void beforeTextChanged(CharSequence s, int start, int count, int after){}
	                @Override
	                public void onTextChanged(CharSequence s, int start, int before, int count){}
	        });

            if (theme != null)
				dialogHelper.applyEditTextStyle(filterBox);

	        framingLL.addView(filterBox);
		}

		AlertDialog.Builder dialogBuilder = dialogHelper.createDialogBuilder();

		CharSequence titleNew = title;
		if(isHtml() && !TextUtils.isEmpty(title))
			titleNew = Html.fromHtml(title.toString());
		dialogBuilder.setTitle(titleNew);

		applyDefaultPadding(grid ? grid2 : list);

		dialogBuilder.setView(framingLL);

		if (b.containsKey("icon"))
			dialogBuilder.setIcon(b.getInt("icon"));

		String buttonPositive = b.getString("button_positive");
		String buttonNegative = b.getString("button_negative");
		String buttonNeutral = b.getString("button_neutral");

		// Each button exists only when its text was set; the three send what codes 3, 4 and 5.
		if (buttonPositive != null)
			dialogBuilder.setPositiveButton(buttonPositive, this::onPositiveClick);

		if (buttonNegative != null)
			dialogBuilder.setNegativeButton(buttonNegative, this::onNegativeClick);

		if (buttonNeutral != null)
			dialogBuilder.setNeutralButton(buttonNeutral, this::onNeutralClick);

		final Dialog dialog = dialogBuilder.create();

		final AdapterView<?> itemsView = grid ? grid2 : list;
		if (b.containsKey("wantLongClicks"))
		{
			itemsView.setOnItemLongClickListener(
					(parent, view, position, id) -> onItemLongClick(
							b, dialog, parent, view, position, id));
			int tipId = b.getInt("wantLongClicks");
			// A tip id of -1 means long clicks are enabled without showing a tip.
			if (tipId != -1)
				TipCounter.showTipOnce(getActivity(), tipId);
		}

		itemsView.setOnItemClickListener((parent, view, position, id) -> onItemClick(dialog, parent, view, position, id));

		return dialog;
	}

	private void onPositiveClick(DialogInterface dialog, int which)
	{
		sendResult(dialog, 3, null, -1, true);
	}

	private void onNegativeClick(DialogInterface dialog, int which)
	{
		sendResult(dialog, 4, null, -1, true);
	}

	private void onNeutralClick(DialogInterface dialog, int which)
	{
		sendResult(dialog, 5, null, -1, true);
	}

	private boolean onItemLongClick(final Bundle b, Dialog dialog,
									AdapterView<?> parent, View view, int position, long id)
	{
		// Long clicks send what code 2 and dismiss unless setLongClicks asked otherwise; plain
		// clicks send 1 and always dismiss.
		sendResult(dialog, 2, parent, position, b.getBoolean("longClicksDismiss", true));
		return true;
	}

	private void onItemClick(Dialog dialog, AdapterView<?> parent, View view, int position, long id)
	{
		sendResult(dialog, 1, parent, position, true);
	}

	private void sendResult(
			DialogInterface dialog,
			int returnId,
			AdapterView<?> parent,
			int position,
			boolean dismiss)
	{
		// Without a handler nothing is sent and the dialog is not dismissed either, since this
		// return skips the dismiss below.
		if (handler == null) return;

		Message message = handler.obtainMessage();
		message.what = returnId;
		if (parent != null)
		{
			// The adapter's item id is the index into items, so a click on a filtered row still
			// names the right item.
			final int id = (int) parent.getAdapter().getItemId(position);
			Bundle b = new Bundle();
			// The caller gets every argument back, such as the title or the selected position,
			// alongside "text" and "index".
			b.putAll(getArguments());
			b.putString("text", TextUtils2.toText(items[id]));

			int index = id;
			if (unfilteredItems != null)
			{
				// index of item in items must be based on unfiltered items
				index = AppUtil.findStringIndex(TextUtils2.toText(items[id]), TextUtils2.toTextArray(unfilteredItems));
			} //else just take id

			b.putInt("index", index);
			message.setData(b);
		}
		handler.sendMessage(message);

		// Hides the soft keyboard the filter box may have opened before the dialog goes away.
		if (filterBox != null)
			AppUtil.setSoftKeyboardVisible(getActivity(), filterBox, false, 2, -1L);

		if (dismiss)
			dialog.dismiss();
	}
	
	public class RadioAdapter extends BaseAdapter
	{
		/**
		 * Null shows every item. Otherwise entry n is the index in items of visible row n.
		 */
		private ArrayList<Integer> filteredIndices = null;
		private LayoutInflater li = null;

		public RadioAdapter()
		{
			this.li = LayoutInflater.from(getActivity());
		}

		public void applyFilter(String needle)
		{
			computeFilter(needle);
			this.notifyDataSetChanged();
		}
	
		/**
		 * Matching runs against items in their current order, so filteredIndices are positions in
		 * items.
		 */
		private void computeFilter(String needle)
		{
			filteredIndices = TextUtils2.matchingIndices(needle, items);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			Context c = parent.getContext();
			ContextThemeWrapper themedC = RadioListDialog.this.dialogHelper.getThemeContext();
			if (themedC != null) {
				c = themedC;
			}
			// From here on position is an index in items, so icons, colours, details and the
			// selected index are all looked up by it.
			if (filteredIndices != null)
				position = filteredIndices.get(position);
			
		    final ViewHolder holder;
		    
		    if (view == null) 
		    {
		    	holder = new ViewHolder();
		    	
		    	// The layout is fixed when the row is first inflated: the detail layout only when
		    	// details were set at that moment.
		    	if (itemDetails == null)
		    		view = li.inflate(R.layout.radio_dialog_item, null);
		    	else
			    {
					view = li.inflate(R.layout.radio_dialog_item_details, null);
					holder.detailView = (TextView) view.findViewById(android.R.id.text2);
			    }
				holder.titleView = (TextView) view.findViewById(android.R.id.text1);
				RadioListDialog.this.dialogHelper.applyTextColor(holder.titleView);
				holder.iconView = (ImageView) view.findViewById(R.id.icon);

		    	view.setTag(holder);
		    } else {
		        holder = (ViewHolder)view.getTag();
		    }
		    
		    // A selection set without enforcing it only scrolls the list to it (see setSelected).
		    final boolean specificSelected = getArguments().containsKey("selected") && getArguments().getBoolean("enforceSelected", true);
		    int sp = -1;
		    if (specificSelected)
		    	sp = getArguments().getInt("selected");

			// The chosen row gets the previous-choice marker. Other rows keep an invisible
			// placeholder so the texts stay aligned, and with no selection and no icons the icon
			// space is dropped.
			if (sp == position)
		    {
				holder.iconView.setImageResource(ThemeUtils.getThemedIconId(c, R.attr.iconPrevious));
				holder.iconView.setVisibility(View.VISIBLE);
		    } else if (sp != -1) {
		    	holder.iconView.setVisibility(View.INVISIBLE);
		    } else if (itemIcons == null) {
				holder.iconView.setVisibility(View.GONE);
			} else {
		    	// A null icon leaves an invisible placeholder; a load failure hides the view.
		    	if (itemIcons[position] != null)
				{
					try
					{
						Drawable d = itemIcons[position].loadDrawable(c);
						if (d != null)
						{
							ThemeColours.tintForTask(c, itemIcons[position], d, ThemeColours.getPopupIconColour(c));
							holder.iconView.setImageDrawable(d);
							AppUtil.setViewVisible(holder.iconView, true);
						}
					}
					catch (Exception e)
					{
						AppUtil.setViewVisible(holder.iconView, false);
					}
				} else {
		    		holder.iconView.setVisibility(View.INVISIBLE);
				}
		    }

			holder.titleView.setText(items[position]);

			if (itemColors != null)
				holder.titleView.setTextColor(itemColors[position]);

			if (holder.detailView != null)
			{
				// Details that are null or empty hide the second line rather than show a blank
				// one.
				int viz = View.GONE;
				if (itemDetails != null)
				{
					String detail = itemDetails[position];
					if (!TextUtils.isEmpty(detail))
					{
						viz = View.VISIBLE;
						holder.detailView.setText(detail);
						if (itemColors != null)
							holder.detailView.setTextColor(itemColors[position]);
					}
				}
				holder.detailView.setVisibility(viz);
			}

		    return view;
		}

		@Override
		final public int getCount()
		{
			// Filtered count when a filter is active, otherwise every item.
			return filteredIndices == null ? items.length : filteredIndices.size();
		}

		@Override
		final public Object getItem(int position)
		{
			return filteredIndices == null ? items[position] : items[filteredIndices.get(position)];
		}

		@Override
		final public long getItemId(int position)
		{
			return filteredIndices == null ? position : filteredIndices.get(position);
		}
		
		class ViewHolder
		{
			TextView titleView;
			TextView detailView;
			ImageView iconView;
		}
	}

	public RadioListDialog clearFilter()
	{
	    // Still snapshots items into unfilteredItems, as filter() always does.
	    return this.filter(null, null);
	}
	
	public RadioListDialog filter(String include, String exclude)
	{
	    // Keeps the pre-sort order so click results and the parallel arrays below can be mapped
	    // back; items must already be set.
	    unfilteredItems = new CharSequence[items.length]; 
	    for (int i = 0; i < items.length; i++)
		unfilteredItems[i] = items[i];
	    
	    // Reorders items in place, according to the include and exclude strings.
	    AppUtil.sortWithPriority(items, include, exclude);

	    if (itemIcons != null || itemColors != null || itemDetails != null)
		{
	        ActionIcon[] origItemIcons = null;
		    int[] origItemColors = null;
		    String[] origItemDetails = null;

		    if (itemIcons != null)
		    {
		    	origItemIcons = itemIcons;
		        itemIcons = new ActionIcon[origItemIcons.length];
		    }
		    if (itemColors != null)
		    {
		    	origItemColors = itemColors;
		        itemColors = new int[origItemColors.length];
		    }
		    if (itemDetails != null)
		    {
		    	origItemDetails = itemDetails;
		        itemDetails = new String[origItemDetails.length];
		    }
		    // Each row's icon, colour and detail follow its text: the new position's text is found
		    // in the snapshot and the old entries are copied across. Example: a row that moves
		    // from 2 to 0 takes origItemIcons[2].
		    for (int i = 0; i < items.length; i++)
		    {
		    	int oii = AppUtil.findStringIndex(TextUtils2.toText(items[i]), TextUtils2.toTextArray(unfilteredItems));
				if (origItemIcons != null)
					itemIcons[i] = origItemIcons[oii];
	    		if (origItemColors != null)
	    			itemColors[i] = origItemColors[oii];
	    		if (origItemDetails != null)
					itemDetails[i] = origItemDetails[oii];
		    }
		}
	    
	    return this;
	}

	public RadioListDialog setItems(String[] set)
	{
		applyItems(set, (ActionIcon[]) null);
		return this;
	}

	public RadioListDialog setItems(List<String> set)
	{
		setItemsWithIconIds(null, set, null);
		return this;
	}

	public RadioListDialog setItemsWithIconIds(Resources rs,
											   List<String> set,
											   List<Integer> icons) {
		// icons, when given, needs at least as many entries as set; rs is only used when icons is
		// non-null.
		String[] itemsA = new String[set.size()];
		if (icons == null) {
			itemIcons = null;
		} else {
			itemIcons = new ActionIcon[icons.size()];
		}
		for (int i = 0; i < set.size(); i++) {
			itemsA[i] = set.get(i);
			if (itemIcons != null) {
				itemIcons[i] = new ActionIcon(rs, icons.get(i));
			}
		}
		applyItems(itemsA, itemIcons);
		return this;
	}

	public RadioListDialog setItemsWithIconResources(Context c,
													 List<String> set,
													 List<Integer> iconIds) {

		String[] itemsA = new String[set.size()];

		itemIcons = new ActionIcon[iconIds.size()];
		for (int i = 0; i < set.size(); i++) {

			itemsA[i] = set.get(i);

			int id = iconIds.get(i);
			// Maps each id to its themed variant before building the icon from resources.
			id = ThemeUtils.getThemedIconId(c, id);

			itemIcons[i] = new ActionIcon(c.getResources(), id);
		}
		applyItems(itemsA, itemIcons);
		return this;
	}


	public RadioListDialog setItemsWithIcons(List<String> set,
											 List<ActionIcon> icons) {

		String[] itemsA = new String[set.size()];
		if (icons == null) {
			itemIcons = null;
		} else {
			itemIcons = new ActionIcon[icons.size()];
		}
		for (int i = 0; i < set.size(); i++) {
			itemsA[i] = set.get(i);
			if (itemIcons != null) {
				itemIcons[i] = icons.get(i);
				// Empty icons become null so their rows show an invisible placeholder instead of
				// an empty drawable.
				if (itemIcons[i].isEmpty()) {
					itemIcons[i] = null;
				}
			}
		}
		applyItems(itemsA, itemIcons);
		return this;
	}

	public RadioListDialog applyItems(String[] set, ActionIcon[] icons)
	{
		// A new item set invalidates any earlier filter() snapshot.
		unfilteredItems = null;

		items = new CharSequence[set.length];
		for (int i=0; i<set.length; ++i) {
			CharSequence item = set[i];
			// HTML mode must be set before items are applied; items already stored are not
			// converted.
			if(isHtml()) {
				item = Html.fromHtml(item.toString());
			}
			items[i] = item;
		}

		itemIcons = icons;

		// Enables the filter box for long lists; this writes to the arguments, so the Bundle must
		// already exist.
		if(items.length>=30) {
			setFilterEnabled(true);
		}
		return this;
	}

	public RadioListDialog setItemDetails(List<String> set)
	{
		// Copies the list into a new array, unlike the array overload, which keeps the caller's
		// array.
		itemDetails = new String[set.size()];
		int i = 0;
		for (String el : set)
		    itemDetails[i++] = el;
	    
	    return this;
	}

	public RadioListDialog setItemDetails(String[] details)
	{
		this.itemDetails = details;
		return this;
	}
	
	public RadioListDialog setItemColors(int[] colors)
	{
	    itemColors = colors;
	    return this;
	}
	
	public RadioListDialog setItems(Set<String> set)
	{
		String[] setString = new String[set.size()];
		int i = 0;
		for (String el : set)
		{
			if (el == null)
				Logger.d("RDF", "null list element");
			else
				setString[i++] = el;
		}

		// drop the slots left empty by skipped null elements
		setString = Arrays.copyOf(setString, i);
		
		// sort the items
		Arrays.sort(setString);
		// Sorted strings go through applyItems with no icons, so any previous icons are cleared.
		setItems(setString);
	    
	    return this;
	}

	public RadioListDialog setSelected(int position)
	{
		this.getArguments().putInt("selected", position);
	    return this;
	}

	/**
	 * With enforce false the list only opens scrolled to the position; with true the row is also
	 * marked as the current choice, as setSelected(int) does.
	 */
	public RadioListDialog setSelected(int position, boolean enforce)
	{
		this.getArguments().putBoolean("enforceSelected", enforce);
		return setSelected(position);
	}
	
	public RadioListDialog setTheme(Integer theme) {
		// Null is stored as 0 because a Bundle int cannot hold null.
		if (theme == null)
			theme = Integer.valueOf(0);
		this.getArguments().putInt("theme", theme);
		return this;
	}
	
	public RadioListDialog setIcon(int resId) {
		this.getArguments().putInt("icon", resId);
		return this;
	}

	public void show(Activity _a)
	{
		// Shows the fragment under the tag "radio".
		showSafely(_a, "radio");
	}
}
