/*
 * Shows list items in a GridView fed by an adapter and sizes its columns from the element width.
 * onUpdate applies spacing from parameters 5 and 6 and reloads from the source when dirty. It then
 * creates the adapter once or notifies it, then recounts columns. columnCount remembers the last
 * count so setNumColumns runs only on change; onUpdate and setScaleValue both recount. Item clicks
 * toggle selection unless the mode is None, then raise ItemClick. A long-click listener is
 * installed only when the filter list asks for it.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.GridView;

public class LayoutConfig extends TaskedElement implements Describable {

    public enum LayoutStyle { Standard, IconGrid }

    /**
     * One label per LayoutStyle constant, in the same order.
     */
    private static final int[] layoutNames = new int[] {
        R.string.ml_icon_and_text,
        R.string.ml_icon_grid
    };

    /**
     * Parallel to eventTypes: the label at position i names eventTypes[i].
     */
    private static final int[] eventTypeNames = new int[] {
        R.string.scene_event_type_item_click,
        R.string.scene_event_type_item_long_click_squashed
    };
    private static final SceneElement.EventType[] eventTypes = new SceneElement.EventType[] {
    	SceneElement.EventType.ItemClick,
    	SceneElement.EventType.ItemLongClick
    };

    /**
     * Indices used here: 2 variable, 3 selection mode, 4 item layout, 5 and 6 horizontal and
     * vertical spacing.
     */
    protected static final ArgTable configSpec = new ArgTable(4,
            1, R.string.pl_name, "sename:1", 0,
            0, R.string.pl_source, "", 0,
            1, R.string.pl_variable, "var:1", 0,
            0, R.string.pl_selection_mode, "", 0,
            6, R.string.pl_item_layout, "", 0,
            0, R.string.pl_min_hspace, "0:100:1", 0,
            0, R.string.pl_min_vspace, "0:100:1", 0
    );


	/**
	 * -1 differs from any computed count, so the first recount always applies to the grid.
	 */
	private int columnCount = -1;

	public View getView() {
		return getGridView();
	}

	public LayoutConfig(Context ctx, LayoutConfig.LayoutStyle initStyle) {
		super(SceneElement.ElementType.LIST);
        // Keeps an item layout already present and fills in a style default only when unset.
        if (!getSceneParam(4).isSet())
			setParam(4, GridSizes.forStyle(ctx, initStyle));
	}
	
	public LayoutConfig(PackedObject po) {
		super(SceneElement.ElementType.LIST, po, getTypeName(), getTypeId());
	}
	
	public SceneElement copy(boolean full) {
		// tbd if full, copy contents
		return new LayoutConfig(toPacked(0));
	}
	
	public PackedObject toPacked(int flags) {
		PackedObject po = new PackedObject(getTypeName(), 1);
		super.saveTo(po, flags);
		return po;
	}
	
	public GridView getGridView() { return (GridView) getDisplay(); }

	@Override
	public View createView(Context ctx, int mode) {
		GridView gv = new GridView(ctx);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		return gv;
	}

	/**
	 * Columns are element width over item-layout width, by integer division. For example, 600 /
	 * 200 gives 3 columns with rows 200 wide. A non-positive layout width keeps 1 column and logs,
	 * using text as the label.
	 */
	protected void updateColumnCount(String text) {
		if (getDisplay() != null) {
			int cols = 1;
			int cw = getDataSource().getWidth();
			if (cw > 0)
				cols = getWidth() / cw;
			else
				Logger.logWarning("SEL", "updateDisplayColumns: " + text + ": layout width is " + cw);
			if (cols != columnCount) {
				if (hasDisplay())
					getGridView().setNumColumns(cols);
				columnCount = cols;
			}
			// rows as wide as the list's columns (a list narrower than its item layout has one)
			if (adapter != null)
				adapter.setRowWidth(getWidth() / Math.max(cols, 1));
		}
	}

	public int getMinVSpace() {
		return getIntValue(6);
	}

	public void setSpacing(int horiz, int vert) {
		setIntValue(5, horiz);
		setIntValue(6, vert);
	}


    @Override
	protected void onUpdate(Context ctx, TaskerDataStore cr, int flags) {
		GridView gv = getGridView();
		gv.setHorizontalSpacing(getIntValue(5));
		gv.setVerticalSpacing(getIntValue(6));

        // Flag bit 2 selects edit display: the adapter mode below and a disabled, static grid.
        boolean layoutChanged = (flags & 2) != 0;
		boolean isFresh = false;

		// A reload sets isFresh, which picks notifyDataSetChanged over notifyDataSetInvalidated.
		if (dirty) {
			updateFromSource(ctx);
			dirty = false;
			isFresh = true;
		}

		if (adapter == null) {
            // The adapter's view mode is fixed at creation; later updates only notify it.
            createAdapter(ctx, null, layoutChanged ? ListElementAdapter.ViewMode.DisplayEdit : ListElementAdapter.ViewMode.DisplayLive, getSceneBundle());

            int columnWidth = getColumnWidth((int) getScale());

            gv.setAdapter(adapter);
		}
		else {
			if (isFresh)
				adapter.notifyDataSetChanged();
            else
                adapter.notifyDataSetInvalidated();
        }
        // Runs after the adapter exists so the row width reaches it.
        updateColumnCount("udcc");

        if (layoutChanged) {
			gv.setEnabled(false);
			setDisplayStatic(true);
		}
	}
	
	@Override public SceneElement.EventType[] getEvents() {
		return eventTypes;
	}

	public int[] getParamCodesAll() { return eventTypeNames; }

	/**
	 * Requires the adapter, which onUpdate creates; it is dereferenced without a check.
	 */
	public void bindHandlers(final SceneElement.ElementEventListener listener, final SceneElement.EventFilterList filterList) {
		adapter.setItemClickListener(new ListElementAdapter.OnItemClickListener() {
			public void onItemClick(int index, ListElementAdapter.ItemPart itemPart) {
				// Selection toggles before the event fires, so the listener sees the new state.
				if (getSelectMode() != ListItemsElement.SelectMode.None)
					toggleSelect(index, true);
				onItemEvent(listener, SceneElement.EventType.ItemClick, index);
			}
		});


		// Clearing the listener when ItemLongClick is not wanted replaces any earlier binding.
		if (filterList.hasEvent(SceneElement.EventType.ItemLongClick))
			adapter.setItemLongClickListener(new ListElementAdapter.OnItemLongClickListener() {
				public void onItemLongClick(int index, ListElementAdapter.ItemPart itemPart) {
					onItemEvent(listener, SceneElement.EventType.ItemLongClick, index);
				}
			});
		else
			adapter.setItemLongClickListener(null);
	}

	@Override
	protected ArgTable getArgTable() {
		return configSpec;
	}

	public String[] getValues(Resources res, int paramId) {
		switch (paramId) {
		// Parameter 3 offers the selection-mode labels; others go to the superclass.
		case 3: return ResourceStrings.getStrings(res, getSelectModeLabelIds());
		default:
			return super.getValues(res, paramId);
		}
	}

	public void setSelectionMode(ListItemsElement.SelectMode mode) {
		setIntValue(3, mode.ordinal());
		// None clears everything; Single clears only when more than one item is selected.
		if (mode == ListItemsElement.SelectMode.None || (mode == ListItemsElement.SelectMode.Single && countSelected() > 1))
			deselectAll();
		if (adapter != null)
			adapter.setSelectionMode(mode);
        notifyInvalidated();
	}

	public ListItemsElement.SelectMode getSelectMode() {
		int index = this.getIntValue(3);
		ListItemsElement.SelectMode[] modes = ListItemsElement.SelectMode.values();
		// An out-of-range stored value is logged with the caller trace and treated as None.
		if (index < modes.length && index >= 0)
			return modes[index];
		else {
			Logger.logError("SEL", "getSelectionMode: bad value: " + index);
			Logger.logError("SEL", Logger.getCallerTrace());
			return ListItemsElement.SelectMode.None;
		}
	}

	@Override
	public double setScaleValue(double scale) {
		double extraScale = super.setScaleValue(scale);

		// Recounting waits for an adapter, since onUpdate recounts once it creates one.
		if (adapter != null)
			updateColumnCount("setScale (" + scale + ")");

		return extraScale;
	}

    public static String[] getLayoutNames(Resources res) {
        return ResourceStrings.getStrings(res, layoutNames);
    }

	public int getColumnWidth(int scale) {
        Scene scene = getDataSource();
        // Widths under 220 double, so 200 gives 400, while 300 stays 300.
        if (scene.getWidth() < 220)
            return scene.getWidth() * 2;
        else
		    return scene.getWidth();
	}
	public int getRowHeight(int scale) {
        Scene scene = getDataSource();
        // Under width 220 the height doubles, otherwise it triples; a width 200, height 50 scene
        // gives 100.
        if (scene.getWidth() < 220)
            return scene.getHeight() * 2;
        else
            return scene.getHeight() * 3;
	}

	/**
	 * Clears tags only on currently attached child views.
	 */
	public void clearItemTags() {
		GridView gv = getGridView();
		if (gv != null)
			for (int cx = 0; cx < gv.getChildCount(); cx++)
			gv.getChildAt(cx).setTag(null);
	}

	/**
	 * The type name and id pair that toPacked writes and the packed constructor reads.
	 */
	public static String getTypeName() { return "ListElement"; }
	public static int getTypeId() { return 1; }

	/**
	 * Parameter 1 holds the source; 2 the variable; 4 the item layout.
	 */
	@Override
	public int getSourceProgramIndex() { return 1; }

	@Override
	public int getVariableIndex() { return 2; }

	@Override
	public int getSourceIndex() { return 4; }


}
