/*
 * Wraps a Toast so that showing it and its settings go to the wrapped instance while callers hold
 * a CustomToast. Only the members overridden here reach base; any other Toast method acts on this
 * object's own state, which is never shown.
 */
package com.fenvolia.taskerm.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A toast that shows through the toast it wraps: what is set on this one is set on the wrapped
 * one, which is the one that shows.
 */
public class CustomToast extends Toast {

    private final Toast base;

    public CustomToast(Context context, Toast base) {
        super(context);
        this.base = base;
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        // Toast.makeText gives base its standard text view, which setText on base needs.
        return new CustomToast(context, Toast.makeText(context, text, duration));
    }

    @Override
    public void show() { base.show(); }

    @Override
    public void cancel() { base.cancel(); }

    @Override
    public void setView(View view) { base.setView(view); }

    @Override
    public View getView() { return base.getView(); }

    @Override
    public void setDuration(int duration) { base.setDuration(duration); }

    @Override
    public int getDuration() { return base.getDuration(); }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) { base.setGravity(gravity, xOffset, yOffset); }

    @Override
    public void setText(CharSequence s) { base.setText(s); }
}
