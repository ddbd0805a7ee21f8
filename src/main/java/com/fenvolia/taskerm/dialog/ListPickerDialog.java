/*
 * List dialog built on ItemListDialog. It resolves the Text title against the activity and
 * forwards the list, the details function, the optional buttons, the help link and the selection
 * settings to the parent, passing null for the remaining parent arguments. A second constructor
 * fills in omitted arguments from a bit mask.
 */
package com.fenvolia.taskerm.dialog;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.Text;

import java.util.List;

public final class ListPickerDialog<T> extends ItemListDialog<T> {
    public ListPickerDialog(final Activity activity, Text title, final List<? extends T> collection, final boolean forwardButton, final kotlin.jvm.functions.Function1<? super T, DialogItem> detailsGetter, final Text neutralButton, final Text helpUrl, final Text forwardButton2, final Boolean checkListClicks, final Integer selected, final Boolean cancelOnLongClick) {
        super(activity, title.resolve(activity), collection, forwardButton, detailsGetter, null, null, cancelOnLongClick, checkListClicks, selected, null, neutralButton, helpUrl, forwardButton2, null, 17504, null);
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(collection, "collection");
        Intrinsics.checkNotNullParameter(detailsGetter, "detailsGetter");
    }

    // $FF: synthetic method
    public ListPickerDialog(final Activity activity, final Text title, final List collection, final boolean forwardButton, final kotlin.jvm.functions.Function1 detailsGetter, final Text neutralButton, final Text helpUrl, final Text forwardButton2, final Boolean checkListClicks, final Integer selected, final Boolean cancelOnLongClick, final int mask, final kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Bits 0x8 through 0x400 each mark one omitted argument, in parameter order. 0x8 makes
        // forwardButton true, 0x10 uses DefaultDetailsGetter, and the higher bits null out the two
        // Text buttons, the help link, the click check, the selection and the long-click option.
        // For example, mask 0x30 gives the default details getter and no neutral button, and keeps
        // the other passed values.
        this(activity, title, collection,
                (mask & 0x8) != 0x0 ? true : forwardButton,
                (mask & 0x10) != 0x0 ? (kotlin.jvm.functions.Function1) DefaultDetailsGetter.instance : detailsGetter,
                (mask & 0x20) != 0x0 ? (Text) null : neutralButton,
                (mask & 0x40) != 0x0 ? (Text) null : helpUrl,
                (mask & 0x80) != 0x0 ? (Text) null : forwardButton2,
                (mask & 0x100) != 0x0 ? (Boolean) null : checkListClicks,
                (mask & 0x200) != 0x0 ? (Integer) null : selected,
                (mask & 0x400) != 0x0 ? (Boolean) null : cancelOnLongClick);
    }
}
