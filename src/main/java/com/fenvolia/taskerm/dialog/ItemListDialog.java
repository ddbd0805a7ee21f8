/*
 * Holds the settings of a list dialog: a title, the items, a mapper that turns each item into a
 * DialogItem, an optional selection callback and a set of display options, most of them nullable.
 * The constructors form a chain. The short forms pass a fixed mask to the bridge constructors,
 * which swap flagged arguments for defaults. The resource-id forms turn the title into a String.
 * The main constructor null-checks the required arguments and stores everything.
 */
package com.fenvolia.taskerm.dialog;

import android.app.Activity;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.Text;

import java.util.List;

/**
 * Dialog that lists items of any type; each item is turned into a DialogItem by mapper
 * before it is shown.
 */
public class ItemListDialog<T> extends DialogBase {
    /**
     * The main constructor checks it as well as the setter, so it is non-null from construction
     * on.
     */
    private kotlin.jvm.functions.Function1<? super T, DialogItem> mapper;
    /**
     * Unlike mapper this is never null-checked, so it may stay null.
     */
    private kotlin.jvm.functions.Function1<? super T, kotlin.Unit> onItemSelected;

    /**
     * Returns the dialog title, already resolved to a String when a resource id was given.
     */
    public final String getText() {
        return this.text;
    }

    private final String text;
    private final List<T> items;

    public final List<T> getItems() {
        return this.items;
    }


    public final boolean getMultiSelect() {
        return this.multiSelect;
    }

    private final boolean multiSelect;
    private final Integer themeId;
    private final Boolean showSearch;
    private final Boolean isHtml;
    private final Integer initialIndex;
    private final Integer selectedIndex;
    private final Text okText;
    private final Text negativeText;
    private final Text neutralText;
    /**
     * Apart from the two callbacks, this is the only option that can change after construction.
     */
    private Boolean forceSelection;

    public final void setMapper(kotlin.jvm.functions.Function1<? super T, DialogItem> mapper) {
        // The setter rejects null, so mapper can never be cleared once the dialog exists.
        Intrinsics.checkNotNullParameter(mapper, "<set-?>");
        this.mapper = mapper;
    }

    /**
     * Unchecked cast from the stored wildcard type to the dialog's own T.
     */
    public final kotlin.jvm.functions.Function1<T, DialogItem> getMapper() {
        return (kotlin.jvm.functions.Function1<T, DialogItem>) this.mapper;
    }

    public final Integer getThemeId() {
        return this.themeId;
    }

    /**
     * Accepts null, which clears the selection callback.
     */
    public final void setOnItemSelected(kotlin.jvm.functions.Function1<? super T, kotlin.Unit> onItemSelected) {
        this.onItemSelected = onItemSelected;
    }


    public final kotlin.jvm.functions.Function1<T, kotlin.Unit> getOnItemSelected() {
        return (kotlin.jvm.functions.Function1<T, kotlin.Unit>) this.onItemSelected;
    }

    public final Boolean getShowSearch() {
        return this.showSearch;
    }

    public final Boolean getIsHtml() {
        return this.isHtml;
    }

    public final Integer getInitialIndex() {
        return this.initialIndex;
    }

    public final Integer getSelectedIndex() {
        return this.selectedIndex;
    }


    public final Text getOkText() {
        return this.okText;
    }

    public final Text getNegativeText() {
        return this.negativeText;
    }

    public final Text getNeutralText() {
        return this.neutralText;
    }

    public final void setForceSelection(Boolean forceSelection) {
        this.forceSelection = forceSelection;
    }

    public final Boolean getForceSelection() {
        return this.forceSelection;
    }


    /**
     * Title, items, activity and mapper must be non-null; every other option may be
     * null to leave it unset.
     */
    public ItemListDialog(Activity activity, String title, List<? extends T> items, boolean multiSelect, kotlin.jvm.functions.Function1<? super T, DialogItem> mapper, Integer themeId, kotlin.jvm.functions.Function1<? super T, kotlin.Unit> onItemSelected, Boolean showSearch, Boolean isHtml, Integer initialIndex, Integer selectedIndex, Text okText, Text negativeText, Text neutralText, Boolean forceSelection) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(items, "items");
        Intrinsics.checkNotNullParameter(mapper, "mapper");
        this.text = title;
        // The list is stored without copying, so later changes by the caller show up in
        // getItems.
        this.items = (List<T>) items;
        this.multiSelect = multiSelect;
        this.mapper = mapper;
        this.themeId = themeId;
        this.onItemSelected = onItemSelected;
        this.showSearch = showSearch;
        this.isHtml = isHtml;
        this.initialIndex = initialIndex;
        this.selectedIndex = selectedIndex;
        this.okText = okText;
        this.negativeText = negativeText;
        this.neutralText = neutralText;
        this.forceSelection = forceSelection;
    }

    /**
     * Kotlin default-argument bridge: each set bit of mask replaces one argument. Bit 8 sets
     * multiSelect to true, bit 16 sets mapper to ObjectToTextFunction, and bits 32 through 16384
     * set the remaining options to null in parameter order. Bits 1, 2 and 4 would be activity,
     * title and items, which have no default.
     */
    public ItemListDialog(Activity activity, String title, List items, boolean multiSelect, kotlin.jvm.functions.Function1 mapper, Integer themeId, kotlin.jvm.functions.Function1 onItemSelected, Boolean showSearch, Boolean isHtml, Integer initialIndex, Integer selectedIndex, Text okText, Text negativeText, Text neutralText, Boolean forceSelection, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        this(activity, title, items, (mask & 8) != 0 ? true : multiSelect, (mask & 16) != 0 ? (kotlin.jvm.functions.Function1) ObjectToTextFunction.INSTANCE : mapper, (mask & 32) != 0 ? (Integer) null : themeId, (mask & 64) != 0 ? (kotlin.jvm.functions.Function1) null : onItemSelected, (mask & 128) != 0 ? (Boolean) null : showSearch, (mask & 256) != 0 ? (Boolean) null : isHtml, (mask & 512) != 0 ? (Integer) null : initialIndex, (mask & 1024) != 0 ? (Integer) null : selectedIndex, (mask & 2048) != 0 ? (Text) null : okText, (mask & 4096) != 0 ? (Text) null : negativeText, (mask & 8192) != 0 ? (Text) null : neutralText, (mask & 16384) != 0 ? (Boolean) null : forceSelection);
    }


    public ItemListDialog(Activity activity, int titleResId, List<? extends T> items, boolean multiSelect, kotlin.jvm.functions.Function1<? super T, DialogItem> mapper, Integer themeId, kotlin.jvm.functions.Function1<? super T, kotlin.Unit> onItemSelected, Boolean showSearch, Boolean isHtml, Integer initialIndex, Integer selectedIndex, Text okText, Text negativeText, Text neutralText, Boolean forceSelection) {
        // Resolves titleResId with no format arguments before delegating, so the main constructor
        // always stores a plain String title.
        this(activity, TaskerExtensions.getFormattedString(titleResId, (Context) activity, new Object[0]), items, multiSelect, mapper, themeId, onItemSelected, showSearch, isHtml, initialIndex, selectedIndex, okText, negativeText, neutralText, forceSelection);
    }


    public ItemListDialog(Activity activity, int titleResId, List items, boolean multiSelect, kotlin.jvm.functions.Function1 mapper, Integer themeId, kotlin.jvm.functions.Function1 onItemSelected, Boolean showSearch, Boolean isHtml, Integer initialIndex, Integer selectedIndex, Text okText, Text negativeText, Text neutralText, Boolean forceSelection, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {

        // Same mask rules as the String-title bridge, except the default mapper is
        // ObjectToTextFunctionDefault. It then goes through the int-title constructor to resolve
        // the title.
        this(activity, titleResId, items, (mask & 8) != 0 ? true : multiSelect, (mask & 16) != 0 ? (kotlin.jvm.functions.Function1) ObjectToTextFunctionDefault.INSTANCE : mapper, (mask & 32) != 0 ? (Integer) null : themeId, (mask & 64) != 0 ? (kotlin.jvm.functions.Function1) null : onItemSelected, (mask & 128) != 0 ? (Boolean) null : showSearch, (mask & 256) != 0 ? (Boolean) null : isHtml, (mask & 512) != 0 ? (Integer) null : initialIndex, (mask & 1024) != 0 ? (Integer) null : selectedIndex, (mask & 2048) != 0 ? (Text) null : okText, (mask & 4096) != 0 ? (Text) null : negativeText, (mask & 8192) != 0 ? (Text) null : neutralText, (mask & 16384) != 0 ? (Boolean) null : forceSelection);
    }

    /**
     * The shorter forms that Kotlin callers use: every option they leave out takes its default
     * through the mask, as above.
     */
    public ItemListDialog(Activity activity, String title, List<? extends T> items, boolean multiSelect, kotlin.jvm.functions.Function1<? super T, DialogItem> mapper) {
        // 32736 sets bits 32 through 16384 but not 8 or 16, so the given multiSelect and mapper
        // are kept and every later option becomes null.
        this(activity, title, items, multiSelect, mapper, null, null, null, null, null, null, null, null, null, null, 32736, null);
    }

    public ItemListDialog(Activity activity, int titleResId, List<? extends T> items, boolean multiSelect, kotlin.jvm.functions.Function1<? super T, DialogItem> mapper) {
        // Same mask; the path runs through the int-title bridge, then the int-title constructor,
        // then the main constructor.
        this(activity, titleResId, items, multiSelect, mapper, null, null, null, null, null, null, null, null, null, null, 32736, null);
    }

    public ItemListDialog(Activity activity, int titleResId, List<? extends T> items, boolean multiSelect) {
        // 32752 adds bit 16, so the null mapper passed here is replaced by
        // ObjectToTextFunctionDefault before the main constructor's null check.
        this(activity, titleResId, items, multiSelect, null, null, null, null, null, null, null, null, null, null, null, 32752, null);
    }

    public ItemListDialog(Activity activity, int titleResId, List<? extends T> items) {
        // 32760 also sets bit 8, so the false passed here is replaced by true: this form builds a
        // multi-select dialog with the default mapper.
        this(activity, titleResId, items, false, null, null, null, null, null, null, null, null, null, null, null, 32760, null);
    }
}
