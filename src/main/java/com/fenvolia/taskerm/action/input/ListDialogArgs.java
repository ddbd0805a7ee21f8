/*
 * Mutable argument holder for the list dialog. Each field is tied by its InputOutputArg index to
 * an argument slot: outputClass at 0, then mode through hideFilter at 1 to 12, in the same order
 * as the slots in DialogListAction's FlaggedMessage. The no-arg and default-arguments constructors
 * fill unset values with null, except outputClass, which gets a fresh InputOutputSink. The NotNull
 * getters turn a missing timeout or useHtml into 30 and false.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ListDialogArgs {
    @InputOutputArg(getIndex = 1)
    private ListMode mode;
    @InputOutputArg(getIndex = 2)
    private String title;
    @InputOutputArg(getIndex = 3)
    private String[] items;
    @InputOutputArg(getIndex = 4)
    private String[] selectedItems;
    @InputOutputArg(getIndex = 5)
    private String longClickTask;
    @InputOutputArg(getIndex = 6)
    private String positiveLabel;
    @InputOutputArg(getIndex = 7)
    private String negativeLabel;
    @InputOutputArg(getIndex = 8)
    private String neutralLabel;
    @InputOutputArg(getIndex = 9)
    private Integer timeout;
    @InputOutputArg(getIndex = 10)
    private Boolean useHtml;
    @InputOutputArg(getIndex = 11)
    private Integer firstVisibleIndex;
    @InputOutputArg(getIndex = 12)
    private Boolean hideFilter;
    @InputOutputArg(getIndex = 0)
    private InputOutputSink outputClass;

    public ListDialogArgs(ListMode mode,
                          String title,
                          String[] items,
                          String[] selectedItems,
                          String longClickTask,
                          String positiveLabel,
                          String negativeLabel,
                          String neutralLabel,
                          Integer timeout,
                          Boolean useHtml,
                          Integer firstVisibleIndex,
                          Boolean hideFilter,
                          InputOutputSink outputClass) {
        this.mode = mode;
        this.title = title;
        this.items = items;
        this.selectedItems = selectedItems;
        this.longClickTask = longClickTask;
        this.positiveLabel = positiveLabel;
        this.negativeLabel = negativeLabel;
        this.neutralLabel = neutralLabel;
        this.timeout = timeout;
        this.useHtml = useHtml;
        this.firstVisibleIndex = firstVisibleIndex;
        this.hideFilter = hideFilter;
        this.outputClass = outputClass;
    }

    public ListDialogArgs() {
        // Mask 8191 (2^13 - 1) sets all 13 bits, so every field starts null and outputClass gets a
        // new InputOutputSink.
        this(null, null, null, null, null, null, null, null, null, null, null, null, null, 8191, null);
    }

    public final ListMode getMode() {
        return this.mode;
    }

    public final void setMode(ListMode listDialogMode) {
        this.mode = listDialogMode;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final String[] getItems() {
        return this.items;
    }

    /**
     * Stores the caller's array reference, not a copy, so later changes to that array show through
     * getItems.
     */
    public final void setItems(String[] strArr) {
        this.items = strArr;
    }

    public final String[] getSelectedItems() {
        return this.selectedItems;
    }

    public final void setSelectedItems(String[] strArr) {
        // Stores the caller's array reference, so changes the caller makes afterwards are seen by
        // getSelectedItems.
        this.selectedItems = strArr;
    }

    public final String getLongClickTask() {
        return this.longClickTask;
    }

    public final void setLongClickTask(String str) {
        this.longClickTask = str;
    }

    public final String getPositiveLabel() {
        return this.positiveLabel;
    }

    public final void setPositiveLabel(String str) {
        this.positiveLabel = str;
    }

    public final String getNegativeLabel() {
        return this.negativeLabel;
    }

    public final void setNegativeLabel(String str) {
        this.negativeLabel = str;
    }

    public final String getNeutralLabel() {
        return this.neutralLabel;
    }

    public final void setNeutralLabel(String str) {
        this.neutralLabel = str;
    }

    public final Integer getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(Integer num) {
        this.timeout = num;
    }

    public final Boolean getUseHtml() {
        return this.useHtml;
    }

    public final void setUseHtml(Boolean bool) {
        this.useHtml = bool;
    }

    public final Integer getFirstVisibleIndex() {
        return this.firstVisibleIndex;
    }

    public final void setFirstVisibleIndex(Integer num) {
        this.firstVisibleIndex = num;
    }

    public final Boolean getHideFilter() {
        return this.hideFilter;
    }

    public final void setHideFilter(Boolean bool) {
        this.hideFilter = bool;
    }

    public final InputOutputSink getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(InputOutputSink inputOutputSink) {
        this.outputClass = inputOutputSink;
    }

    public final long getTimeoutNotNull() {
        Integer num = this.timeout;
        // Null and 0 both fall back to 30, and any other value is widened to long unchanged. For
        // example, timeout 0 gives 30 and timeout 45 gives 45.
        return (num == null || num.intValue() == 0) ? 30 : (long) ((int) num.intValue());
    }

    // Annotation holders for the Kotlin properties
    public static void selectedItems$annotations() {
    }

    public final boolean getUseHtmlNotNull() {
        Boolean bool = this.useHtml;
        // Returns true only when useHtml holds TRUE. Null gives false.
        return bool != null ? bool.booleanValue() : false;
    }

    public static void title$annotations() {
    }

    public static void items$annotations() {
    }

    public static void timeout$annotations() {
    }

    public static void outputClass$annotations() {
    }

    public static void mode$annotations() {
    }

    public static void positiveLabel$annotations() {
    }

    public static void negativeLabel$annotations() {
    }

    public static void neutralLabel$annotations() {
    }

    public static void useHtml$annotations() {
    }

    public static void longClickTask$annotations() {
    }

    public static void firstVisibleIndex$annotations() {
    }

    public static void hideFilter$annotations() {
    }

    // Default-arguments constructor: each set bit in i selects the default for that parameter
    public ListDialogArgs(ListMode listDialogMode, String str, String[] strArr, String[] strArr2, String str2, String str3, String str4, String str5, Integer num, Boolean bool, Integer num2, Boolean bool2, InputOutputSink inputOutputSink, int i, DefaultConstructorMarker marker) {
        // Each set bit k of i replaces parameter k with its default. The first twelve parameters
        // default to null, and outputClass (bit 4096) defaults to a new InputOutputSink. For
        // example, i = 256 nulls only timeout, and i = 4096 keeps every value but outputClass.
        this((i & 1) != 0 ? null : listDialogMode, (i & 2) != 0 ? null : str, (i & 4) != 0 ? null : strArr, (i & 8) != 0 ? null : strArr2, (i & 16) != 0 ? null : str2, (i & 32) != 0 ? null : str3, (i & 64) != 0 ? null : str4, (i & 128) != 0 ? null : str5, (i & 256) != 0 ? null : num, (i & 512) != 0 ? null : bool, (i & 1024) != 0 ? null : num2, (i & 2048) != 0 ? null : bool2, (i & 4096) != 0 ? new InputOutputSink() : inputOutputSink);
    }
}
