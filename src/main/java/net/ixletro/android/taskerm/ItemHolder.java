/*
 * Groups the icon, label and badge views of one list row in public fields.
 */
package net.ixletro.android.taskerm;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one row of a picker list: icon, label and badge.
 */
public class ItemHolder {
    public ImageView icon;
    public TextView label;
    public TextView badge;
}
