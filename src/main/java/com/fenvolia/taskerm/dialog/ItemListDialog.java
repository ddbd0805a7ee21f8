package com.fenvolia.taskerm.dialog;

import android.app.Activity;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.Text;

import java.util.List;

/**
 * Dialog that lists items of any type; each item is turned into a DialogItem by detailsGetter
 * before it is shown.
 */
public class ItemListDialog<T> extends DialogBase {
    private kotlin.jvm.functions.Function1<? super T, DialogItem> detailsGetter;
    private kotlin.jvm.functions.Function1<? super T, kotlin.Unit> onItemSelected;

    public final String getTitle() {
        return this.title;
    }

    private final String title;
    private final List<T> collection;

    public final List<T> getCollection() {
        return this.collection;
    }


    public final boolean isMultiSelect() {
        return this.multiSelect;
    }

    private final boolean multiSelect;
    private final Integer iconResId;
    private final Boolean showSearch;
    private final Boolean showCheckbox;
    private final Integer maxHeight;
    private final Integer minHeight;
    private final Text leftButtonAction;
    private final Text middleButtonAction;
    private final Text rightButtonAction;
    private Boolean selected;

    public final void setDetailsGetter(kotlin.jvm.functions.Function1<? super T, DialogItem> detailsGetter) {
        // The setter rejects null, so detailsGetter can never be cleared once the dialog exists.
        Intrinsics.checkNotNullParameter(detailsGetter, "<set-?>");
        this.detailsGetter = detailsGetter;
    }

    public final kotlin.jvm.functions.Function1<T, DialogItem> getDetailsGetter() {
        return (kotlin.jvm.functions.Function1<T, DialogItem>) this.detailsGetter;
    }

    public final Integer getIconResId() {
        return this.iconResId;
    }

    public final void setOnItemSelected(kotlin.jvm.functions.Function1<? super T, kotlin.Unit> onItemSelected) {
        this.onItemSelected = onItemSelected;
    }


    public final kotlin.jvm.functions.Function1<T, kotlin.Unit> getOnItemSelected() {
        return (kotlin.jvm.functions.Function1<T, kotlin.Unit>) this.onItemSelected;
    }

    public final Boolean getShowSearch() {
        return this.showSearch;
    }

    public final Boolean getShowCheckbox() {
        return this.showCheckbox;
    }

    public final Integer getMaxHeight() {
        return this.maxHeight;
    }

    public final Integer getMinHeight() {
        return this.minHeight;
    }


    public final Text getLeftButtonAction() {
        return this.leftButtonAction;
    }

    public final Text getMiddleButtonAction() {
        return this.middleButtonAction;
    }

    public final Text getRightButtonAction() {
        return this.rightButtonAction;
    }

    public final void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public final Boolean getSelected() {
        return this.selected;
    }


    /**
     * Title, collection, activity and detailsGetter must be non-null; every other option may be
     * null to leave it unset.
     */
    public ItemListDialog(Activity activity, String title, List<? extends T> collection, boolean multiSelect, kotlin.jvm.functions.Function1<? super T, DialogItem> detailsGetter, Integer iconResId, kotlin.jvm.functions.Function1<? super T, kotlin.Unit> onItemSelected, Boolean showSearch, Boolean showCheckbox, Integer maxHeight, Integer minHeight, Text leftButtonAction, Text middleButtonAction, Text rightButtonAction, Boolean selected) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(collection, "collection");
        Intrinsics.checkNotNullParameter(detailsGetter, "detailsGetter");
        this.title = title;
        // The list is stored without copying, so later changes by the caller show up in
        // getCollection.
        this.collection = (List<T>) collection;
        this.multiSelect = multiSelect;
        this.detailsGetter = detailsGetter;
        this.iconResId = iconResId;
        this.onItemSelected = onItemSelected;
        this.showSearch = showSearch;
        this.showCheckbox = showCheckbox;
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
        this.leftButtonAction = leftButtonAction;
        this.middleButtonAction = middleButtonAction;
        this.rightButtonAction = rightButtonAction;
        this.selected = selected;
    }

    /**
     * Defaults overload: each set bit in mask replaces one argument with its default. Bit 8 forces
     * multiSelect to true, bit 16 swaps in ObjectToTextFunction, and bits 32 to 16384 null out the
     * remaining options in order.
     */
    public ItemListDialog(Activity activity, String title, List collection, boolean multiSelect, kotlin.jvm.functions.Function1 detailsGetter, Integer iconResId, kotlin.jvm.functions.Function1 onItemSelected, Boolean showSearch, Boolean showCheckbox, Integer maxHeight, Integer minHeight, Text leftButtonAction, Text middleButtonAction, Text rightButtonAction, Boolean selected, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Example: mask 8 | 16 = 24 gives a multi-select list whose items are labelled by
        // String.valueOf.
        this(activity, title, collection, (mask & 8) != 0 ? true : multiSelect, (mask & 16) != 0 ? (kotlin.jvm.functions.Function1) ObjectToTextFunction.INSTANCE : detailsGetter, (mask & 32) != 0 ? (Integer) null : iconResId, (mask & 64) != 0 ? (kotlin.jvm.functions.Function1) null : onItemSelected, (mask & 128) != 0 ? (Boolean) null : showSearch, (mask & 256) != 0 ? (Boolean) null : showCheckbox, (mask & 512) != 0 ? (Integer) null : maxHeight, (mask & 1024) != 0 ? (Integer) null : minHeight, (mask & 2048) != 0 ? (Text) null : leftButtonAction, (mask & 4096) != 0 ? (Text) null : middleButtonAction, (mask & 8192) != 0 ? (Text) null : rightButtonAction, (mask & 16384) != 0 ? (Boolean) null : selected);
    }


    /**
     * The title string is resolved from the resource once, at construction, using the activity as
     * context.
     */
    public ItemListDialog(Activity activity, int titleResId, List<? extends T> collection, boolean multiSelect, kotlin.jvm.functions.Function1<? super T, DialogItem> detailsGetter, Integer iconResId, kotlin.jvm.functions.Function1<? super T, kotlin.Unit> onItemSelected, Boolean showSearch, Boolean showCheckbox, Integer maxHeight, Integer minHeight, Text leftButtonAction, Text middleButtonAction, Text rightButtonAction, Boolean selected) {
        this(activity, TaskerExtensions.getFormattedString(titleResId, (Context) activity, new Object[0]), collection, multiSelect, detailsGetter, iconResId, onItemSelected, showSearch, showCheckbox, maxHeight, minHeight, leftButtonAction, middleButtonAction, rightButtonAction, selected);
    }


    /**
     * Same mask rules as the string-title defaults overload, except bit 16 uses
     * ObjectToTextFunctionDefault.
     */
    public ItemListDialog(Activity activity, int titleResId, List collection, boolean multiSelect, kotlin.jvm.functions.Function1 detailsGetter, Integer iconResId, kotlin.jvm.functions.Function1 onItemSelected, Boolean showSearch, Boolean showCheckbox, Integer maxHeight, Integer minHeight, Text leftButtonAction, Text middleButtonAction, Text rightButtonAction, Boolean selected, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {

        this(activity, titleResId, collection, (mask & 8) != 0 ? true : multiSelect, (mask & 16) != 0 ? (kotlin.jvm.functions.Function1) ObjectToTextFunctionDefault.INSTANCE : detailsGetter, (mask & 32) != 0 ? (Integer) null : iconResId, (mask & 64) != 0 ? (kotlin.jvm.functions.Function1) null : onItemSelected, (mask & 128) != 0 ? (Boolean) null : showSearch, (mask & 256) != 0 ? (Boolean) null : showCheckbox, (mask & 512) != 0 ? (Integer) null : maxHeight, (mask & 1024) != 0 ? (Integer) null : minHeight, (mask & 2048) != 0 ? (Text) null : leftButtonAction, (mask & 4096) != 0 ? (Text) null : middleButtonAction, (mask & 8192) != 0 ? (Text) null : rightButtonAction, (mask & 16384) != 0 ? (Boolean) null : selected);
    }
}
