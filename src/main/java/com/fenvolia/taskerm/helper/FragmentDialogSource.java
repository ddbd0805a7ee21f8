/*
 * DialogSource backed by a HandlerDialogFragment. The activity is read from the fragment on every
 * call, while the theme id is read once from the fragment's arguments and then cached by a Kotlin
 * lazy delegate.
 */
package com.fenvolia.taskerm.helper;

import android.app.Activity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import net.ixletro.android.taskerm.HandlerDialogFragment;

public final class FragmentDialogSource extends DialogSource {
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FragmentDialogSource.class), "themeId", "getThemeId()Ljava/lang/Integer;"))};
    private final HandlerDialogFragment dialogFragment;
    private final Lazy themeId$delegate;

    public FragmentDialogSource(HandlerDialogFragment handlerDialogFragment) {
        super(null);
        Intrinsics.checkNotNullParameter(handlerDialogFragment, "dialogFragment");
        this.dialogFragment = handlerDialogFragment;
        // Bundle.getInt returns 0 when "theme" is absent, so a missing key and a stored 0 both
        // become null, meaning no theme id. A stored 5 gives Integer 5.
        this.themeId$delegate = LazyKt.lazy(new Function0<Integer>() {
            @Override
            public Integer invoke() {
                int intExtra = FragmentDialogSource.this.getDialogFragment().getArguments().getInt("theme");
                return intExtra == 0 ? (Integer) null : Integer.valueOf(intExtra);
            }
        });
    }

    public final HandlerDialogFragment getDialogFragment() {
        return this.dialogFragment;
    }

    @Override
    public Activity getActivity() {
        // Not cached, so the result follows the fragment's current attachment and is null while
        // the fragment is not attached.
        return this.dialogFragment.getActivity();
    }

    @Override
    public Integer getThemeId() {
        Lazy lazy = this.themeId$delegate;
        KProperty property = $$delegatedProperties[0];
        return (Integer) lazy.getValue();
    }
}
