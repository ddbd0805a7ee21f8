package com.fenvolia.taskerm.helper;

import android.app.Activity;

import b.Lazy;
import b.LazyKt;
import b.f.a.Function0;
import b.f.b.Intrinsics;
import b.f.b.PropertyReference1Impl;
import b.f.b.Reflection;
import b.i.KProperty;

import net.ixletro.android.taskerm.HandlerDialogFragment;

public final class FragmentDialogSource extends DialogSource {
    static final KProperty[] $$delegatedProperties = new KProperty[]{(KProperty) Reflection.a(new PropertyReference1Impl(Reflection.a(FragmentDialogSource.class), "themeId", "getThemeId()Ljava/lang/Integer;"))};
    private final HandlerDialogFragment dialogFragment;
    private final Lazy themeId$delegate;

    public FragmentDialogSource(HandlerDialogFragment handlerDialogFragment) {
        super(null);
        Intrinsics.b(handlerDialogFragment, "dialogFragment");
        this.dialogFragment = handlerDialogFragment;
        this.themeId$delegate = LazyKt.a(new Function0<Integer>() {
            @Override
            public Integer invoke() {
                // Reads the "theme" argument of the fragment on first access and caches it. getInt
                // returns 0 when the key is absent.
                int intExtra = FragmentDialogSource.this.getDialogFragment().getArguments().getInt("theme");
                // A value of 0 means no theme, so it maps to null rather than to resource id 0.
                return intExtra == 0 ? (Integer) null : Integer.valueOf(intExtra);
            }
        });
    }

    public final HandlerDialogFragment getDialogFragment() {
        return this.dialogFragment;
    }

    @Override
    public Activity getActivity() {
        // Not cached: this reflects the activity the fragment is attached to at the time of the
        // call, which may be none.
        return this.dialogFragment.getActivity();
    }

    @Override
    public Integer getThemeId() {
        Lazy lazy = this.themeId$delegate;
        KProperty property = $$delegatedProperties[0];
        return (Integer) lazy.b();
    }
}
