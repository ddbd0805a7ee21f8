/*
 * Shows a drop-down list whose items come from a source loaded through the TaskedElement base,
 * displayed by an adapter inside a MySpinner. When the source is dirty, onUpdate reloads the items
 * and keeps the old position. On first update it creates the adapter, then brings the spinner's
 * selection in line with the element's first selected index. The item-selected listener records a
 * user choice and fires ItemSelected only when the spinner reports that the selection should be
 * reported. selectItem applies any pending reload before selecting, so the index refers to current
 * items.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.List;

public class SpinnerElement extends TaskedElement implements Describable {
	/**
	 * Rows map in order to slots 0 to 4: name, source, variable, item layout and popup background
	 * colour. The index getters at the end of the class return 1, 2 and 3 for the source program,
	 * variable and source slots.
	 */
	protected static final ArgTable propertyDefs = new ArgTable(4,
			1,
			R.string.pl_name,                          "sename:1",          0, 0,
			R.string.pl_source,                        "",         0, 1,
			R.string.pl_variable,                      "var:1",    0, 6,
			R.string.pl_item_layout,                   "",         0, 1,
			R.string.pl_popup_background_colour, "col:1:?",               0
	);

	private static final int[] eventTypeNameIds = {
			R.string.scene_event_type_item_select
	};
	private static final EventType[] eventTypes = {
			EventType.ItemSelected
	};

	@Override
	public View getView() { return getSpinner(); }

	@Override
	protected ArgTable getArgTable() { return propertyDefs; }

	public SpinnerElement (Context c) {
		super(ElementType.SPINNER);

		// Fills the layout slot with the default item layout only when nothing is set yet.
		if (!getSceneParam(getSourceIndex()).isSet())
			setParam(getSourceIndex(), GridSizes.getDefaultItemLayout(c));
	}

	public SpinnerElement (PackedObject po) { super(ElementType.SPINNER, po, getTypeName(), getElementVersion()); }

	@Override
	public SceneElement copy(boolean ignored) { return new SpinnerElement(toPacked(0)); }

	@Override
	public PackedObject toPacked(int saveCode) {
		PackedObject po = new PackedObject(getTypeName(), 1);
		super.saveTo(po, saveCode);
		return po;
	}

	public MySpinner getSpinner() { return (MySpinner)getDisplay(); }
	@Override
	public View createView(Context context, int asFlags) {
		MySpinner ds = new MySpinner(context, 1);
		return ds;
	}

	@Override
	public void onUpdate(Context context, TaskerDataStore contextRunner, int ucFlags) {
		Spinner spinner = getSpinner();
		boolean isPlaceholder = (ucFlags & 2) != 0;

		boolean newItems = false;
		if (dirty) { // need to re-read data
			// The old position is clamped to the last item when the list shrank; for example,
			// position 5 with 3 items becomes 2. Position 0, and -1 for an empty list, are not
			// passed to select.
			int oldIndex = spinner.getSelectedItemPosition(); // keep position
			updateFromSource(context);
			if (oldIndex >= items.size()) oldIndex = items.size() - 1;
			if (oldIndex > 0) select(oldIndex);
			// Clearing the flag stops the next update from reloading again.
			dirty = false;
			newItems = true;
		}
		// The adapter is built only once, in edit mode for a placeholder and live mode otherwise;
		// later updates only notify it when items were reloaded.
		if (adapter == null) {
			createAdapter(context,
					null,
					isPlaceholder ? ListElementAdapter.ViewMode.DisplayEdit : ListElementAdapter.ViewMode.DisplayLive,
					getSceneBundle()
					);
			adapter.setSelectionMode(ListItemsElement.SelectMode.None);
			getDefaultWidth((int) getScale());
			spinner.setAdapter(adapter);
			spinner.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

			// Each call is made only when the matching Mirror check reports the method is
			// available.
			if (Mirror.SpinnerApi.hasSetDropDownWidth())
				Mirror.SpinnerApi.setDropDownWidth(spinner, Spinner.LayoutParams.MATCH_PARENT);
			if (Mirror.SpinnerApi.hasSetPopupBackgroundDrawable()) {
				Mirror.SpinnerApi.setPopupBackgroundDrawable(
						spinner, new ColorDrawable(getPopupBackgroundColour(context)));
			}

			// Happens only when the adapter is first created, so a selection made later is not
			// overridden.
			if (getItemCount() > 0 && countSelected() == 0) // select the first item initially
				select(0);
		}
		else if (newItems) {
			adapter.notifyDataSetChanged();
		}

		List<Integer> selectedIndicies = getSelectedIndices();
		if (selectedIndicies.size() > 0) {
			// The spinner position is the first selected index minus one; for example, selected
			// index 3 becomes position 2. setSelection is called only when the spinner differs,
			// and without animation.
			int selectIndex = selectedIndicies.get(0) - 1;
			if (selectIndex != spinner.getSelectedItemPosition()) {
				spinner.setSelection(selectIndex, false);
			}
		}

		if (isPlaceholder) {
			// A placeholder display is disabled and made static.
			spinner.setEnabled(false);
			setDisplayStatic(true);
		}
	}

	public final int getPopupBackgroundColour (Context context) {
		return HexColorUtils.hexToColor(getPopupBackgroundColourSpec(context));
	}
	public final String getPopupBackgroundColourSpec (Context context) {
		// Slot 4 text is expanded against the scene bundle, with "#11111111" passed to expandText
		// as the fallback value.
		return expandText(context, getTextValue(4), "#11111111", getSceneBundle());
	}

	@Override
	public Scene getDataSource() { return getParamScene(3); }

	@Override
	public EventType[] getEvents() { return eventTypes; }

	@Override
	public int[] getParamCodesAll() { return eventTypeNameIds; }

	@Override
	public double setScaleValue(double newValue) {
		// After a rescale the adapter is notified, so the item views can be rebuilt at the new
		// scale.
		double newScale = super.setScaleValue(newValue);
		if (adapter != null) adapter.notifyDataSetChanged();
		return newScale;
	}

	@Override
	public void bindHandlers (final ElementEventListener eventListener, final EventFilterList handledEvents) {
		MySpinner spinner = getSpinner();

		if (spinner != null)
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
												  @Override
												  public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
													  // The selection is recorded before the event fires,
													  // so handlers see the new item selected.
													  if (((MySpinner) adapterView).shouldReportSelection()) {
														  select(i);
														  onItemEvent(eventListener, EventType.ItemSelected, i);
													  }
												  }

												  @Override
												  public void onNothingSelected(AdapterView<?> adapterView) {

												  }
											  }
			);
	}

    @Override
    public ListItemsElement.SelectMode getSelectMode() { return ListItemsElement.SelectMode.Single; }

	@Override
	public int getDefaultWidth(int scale) { return getDataSource().getWidth(); }
	@Override
	public int getDefaultHeight(int scale) { return getDataSource().getHeight(); }

	@Override
	public boolean matchesText(String text, String exactMarker) {
		return super.matchesText(text, exactMarker)
				|| TaskerVariables.containsVarName(getTextValue(4), text, true);
	}

	@Override
	public void refreshAdapter() {
		// Does nothing until both a view and an adapter exist.
		if (hasDisplay())
			if (adapter != null)
				adapter.notifyDataSetChanged();
	}

	/**
	 * Reloads pending items without touching the spinner's position, unlike the reload in
	 * onUpdate.
	 */
	private void applyPendingSource (Context context) {
		if (dirty) {
			updateFromSource(context);
			dirty = false;
		}
	}

    public boolean selectItem(Context context, int index) {
        // Reloads first so the index refers to current items, then calls prepareSelection on the
        // spinner, when there is a view, before recording the selection.
        applyPendingSource(context);
        if (hasDisplay())
			getSpinner().prepareSelection();
        return super.select(index);
    }

	public static String getTypeName() { return "SpinnerElement"; }
	public static int getElementVersion() { return 1; }

	@Override
	public int getSourceProgramIndex () { return 1; }
	@Override
	public int getVariableIndex () { return 2; }
	@Override
	public int getSourceIndex () { return 3; }
}
