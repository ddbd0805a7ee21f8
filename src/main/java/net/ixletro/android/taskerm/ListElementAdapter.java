/*
 * Adapts a list of ActionEntry objects to list rows in one of three modes. Build mode inflates a
 * fixed editor row per entry and recycles it through a ViewHolder kept as the view's tag. The
 * display modes instead clone the template Scene for each row, keep it as the row's tag, and fill
 * its "Label", "Index" and "Icon" elements from the entry. updateVisibility reads which of those
 * elements the template shows, and getDisplayView relies on those flags. Click and long-click
 * listeners receive the row position; release drops the references and resets the drag helper.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ListElementAdapter extends BaseListAdapter implements CallbackSource {

	private ActionDragHelper owner;
	private ViewMode viewMode;
	private Scene template;
	private LayoutInflater inflater;
	/**
	 * Variable values used to resolve labels in the display modes.
	 */
	private Bundle extras = null;

    private OnItemClickListener itemClickListener = null;
	private OnItemLongClickListener itemLongClickListener = null;
    private List<ActionEntry> items;
	private boolean showLabel;
	private boolean showIcon;
	private boolean showIndex;
    /**
     * Applied to each display row's scene; a changed value rescales recycled rows in
     * getDisplayView.
     */
    private double scale = 1.0;
	/** The width of a row: that of the list's column; 0 for the item layout's own. */
	private int rowWidth = 0;
	/**
	 * None hides selection marks; any other mode shows them on selected entries.
	 */
	private ListItemsElement.SelectMode selectionMode = ListItemsElement.SelectMode.None;

	/**
	 * Build gives editor rows; DisplayEdit and DisplayLive render the template, and only
	 * DisplayLive starts the scene live.
	 */
	public enum ViewMode { Build, DisplayEdit, DisplayLive }

	public ListElementAdapter(Context context,
							  ActionDragHelper owner,
							  ViewMode viewMode,
							  List<ActionEntry> items,
							  Scene template,
							  Bundle extras) {
		super(context, "ListElementAdapter");
		this.owner = owner;
		this.viewMode = viewMode;
		this.template = template;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.extras = extras;

		updateVisibility();
	}

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
	}

	public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
		this.itemLongClickListener = itemLongClickListener;
	}

	@Override
	public void release() {
		Logger.logInfo("ListElementAdapter", "onDestroy");
		super.release();

		itemClickListener = null;
		itemLongClickListener = null;
		items = null;
		template = null;
		inflater = null;
		if (owner != null) {
			// The helper is reset before the reference is dropped, so it keeps no state from this
			// list.
			owner.reset();
			owner = null;
		}
		Logger.logInfo("ListElementAdapter", "onDestroy: done");
	}

	public void setSelectionMode(ListItemsElement.SelectMode selectionMode) {
		this.selectionMode = selectionMode;
	}
	
	private TextElement getLabelItem() { return (TextElement)template.getElement("Label"); }

	@Override
	public void addCallback(IntPairCallback listener) {
		Logger.logWarning("ListElementAdapter", "call to set touch listener");
	}

	private TextElement getIndexItem() { return (TextElement)template.getElement("Index"); }
	private ImageElement getIconItem() { return (ImageElement)template.getElement("Icon"); }

	public void updateVisibility() {
		// With no template, label and icon are shown and the index is hidden. The label and index
		// elements may be missing, which counts as hidden.
		if (template != null) {
			TextElement nTextItem = getLabelItem();
			TextElement indexItem = getIndexItem();
			showLabel = (nTextItem != null) && nTextItem.isVisible();
			showIcon = getIconItem().isVisible();
			showIndex = (indexItem != null) && indexItem.isVisible();
		} else {
			showLabel = true;
			showIcon = true;
			showIndex = false;
		}
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when entries move.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActionEntry item = items.get(position);

		return viewMode == ViewMode.Build ?
			getBuildView(position, item, convertView, parent) :
			getDisplayView(position, item, convertView);
	}

	class ViewHolder {
		ImageView selectedIconView;
		ImageView iconView;
		TextView labelView;
		TextView actionView;
		ImageView problemIconView;
		View dragMarginView;
		LinearLayout itemLayout;
	}

	private View getBuildView(int position, ActionEntry item, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;

		// A new row is inflated, and its child views are looked up and tinted once; recycled rows
		// get them back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_builder_item, null);

			viewHolder = new ViewHolder();
			viewHolder.selectedIconView = convertView.findViewById(R.id.selected_icon);
			viewHolder.iconView = convertView.findViewById(R.id.icon);
			viewHolder.labelView = convertView.findViewById(R.id.label);
			viewHolder.actionView = convertView.findViewById(R.id.action);
			viewHolder.problemIconView = convertView.findViewById(R.id.problem_icon);
			viewHolder.dragMarginView = convertView.findViewById(R.id.drag_margin);
			viewHolder.itemLayout = convertView.findViewById(R.id.list_item);

			ThemeColours.tintImageView(context, viewHolder.selectedIconView, ThemeUtils.getSecondaryTextColour(context));
			ThemeColours.tintImageView(context, viewHolder.problemIconView, ThemeUtils.getSecondaryTextColour(context));

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		updateItemBackground(position, viewHolder.itemLayout);

		ActionDragHelper.showMarker(
			context,
			viewHolder.dragMarginView,
			true,
			parent.getWidth(),
			50,
			ThemeUtils.getDragMarginColour(context)
		);

		{
			int labelVis = View.VISIBLE;
			if (showLabel) {
				viewHolder.labelView.setText(item.getLabel());
			} else {
				labelVis = View.GONE;
			}

			int iconVis = View.VISIBLE;
			if (showIcon) {
				Drawable iconDrawable = null;
				if (item.hasIcon()) {
					ActionIcon icon = item.getIcon();
					iconDrawable = icon.getDrawable(context);
				}
				// Falls back to the themed default icon when the entry has no icon or its drawable
				// is null.
				if (iconDrawable == null) {
					viewHolder.iconView.setImageResource(ThemeUtils.getThemedIconId(context, R.attr.iconIcon));
				} else {
					viewHolder.iconView.setImageDrawable(iconDrawable);
				}
			} else {
				iconVis = View.GONE;
			}

			if (item.getAction() != null) {
				final String actionDesc = item.getAction().getText();
				viewHolder.actionView.setText(actionDesc);
			} else {
				viewHolder.actionView.setText("");
			}

            int cbVis;
            if (selectionMode != ListItemsElement.SelectMode.None) {
                // INVISIBLE keeps the mark's space on unselected entries so rows stay aligned;
                // GONE removes it when selection is off.
                cbVis = item.isSelected() ? View.VISIBLE : View.INVISIBLE;
            } else {
                cbVis = View.GONE;
            }

			int iconVis2 = item.hasProblem() ? View.VISIBLE : View.GONE;

			viewHolder.problemIconView.setVisibility(iconVis2);
			viewHolder.iconView.setVisibility(iconVis);
			viewHolder.labelView.setVisibility(labelVis);
			viewHolder.actionView.setVisibility(View.VISIBLE);

			viewHolder.selectedIconView.setVisibility(cbVis);
		}

		return convertView;
	}

	public void setScale(double scale) {
		this.scale = scale;
	}

	/** Rows of a new width are built again, their elements moved or shrunk into it. */
	public void setRowWidth(int width) {
		if (width != rowWidth) {
			rowWidth = width;
			notifyDataSetChanged();
		}
	}

	private View getDisplayView(final int index, final ActionEntry item, View convertView) {

		final View view;
		Scene scene;

		// A scene is built anew when there is no recycled view, the view carries no scene tag, or
		// a set rowWidth differs from the view's width; otherwise the recycled view and its scene
		// are reused.
		if (convertView == null || convertView.getTag() == null || rowWidth > 0 && convertView.getLayoutParams().width != rowWidth) {
			scene = template.createScene();
			scene.setSceneMode(template.getSceneMode());
            scene.createViews(context, 0);
            scene.setScale(scale);
            // A rowWidth of 0 keeps the scene's own width; layoutScene's flag is true only when a
            // row width is forced.
            int width = rowWidth > 0 ? rowWidth : scene.getWidth();
            scene.layoutScene(width, scene.getHeight(), rowWidth > 0, "getViewDisplay");
			scene.setName(template.getName());

			view = scene.getView();
			view.setLayoutParams(new AbsListView.LayoutParams(width, scene.getHeight()));

			view.setTag(scene);
		} else {
			view = convertView;
			scene = (Scene)view.getTag();
		}

		if (scene.getName() != template.getName()) {
			scene.setName(template.getName());
		}

		// A recycled row built at an earlier scale gets a new layout size and is redrawn.
		if (scale != scene.getScale()) {
			scene.setScale(scale);
			view.getLayoutParams().width = rowWidth > 0 ? rowWidth : scene.getWidth();
			view.getLayoutParams().height = scene.getHeight();
			scene.updateScene(context, 0);
		}

		final TextElement nameItem = (TextElement)scene.getElement("Label");
		final TextElement indexItem = (TextElement)scene.getElement("Index");
		final ImageElement iconItem = (ImageElement)scene.getElement("Icon");

		if (showIndex)
			indexItem.setTextValue(String.valueOf(index + 1) + ".");

		if (showLabel)
			nameItem.setTextValue(item.hasLabel() ? item.resolveLabel(context, extras) : "");

		// An item's own non-blank icon wins. An item without one keeps the template's image, and
		// only if that element is visible and its image isn't blank.
		if (showIcon) {
			boolean iconVis = false;
			if (item.hasIcon()) {
				ActionIcon icon = item.getIcon();
				if (!icon.isBlank()) {
					iconItem.setImageVariable(icon);
					iconVis = true;
				}
			} else {
				// icon unspecified
				ImageElement templateIconItem = getIconItem();
				if (templateIconItem.isVisible()) {
					ActionIcon icon = templateIconItem.getImageVariable();
					iconItem.setImageVariable(icon);
					if (!icon.isBlank()) {
						iconVis = true;
					}
				}
			}
			iconItem.setVisible(iconVis);
		}

		// DisplayEdit and DisplayLive pass different style modes to applyStyle.
		int displayMode = viewMode == ViewMode.DisplayEdit ? 34 : 32;

		scene.applyStyle(context, null, displayMode);

		view.setBackgroundColor(scene.getBackgroundColour(context));

		MyRelativeLayout mrl = (MyRelativeLayout) view;

		// Selected entries get a 2-wide line frame in the highlight colour; other entries lose any
		// frame a recycled view carried.
		if (selectionMode != ListItemsElement.SelectMode.None && item.isSelected()) {
			mrl.setFrame(true);
			mrl.setFrameStyle(MyRelativeLayout.FrameStyle.Line);
			mrl.setFrameColour(GridSizes.getHighlightColour(context));
			mrl.setFrameWidth(2);
		} else {
			mrl.setFrame(false);
		}

		if (viewMode == ViewMode.DisplayLive) {
            scene.startLive();
		}
			
		if (itemClickListener != null) {
			final View fView = view;
			final Scene fScene = scene;
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

                    // highlight item that was clicked
					fView.setBackgroundColor(GridSizes.getHighlightColour(context));
					// The posted reset runs after the current message is handled, so the highlight
					// shows briefly before the scene's colour returns.
					fView.post(new Runnable() {
							public void run() {
								fView.setBackgroundColor(fScene.getBackgroundColour(context));
								fView.invalidate();
							}
						});

					itemClickListener.onItemClick(index, ItemPart.Item);
				}
			});
		}

		if (itemLongClickListener != null) {
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					itemLongClickListener.onItemLongClick(index, ItemPart.Item);
					// Returning true consumes the long click, so no ordinary click follows it.
					return true;
				}
            });
        }

		return view;
	}	

	public static int getItemHeight(Context c) {

        // Build rows' height in pixels, taken from the dimension resource.
        return ThemeUtils.getDimenPixels(c, R.dimen.list_builder_item_height);
	}

	public enum ItemPart { Action, Icon, Item, SelectedNowChecked, SelectedNowUnchecked }

	public interface OnItemClickListener {
	    void onItemClick(int position, ItemPart itemPart);
    }

	public interface OnItemLongClickListener {
		void onItemLongClick(int position, ItemPart itemPart);
	}
}
